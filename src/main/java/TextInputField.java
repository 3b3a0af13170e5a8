import javax.microedition.lcdui.TextField;

public class TextInputField extends TextField {
    public TextInputField(String label, String text, int maxSize, int constraints, ItemListener2 look) {
        super(label, text, maxSize, constraints);
        setLayout(look.layout);
    }

    public String getText() {
        return getString();
    }
}
