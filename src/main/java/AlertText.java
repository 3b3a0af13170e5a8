import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The text and image of an alert. anchor is the horizontal Graphics anchor of its lines; 0 is left.
 */
public class AlertText
  {
  public String text;
  public Image image;
  public int anchor;

  public AlertText( String text, Image image )
    {
    this.text = text;
    this.image = image;
    }

  public AlertText( String text, Image image, Layout layout )
    {
    this( text, image );

    if( layout.value == javax.microedition.lcdui.Item.LAYOUT_CENTER )
      {
      anchor = Graphics.HCENTER;
      }
    }

  /**
   * A fixed text and image never change, so there is nothing to redraw.
   */
  public boolean update()
    {
    return false;
    }
  }
