/*
 * Wraps one SQLite file holding four tables: tracked apps with limits, per-app usage history,
 * daily screen time with unlock counts, and daily water intake. Callers construct an adapter, call
 * open() to set the db field, then run the insert, update, query and delete methods. Calling them
 * before open() fails because db is still null. Every method that returns a Cursor hands it to the
 * caller, who must close it. All adapters share one DatabaseHelper, so close() affects that shared
 * helper.
 */
package com.dalsafen.social_fever.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalsafen.social_fever.Constant.ConstantInterface;

public class DBAdapter
{
    /**
     * One row per tracked package. app_id autoincrements and is what insert returns. ContentValues
     * stores the boolean as 1 or 0.
     */
    private static final String SaveAsTracking_apps = "create table Tracking_apps (app_id integer primary key autoincrement, app_name text , pkg_name text , date integer , total_duration integer , max_limit integer , is_tracking_enable Boolean);";
    /**
     * app_id is a plain integer with no foreign key. It links each row to Tracking_apps by
     * convention only.
     */
    private static final String SaveAsTracking_history = "create table Tracking_history (track_id integer primary key autoincrement, app_id integer , date integer , total_duration integer , total_savetime_duration integer);";
    /**
     * Nothing in the schema makes date unique. Callers check
     * IsDate_AlreadyExist_TrackingScreenUsage before choosing between insert and update.
     */
    private static final String SaveAsTracking_ScreenUsage = "create table Tracking_ScreenUsage (day_id integer primary key autoincrement, date integer , total_duration integer, total_unlock_count integer);";
    /**
     * As with screen usage, date is not unique. IsDate_AlreadyExist guards inserts.
     */
    private static final String SaveAsTracking_DrinkingWater = "create table Tracking_DrinkingWater (water_id integer primary key autoincrement, date integer , totalglass integer , total_water_ml integer);";

    public static final String KEY_ROWID = "app_id";
    public static final String KEY_ROWID_Tracking_history = "track_id";
    public static final String KEY_ROWID_water_id = "water_id";


    /**
     * SQLiteOpenHelper compares this value with the version stored in the file to decide whether
     * onCreate or onUpgrade runs.
     */
    private static final int DATABASE_VERSION = ConstantInterface.DATABASE_VERSION;
    private static final int DATABASE_NEW_VERSION = ConstantInterface.DATABASE_NEW_VERSION;
    public static final String DATABASE_NAME = "SocialFever.db";

    private static final String TAG = "DBAdapter";

	private final Context context;

    private final DatabaseHelper DBHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * One helper per process, shared by every DBAdapter.
         */
        private static DatabaseHelper sInstance;
        /**
         * synchronized so that two threads cannot both see null and build two helpers.
         */
        public static synchronized DatabaseHelper getInstance(Context context)
        {
            if (sInstance == null)
            {
                // Uses the application context, so the singleton does not hold onto the caller's
                // context.
                sInstance = new DatabaseHelper(context.getApplicationContext());
            }
            return sInstance;
        }

        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(SaveAsTracking_apps);
            db.execSQL(SaveAsTracking_history);
            db.execSQL(SaveAsTracking_ScreenUsage);
            db.execSQL(SaveAsTracking_DrinkingWater);

            // Runs right after table creation with versions 6 and 7. onUpgrade only logs, so this
            // call writes one log line.
            onUpgrade(db, DATABASE_VERSION, DATABASE_NEW_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // No schema change happens here, so existing tables and rows are left as they were.
            Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        }
    }

    //---opens the database---
    public DBAdapter open() throws SQLException
    {
        // Must run before any other method. On first use, getWritableDatabase creates the file and
        // calls onCreate.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close()
    {
        DBHelper.close();
    }

    /**
     * Null until open() assigns it.
     */
    private SQLiteDatabase db;

    public DBAdapter(Context ctx)
    {
        this.context = ctx;
        DBHelper = DatabaseHelper.getInstance(context);
    }

    public long SaveAsTracking_apps(String app_name, String pck_name, long date, long total_duration, long max_limit, boolean is_tracking_enable)
    {
        // SQLiteDatabase.insert returns the new app_id, or -1 on failure. pkg_name is not unique,
        // so ExistEntryin_Tracking_apps is the way to check for an existing row first.
        ContentValues initialValues = new ContentValues();
        initialValues.put("app_name", app_name);
        initialValues.put("pkg_name", pck_name);
        initialValues.put("date", date);
        initialValues.put("total_duration", total_duration);
        initialValues.put("is_tracking_enable", is_tracking_enable);
        initialValues.put("max_limit", max_limit);
        return db.insert("Tracking_apps", null, initialValues);
    }

    public void updateTracking_appsQuary(String tag_id, long time, long MaxTime)
    {
        // The numbers are concatenated into the SQL while the package name is bound to ?. Every
        // row with that pkg_name is updated. Integer affinity turns a quoted value such as '120'
        // back into 120.
        String query = "update Tracking_apps set total_duration='" + time + "', max_limit='" + MaxTime + "' where pkg_name=?";
        db.execSQL(query, new Object[]{tag_id});
    }

    public void updateTracking_appsQuary(String tag_id, long time)
    {
        // Same update, but max_limit is left unchanged.
        String query = "update Tracking_apps set total_duration='" + time + "' where pkg_name=?";
        db.execSQL(query, new Object[]{tag_id});
    }

    public boolean deleteTracking_appsEntry(long rowId)
    {
        // True when at least one row was removed.
        return db.delete("Tracking_apps", KEY_ROWID + "=" + rowId, null) > 0;
    }

    public void delteAll()
    {
        // Clears Tracking_apps only; history rows keep their app_id values.
        db.execSQL("delete from Tracking_apps");
    }

    public Cursor getTracking_appsTittle()
    {
        Cursor cursor = db.rawQuery("select * from Tracking_apps", null);
        return cursor;
    }

    public Cursor getTracking_apps(String appName_packageName)
    {
        Cursor cursor = db.rawQuery("select * from Tracking_apps where " + "pkg_name" + "=?", new String[]{appName_packageName});
        return cursor;
    }

    public long getMaxTime(String appName_packageName)
    {
        long time = 0;
        // Precondition: the package must already have a row. With an empty result the cursor has
        // no row at position 0, and getLong throws.
        Cursor cursor = db.rawQuery("select max_limit from Tracking_apps where pkg_name" + "=?", new String[]{appName_packageName});
        int index = 0;
        // Position 0 is the first match when several rows share the package.
        cursor.moveToPosition(index);
        time = cursor.getLong(cursor.getColumnIndex("max_limit"));
        cursor.close();
        return time;
    }

    public Cursor ExistEntryin_Tracking_apps(String app_name, String pkg_name)
    {
        // Both app_name and pkg_name must match.
        Cursor cursor = db.rawQuery("select * from Tracking_apps where " + "app_name" + "=?" + " and " + "pkg_name" + "=?", new String[]{app_name, pkg_name});
        return cursor;
    }

    public Cursor GetappID_Tracking_apps(String pkg_name)
    {
        return db.rawQuery("select * from Tracking_apps where " + "pkg_name" + "=?", new String[]{pkg_name});
    }

    public Cursor GetPkgName_Tracking_apps(int app_id)
    {
        // app_id is the primary key, so this returns at most one row. The quoted number compares
        // as an integer through column affinity.
        Cursor cursor = db.rawQuery("select * from Tracking_apps where " + "app_id" + "='" + app_id + "'", null);
        return cursor;

    }

    public Cursor GetappInfoFromID_Tracking_apps(int app_id)
    {
        Cursor cursor = db.rawQuery("select * from Tracking_apps where " + "app_id" + "='" + app_id + "'", null);
        return cursor;

    }



//	******************************************* function for tracking history table  *******************************************

    public long SaveAsTracking_history(int app_id, long date, long total_duration, long total_savetime_duration)
    {
        // Returns the new track_id, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put("app_id", app_id);
        initialValues.put("date", date);
        initialValues.put("total_duration", total_duration);
        initialValues.put("total_savetime_duration", total_savetime_duration);
        return db.insert("Tracking_history", null, initialValues);
    }

    public boolean deleteTracking_historyEntry(long rowId)
    {
        return db.delete("Tracking_history", KEY_ROWID_Tracking_history + "=" + rowId, null) > 0;
    }

    public void delteAllFromTracking_history()
    {
        // Clears history, water and screen-usage rows. Tracking_apps and its limits are kept.
        db.execSQL("delete from Tracking_history");
        db.execSQL("delete from Tracking_DrinkingWater");
        db.execSQL("delete from Tracking_ScreenUsage");
    }

    public Cursor getTracking_historyTittle()
    {
        Cursor cursor = db.rawQuery("select * from Tracking_history", null);
        return cursor;
    }

    public Cursor getTracking_history(int app_id)
    {
        // Returns every history row for the app, across all dates.
        Cursor cursor = db.rawQuery("select * from Tracking_history where " + "app_id" + "='" + app_id + "'", null);
        return cursor;
    }

    public Cursor ExistEntryin_Tracking_history(String app_id, String pkg_name)
    {
        // The app_id string bound to ? is compared with the integer column through affinity.
        Cursor cursor = db.rawQuery("select * from Tracking_history where " + "app_id" + "=?", new String[]{app_id});
        return cursor;
    }

    public Cursor getTracking_historybetweenDays(long st, long end)
    {
        // Both ends are inclusive. For example, st=100 and end=200 return rows dated 100, 150 and
        // 200.
        String generalQuery = "select * from Tracking_history where " + "date" + " >= '" + st + "'" + " and " + "date" + " <='" + end + "'";

        Cursor cursor = db.rawQuery(generalQuery, null);
        return cursor;
    }

    public Cursor getTracking_historybetweenDaysByAppid(int appid, long st, long end)
    {
        // The same inclusive date range, restricted to one app_id.
        String generalQuery = "select * from Tracking_history where " + "app_id" + "='" + appid + "' and "  + " date" + " >= '" + st + "'" + " and " + "date" + " <='" + end + "'";

        Cursor cursor = db.rawQuery(generalQuery, null);
        return cursor;
    }

    public Cursor getTracking_history_all_Date()
    {

        // Newest date first. SQLite table names are case-insensitive, so tracking_history resolves
        // to Tracking_history.
        String generalQuery = "SELECT date FROM tracking_history order by date desc";

        Cursor cursor = db.rawQuery(generalQuery, null);
        return cursor;
    }


    //======================================Start new Column screen Unlock Count=====================================

    public long SaveAsTracking_ScreenUsage(long date, long total_duration, long unlocKcount)
    {
        // Returns the new day_id, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put("date", date);
        initialValues.put("total_duration", total_duration);
        initialValues.put("total_unlock_count", unlocKcount);
        return db.insert("Tracking_ScreenUsage", null, initialValues);
    }

    public Cursor getTracking_TrackingScreenUsage(long date)
    {
        // Exact match, so date must equal the value stored at insert.
        String query = "SELECT * FROM Tracking_ScreenUsage where " + "date"  + " = '" + date + "'";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public boolean IsDate_AlreadyExist_TrackingScreenUsage(long date)
    {
        String query = "SELECT " + "date" + " FROM " + "Tracking_ScreenUsage" + " WHERE "  + "date" + " =" + date;
        Cursor cursor = db.rawQuery(query, null);
        // getCount runs the query; the cursor is closed before the method returns.
        int count = cursor.getCount();
        cursor.close();

        // True for one or more rows with that date.
        if (count > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void UpdateTracking_TrackingScreenUsage(long date, long total_duration, long unlocKcount)
    {
        // Overwrites both totals on every row with that date rather than adding to them. Callers
        // pass the already-accumulated values.
        String query = "update Tracking_ScreenUsage set total_duration='" + total_duration + "', total_unlock_count='" + unlocKcount + "' where date='" + date + "'";
        db.execSQL(query);

    }

    public boolean deleteTracking_ScreenUsage(long rowId)
    {
        // Tracking_ScreenUsage is keyed by day_id
        return db.delete("Tracking_ScreenUsage", "day_id" + "=" + rowId, null) > 0;
    }

    public void delteAllFromTracking_ScreenUsage()
    {
        // Clears screen usage only, unlike delteAllFromTracking_history, which also clears it.
        db.execSQL("delete from Tracking_ScreenUsage");
    }

    //======================================End new Column screen Unlock Count=====================================



    //**************************************Tracking drinking Water from here *****************************************************

    public long SaveAsTracking_DrinkingWater(long date, long totalGlass, long totalml)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("date", date);
        initialValues.put("totalglass", totalGlass);
        initialValues.put("total_water_ml", totalml);
        // Returns the new water_id, or -1 on failure.
        return db.insert("Tracking_DrinkingWater", null, initialValues);
    }

    public void UpdateTracking_DrinkingWater(long date, long totalGlass, long totalml)
    {
        // Replaces the totals for that date. For example, after a third 250 ml glass the caller
        // passes 3 and 750.
        String query = "update Tracking_DrinkingWater set totalglass='" + totalGlass + "', total_water_ml='" + totalml + "' where date='" + date + "'";
        db.execSQL(query);
    }

    public Cursor getTracking_DrinkingWater()
    {
        // Descending water_id puts the most recently inserted row first.
        String query = "SELECT * FROM Tracking_DrinkingWater ORDER BY water_id DESC";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public boolean IsDate_AlreadyExist(long date)
    {
        try
        {
            String query = "SELECT " + "date" + " FROM " + "Tracking_DrinkingWater" + " WHERE "  + "date" + " =" + date;
            Cursor cursor = db.rawQuery(query, null);
            int count = cursor.getCount();
            cursor.close();

            if (count > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean delete_Tracking_DrinkingWater(long rowId)
    {
        // True when a row with that water_id was removed.
        return db.delete("Tracking_DrinkingWater", KEY_ROWID_water_id + "=" + rowId, null) > 0;
    }

    public void delteAllFrom_Tracking_DrinkingWater()
    {
        db.execSQL("delete from Tracking_DrinkingWater");
    }

    //********************************* Data for top apps used called from here *************************************************/
    public Cursor SelectTopUsedApps()
    {
        // Returns every history row across all apps and dates, sorted by total_duration with the
        // largest first. Rows are not summed per app.
        String GetTopUsed = "SELECT * FROM " + "tracking_history" + " ORDER BY " + "total_duration" + " DESC";
        Cursor cursor = db.rawQuery(GetTopUsed, null);
        return cursor;
    }

    /**
     * Returns the tracking history rows of the particular app
     */
    public Cursor SelectTotalTimeOfApp(int app_id)
    {
        Cursor cursor = db.rawQuery("select * from Tracking_history where " + "app_id" + "='" + app_id + "'", null);
        return cursor;
    }

    public Cursor GetTotalScreenUsage_LockCount()
    {
        // Returns all daily rows, each with its duration and unlock count.
        Cursor cursor = db.rawQuery("select * from Tracking_ScreenUsage " , null);
        return cursor;
    }

    public Cursor GetTotalWaterGlasses()
    {
        // Returns every water row in table order.
        Cursor cursor = db.rawQuery("SELECT * FROM tracking_DrinkingWater " , null);
        return cursor;
    }

    public Cursor GetTotalSaveTime_FromTrackingHistory() {
        // Returns only the saved-time column, one row per history entry; the caller adds them up.
        Cursor cursor = db.rawQuery("SELECT total_savetime_duration FROM tracking_history" , null);
        return cursor;
    }

}
