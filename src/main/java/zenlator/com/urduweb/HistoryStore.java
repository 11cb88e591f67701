/*
 * Records visited addresses in the History table of the database that UrduWebDatabaseHelper
 * supplies, and reads them back without repeats. Callers must call open before addToHistory or
 * getHistory, because both use the database field that open assigns, and call close afterwards;
 * MainActivity follows this open, use, close order every time.
 */
package zenlator.com.urduweb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class HistoryStore {
    SQLiteDatabase database;
    SQLiteOpenHelper dbHelper;

    public HistoryStore(Context context) {
        dbHelper = new UrduWebDatabaseHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void addToHistory(String address) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        // Each call inserts a new row, even for an address already stored; getHistory hides the
        // repeats.
        database.insert("History",null,values);
    }

    public List<String> getHistory(){
        List<String> history=new ArrayList<>();
        // DISTINCT turns repeated addresses into one entry. With no ORDER BY, the list comes back
        // in whatever order SQLite returns.
        String execString="SELECT DISTINCT address FROM History";
        Cursor cursor=database.rawQuery(execString,null);
        // An empty table skips the loop, so the method returns an empty list.
        if (cursor.getCount()>0){
            while (cursor.moveToNext()){
                String address=cursor.getString(cursor.getColumnIndex("address"));
                history.add(address);
            }
        }
        cursor.close();
        return history;
    }
}
