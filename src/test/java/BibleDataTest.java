/*
 * Checks BibleData on its own, with a null midlet, which none of these calls touch: the book
 * lists, the chapter text with the verse offset after "~~", each error answer, and how
 * getRangeQuery moves between chapters. The text checks need the Jonás and Tito resources, and the
 * NoLeerArchivo check needs Génesis to have none.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BibleDataTest {
    private BibleData data = new BibleData(null);

    @Test
    public void booksFollowTheCanonicalOrder() {
        assertEquals(39, data.getOldTestamentBooks().length);
        assertEquals(27, data.getNewTestamentBooks().length);
        // Index 31 is the 32nd book and 16 the 17th of the second list.
        assertEquals("Jonás", data.getOldTestamentBooks()[31]);
        assertEquals("Tito", data.getNewTestamentBooks()[16]);
    }

    @Test
    public void fetchTextAnswersTheChapterAndTheVerseOffset() {
        String answer = data.fetchText("Jonás, 2:3", true);
        // The text and the offset are split at the first "~~".
        String text = answer.substring(0, answer.indexOf("~~"));
        int offset = Integer.parseInt(answer.substring(answer.indexOf("~~") + 2));
        assertTrue(text.startsWith("Jonás 2\n"));
        assertTrue(text.indexOf("\n1 MAS Jehová") > 0);
        assertTrue(text.indexOf("\n10 ") > 0);
        // Jonás 2 ends at verse 10, so no line starts with 11.
        assertTrue(text.indexOf("\n11 ") < 0);
        // The offset counts getBytes() bytes: each accented letter before it is one byte in ISO-8859-1.
        assertTrue(new String(text.getBytes(), offset, 20).startsWith("3 Y dijo: Clam"));
        // A chapter with no verse asked keeps the offset at 0.
        assertTrue(data.fetchText("Tito, 1", true).endsWith("~~0"));
    }

    @Test
    public void fetchTextAnswersItsErrors() {
        assertEquals("error1~~0", data.fetchText("Jonás, ", true));
        assertEquals("error1~~0", data.fetchText("Jonás", true));
        assertEquals("error2~~0", data.fetchText("Jonas, 1", true));
        // Chapters 9 and 0 have no lines, so chapterFound stays false.
        assertEquals("error2~~0", data.fetchText("Jonás, 9", true));
        assertEquals("error2~~0", data.fetchText("Jonás, 0", true));
        // Chapter 2 exists but has no verse 11, so verseFound stays false.
        assertEquals("error2~~0", data.fetchText("Jonás, 2:11", true));
        assertEquals("error2~~0", data.fetchText("Jonás, dos", true));
        assertEquals("error2~~0", data.fetchText("Jonás, 2:x", true));
        assertEquals("NoLeerArchivo~~0", data.fetchText("Génesis, 1", true));
    }

    @Test
    public void rangeQueryMovesAsTheReaderKeysAsk() {
        // # passes (prevRangeStart, rangeEnd), * passes (prevRangeStart, rangeSize).
        assertEquals("Tito, 2", data.getRangeQuery("Tito, 1", BibliaMidlet.prevRangeStart, BibliaMidlet.rangeEnd));
        // The verse is dropped: 2:5 back one chapter gives "Tito, 1".
        assertEquals("Tito, 1", data.getRangeQuery("Tito, 2:5", BibliaMidlet.prevRangeStart, BibliaMidlet.rangeSize));
        // Direction 2 steps back: chapter 1 minus 1 is 0, which has no lines.
        assertEquals("error2~~0", data.fetchText(data.getRangeQuery("Tito, 1", 1, 2), true));
        // Tito 3 forward one is Tito 4, which has no lines.
        assertEquals("error2~~0", data.fetchText(data.getRangeQuery("Tito, 3", 1, 1), true));
    }
}
