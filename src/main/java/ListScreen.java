import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/**
 * A form. Text added with appendText takes the layout that the form was built with.
 */
public class ListScreen extends Form {
    private Layout layout;

    public ListScreen(String title, Layout layout) {
        super(title);
        this.layout = layout;
    }

    public ListScreen(String title) {
        this(title, AppContext.listLayout);
    }

    public void appendText(String text) {
        append(new InfoItem("", text, layout));
    }

    public Item getItem(int index) {
        return get(index);
    }
}
