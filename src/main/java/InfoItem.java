/*
 * A labelled text item; the three-argument constructor also applies its Layout's Item value.
 */
import javax.microedition.lcdui.StringItem;

public class InfoItem extends StringItem {
    public InfoItem(String label, String text) {
        super(label, text);
    }

    public InfoItem(String label, String text, Layout layout) {
        super(label, text);
        setLayout(layout.value);
    }
}
