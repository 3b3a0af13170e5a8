/*
 * Renders a byte text page by page with a bitmap font cut from a glyph sheet of 16 columns and 14
 * rows, either upright or turned a quarter, and turns keypad presses into scrolling and
 * navigation. The reading offset lives in the shared ReadingState. drawText lays out a page from
 * that offset and records where the second line and the last full line begin, and the key handlers
 * jump to those marks or walk backwards by line counts before repainting. When rotated, layout
 * runs in swapped logical dimensions and drawGlyph maps each cell onto the physical screen. Menu
 * commands and several keys pass control to the midlet for other screens.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BibleCanvas extends Canvas implements CommandListener
  {
  /**
   * Text being shown; when it is null or empty, paintPage draws only a placeholder.
   */
  public TextBuffer text;
  /**
   * Upright font bitmap; the cell at column c and row r holds character code 0x20 + r*16 + c.
   */
  private Image glyphSheet;
  /**
   * Off-screen image used when the platform does not double-buffer; it stays null otherwise.
   */
  private Image backBuffer;
  private static final Command exitCommand;
  private static final Command readCommand;
  /**
   * Shared reading state; its current value is the offset in text where drawing starts.
   */
  private ReadingState state;
  /**
   * Offset of the second on-screen line, set by drawText; DOWN moves here.
   */
  private int pageStart;
  /**
   * Offset of the last line that fits with room below it, set by drawText; RIGHT moves here.
   */
  private int pageEnd;
  private ListScreen pendingScreen;
  private Gauge scrollBar;
  private Display display;
  /**
   * Glyph sheet turned a quarter turn clockwise, loaded from rotatedImagePath or built by
   * applyOrientation.
   */
  private Image rotatedSheet;
  /**
   * Logical layout size: equal to the canvas size when upright and swapped when rotated.
   */
  private int screenWidth;
  private int screenHeight;
  /**
   * Cell size in pixels, taken by dividing the sheet into 16 columns and 14 rows.
   */
  private int glyphWidth;
  private int glyphHeight;
  /**
   * Number of glyph columns that fit in the logical width; used for word wrapping and for the
   * backward line counts in scrollLines.
   */
  private int charsPerLine;
  /**
   * 0 draws a rounded position marker before the text, 1 draws a thin line after it; key 9 toggles
   * between them.
   */
  private int markerStyle;
  private boolean dragging;
  private InfoItem overlay;
  /**
   * Colours as 0xRRGGBB, shared by every canvas instance.
   */
  public static int backgroundColor;
  public static int indicatorColor;

  private BibliaMidlet midlet;

  private Command backCommand, newSearchCommand, wordSearchCommand, preferencesCommand;

  public String normalImagePath;
  public String rotatedImagePath;
 
  static
    {
    exitCommand = new Command( "Exit", Command.STOP, 1 );
    readCommand = new Command( "Read", Command.BACK, 0 );

    backgroundColor = 0xffffff;
    indicatorColor  = 0x0000ff;
    }


  /**
   * Loads both glyph sheets before applyOrientation, which needs glyphWidth to compute
   * charsPerLine. A load failure is only printed, so construction continues. The orientation
   * applied is the one already held in state.
   */
  public BibleCanvas( Display display, ReadingState state, BibliaMidlet midlet, String normalImagePath, String rotatedImagePath )
    {
    this.midlet = midlet;

    this.normalImagePath  = normalImagePath;
    this.rotatedImagePath = rotatedImagePath;

    this.state = state;
    this.display = display;

    try
      {
      glyphSheet = Image.createImage( normalImagePath );
      rotatedSheet = Image.createImage( rotatedImagePath );
      glyphWidth = glyphSheet.getWidth() / 16;
      glyphHeight = glyphSheet.getHeight() / 14;

      Logger.log( "dblbuf:" + isDoubleBuffered() );
      } 
    catch( Exception e )
      {
      System.out.println( "cant read canvas: " + e );
      }

    applyOrientation( isRotated() );

    backCommand			= new Command("Regresar", Command.SCREEN, 1);
    newSearchCommand	= new Command("Buscar Nueva Cita", Command.SCREEN, 1);
    wordSearchCommand	= new Command("Buscar Palabra", Command.SCREEN, 1);
    preferencesCommand	= new Command("Preferencias", Command.SCREEN, 1);
    
    addCommand(newSearchCommand);
    addCommand(wordSearchCommand);
    addCommand(preferencesCommand);
    addCommand(backCommand);
    
    setCommandListener(this);
    }

  /**
   * Installs new text and resets the page marks. A saved offset that is negative or past the end
   * falls back to 0; for example, offset 5000 in a 3000-byte text becomes 0. A null text leaves
   * the offset unchanged.
   */
  public void setText( TextBuffer value )
    {
    text = value;
    
    pageStart = 0;
    pageEnd = 0;

    if( text != null )
      {
      int current = state.getCurrentValue();

      if( current < 0 || text == null || current >= text.getLength() )
        {
        state.setCurrentValue( 0 );
        }
      }
    }
  
/*
 * Sets up the screen size and, when rotated, a rotated copy of the glyph sheet.
 */
  private void applyOrientation( boolean rotated )
    {
    // Stored first so that isRotated, used by drawing and key handling, reports the new
    // orientation and the flag is saved with the state.
    state.setRotated( rotated );

    screenWidth = getWidth();
    screenHeight = getHeight();

    if( screenWidth == 120 )
      {
      screenHeight = 160;
      }

    // The back buffer is sized before the swap below because it is copied to the screen at
    // physical coordinates.
    if( backBuffer == null && !isDoubleBuffered() )
      {
      Logger.log( "use double buffer" );

      backBuffer = Image.createImage( screenWidth, screenHeight );
      }

    // Rotated layout uses swapped dimensions, so text wraps across the physical height.
    if( rotated )
      {
      int temp = screenHeight;

      screenHeight = screenWidth;
      screenWidth = temp;

      if( rotatedSheet == null )
        {
        rotatedSheet = Image.createImage( glyphSheet.getHeight(), glyphSheet.getWidth() );
        
        Graphics g = rotatedSheet.getGraphics();
        int w = glyphSheet.getWidth();
        int h = glyphSheet.getHeight();

        // Copies one pixel at a time: the clip admits a single destination pixel, and the whole
        // sheet is drawn offset so that source (x, y) lands on (h - y - 1, x), a clockwise quarter
        // turn.
        for( int x = 0; x < w; x++ )
          {
          for( int y = 0; y < h; y++ )
            {
            int destX = h - y - 1;
            int destY = x;

            g.setClip( destX, destY, 1, 1 );
            g.drawImage( glyphSheet, destX - x, destY - y, Graphics.TOP | Graphics.LEFT );
            }
          }
        }
      }

    // Computed from the logical width, so it changes with orientation; for example, a width of 176
    // with cells 6 wide gives 29 columns.
    charsPerLine = screenWidth / glyphWidth;
    }

  private boolean isRotated()
    {
    return state.isRotated();
    }

  /**
   * Flips markerStyle between 0 and 1 and repaints.
   */
  private void toggleMarkerStyle()
    {
    if( markerStyle == 0 )
      {
      markerStyle = 1;
      }
    else if( markerStyle == 1 )
      {
      markerStyle = 0;
      }

    repaint();
    }

  public void paint( Graphics g )
    {
    // Without platform double buffering, the page is composed off screen and copied in a single
    // draw, so a half-drawn page is not shown.
    if( backBuffer != null )
      {
      Graphics backG = backBuffer.getGraphics();

      // Opens the whole buffer for painting before paintPage reads the clip.
      backG.setClip( 0, 0, backBuffer.getWidth(), backBuffer.getHeight() );
      
      paintPage( backG );

      g.drawImage( backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT );
      }
    else
      {
      paintPage( g );
      }
    }

  public void paintPage( Graphics g )
    {
    // The background fill covers only the current clip, so a partial repaint clears just the
    // region being redrawn.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();

    g.setColor( backgroundColor );
    g.fillRect( clipX, clipY, clipWidth, clipHeight );

    if( text == null || text.getLength() == 0 )
      {
      g.drawString( "No text", 0, 0, Graphics.TOP | Graphics.LEFT );

      return;
      }

    try
      {
      int scrollHeight = screenHeight;
      int current = state.getCurrentValue();
      // The marker offset is proportional to the reading offset: with screenHeight 160, offset 500
      // and length 2000 it is 160*500/2000 = 40.
      int scrollY = scrollHeight * current / text.getLength();

      int charHeight = glyphHeight;
      int indicatorWidth = glyphWidth;

      // Style 0 is drawn before the text, while the clip is still the one paint received.
      if( markerStyle == 0 )
        {
        g.setColor( indicatorColor );
        int arcSize = 3;

        if( isRotated() )
          {
          // The logical right edge at scrollY maps to the physical bottom edge at x = screenHeight
          // - scrollY - charHeight, matching the rotation in drawGlyph.
          g.fillRoundRect( screenHeight - scrollY - charHeight, screenWidth - indicatorWidth, charHeight, indicatorWidth, arcSize, arcSize );
          }
        else
          {
          g.fillRoundRect( screenWidth - indicatorWidth, scrollY, indicatorWidth, charHeight, arcSize, arcSize );
          }
        }

      long paintStart = System.currentTimeMillis();

      drawText( g );

      long paintDuration = System.currentTimeMillis() - paintStart;

      Logger.entries.put( "paint", String.valueOf( paintDuration ) );

      // Style 1 is drawn after the text, so the clip left at the last glyph cell must first be
      // widened.
      if( markerStyle == 1 )
        {
        g.setColor( indicatorColor );
        int lineWidth = 1;

        if( isRotated() )
          {
          // In rotated mode screenHeight holds the physical width, so this clip spans the whole
          // physical screen.
          g.setClip( 0, 0, screenHeight, screenWidth );

          g.fillRect( screenHeight - scrollY - charHeight, screenWidth - lineWidth, charHeight, lineWidth );
          }
        else
          {
          g.setClip( 0, 0, screenWidth, screenHeight );

          g.fillRect( screenWidth - lineWidth, scrollY, lineWidth, charHeight );
          }
        }
      }
    catch( Exception e )
      {
      // Any failure during layout is shown as text at the top left, after widening the clip that a
      // glyph draw may have narrowed.
      g.setClip( 0, 0, getWidth(), getHeight() );
      
      g.drawString( String.valueOf( e ), 0, 0, Graphics.TOP | Graphics.LEFT );

      System.err.println( "Cant display page: " + e );
      e.printStackTrace();
      }
    }

/*
 * Draws one character from the glyph sheet; accented Latin-1 characters
 * are mapped to their cells in the sheet.
 */
  public void drawGlyph( Graphics g, int glyph, int x, int y )
    {
    // Space and control codes draw nothing; the caller still advances the column.
    if( glyph <= 32 )
      {
      return;
      }

    if( glyph == 0xA1 ) glyph = 0xAD;	// ¡
    if( glyph == 0xE1 ) glyph = 0xA0;	// á
    if( glyph == 0xE9 ) glyph = 0x82;	// é
    if( glyph == 0xED ) glyph = 0xA1;	// í
    if( glyph == 0xF3 ) glyph = 0xA2;	// ó
    if( glyph == 0xFA ) glyph = 0xA3;	// ú

    if( glyph == 0xC1 ) glyph = 0x90;	// Á
    if( glyph == 0xC9 ) glyph = 0x81;	// É
    if( glyph == 0xCD ) glyph = 0x91;	// Í
    if( glyph == 0xD3 ) glyph = 0x92;	// Ó
    if( glyph == 0xDA ) glyph = 0x93;	// Ú
    if( glyph == 0xD1 ) glyph = 0xA5;	// Ñ
    if( glyph == 0xF1 ) glyph = 0xA4;	// ñ

    if( glyph == 0xBF ) glyph = 0xA8;	// ¿

    // Cells start at code 0x20, so 'A' (0x41) becomes 0x21, which is column 1, row 2 of the sheet.
    glyph -= 0x20;

    int glyphX = glyph % 16;
    int glyphY = glyph / 16;

    if( isRotated() )
      {
      // A logical (x, y) maps to physical (screenHeight - y - glyphHeight, x). The rotated sheet
      // holds source row glyphY at column 13 - glyphY, so this offset lines that cell up with the
      // clip.
      int destX = screenHeight - y - glyphHeight;
      int destY = x;

      g.setClip( destX, destY, glyphHeight, glyphWidth );
      g.drawImage( rotatedSheet, destX - ( (13 - glyphY) * glyphHeight ), destY - ( glyphX * glyphWidth ), Graphics.TOP | Graphics.LEFT );
      }
    else
      {
      // The clip limits drawing to one cell, and the sheet is shifted so the wanted cell sits at
      // (x, y).
      g.setClip( x, y, glyphWidth, glyphHeight );
      g.drawImage( glyphSheet, x - ( glyphX * glyphWidth ), y - ( glyphY * glyphHeight ), Graphics.TOP | Graphics.LEFT );
      }
    }

/*
 * Lays out the page from the current position, wrapping at word
 * boundaries, and remembers where the first and last full lines start.
 */
  private void drawText( Graphics g )
    {
    int currentValue = state.getCurrentValue();
    int screenY = 0;
    int screenX = 0;
    // lastSpaceIndex marks the end of the word already measured; letters before it are drawn
    // without checking the fit again.
    int charIndex = currentValue;
    int lastSpaceIndex = charIndex;

    pageStart = charIndex;
    pageEnd = charIndex;

    int textLength = text.getLength();
    long totalDrawTime = 0L;

    // Each pass places one character, though a run of blanks may move charIndex past several
    // bytes.
    while( screenY < screenHeight && charIndex < textLength )
      {
      boolean spaceFound = false;

      // Line breaks at the top of a pass are skipped, and spaceFound then records that the line
      // began after a hard break.
      while( charIndex < textLength && text.isNewline( charIndex ) )
        {
        spaceFound = true;
        charIndex++;
        }

      if( charIndex >= textLength )
        {
        break;
        }

      int c = text.getByte( charIndex );

      if( TextBuffer.isLetter( c ) )
        {
        // Only the first letter of a word measures it: the scan finds where the word ends and
        // checks whether it fits in the columns left.
        if( charIndex >= lastSpaceIndex )
          {
          int wordEnd = charIndex + 1;

          while( wordEnd < textLength && text.isLetterAt( wordEnd ) )
            {
            wordEnd++;
            }

          lastSpaceIndex = wordEnd;
          int wordLength = lastSpaceIndex - charIndex;

          // A word that overflows the line but fits on a whole line is pushed down. charIndex
          // steps back, nothing is drawn, and screenX is set so that the advance below passes
          // screenWidth and forces a break. For example, at column 16 of 20, a 6-letter word gives
          // 22 > 20. A word longer than charsPerLine is split wherever the line ends.
          if( screenX / glyphWidth + wordLength > charsPerLine && wordLength <= charsPerLine )
            {
            charIndex--;
            c = 0;
            screenX = screenWidth - glyphWidth + 1;
            }
          }
        }
      else if( TextBuffer.isBlank( c ) )
        {
        // Finds the end of the blank run to decide how much room it takes.
        int nextIndex = charIndex + 1;

        while( nextIndex < textLength && text.isBlankAt( nextIndex ) )
          {
          nextIndex++;
          }

        // Before more text on the same line, or at the start of a line opened by a hard break, the
        // run collapses to one blank column.
        if( nextIndex < textLength && !text.isNewline( nextIndex ) && ( spaceFound || screenX != 0 ) )
          {
          charIndex = nextIndex - 1;
          }
        else if( nextIndex >= textLength || !text.isNewline( nextIndex ) )
          {
          // At the start of a wrapped line, or at the end of the text, the run is dropped without
          // taking a column.
          charIndex = nextIndex;
          continue;
          }
        else
          {
          // Blanks that end in a hard break take one column, and the newline check below then ends
          // the line.
          charIndex = nextIndex - 1;
          }
        }

      long drawStart = System.currentTimeMillis();

      // Blanks and the wrap marker c = 0 advance screenX without drawing.
      if( c > 32 )
        {
        drawGlyph( g, c, screenX, screenY );
        }

      long drawDuration = System.currentTimeMillis() - drawStart;
      totalDrawTime += drawDuration;
      charIndex++;
      screenX += glyphWidth;

      if( charIndex >= textLength )
        {
        break;
        }

      // A line ends at a hard break or when the next cell would cross the logical width.
      if( text.isNewline( charIndex ) || screenX + glyphWidth > screenWidth )
        {
        screenX = 0;

        // The offset where the first line ends becomes pageStart, the start of line two.
        if( screenY == 0 )
          {
          pageStart = charIndex;
          }

        screenY += glyphHeight;

        // pageEnd keeps the start of the last line whose bottom stays strictly inside the screen;
        // with height 160 and cells 10 high, it is the line drawn at y 140.
        if( screenY + glyphHeight < screenHeight )
          {
          pageEnd = charIndex;
          }
        }
      }

    Logger.entries.put( "glyphs", String.valueOf( totalDrawTime ) );
    }

  private void scrollUpLine()
    {
    scrollLines( -1 );
    repaint();
    }

  private void goToPageStart()
    {
    // Moves down one line by jumping to the second-line offset recorded by the last paint; does
    // nothing when there is no second line.
    if( pageStart != state.getCurrentValue() && pageStart < text.getLength() )
      {
      state.setCurrentValue( pageStart );
      repaint();
      }
    }

  private void scrollUpPage()
    {
    // Goes back one screen minus one line; operator precedence makes this
    // (-screenHeight)/glyphHeight + 1, for example -160/10 + 1 = -15.
    scrollLines( -screenHeight / glyphHeight + 1 );
    repaint();
    }

  private void goToPageEnd()
    {
    if( pageEnd != state.getCurrentValue() && pageEnd < text.getLength() )
      {
      state.setCurrentValue( pageEnd );
      repaint();
      }
    }

  private void goToStart()
    {
    state.setCurrentValue( 0 );
    repaint();
    }

  private void goToEnd()
    {
    // Places the offset at the last byte and then scrolls back a page, so the end of the text
    // fills the screen instead of sitting alone at the top.
    state.setCurrentValue( text.getLength() - 1 );
    scrollUpPage();
    }

  /**
   * In rotated mode the arrow and digit directions turn a quarter so they follow the text on
   * screen, and keys 1, 3 and 7 swap between start and end. Keys that open other screens return at
   * once, and unknown keys return without repainting.
   */
  public void keyPressed( int keyCode )
    {
    int action = getGameAction( keyCode );
    boolean rotated = isRotated();
    // FIRE matches no case below, so keys that set no direction only run their own branch.
    int direction = Canvas.FIRE;

    if( action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4 )
      {
      direction = rotated ? Canvas.DOWN : Canvas.LEFT;
      }
    else if( action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6 )
      {
      direction = rotated ? Canvas.UP : Canvas.RIGHT;
      }
    else if( action == Canvas.UP || keyCode == Canvas.KEY_NUM2 )
      {
      direction = rotated ? Canvas.LEFT : Canvas.UP;
      }
    else if( action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 )
      {
      direction = rotated ? Canvas.RIGHT : Canvas.DOWN;
      }
    else if( keyCode == Canvas.KEY_NUM1 )
      {
      if( rotated )
        {
        goToEnd();
        }
      else
        {
        goToStart();
        }
      }
    else if( keyCode == Canvas.KEY_NUM7 && !rotated )
      {
      goToEnd();
      }
    else if( keyCode == Canvas.KEY_NUM3 && rotated )
      {
      goToStart();
      }
    else if( action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 )
      {
      midlet.showChapterForm();

      return;
      }
	else if ( keyCode == Canvas.KEY_POUND )
	  {
      midlet.showLoading();
	  midlet.loadChapterRange();

      return;
	  }
	else if ( keyCode == Canvas.KEY_STAR )
	  {
      midlet.showLoading();
	  midlet.loadPrevChapterRange();

      return;
	  }
    else if( keyCode == Canvas.KEY_NUM0 )
      {
      // Key 0 flips orientation, which recomputes the logical size and charsPerLine before the
      // repaint.
      applyOrientation( !rotated );
      repaint();
      }
    else if( keyCode == Canvas.KEY_NUM9 )
      {
      toggleMarkerStyle();
      repaint();
      }
    else
      {
      return;
      }

    // RIGHT moves to the last visible line, DOWN moves down one line, UP moves up one line, and
    // LEFT moves up one page.
    switch( direction )
      {
      case Canvas.RIGHT:
        goToPageEnd();
        break;
      case Canvas.DOWN:
        goToPageStart();
        break;
      case Canvas.UP:
        scrollUpLine();
        break;
      case Canvas.LEFT:
        scrollUpPage();
        break;
      default:
        break;
      }
    }

/*
 * Moves the current position back by the given (negative) number of
 * wrapped lines.
 */
  public void scrollLines( int lines )
    {
    if( lines >= 0 )
      {
      return;
      }

    int totalLines = -lines;
    // Starts at the byte before the current offset and walks backwards one hard line at a time.
    int currentPos = state.getCurrentValue() - 1;

    while( totalLines > 0 )
      {
      // Newline bytes between hard lines are skipped; running past the start of the text stops at
      // offset 0.
      while( currentPos >= 0 && text.isNewline( currentPos ) )
        {
        currentPos--;
        }

      if( currentPos < 0 )
        {
        currentPos = 0;

        break;
        }

      int endPos = currentPos;

      // After this scan and the increment, currentPos is the first byte of the hard line that ends
      // at endPos.
      while( currentPos >= 0 && !text.isNewline( currentPos ) )
        {
        currentPos--;
        }

      currentPos++;

      // Each hard line counts as ceil(length / charsPerLine) screen lines; for example, 50 bytes
      // at 20 columns is 3.
      int lineCount = ( endPos - currentPos + 1 ) / charsPerLine;

      if( ( endPos - currentPos + 1 ) % charsPerLine > 0 )
        {
        lineCount++;
        }

      if( lineCount == totalLines )
        {
        break;
        }

      if( lineCount > totalLines )
        {
        // When the hard line holds more screen lines than remain, the offset lands inside it by
        // whole line widths: 3 lines with 1 to go gives start + 2*20 = start + 40.
        currentPos += ( lineCount - totalLines ) * charsPerLine;

        break;
        }

      totalLines -= lineCount;

      // Stops at the start of the text even if lines remain.
      if( currentPos == 0 )
        {
        break;
        }

      // Steps onto the byte before this line, so the next pass ends there.
      currentPos--;
      }

    state.setCurrentValue( currentPos );
    }

  /**
   * Routes the four menu commands to the midlet's screens; any other command sets the display back
   * to this canvas and repaints.
   */
  public void commandAction( Command cmd, Displayable screen )
    {
    if( cmd == backCommand )
    	    {
    			midlet.showMenu();
    	    }
    else if( cmd == newSearchCommand )
    	    {
    			midlet.showTestamentList();
    	    }
    else if( cmd == wordSearchCommand )
    	    {
			midlet.showSearchForm();
    	    }
    else if( cmd == preferencesCommand )
    	    {
	        midlet.showFontSettings(1);
        	    }
    else
        {
		    if( dragging )
		      {
		      int total = scrollBar.getValue() * text.getLength() / scrollBar.getMaxValue();
		
		      if( total >= text.getLength() )
		        {
		        total = text.getLength() - 1;
		        }
		
		      state.setCurrentValue( total );
		      }

		    display.setCurrent( this );
		
		    repaint();
        }
    }
  }
