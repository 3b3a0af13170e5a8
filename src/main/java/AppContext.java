import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Item;

/**
 * What every screen shares: the display that startApp sets, the command that closes an alert, and
 * the looks that screens and items are built with.
 */
public class AppContext {
    public static Display             display;

    public static final Command       dismissCommand    = new Command("Aceptar", Command.OK, 0);

    public static final ItemListener2 alertLayout       = new ItemListener2(Item.LAYOUT_CENTER);

    public static final ItemListener2 listLayout        = new ItemListener2(Item.LAYOUT_DEFAULT);

    public static final ItemListener2 choiceLayout      = new ItemListener2(Item.LAYOUT_DEFAULT);

    public static final ItemListener2 choiceGroupLayout = new ItemListener2(Item.LAYOUT_EXPAND);

    public static final ItemListener2 fieldLayout       = new ItemListener2(Item.LAYOUT_EXPAND);

    public static final ItemListener2 loadingLayout     = new ItemListener2(Item.LAYOUT_CENTER);

    public static final ItemListener2 infoLayout        = new ItemListener2(Item.LAYOUT_CENTER);
}
