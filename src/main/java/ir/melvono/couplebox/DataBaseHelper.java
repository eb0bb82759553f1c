/*
 * Ships a prebuilt SQLite database as an asset named DB and copies it into the app's database
 * directory so it can be opened read-only. createDataBase copies only when the file cannot be
 * opened, while CopyAgain always overwrites it. openDataBase must come after one of them, and it
 * keeps the handle that close releases. onCreate and onUpgrade are empty, so the schema and data
 * come entirely from the copied asset.
 */
package ir.melvono.couplebox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * The constructor overwrites this literal with the real directory from
     * Context.getDatabasePath. Being static, every instance shares whichever value was set last.
     */
    private static String DB_PATH = "/data/data/ir.melvono.couplebox/databases/";
    private static String DB_NAME = "DB";
    private SQLiteDatabase myDataBase;
    private final Context myContext;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        // getParent drops the file name, and the trailing slash lets DB_PATH + DB_NAME form the
        // full file path.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Opening and closing through the helper makes SQLite create the databases directory
            // and an empty file, so the FileOutputStream below has a place to write.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
                Log.d("MyError","Copy Dooo") ;
            } catch (IOException e) {
                Log.d("MyError","Copy Errooor") ;
                throw new Error("Error copying database");
            }
        }
    }

    private boolean checkDataBase() {
        SQLiteDatabase dataBase = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            // Any SQLiteException, such as a missing or unreadable file, leaves dataBase null,
            // which is read as "not yet copied".
            dataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (dataBase != null) {
            dataBase.close();
        }
        return dataBase != null ? true : false;
    }

    private void copyDataBase() throws IOException {
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1 KB chunks; read returns -1 at the end of the asset, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }
    public void CopyAgain(){
        this.getReadableDatabase();
        this.close();
        try {
            copyDataBase();
            Log.d("MyError","Copy Dooo") ;
        } catch (IOException e) {
            Log.d("MyError","Copy Errooor") ;
            throw new Error("Error copying database");
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
