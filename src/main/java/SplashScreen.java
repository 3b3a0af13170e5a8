/*
 * Draws the MIDlet-Name property, or a built-in name when the property is missing, in dark blue
 * above a loading line on white.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while loadSettings builds the screens: the app's name and a loading line.
 */
public class SplashScreen extends Canvas {
    private String name;

    public SplashScreen(BibliaMidlet midlet) {
        name = midlet.getAppProperty("MIDlet-Name");
        if (name == null) {
            name = "gBiblia 2.0";
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x0000a0);
        // The name's top sits one font height above the middle and the loading line two pixels
        // below it, so the pair straddles the centre.
        g.drawString(name, getWidth() / 2, getHeight() / 2 - g.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
        g.drawString("Cargando...", getWidth() / 2, getHeight() / 2 + 2, Graphics.TOP | Graphics.HCENTER);
    }
}
