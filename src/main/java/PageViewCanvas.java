import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu: a page image with one entry a hotspot. The selected entry is drawn from the
 * items image, which holds the entries highlighted one row each, in the same order.
 */
public class PageViewCanvas extends Canvas {
    private Display       display;

    private Image         page, items;

    private int           count, selected;

    private int[][]       hotSpots;

    private Displayable[] links;

    private BibliaMidlet  midlet;

    public PageViewCanvas(Display display, String pagePath, String itemsPath, int count, int[][] hotSpots, Displayable[] links,
            BibliaMidlet midlet) throws IOException {
        this.display = display;
        this.page = Image.createImage(pagePath);
        this.items = Image.createImage(itemsPath);
        this.count = count;
        this.hotSpots = hotSpots;
        this.links = links;
        this.midlet = midlet;
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(page, 0, 0, Graphics.TOP | Graphics.LEFT);

        int rowHeight = items.getHeight() / count;
        int x = hotSpots[selected][0];
        int y = hotSpots[selected][1];
        g.setClip(x, y, items.getWidth(), rowHeight);
        g.drawImage(items, x, y - selected * rowHeight, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int key) {
        int action = getGameAction(key);
        if ((action == UP || key == KEY_NUM2) && selected > 0) {
            selected--;
        } else if ((action == DOWN || key == KEY_NUM8) && selected < count - 1) {
            selected++;
        } else if (action == FIRE || key == KEY_NUM5) {
            open(selected);
        }
        repaint();
    }

    /**
     * The citations list, Preferences and the exit are shown by the midlet as they must be now; the
     * other entries are shown as they were linked.
     */
    private void open(int entry) {
        if (entry == 2) {
            midlet.showCitations();
        } else if (entry == 3) {
            midlet.showFontSettings(0);
        } else if (entry == 5) {
            midlet.showExitConfirm();
        } else {
            display.setCurrent(links[entry]);
        }
    }
}
