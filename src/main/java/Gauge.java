/*
 * A gauge that tells, through update(), whether its value changed since it was last drawn.
 */
public class Gauge extends javax.microedition.lcdui.Gauge
  {
  private int drawnValue;

  public Gauge( String label, boolean interactive, int maxValue, int initialValue )
    {
    super( label, interactive, maxValue, initialValue );
    drawnValue = initialValue;
    }

  public boolean update()
    {
    boolean changed = getValue() != drawnValue;

    drawnValue = getValue();

    return changed;
    }
  }
