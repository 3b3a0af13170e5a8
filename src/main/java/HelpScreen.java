/*
 * Shows the reader's keys as one text item in a form built with the list layout. Any command on
 * it, Regresar included, returns to the menu through the midlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The reader's keys, and a command back to the menu.
 */
public class HelpScreen extends ListScreen implements CommandListener {
    private BibliaMidlet midlet;

    public HelpScreen(BibliaMidlet midlet) {
        super("Ayuda", AppContext.listLayout);
        this.midlet = midlet;
        // appendText gives this text the form's own layout, so the help takes the list layout
        // passed to super.
        appendText("Teclas del lector:\n" + "2 y 8: una línea arriba o abajo\n" + "4 y 6: una página arriba o abajo\n"
                + "1 y 7: al inicio o al final\n" + "0: girar el texto\n" + "9: cambiar el marcador de posición\n"
                + "5: elegir otro capítulo\n" + "#: capítulo siguiente\n" + "*: capítulo anterior\n"
                + "Con el texto girado las flechas siguen el giro, 1 va al final y 3 al inicio.");
        addCommand(new Command("Regresar", Command.BACK, 3));
        setCommandListener(this);
    }

    /**
     * Every command arrives here and leads to the menu, so the command's identity is never
     * checked.
     */
    public void commandAction(Command c, Displayable d) {
        midlet.showMenu();
    }
}
