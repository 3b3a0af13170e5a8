/*
 * Converts a string to default-charset bytes and serves them by offset as unsigned values. Helpers
 * classify bytes as line breaks, blanks or letters for the page layout code. getByte remembers the
 * range of the chunk it last used, so sequential reads skip the chunk search.
 */
import java.io.IOException;
import java.util.Vector;

/*
 * Byte-indexed view of a text kept in one or more chunks.
 */
public class TextBuffer
  {
  private int length;
  private String errorPrefix;
  public Vector chunks;
  private String label;
  private int chunkStart;
  private int chunkEnd;
  private byte[] currentChunk;


  /**
   * Stores the whole text as one chunk. chunkStart and chunkEnd of -1 with no current chunk force
   * the first getByte call to search.
   */
  public TextBuffer( String text ) throws IOException
    {
    chunks = new Vector();

    label = "directo";
    errorPrefix = "directo";
    currentChunk = null;
    chunkStart = -1;
    chunkEnd = -1;

    System.gc();

    byte[] textData = text.getBytes();

    length = textData.length;
    chunks.addElement( textData );
    }

  public int getLength()
    {
    return length;
    }

/*
 * Returns the unsigned byte at the given position.
 */
  public int getByte( int i ) throws ArrayIndexOutOfBoundsException
    {
    if( i < 0 || i >= length )
      {
      throw new ArrayIndexOutOfBoundsException(errorPrefix + "[" + i + "]");
      }

    // On a miss, the chunks are scanned with chunkStart accumulating each chunk's length until one
    // covers i; chunkEnd is capped at length.
    if( i < chunkStart || i >= chunkEnd || currentChunk == null )
      {
      currentChunk = null;
      chunkStart = 0;

      for( int chunkIndex = 0; chunkIndex < chunks.size(); chunkIndex++ )
        {
        byte[] chunk = (byte[])chunks.elementAt( chunkIndex );

        if( i >= chunkStart && i < chunkStart + chunk.length )
          {
          currentChunk = chunk;
          chunkEnd = chunkStart + currentChunk.length;

          if( chunkEnd > length )
            {
            chunkEnd = length;
            }
          
          break;
          }

        chunkStart = chunkStart + chunk.length;
        }

      if( currentChunk == null )
        {
        throw new ArrayIndexOutOfBoundsException(errorPrefix + "[" + i + "]");
        }
      }

    byte b = currentChunk[ i - chunkStart ];

    // Java bytes are signed, so negative values are shifted up: -23 becomes 233.
    return b >=0 ? b : b + 256;
    }
  
  public boolean isNewline( int i )
    {
    int b = getByte( i );

    return b == 10 || b == 13;
    }

  public boolean isBlankAt( int i )
    {
    int b = getByte( i );

    return b == 32 || b == 9;
    }

  public static boolean isBlank( int b )
    {
    return b == 32 || b == 9;
    }

  public boolean isLetterAt( int i )
    {
    return isLetter( getByte( i ) );
    }

  /**
   * Counts ASCII A-Z and a-z, every value from 0xC0 to 0xFF, and 0xA8 and 0xB8 as letters;
   * drawText keeps runs of these together when wrapping.
   */
  public static boolean isLetter( int b )
    {
    return
      ( b >= 0xC0 && b <= 0xdf ) || 
      ( b >= 0xE0 && b <= 0xff ) || 
      ( b == 0xa8 || b == 0xb8) ||
      ( b >= 65 && b <= 90 ) || 
      ( b >= 97 && b <= 122 );
    }
  }
