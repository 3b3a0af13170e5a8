/*
 * Shows an alert-style screen built on AlertScreen with optional text and image content. It
 * returns the display to the screen that was current before it when any command fires or, if a
 * timeout is set, once that time has passed since it was shown. tick drives both the content
 * updates and the timeout check. The dismiss command stands in when no other command is present,
 * and adding a second command makes the alert stay up until dismissed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class TimedAlert extends AlertScreen implements CommandListener
  {
  public static final Command dismissCommand = AppContext.dismissCommand;
  private int timeout = Alert.FOREVER;
  private long shownAt;
  private AlertText content;
  private Gauge extraItem;
  public Displayable previous;
  /**
   * Counts commands added through addCommand, including the dismiss command added by the
   * constructor.
   */
  private int commandCount;

  public TimedAlert( String title, String alertText, Image image, AlertType type, Layout layout )
    {
    super(title, layout, true);

    if( alertText != null || image != null )
      {
      setContent( alertText, image, null );
      }

    addCommand( dismissCommand );
    super.setCommandListener( this );
    }

  /**
   * Removes the dismiss command before adding, so a custom command replaces it on screen; once
   * more than one command has been added, the timeout becomes FOREVER.
   */
  public void addCommand( Command cmd )
    {
    super.removeCommand( dismissCommand );
    super.addCommand( cmd );

    ++commandCount;

    if( commandCount > 1 )
      {
      timeout = Alert.FOREVER;
      }
    }

  /**
   * When the count drops to 0, the dismiss command is put back through super, so it is not
   * counted.
   */
  public void removeCommand( Command cmd )
    {
    super.removeCommand( cmd );
    --commandCount;

    if( commandCount == 0 )
      {
      super.addCommand( dismissCommand );
      }
    }

  /**
   * A null listener reinstates this alert's own handler, so dismissal keeps working.
   */
  public void setCommandListener( CommandListener commandListener )
    {
    if( commandListener == null )
      {
      super.setCommandListener( this );
      }
    else
      {
      super.setCommandListener( commandListener );
      }
    }

  private void setContent( String text, Image image, Layout layout )
    {
    if( layout == null )
      {
      content = new AlertText( text, image );
      }
    else
      {
      content = new AlertText( text, image, layout );
      }

    content.anchor = 0;
    itemList.append( content );
    }

  public void setTimeout( int millis )
    {
    timeout = millis;
    }

/*
 * Updates the items and dismisses the alert once the timeout has passed.
 */
  public boolean tick()
    {
    boolean changed = super.tick();

    if( content != null )
      {
      changed |= content.update();
      }

    if( extraItem != null )
      {
      changed |= extraItem.update();
      }

    // The timeout is measured from the last showNotify; a 3000 ms timeout fires on the first tick
    // more than 3000 ms after the screen appeared, and false is returned because the screen is
    // leaving.
    if( timeout != Alert.FOREVER )
      {
      long millisPassed = System.currentTimeMillis() - shownAt;

      if( millisPassed > timeout )
        {
        commandAction( dismissCommand, this );

        return false;
        }
      }

    return changed;
    }

  public void commandAction( Command cmd, Displayable screen )
    {
    if( previous == null )
      {
      return;
      }

    // previous is cleared before switching, so a second command or timeout while leaving does
    // nothing.
    Displayable restoreScreen = previous;

    previous = null;
    AppContext.display.setCurrent( restoreScreen );
    }

  public void showNotify()
    {
    shownAt = System.currentTimeMillis();

    // If no screen was given, the one on display when this alert appears becomes the return
    // target, never the alert itself.
    if( previous == null )
      {
      Displayable current = AppContext.display.getCurrent();

      if( current != this && current != null )
        {
        previous = current;
        }
      }

    super.showNotify();
    }

    public static void showAlert( Display display, TimedAlert alert, Displayable previousScreen )
      {
      if( previousScreen == null )
        {
        previousScreen = display.getCurrent();
        }

      alert.previous = previousScreen;
      display.setCurrent( alert );
      }
    }
