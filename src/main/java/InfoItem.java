import javax.microedition.lcdui.StringItem;

public class InfoItem extends StringItem {
    public InfoItem(String label, String text) {
        super(label, text);
    }

    public InfoItem(String label, String text, ItemListener2 look) {
        super(label, text);
        setLayout(look.layout);
    }
}
