import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test harness: starts the MIDlet in MicroEmulator's headless phone, as the phone starts it, and
 * works it as a user does: the current screen's commands by label, list selections and keys. A
 * test class that extends it gets one phone, and each test starts at the menu.
 */
public class Phone {
    @org.junit.BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @org.junit.Before
    public void backToMenu() {
        midlet.showMenu();
    }

    public static BibliaMidlet midlet;

    public static BibliaMidlet start() throws Exception {
        org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "BibliaMidlet" });
        midlet = (BibliaMidlet) MIDletBridge.getCurrentMIDlet();
        waitFor(PageViewCanvas.class);
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to five seconds for a screen of that class and answers it. */
    public static Displayable waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " on screen, but " + current().getTitle());
    }

    /** Waits for a screen with that title. */
    public static Displayable waitForTitle(String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen titled " + title + ", but " + current() + " " + current().getTitle());
    }

    /** Chooses the current screen's command with that label, as its soft key does. */
    public static void press(String label) throws Exception {
        Displayable d = current();
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(d, new Object[0]);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    /** Highlights an entry of the current list and selects it. */
    public static void select(int index) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
    }

    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** From the menu, moves to the entry (0 to 5) and opens it with fire. */
    public static void openMenuEntry(int entry) throws Exception {
        waitFor(PageViewCanvas.class);
        for (int i = 0; i < 5; i++) {
            key(javax.microedition.lcdui.Canvas.KEY_NUM2);
        }
        for (int i = 0; i < entry; i++) {
            key(javax.microedition.lcdui.Canvas.KEY_NUM8);
        }
        key(javax.microedition.lcdui.Canvas.KEY_NUM5);
    }

    /** Waits for a timed alert and answers its text. */
    public static String alertText() throws InterruptedException {
        TimedAlert alert = (TimedAlert) waitFor(TimedAlert.class);
        return ((AlertText) alert.itemList.elementAt(0)).text;
    }

    /** Sets the text of the current form's field at that index, as typing it does. */
    public static void type(int field, String text) {
        ((javax.microedition.lcdui.TextField) ((ListScreen) current()).getItem(field)).setString(text);
    }

    /** The phone pauses the MIDlet and resumes it, which builds every screen again. */
    public static void restart() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Thread.sleep(200);
        waitFor(PageViewCanvas.class);
    }

    /** The state of the reader on screen. */
    public static ReadingState readerState() throws Exception {
        java.lang.reflect.Field field = BibleCanvas.class.getDeclaredField("state");
        field.setAccessible(true);
        return (ReadingState) field.get(waitFor(BibleCanvas.class));
    }

    private static Displayable lastReader;

    /** Waits for a reader other than the one last waited for: each passage opens a new one. */
    public static BibleCanvas newReader() throws InterruptedException {
        for (int i = 0; i < 100 && (current() == lastReader || !(current() instanceof BibleCanvas)); i++) {
            Thread.sleep(50);
        }
        lastReader = waitFor(BibleCanvas.class);
        return (BibleCanvas) lastReader;
    }

    /** The text at the top of the reader that the last action opened. */
    public static String readerTop() throws Exception {
        BibleCanvas reader = newReader();
        int start = readerState().getCurrentValue();
        byte[] bytes = new byte[Math.min(40, reader.text.getLength() - start)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) reader.text.getByte(start + i);
        }
        return new String(bytes);
    }
}
