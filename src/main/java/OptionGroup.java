/*
 * A choice group that applies its Layout's value when built, with methods under other names for
 * reading the selected flags and the entry count and for setting one entry's selection.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

public class OptionGroup extends ChoiceGroup {
    public OptionGroup(String label, int type, String[] items, Image[] images, Layout layout) {
        super(label, type, items, images);
        setLayout(layout.value);
    }

    public void fillSelectedFlags(boolean[] flags) {
        getSelectedFlags(flags);
    }

    public int getSize() {
        return size();
    }

    public void setSelected(int index, boolean selected) {
        setSelectedIndex(index, selected);
    }
}
