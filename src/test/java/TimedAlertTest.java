import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class TimedAlertTest extends Phone {

    @Test
    public void timedAlertClosesByItselfAndForeverWaitsForItsCommands() throws Exception {
        Phone.openMenuEntry(1);
        Displayable searchForm = Phone.waitForTitle("Buscar");
        Phone.press("Siguiente");
        Phone.waitFor(TimedAlert.class);
        Thread.sleep(2600);
        assertSame(searchForm, Phone.current());

        Phone.press("Regresar");
        Phone.openMenuEntry(2);
        Phone.waitForTitle("Citas Biblicas");
        Phone.press("Agregar");
        Phone.waitForTitle("Agregar Cita");
        Phone.type(0, "Tito, 1:1");
        Phone.press("Guardar");
        Phone.waitForTitle("Citas Biblicas");
        Phone.press("Borrar Todo");
        Displayable confirm = Phone.waitFor(TimedAlert.class);
        Thread.sleep(2600);
        assertSame(confirm, Phone.current());
        Phone.press("No");
        // Answering "No" leaves the one reference added above in the list.
        assertEquals(1, ((ChoiceScreen) Phone.waitForTitle("Citas Biblicas")).getSize());
    }
}
