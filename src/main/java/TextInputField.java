/*
 * A text field that applies its Layout's value when built and answers its contents through
 * getText, which reads getString.
 */
import javax.microedition.lcdui.TextField;

public class TextInputField extends TextField {
    public TextInputField(String label, String text, int maxSize, int constraints, Layout layout) {
        super(label, text, maxSize, constraints);
        setLayout(layout.value);
    }

    public String getText() {
        return getString();
    }
}
