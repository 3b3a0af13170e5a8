import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * The canvas that TimedAlert is built on: it draws its title and the AlertText items in itemList,
 * and while it is shown it calls tick() every 100 ms, repainting when tick() reports a change.
 */
public class AlertScreen extends Canvas implements Runnable
  {
  public ItemList itemList = new ItemList();
  private boolean drawTitle;
  private Thread ticker;

  public static class ItemList extends Vector
    {
    public void append( AlertText item )
      {
      addElement( item );
      }
    }

  /**
   * The layout is the items' business: each AlertText carries its own anchor.
   */
  public AlertScreen( String title, Layout layout, boolean drawTitle )
    {
    setTitle( title );
    this.drawTitle = drawTitle;
    }

  public boolean tick()
    {
    return false;
    }

  protected void showNotify()
    {
    ticker = new Thread( this );
    ticker.start();
    }

  protected void hideNotify()
    {
    ticker = null;
    }

  public void run()
    {
    Thread self = Thread.currentThread();

    while( ticker == self )
      {
      if( tick() )
        {
        repaint();
        }

      try
        {
        Thread.sleep( 100 );
        }
      catch( InterruptedException e )
        {
        return;
        }
      }
    }

  protected void paint( Graphics g )
    {
    int width = getWidth();
    Font font = g.getFont();
    int y = 2;

    g.setColor( 0xffffff );
    g.fillRect( 0, 0, width, getHeight() );
    g.setColor( 0x000000 );

    if( drawTitle && getTitle() != null )
      {
      g.drawString( getTitle(), width / 2, y, Graphics.TOP | Graphics.HCENTER );
      y += font.getHeight() + 4;
      }

    for( int i = 0; i < itemList.size(); i++ )
      {
      AlertText item = (AlertText)itemList.elementAt( i );

      if( item.image != null )
        {
        g.drawImage( item.image, width / 2, y, Graphics.TOP | Graphics.HCENTER );
        y += item.image.getHeight() + 2;
        }

      if( item.text != null )
        {
        int x = ( item.anchor & Graphics.HCENTER ) != 0 ? width / 2 : 2;
        int lineStart = 0;
        int lastSpace = -1;
        String text = item.text;

        // Breaks the text at newlines, and at the last space that still fits the width.
        for( int end = 0; end <= text.length(); end++ )
          {
          boolean atEnd = end == text.length() || text.charAt( end ) == '\n';

          if( !atEnd && font.substringWidth( text, lineStart, end - lineStart + 1 ) > width - 4 && lastSpace > lineStart )
            {
            end = lastSpace;
            atEnd = true;
            }

          if( atEnd )
            {
            g.drawString( text.substring( lineStart, end ), x, y, Graphics.TOP | ( x == 2 ? Graphics.LEFT : Graphics.HCENTER ) );
            y += font.getHeight();
            lineStart = end + 1;
            }
          else if( text.charAt( end ) == ' ' )
            {
            lastSpace = end;
            }
          }
        }
      }
    }
  }
