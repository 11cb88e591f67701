/*
 * Supplies HistoryStore's SQLite database as version 55 of a prebuilt file. When no file exists at
 * the database path, the constructor copies the file there from a raw resource before anything
 * opens it. onCreate and onUpgrade are empty, so every table comes from that copied file.
 */
package zenlator.com.urduweb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mylanguageapps.sindhiweb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UrduWebDatabaseHelper extends SQLiteOpenHelper {
    private Context context;
    private static String databaseName = "urduweb.db";
    private static int databaseVersion = 55;

    public UrduWebDatabaseHelper(Context cont) {
        super(cont, databaseName, null, databaseVersion);
        this.context = cont;
        File dbFile = context.getDatabasePath(databaseName);
        // On first run, create the database file and fill it from the bundled raw resource.
        if (!dbFile.exists()) {
            try {
                // Creating and closing an empty database makes the databases folder, so the
                // FileOutputStream below has a parent folder; the copy then overwrites the empty
                // file.
                SQLiteDatabase checkDB = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
                if (checkDB != null) {

                    checkDB.close();
                }
                copyRawDatabase(dbFile);
            } catch (IOException e) {
                // Deleting the partial file on a failed copy means the next construction tries the
                // copy again.
                dbFile.delete();
                e.printStackTrace();
                Log.e("SQLiteHelper", "Error");
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at the end of the stream. The finally block
     * closes both streams even when a write throws.
     */
    private void copyRawDatabase(File dbFile) throws IOException {
        InputStream databaseInput = context.getResources().openRawResource(R.raw.urduweb);
        OutputStream databaseOutput = new FileOutputStream(dbFile);
        byte[] buff = new byte[1024];
        int length = 0;
        try {
            while ((length = databaseInput.read(buff)) > 0) {
                databaseOutput.write(buff, 0, length);
            }
            databaseOutput.flush();
        } finally {
            databaseOutput.close();
            databaseInput.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
