/*
 * Wraps the MIDP record store calls used to keep short strings, one per record, encoded with the
 * platform default charset. Each helper catches the record store exceptions itself and prints
 * them, so callers get an empty string, a null array or the passed-in store instead of an
 * exception. readRecord is the shared reader that findRecordId and readAllRecords use to turn each
 * enumerated record ID into text.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreUtil {
    public RecordStoreUtil() {
    }
    
    public void insertRecord(RecordStore rs, String rec) {
        byte[] b = rec.getBytes();
        
        try {
            rs.addRecord(b, 0, b.length);
        } catch(RecordStoreException ex) {
            System.out.println("Error al insertar cita " + rec);
        }
    }

    /**
     * Returns the record's bytes decoded as text, or "" if reading fails. The length comes from
     * getRecordSize, so an empty record, for which getRecord returns null, decodes to "".
     */
    public String readRecord(RecordStore rs, int id) {
        String r = "";
        String nulo = "x";
    
        byte[] b = new byte[75];
        
        try {
            int len = rs.getRecordSize(id);
            b = rs.getRecord(id);
            
            if(b == null) {
                b = nulo.getBytes();
            }

            r = new String(b, 0, len);
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch(InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch(RecordStoreException ex) {
            ex.printStackTrace();
        }
    
        return r;
    }
    
    /**
     * Enumerates the records and returns the ID of the first whose text equals rec exactly. With
     * no comparator the enumeration order is left to the implementation, so when strings repeat,
     * which ID is found is not fixed.
     */
    public int findRecordId(RecordStore rs, String rec) {
        int recId = -1;
        String readStr = "";
       
        try {
            RecordEnumeration re = rs.enumerateRecords(null, null, false);

            while(re.hasNextElement()) {
                try {
                    recId = re.nextRecordId();
                    readStr = readRecord(rs, recId);
                    
                    if(readStr.equals(rec)) {
                        return recId;
                    }
                } catch(InvalidRecordIDException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        
        return recId;
    }
    
    /**
     * Sizes the array from getNumRecords and fills it in enumeration order; returns null if the
     * store is not open. If a read fails partway, the slots after the failure stay null.
     */
    public String[] readAllRecords(RecordStore rs) {
        RecordEnumeration re;
        int i = 0;
        int id;
        String[] aux = null;

        try {
            aux = new String[rs.getNumRecords()];
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        
        try {
            if(aux != null) {
                re = rs.enumerateRecords(null, null, false);

                while(re.hasNextElement()) {
                    id = re.nextRecordId();
                    aux[i++] = readRecord(rs, id);
                }
            }
        } catch(RecordStoreException ex) {
            System.out.println("Error al leer las citas");
        }
        
        return aux;
    }
    
    /**
     * Opens the named store, creating it if absent; the rs argument only serves as the value
     * returned when opening fails.
     */
    public RecordStore openStore(RecordStore rs, String name) {
        try {
            rs = RecordStore.openRecordStore(name, true);
        } catch(RecordStoreException ex) {
            System.out.println("Error al abrir el Record Store: " + name);
        }
        return rs;
    }
    
    public void closeStore(RecordStore rs) {
        try {
            rs.closeRecordStore();
        } catch(RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch(RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deletes the whole store by name. Under MIDP this fails while the store is open, and the
     * failure is only printed.
     */
    public void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch(RecordStoreException ex) {
            System.out.println("Error al eliminar el Record Store: " + name);
        }
    }
    
    public void deleteRecord(RecordStore rs, int id) {
        try {
            rs.deleteRecord(id);
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Replaces the content of an existing record; an unknown id raises InvalidRecordIDException,
     * which is printed and otherwise ignored.
     */
    public void updateRecord(RecordStore rs, int id, String str) {
        try {
            byte[] b = str.getBytes();
            rs.setRecord(id, b, 0, b.length);
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
}
