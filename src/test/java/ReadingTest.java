/*
 * Reads Jonás through the book menu, opening chapter 2 at verse 3 and stepping between chapters
 * with the pound and star keys. It then checks the alerts of the reference form for an empty
 * chapter, an invalid chapter and a saved reference, which becomes the first entry of "Citas
 * Biblicas". Finally it opens Génesis, which the app reports as not found. openChapter waits for
 * the Jonás form, fills the chapter and verse fields and presses the given command.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ReadingTest extends Phone {

    private static void openChapter(String chapter, String verse, String command) throws Exception {
        Phone.waitForTitle("Jonás");
        Phone.type(0, chapter);
        Phone.type(1, verse);
        Phone.press(command);
    }

    @Test
    public void readsAPassageThroughTheMenu() throws Exception {
        Phone.openMenuEntry(0);
        Phone.waitForTitle("Selecciona");
        Phone.select(0);
        Phone.waitForTitle("Selecciona el Libro");
        Phone.select(31);
        openChapter("2", "3", "Aceptar");
        assertTrue(Phone.readerTop().startsWith("3 Y dijo: Clam\u00e9"));

        // Pound moves to the heading of the next chapter and star back to the previous one.
        Phone.key(Canvas.KEY_POUND);
        assertTrue(Phone.readerTop().startsWith("Jon\u00e1s 3"));
        Phone.key(Canvas.KEY_STAR);
        assertTrue(Phone.readerTop().startsWith("Jon\u00e1s 2"));

        // KEY_NUM5 leads back to the Jonás form, which openChapter waits for before typing.
        Phone.key(Canvas.KEY_NUM5);
        openChapter("", "", "Aceptar");
        assertEquals("Escriba por lo menos el cap\u00edtulo del libro.", Phone.alertText());
        // Chapter 9 passes the empty check but is rejected as an invalid reference.
        openChapter("9", "", "Aceptar");
        assertEquals("La cita es inv\u00e1lida.", Phone.alertText());
        // "Guardar en Citas" stores the reference in the form "Book, chapter:verse".
        openChapter("2", "3", "Guardar en Citas");
        assertEquals("Cita b\u00edblica guardada.", Phone.alertText());
        assertEquals("Jon\u00e1s, 2:3", ((ChoiceScreen) Phone.waitForTitle("Citas Biblicas")).getString(0));

        Phone.press("Regresar");
        Phone.openMenuEntry(0);
        Phone.waitForTitle("Selecciona");
        Phone.select(0);
        Phone.waitForTitle("Selecciona el Libro");
        Phone.select(0);
        Phone.waitForTitle("G\u00e9nesis");
        Phone.type(0, "1");
        Phone.press("Aceptar");
        assertEquals("No se encontr\u00f3 el libro G\u00e9nesis", Phone.alertText());
    }
}
