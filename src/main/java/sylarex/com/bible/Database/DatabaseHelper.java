/*
 * Provides one shared SQLiteOpenHelper for the app's prebuilt database. The first construction
 * checks whether the database file exists at the app's database path. If it does not, the file of
 * the same name is copied byte for byte from assets. Only later calls to getReadableDatabase or
 * getWritableDatabase open it, so onCreate has nothing to build. The version 2 upgrade adds the
 * FAVORITE column to the verses table, which DatabaseManager reads and writes.
 */
package sylarex.com.bible.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import sylarex.com.bible.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Lazily created singleton. It is not synchronized, and it keeps the Context of the first
     * caller.
     */
    private static DatabaseHelper instance;

    /**
     * If the asset copy throws, the assignment never happens and instance stays null, so the next
     * call tries the copy again.
     */
    public static DatabaseHelper getInstance(Context context)
            throws IOException {
        if (instance == null) {
            instance = new DatabaseHelper(context);
            instance.context = context;

        }
        return instance;
    }

    private static final int DATABASE_VERSION = 2;
    private Context context;

    DatabaseHelper(Context context) throws IOException {
        super(context, Constants.DATABASE_NAME, null, DATABASE_VERSION);

        // This must be set before checkdatabase runs, because that method reads context.
        this.context = context;

        // The prebuilt database is shipped in assets and copied on first use
        if (!checkdatabase()) {
            copyDatabaseFromAssets(context);
        }
    }

    /**
     * Only tests that the file exists at the database path. Its contents are not opened or
     * checked.
     */
    private boolean checkdatabase() {
        boolean checkdb = false;
        try {
            String myPath = context.getDatabasePath(Constants.DATABASE_NAME).getPath();
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");
        }
        return checkdb;
    }

    public void copyDatabaseFromAssets(Context context) throws IOException {
        // Open your local db as the input stream
        InputStream myInput = context.getResources().getAssets()
                .open(Constants.DATABASE_NAME);
        // The databases directory is created before the FileOutputStream is opened, because
        // opening a file in a missing directory fails.
        String outFileName = context.getApplicationInfo().dataDir
                + "/databases";
        // Create direcorty
        File dir = new File(outFileName);
        if (!dir.exists())
            dir.mkdir();
        File file = new File(context.getDatabasePath(Constants.DATABASE_NAME).getPath());

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(file);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[8192];
        int length;
        // Copies in 8192-byte chunks until read returns -1 at end of stream. A return of 0 also
        // stops the loop.
        while ((length = myInput.read(buffer, 0, 8192)) > 0) {
            myOutput.write(buffer, 0, length);
        }
         myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Left empty because the schema and data come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a target of version 2 is handled. It adds FAVORITE with no default, so existing
        // rows hold NULL, which getVerses reads as not favorite.
        if (newVersion == 2){

            db.execSQL("ALTER TABLE " + TableVerses.TABLE_VERSE  + " ADD COLUMN " + TableVerses.FAVORITE  + " INTEGER " );

        }
    }
}
