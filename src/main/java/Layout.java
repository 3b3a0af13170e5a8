/**
 * The layout that a screen or an item is built with: the Item layout value that items apply.
 */
public class Layout {
    public final int value;

    public Layout(int value) {
        this.value = value;
    }
}
