/*
 * Drives the app to check that the chosen font size is saved in the "opciones" record store,
 * applied to the reader and restored after a restart. It also checks that the movement keys keep
 * the reading position inside the text, and that the reader's rotation survives a restart. The
 * helpers open Tito chapter 1 and return its reader, set and save the first preference choice,
 * read the current position from the reader state, and press a key repeatedly with a pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ReaderTest extends Phone {

    /**
     * Menu entry 0, its second option, then the book at index 16 opens the form titled "Tito". It
     * enters chapter "1" with an empty verse field and returns the new reader, so callers can
     * inspect its image path and text.
     */
    private static BibleCanvas openTito() throws Exception {
        Phone.openMenuEntry(0);
        Phone.waitForTitle("Selecciona");
        Phone.select(1);
        Phone.waitForTitle("Selecciona el Libro");
        Phone.select(16);
        Phone.waitForTitle("Tito");
        Phone.type(0, "1");
        Phone.type(1, "");
        Phone.press("Aceptar");
        return Phone.newReader();
    }

    private static void chooseSize(int size) throws Exception {
        ((ChoiceGroup) ((ListScreen) Phone.waitForTitle("Preferencias")).getItem(0)).setSelectedIndex(size, true);
        Phone.press("Guardar");
    }

    private static int position() throws Exception {
        return Phone.readerState().getCurrentValue();
    }

    private static void keys(int key, int times) throws Exception {
        // The reader finds the next line and page while it paints, so each press waits for a paint.
        for (int i = 0; i < times; i++) {
            Phone.key(key);
            Thread.sleep(60);
        }
    }

    @Test
    public void fontSizeIsSavedAppliedAndRestored() throws Exception {
        Phone.openMenuEntry(3);
        chooseSize(2);
        Phone.waitFor(PageViewCanvas.class);
        // The record store is read only after the save has led back to the page view, so the saved
        // value is in place.
        RecordStore options = RecordStore.openRecordStore("opciones", false);
        // Record 1 holds the size index as text, and the reader's font image is the index plus
        // one: index 2 is stored as "2" and yields "/font_3.png".
        assertEquals("2", new String(options.getRecord(1)));
        assertEquals("/font_3.png", openTito().normalImagePath);

        // Changing the size from inside the reader gives a new reader whose image follows at once,
        // index 3 giving "/font_4.png".
        Phone.press("Preferencias");
        chooseSize(3);
        assertEquals("/font_4.png", Phone.newReader().normalImagePath);

        Phone.press("Regresar");
        Phone.openMenuEntry(3);
        chooseSize(0);
        Phone.waitFor(PageViewCanvas.class);
        Phone.openMenuEntry(3);
        ((ChoiceGroup) ((ListScreen) Phone.waitForTitle("Preferencias")).getItem(0)).setSelectedIndex(1, true);
        Phone.press("Regresar");
        Phone.openMenuEntry(3);
        assertEquals(0, ((ChoiceGroup) ((ListScreen) Phone.waitForTitle("Preferencias")).getItem(0)).getSelectedIndex());
        Phone.press("Regresar");
        // After the restart, the saved index 0 must come back as "/font_1.png".
        Phone.restart();
        assertEquals("/font_1.png", openTito().normalImagePath);
    }

    @Test
    public void movingStaysInsideTheTextAndTheRotationIsKept() throws Exception {
        BibleCanvas reader = openTito();
        // The text length is the upper bound that every later position must stay below.
        int length = reader.text.getLength();
        keys(Canvas.KEY_NUM8, 3);
        int threeLines = position();
        assertTrue(threeLines > 0);
        keys(Canvas.KEY_NUM2, 1);
        assertTrue(position() < threeLines && position() > 0);
        // Twelve presses each way push at both ends: forward stays below the length, and backward
        // stops exactly at 0 rather than going negative.
        keys(Canvas.KEY_NUM6, 12);
        assertTrue(position() < length);
        keys(Canvas.KEY_NUM4, 12);
        assertEquals(0, position());
        keys(Canvas.KEY_NUM7, 1);
        assertTrue(position() > 0 && position() < length);
        keys(Canvas.KEY_NUM1, 1);
        assertEquals(0, position());

        // KEY_NUM0 turns rotation on, the flag must still be set after a restart, and a second
        // press turns it off.
        keys(Canvas.KEY_NUM0, 1);
        assertTrue(Phone.readerState().isRotated());
        Phone.press("Regresar");
        Phone.restart();
        openTito();
        assertTrue(Phone.readerState().isRotated());
        keys(Canvas.KEY_NUM0, 1);
        assertTrue(!Phone.readerState().isRotated());
    }
}
