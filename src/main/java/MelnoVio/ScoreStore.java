/*
 * Saves a named value in a record store. saveScore overwrites every record containing "#name#"
 * with the new pair. Only when none matched does it reopen the store through appendRecord to add
 * one. Both methods return an empty string on success or the RecordStoreException message on
 * failure.
 */
package MelnoVio;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one record per name in the "counter" record store, stored as "#name#value".
 */
public final class ScoreStore {

    private static String storeName = "counter";
    private static RecordStore store;

    private ScoreStore() {
    }

    public static String saveScore(String name, String value) {

        String userData = "";
        try {
            store = RecordStore.openRecordStore(storeName, true);
            for (int i = 1; i <= store.getNumRecords(); i++) {
                String key = "#" + name + "#";
                String rs = new String(store.getRecord(i));
                int index = rs.indexOf(key);
                if (index >= 0) {
                    userData = "#" + name + "#" + value;
                    store.setRecord(i, userData.getBytes(), 0, userData.getBytes().length);
                }
            }
            store.closeRecordStore();
            // userData keeps the empty literal unless a record matched, so this reference test
            // means no entry existed; the store is already closed before appendRecord reopens it.
            if (userData == "") {
                return appendRecord(name, value);
            }
        } catch (RecordStoreException ex) {
            return ex.getMessage();
        }
        return "";
    }

    private static String appendRecord(String name, String value) {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            String appendData = "#" + name + "#" + value;
            store.addRecord(appendData.getBytes(), 0, appendData.getBytes().length);
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            return ex.getMessage();
        }
        return "";
    }
}
