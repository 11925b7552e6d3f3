/*
 * Keeps one SQLite table of analytics rows whose extend1 holds a package name, with at most one
 * row per package. init opens a single helper on the application context, and getInstance falls
 * back to GameService.context when init has not run. addData replaces rows by package, while
 * queryAll and deleteByPackage let a checker read the rows and drop the ones it has handled.
 */
package jy.sdk.gamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.entity.DataInfo;

/**
 * Finished downloads of promoted apps (DataInfo rows, extend1 = package name) that ApkAdChecker
 * reports once the app is installed.
 */
public class ApkAdDbUtils extends SQLiteOpenHelper {

    private static final String TABLE = "jy_apk_ad";
    private static ApkAdDbUtils instance;
    private final Context context;

    private ApkAdDbUtils(Context context) {
        super(context, "jy_apk_ad.db", null, 1);
        this.context = context;
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // Reopens only when the application context differs, so repeated init calls with the same
        // application keep the open helper.
        if (instance == null || instance.context != app) {
            instance = new ApkAdDbUtils(app);
        }
    }

    /**
     * Opens the database from GameService's context when init has not run.
     */
    public static ApkAdDbUtils getInstance() {
        if (instance == null) {
            // With GameService.context still null, init throws a NullPointerException here.
            init(GameService.context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The loop adds extend1 to extend10, all TEXT, so together with _id, moduleId and optCode
        // the table has thirteen columns.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, moduleId INTEGER, optCode INTEGER");
        for (int i = 1; i <= 10; i++) {
            sql.append(", extend").append(i).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the row, replacing an earlier one of the same package.
     */
    public void addData(DataInfo info) {
        String[] ext = extendOf(info);
        ContentValues cv = new ContentValues();
        cv.put("moduleId", info.getModuleId());
        cv.put("optCode", info.getOptCode());
        for (int i = 0; i < 10; i++) {
            cv.put("extend" + (i + 1), ext[i]);
        }
        // Deleting first keeps one row per package. The new row gets a fresh _id, so it sorts
        // after older rows in queryAll.
        deleteByPackage(ext[0]);
        getWritableDatabase().insert(TABLE, null, cv);
    }

    public List<DataInfo> queryAll() {
        List<DataInfo> list = new ArrayList<DataInfo>();
        // Ordered by _id ascending, so rows come back in insertion order; extend values never
        // stored come back as null.
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                String[] ext = new String[10];
                for (int i = 0; i < 10; i++) {
                    ext[i] = c.getString(c.getColumnIndex("extend" + (i + 1)));
                }
                list.add(new DataInfo(c.getInt(c.getColumnIndex("moduleId")), c.getInt(c.getColumnIndex("optCode")), ext));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void deleteByPackage(String packageName) {
        getWritableDatabase().delete(TABLE, "extend1=?", new String[]{packageName});
    }

    /**
     * Index 0 is extend1, which addData and deleteByPackage treat as the package name.
     */
    private static String[] extendOf(DataInfo d) {
        return new String[]{d.getExtend1(), d.getExtend2(), d.getExtend3(), d.getExtend4(), d.getExtend5(),
                d.getExtend6(), d.getExtend7(), d.getExtend8(), d.getExtend9(), d.getExtend10()};
    }
}
