/*
 * Keeps a string-to-bytes map and persists it as one record in a named record store.
 * saveToRecordStore writes each entry as a UTF key, an int length and the raw bytes, then stores
 * the result in record 1, adding the record when the store is empty. loadFromRecordStore reads
 * entries back in the same format. getString returns "" for a missing key.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class RecordStoreMap
{

	public Hashtable entries;

    public final void setString(String key, String value) {
        put(key, value.getBytes());
    }

    private void put(String key, byte[] value) {
		entries.put(key, value);
	}

    /**
     * A missing key gives "", never null; bytes are decoded with the platform default encoding,
     * matching setString's getBytes.
     */
    public final String getString(String key) {
        byte bytes[];
        if ((bytes = getBytes(key)) == null) {
            return "";
        } else {
            return new String(getBytes(key));
        }
    }

    private byte[] getBytes(String key) {
        Object obj;
		if((obj = entries.get(key)) != null)
			return (byte[])obj;
		return null;
	}

    public RecordStoreMap()
    {
        entries = new Hashtable(20);
    }

    public static final void saveToRecordStore(String storeName, RecordStoreMap map) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        Enumeration keys = map.entries.keys();
        RecordStore recordstore = null;
        try
        {
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                dos.writeUTF(key);
                byte value[] = map.getBytes(key);
                // For key "a" with a 3-byte value, the entry takes 2 + 1 bytes for the UTF key, 4
                // for the length and 3 for the data: 10 bytes.
                dos.writeInt(value.length);
                dos.write(value, 0, value.length);
            }
            byte data[] = baos.toByteArray();
            // the whole map is kept in the first record
            if((recordstore = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0)
            {
                recordstore.setRecord(1, data, 0, data.length);
            } else
            {
                recordstore.addRecord(data, 0, data.length);
            }
        }
        catch(Exception exception)
        {
			// Failures are only printed, not rethrown, so the caller cannot tell whether the save
			// succeeded.
			System.out.println(new StringBuffer().append("saveRecord = ").append(exception.toString()).toString());
        }
        finally
        {
            try
            {
                dos.close();
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static final RecordStoreMap loadFromRecordStore(String storeName) {
        RecordStoreMap map = new RecordStoreMap();
        RecordStore recordstore = null;
        DataInputStream dis = null;
        try
        {
            // Opened with create set to true, so a store that does not exist is created and an
            // empty map is returned.
            if((recordstore = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0)
            {
                byte record[] = recordstore.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(record);
                dis = new DataInputStream(bais);
                // entries are read until the end of the record raises an exception
                while(true)
                {
                    String key = dis.readUTF();
                    byte value[] = new byte[dis.readInt()];
                    dis.readFully(value);
                    // Each entry is stored as soon as it is read, so a truncated record still
                    // yields every complete entry before it.
                    map.entries.put(key, value);
                }
            }
        }
        catch(Exception ex){}
        finally
        {
            if(dis != null)
                try
                {
                    dis.close();
                }
                catch(IOException ex1)
                {
                    ex1.printStackTrace();
                }
            if(recordstore != null)
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(Exception ex2)
                {
                    ex2.printStackTrace();
                }
        }
        // Never null; any read failure just leaves fewer entries.
        return map;
    }

}
