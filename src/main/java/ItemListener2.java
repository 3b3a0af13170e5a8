/**
 * The look that a screen or an item is built with: the Item layout value that items apply.
 */
public class ItemListener2 {
    public final int layout;

    public ItemListener2(int layout) {
        this.layout = layout;
    }
}
