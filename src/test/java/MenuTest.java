/*
 * Opens each of the six menu entries by key, checks its screen's title, and leaves through its
 * back command (No for Salir) to the menu. It then answers Si on Salir and waits up to five
 * seconds for the MIDlet to stop being the current one.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Phone {

    @Test
    public void menuOpensEachEntryAndComesBack() throws Exception {
        BibliaMidlet midlet = Phone.midlet;
        String[] titles = { "Selecciona", "Buscar", "Citas Biblicas", "Preferencias", "Ayuda", "Salir" };
        String[] back = { "Regresar", "Regresar", "Regresar", "Regresar", "Regresar", "No" };
        for (int i = 0; i < titles.length; i++) {
            Phone.openMenuEntry(i);
            Phone.waitForTitle(titles[i]);
            Phone.press(back[i]);
            Phone.waitFor(PageViewCanvas.class);
        }
        Phone.openMenuEntry(5);
        Phone.waitForTitle("Salir");
        Phone.press("Si");
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
