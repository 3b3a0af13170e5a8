/*
 * Drives the citations list through the phone harness as a user would: adding, opening, editing
 * and deleting citations, each deletion confirmed through a timed alert answered Si or No. It also
 * checks that the entries outlast a pause and resume. The second test empties the list, then
 * checks the alert each command gives when there is nothing to act on, when a citation is saved
 * empty, and when it names a book the reader cannot open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CitationsTest extends Phone {

    /**
     * Waits for the list by its title, so each helper starts only once the list is on screen.
     */
    private static ChoiceScreen citations() throws Exception {
        return (ChoiceScreen) Phone.waitForTitle("Citas Biblicas");
    }

    private static String[] entries() throws Exception {
        ChoiceScreen list = citations();
        String[] entries = new String[list.getSize()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        // Sorted so the comparisons do not depend on the order the list keeps.
        java.util.Arrays.sort(entries);
        return entries;
    }

    /**
     * Opens the add form from the list, fills its first field, saves, and waits for the list to
     * come back.
     */
    private static void add(String citation) throws Exception {
        citations();
        Phone.press("Agregar");
        Phone.waitForTitle("Agregar Cita");
        Phone.type(0, citation);
        Phone.press("Guardar");
        citations();
    }

    /**
     * Each delete command asks first; the answer is pressed only once the alert is on screen.
     */
    private static void confirm(String command, String answer) throws Exception {
        Phone.press(command);
        Phone.waitFor(TimedAlert.class);
        Phone.press(answer);
    }

    /**
     * Selects every entry whose text matches exactly; a citation not in the list leaves the
     * selection as it was.
     */
    private static void highlight(String citation) throws Exception {
        ChoiceScreen list = citations();
        for (int i = 0; i < list.getSize(); i++) {
            if (list.getString(i).equals(citation)) {
                list.setSelectedIndex(i, true);
            }
        }
    }

    @Test
    public void citationsAreAddedOpenedEditedDeletedAndKept() throws Exception {
        Phone.openMenuEntry(2);
        add("Tito, 2:11");
        add("Jonás, 1");
        add("Jonás, 3:4");

        highlight("Tito, 2:11");
        Phone.press("Ir a Cita");
        // "Tito, 2:11" opens at verse 11, so the reader's top begins with that number.
        assertTrue(Phone.readerTop().startsWith("11 "));
        Phone.press("Regresar");
        Phone.openMenuEntry(2);
        // Opening a citation leaves the list unchanged: still three entries.
        assertEquals(3, entries().length);

        highlight("Jonás, 1");
        Phone.press("Editar");
        Phone.waitForTitle("Agregar Cita");
        Phone.type(0, "Jonás, 2");
        Phone.press("Guardar");
        highlight("Jonás, 3:4");
        // No keeps the citation; the second Borrar, answered Si, removes it.
        confirm("Borrar", "No");
        highlight("Jonás, 3:4");
        confirm("Borrar", "Si");
        assertEquals("[Jonás, 2, Tito, 2:11]", java.util.Arrays.asList(entries()).toString());

        confirm("Borrar Todo", "No");
        highlight("Tito, 2:11");
        confirm("Borrar", "Si");
        assertEquals("[Jonás, 2]", java.util.Arrays.asList(entries()).toString());

        Phone.press("Regresar");
        // Restart builds the screens again, so the single entry must outlast them.
        Phone.restart();
        Phone.openMenuEntry(2);
        assertEquals("[Jonás, 2]", java.util.Arrays.asList(entries()).toString());
        confirm("Borrar Todo", "Si");
        assertEquals(0, entries().length);
        add("Tito, 1");
        Phone.press("Regresar");
        Phone.openMenuEntry(2);
        assertEquals("[Tito, 1]", java.util.Arrays.asList(entries()).toString());
    }

    @Test
    public void emptyListAndEmptyCitationSayWhatIsMissing() throws Exception {
        Phone.midlet.showCitations();
        // Empties whatever earlier tests left, so the checks below start from a list with no
        // entries.
        while (citations().getSize() > 0) {
            confirm("Borrar Todo", "Si");
        }
        String[] commands = { "Ir a Cita", "Editar", "Borrar", "Borrar Todo" };
        // Each of these four commands needs a citation, gives the same alert, and after Aceptar
        // the list is back.
        for (int i = 0; i < commands.length; i++) {
            Phone.press(commands[i]);
            assertEquals("No hay citas b\u00edblicas.", Phone.alertText());
            Phone.press("Aceptar");
            citations();
        }
        Phone.press("Agregar");
        Phone.waitForTitle("Agregar Cita");
        // Saving with the field left empty.
        Phone.press("Guardar");
        assertEquals("Escriba la cita b\u00edblica.", Phone.alertText());
        Phone.press("Aceptar");
        Phone.waitForTitle("Agregar Cita");

        // Before Leer is ever used: the alert names the citation's book, and the chapter form
        // that it returns to still leads back.
        Phone.type(0, "Rut, 1");
        Phone.press("Guardar");
        highlight("Rut, 1");
        Phone.press("Ir a Cita");
        assertEquals("No se encontr\u00f3 el libro Rut", Phone.alertText());
        Phone.press("Aceptar");
        // The alert returns to the chapter form, a ListScreen, whose Atrás leads to the book
        // chooser titled Selecciona.
        Phone.waitFor(ListScreen.class);
        Phone.press("Atr\u00e1s");
        Phone.waitForTitle("Selecciona");
        Phone.midlet.showCitations();
        citations();
        // Leaves the list empty for the next test.
        confirm("Borrar Todo", "Si");
    }
}
