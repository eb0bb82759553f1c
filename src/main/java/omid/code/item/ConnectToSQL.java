package omid.code.item;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.melvono.couplebox.DataBaseHelper;

import java.io.IOException;

/**
 * The app's local database (CategoryTbl, TalentTbl, CityTbl), shared through a static.
 */
public class ConnectToSQL {

    /**
     * Null until SetConnectDB has run; then open, read-only.
     */
    public static SQLiteDatabase database;

    /**
     * Lets DataBaseHelper copy the database asset into the app's databases folder on first run,
     * then opens that copy read-only.
     */
    public static void SetConnectDB(Context context) {
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            helper.createDataBase();
        } catch (IOException e) {
            Log.d("MyError", "createDataBase: " + e.getMessage());
        }
        // the helper keeps its own connection private, so the copied file is opened here
        database = SQLiteDatabase.openDatabase(context.getDatabasePath("DB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
