import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A list. The phone lays its entries out itself, so the layout is taken and not applied.
 */
public class ChoiceScreen extends List {
    public static final Command selectCommand = List.SELECT_COMMAND;

    public ChoiceScreen(String title, int type, Layout layout) {
        super(title, type);
    }

    public ChoiceScreen(String title, int type, String[] items, Image[] images, Layout layout) {
        super(title, type, items, images);
    }

    public void fillSelectedFlags(boolean[] flags) {
        getSelectedFlags(flags);
    }

    public int getSize() {
        return size();
    }
}
