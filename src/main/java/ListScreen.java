import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/**
 * A form. Text added with appendText takes the look that the form was built with.
 */
public class ListScreen extends Form {
    private ItemListener2 look;

    public ListScreen(String title, ItemListener2 look) {
        super(title);
        this.look = look;
    }

    public ListScreen(String title) {
        this(title, AppContext.listLayout);
    }

    public void appendText(String text) {
        append(new InfoItem("", text, look));
    }

    public Item getItem(int index) {
        return get(index);
    }
}
