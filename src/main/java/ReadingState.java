/*
 * Holds the reading orientation and a table of saved offsets, with position selecting the slot
 * that getCurrentValue and setCurrentValue act on. Access never throws for a bad index: reading
 * outside the table returns 0 and writing there is ignored, while stored values are clamped to at
 * least 0. loadState and saveState round-trip the state through record 1 of the "lastpos" record
 * store as a boolean, the slot index, the slot count and then each slot as an int.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

  public class ReadingState
  {
  private boolean rotated;
  private int position;
  private int[] values;


  public ReadingState( boolean rotated, int numValues )
    {
    this.rotated = rotated;
    values = new int[ numValues ];
    }

  public boolean isRotated()
    {
    return rotated;
    }

  public void setRotated( boolean value )
    {
    rotated = value;
    }

  /**
   * Reads fields in the order saveState writes them; values pass through setValue, so negative
   * stored numbers come back as 0.
   */
  private ReadingState( DataInputStream dis ) throws IOException
    {
    rotated = dis.readBoolean();
    position = dis.readInt();

    int numValues = dis.readInt();
    values = new int[ numValues ];

    for( int i = 0; i < numValues; ++i )
      {
      setValue( i, dis.readInt() );
      }
    }

  public int getValue( int i )
    {
    return( i < 0 || i >= values.length ) ? 0 : values[i];
    }

  public void setValue( int i, int value )
    {
    if( i < 0 || i >= values.length )
      {
      return;
      }

    if( value < 0 )
      {
      value = 0;
      }

    values[i] = value;
    }

  public void setCurrentValue( int value )
    {
    setValue( position, value );
    }

  public int getCurrentValue()
    {
    return getValue( position );
    }


  /**
   * Selects the active slot and grows the table to position + 1 slots when needed, filling new
   * slots with 0; for example, 3 slots and position 5 give 6 slots with slots 3 to 5 at 0. A
   * negative position makes current reads return 0 and writes do nothing.
   */
  public void setPosition( int pos )
    {
    position = pos;

    if( position >= values.length )
      {
      int[] newValues = new int[position+1];

      System.arraycopy( values, 0, newValues, 0, values.length );

      for( int i = 0; i <= position; i++ )
        {
        newValues[ i ] = i >= values.length ? 0 : values[ i ];
        }

      values = newValues;
      }
    }
  
/*
 * Reads the saved state from the "lastpos" record store, or returns null.
 */
  public static ReadingState loadState()
    {
    try
      {
      byte[] savedData = null;
      // Passing true creates the store when it is absent, so a first run reaches the empty check
      // and returns null.
      RecordStore store = RecordStore.openRecordStore( "lastpos", true );

      if( store != null && store.getNumRecords() > 0 )
        {
        savedData = store.getRecord( 1 );
        }

      store.closeRecordStore();

      if( savedData == null )
        {
        return null;
        }

      DataInputStream dis = new DataInputStream( new ByteArrayInputStream( savedData ) );
      ReadingState state = new ReadingState( dis );

      dis.close();
          
      return state;
      }
    catch( Exception e )
      {
      // Any failure, including a malformed record, is logged and yields null, which callers must
      // handle.
      Logger.log( "cant read settings: " + e );
      }

    return null;
    }

  public void saveState()
    {
    try
      {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream( baos );

      dos.writeBoolean( rotated );
      dos.writeInt( position );
      
      dos.writeInt( values.length );

      for( int i = 0; i < values.length; ++i )
        {
        dos.writeInt( values[i] );
        }

      byte[] buf = baos.toByteArray();

      dos.close();

      RecordStore store = RecordStore.openRecordStore( "lastpos", true );

      try
        {
        // Overwrites record 1. If it does not exist yet, addRecord creates it, and in a new store
        // the first added record gets ID 1.
        store.setRecord( 1, buf, 0, buf.length );
        }
      catch( InvalidRecordIDException irie )
        {
        store.addRecord( buf, 0, buf.length );
        }
      finally
        {
        store.closeRecordStore();
        }
      }
    catch( Exception e )
      {
      Logger.log( "cannot store state: " + e );
      }
    }  
  }
