/*
 * Checks verse search through the screens and directly on BibleData. search fills the word, the
 * maximum number of results and the two flags of the "Buscar" form, marks every book and returns
 * the results list. Each entry reads "Book, chapter:verse | text". Choosing an entry opens the
 * reader at that verse, and "Resultados Anteriores" brings the previous list back. A search with
 * no matches gives a single message entry that neither "Ver" nor selecting will leave.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

public class SearchTest extends Phone {

    private static ChoiceScreen search(String word, String max, boolean wholeWord, boolean matchCase) throws Exception {
        Phone.midlet.showSearchForm();
        ListScreen form = (ListScreen) Phone.waitForTitle("Buscar");
        Phone.type(0, word);
        Phone.type(1, max);
        ((ChoiceGroup) form.getItem(2)).setSelectedFlags(new boolean[] { wholeWord, matchCase });
        Phone.press("Siguiente");
        Phone.waitForTitle("Buscar en:");
        Phone.press("Marcar Todos");
        Phone.press("Buscar");
        return (ChoiceScreen) Phone.waitForTitle("Resultados de búsqueda");
    }

    @Test
    public void searchListsVersesOfBothBooksAndOpensOne() throws Exception {
        ChoiceScreen results = search("Dios", "99", true, true);
        assertTrue(results.getString(0).startsWith("Jonás, 1:6 | "));
        assertTrue(results.getString(results.getSize() - 1).startsWith("Tito, "));
        results.setSelectedIndex(1, true);
        String chosen = results.getString(1);
        Phone.press("Ver");
        int bar = chosen.indexOf(" | ");
        // The reader's top line starts with the verse number, a space and the first seven
        // characters of the text: an entry "Jonás, 1:6 | abcdefghij" gives "6 abcdefg".
        String top = chosen.substring(chosen.indexOf(':') + 1, bar) + " " + chosen.substring(bar + 3, bar + 10);
        assertTrue(Phone.readerTop().startsWith(top));

        Phone.press("Buscar Palabra");
        Phone.waitForTitle("Buscar");
        Phone.press("Resultados Anteriores");
        assertEquals(chosen, ((ChoiceScreen) Phone.waitForTitle("Resultados de búsqueda")).getString(1));
        Phone.select(1);
        assertTrue(Phone.readerTop().startsWith(top));

        results = search("Jon", "99", true, false);
        assertEquals(1, results.getSize());
        assertEquals("No se encontraron resultados con: Jon", results.getString(0));
        Phone.press("Ver");
        // The pauses give any screen change time to happen before checking that the list is still
        // shown.
        Thread.sleep(300);
        assertTrue(Phone.current() == results);
        Phone.select(0);
        Thread.sleep(300);
        assertTrue(Phone.current() == results);

        // A maximum of "2" caps the list at two entries.
        assertEquals(2, search("Dios", "2", false, false).getSize());
    }

    @Test
    public void searchVersesKeepsItsRules() throws Exception {
        BibleData data = new BibleData(Phone.midlet);
        // searchVerses reads its result cap from this form field, so the field is set before
        // calling it.
        Phone.midlet.maxResultsField.setString("99");
        Vector books = new Vector();
        books.addElement("Génesis");
        books.addElement("Jonás");
        // Each result is a String[] whose first element is the reference. With the third argument
        // set, lowercase "jonás" finds nothing, and with both flags clear it matches from Jonás
        // 1:1. "Jon" matches as many verses as "jonás" with both flags clear, but nothing with
        // only the fourth flag set. So the third flag makes case count and the fourth requires
        // whole words.
        assertEquals(0, data.searchVerses(books, "jonás", true, false).size());
        Vector found = data.searchVerses(books, "jonás", false, false);
        assertEquals("Jonás, 1:1", ((String[]) found.elementAt(0))[0]);
        int partial = data.searchVerses(books, "Jon", false, false).size();
        assertEquals(partial, found.size());
        assertEquals(0, data.searchVerses(books, "Jon", false, true).size());
        assertEquals(found.size(), data.searchVerses(books, "Jonás", true, true).size());

        Phone.midlet.maxResultsField.setString("3");
        // Lowering the field to "3" truncates the same search to three results.
        assertEquals(3, data.searchVerses(books, "Jonás", false, false).size());
    }
}
