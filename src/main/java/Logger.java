import java.util.Hashtable;

/*
 * Debug output: log prints a line, entries keeps the latest value of each named measure.
 */
public class Logger
  {
  public static Hashtable entries = new Hashtable();

  public static void log( String message )
    {
    System.out.println( message );
    }
  }
