/*
 * Searches and splits character sequences. indexOf hands String pairs to Java and otherwise tests
 * each start position with regionMatches. split loops on indexOf for one non-empty delimiter. For
 * several delimiters or an empty one, it passes a nearest-match finder to delimitedRanges and
 * copies the ranges out as strings.
 */
package kotlin.text

public val CharSequence.lastIndex: Int
    inline get() = length - 1

/**
 * Returns false rather than throwing when otherOffset is negative or the region would run past the
 * end of either sequence; with ignoreCase, two chars match if their upper-case or their lower-case
 * forms agree.
 */
internal fun CharSequence.regionMatches(other: CharSequence, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean {
    if (otherOffset < 0 || 0 > this.length - length || otherOffset > other.length - length) return false

    for (index in 0..length - 1) {
        val char1 = this[index]
        val char2 = other[otherOffset + index]
        if (char1 != char2 && (!ignoreCase || Character.toUpperCase(char1) != Character.toUpperCase(char2)
                        && Character.toLowerCase(char1) != Character.toLowerCase(char2))) return false
    }

    return true
}

public fun CharSequence.indexOf(string: String, startIndex: Int): Int {
    if (this is String && string is String)
        return (this as java.lang.String).indexOf(string, startIndex)

    // Running to length inclusive lets an empty pattern match at the end; regionMatches rejects
    // starts too late for the whole pattern.
    for (index in startIndex.coerceAtLeast(0)..length) {
        if (string.regionMatches(this, index, string.length, false))
            return index
    }

    return -1
}

public fun CharSequence.split(vararg delimiters: String): List<String> {
    val delimiter = delimiters[0]
    // With an empty delimiter, "ab" yields "", "a", "b", "": each empty match cuts at the current
    // index and pushes the search one past it.
    if (delimiters.size > 1 || delimiter.length == 0) {
        val delimitersList = delimiters.asList()
        val iterable = delimitedRanges(this) { currentIndex: Int ->
            // nearest occurrence of any delimiter at or after currentIndex, as its index and length
            var match: Pair<Int, Int>? = null
            for (item in delimitersList) {
                val index = indexOf(item, currentIndex)
                // Strict less-than keeps the earlier-listed delimiter when two match at the same
                // index.
                if (index != -1 && (match == null || index < match.first)) match = index to item.length
            }
            match
        }.asIterable()
        val arrayList = ArrayList<String>(iterable.collectionSizeOrDefault(10))
        for (range in iterable) {
            // Ranges are inclusive, so last + 1 is the exclusive end.
            arrayList.add(subSequence(range.first, range.last + 1).toString())
        }
        return arrayList
    }

    var startIndex = 0
    var nextIndex = indexOf(delimiter, 0)
    if (nextIndex == -1) {
        return listOf(this.toString())
    }

    val result = ArrayList<String>(10)
    // Splitting "a,b," on "," gives "a" and "b" here, then the trailing "" added after the loop.
    do {
        result.add(subSequence(startIndex, nextIndex).toString())
        startIndex = nextIndex + delimiter.length
        nextIndex = indexOf(delimiter, startIndex)
    }
    while (nextIndex != -1)

    result.add(subSequence(startIndex, length).toString())

    return result
}

/**
 * The index ranges of the text between the matches that getNextMatch finds, as (index, length),
 * from each search index on. An empty match moves the search on by one, so it cannot repeat.
 */
internal fun delimitedRanges(input: CharSequence, getNextMatch: (Int) -> Pair<Int, Int>?): Sequence<IntRange> = sequence {
    var startIndex = 0
    var searchIndex = 0
    while (true) {
        val match = if (searchIndex > input.length) null else getNextMatch(searchIndex)
        if (match == null) {
            yield(startIndex..input.lastIndex)
            break
        }
        yield(startIndex until match.first)
        startIndex = match.first + match.second
        searchIndex = startIndex + if (match.second == 0) 1 else 0
    }
}

internal fun <T> Iterable<T>.collectionSizeOrDefault(default: Int): Int =
    if (this is Collection<*>) this.size else default
