import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Item;

/**
 * What every screen shares: the display that startApp sets, the command that closes an alert, and
 * the layouts that screens and items are built with.
 */
public class AppContext {
    public static Display display;

    public static final Command dismissCommand = new Command("Aceptar", Command.OK, 0);

    public static final Layout alertLayout = new Layout(Item.LAYOUT_CENTER);

    public static final Layout listLayout = new Layout(Item.LAYOUT_DEFAULT);

    public static final Layout choiceLayout = new Layout(Item.LAYOUT_DEFAULT);

    public static final Layout choiceGroupLayout = new Layout(Item.LAYOUT_EXPAND);

    public static final Layout fieldLayout = new Layout(Item.LAYOUT_EXPAND);

    public static final Layout loadingLayout = new Layout(Item.LAYOUT_CENTER);

    public static final Layout infoLayout = new Layout(Item.LAYOUT_CENTER);
}
