/*
 * Exercises the Kotlin file-level functions reached through StringSearchKt and StringRegionKt on a
 * StringBuilder and plain strings: indexOf from a start index, split by one or several delimiters,
 * and regionMatches with and without ignoring case.
 */
package mobi.quarador.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import kotlin.text.StringRegionKt;
import kotlin.text.StringSearchKt;

import org.junit.Test;

public class StringSearchTest {
    @Test
    public void searchSplitAndRegions() {
        StringBuilder text = new StringBuilder("a,,b,");
        // In "a,,b," a search starting at index 2 finds the comma at 2, so the start index itself
        // is searched.
        assertEquals(2, StringSearchKt.indexOf(text, ",", 2));
        assertEquals(-1, StringSearchKt.indexOf(text, ";", 0));

        // Empty pieces are kept, both between adjacent delimiters and after the trailing one,
        // giving four parts from "a,,b,".
        assertEquals(Arrays.asList("a", "", "b", ""), StringSearchKt.split(text, ","));
        // When the delimiter never occurs, the whole text comes back as the only piece.
        assertEquals(Arrays.asList("a,,b,"), StringSearchKt.split(text, ";"));
        assertEquals(Arrays.asList("a", "b", "c"), StringSearchKt.split("a,b;c", ",", ";"));
        // An empty first delimiter splits between every char, and wins its ties with later ones.
        assertEquals(Arrays.asList("", "a", "b", ""), StringSearchKt.split("ab", ""));
        assertEquals(Arrays.asList("", "a", ",", "b", ",", ""), StringSearchKt.split("a,b,", "", ","));

        // The 3 chars of "a key" starting at index 2 are "key", which equal "Key" only when case
        // is ignored.
        assertTrue(StringRegionKt.regionMatches("Key", "a key", 2, 3, true));
        assertFalse(StringRegionKt.regionMatches("Key", "a key", 2, 3, false));
    }
}
