/*
 * Compares this string from index 0 with other from otherOffset over length chars, ignoring case
 * only when asked.
 */
package kotlin.text

public fun String.regionMatches(other: String, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean =
    if (!ignoreCase)
        (this as java.lang.String).regionMatches(0, other, otherOffset, length)
    else
        (this as java.lang.String).regionMatches(ignoreCase, 0, other, otherOffset, length)
