/*
 * Stores one row per saved login in a SQLite table and answers lookups by user name. init must run
 * before getInstance, which otherwise returns null. addUser writes rows, updateUserPass changes
 * them and deteleByUserName removes them, all keyed on the user name, and queryUser reads them
 * back newest first.
 */
package jy.sdk.gamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jy.sdk.gamesdk.entity.UserInfo;

/**
 * Accounts logged in on this device (name, encrypted password, sid), for the account history.
 */
public class UserDbUtils extends SQLiteOpenHelper {

    private static final String TABLE = "jy_user";
    private static UserDbUtils instance;
    private final Context context;

    private UserDbUtils(Context context) {
        super(context, "jy_user.db", null, 1);
        this.context = context;
    }

    /**
     * Opens the database of this application; a later call with the same application keeps it.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UserDbUtils(app);
        }
    }

    public static UserDbUtils getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userName TEXT, password TEXT, sid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean queryByUsername(String userName) {
        Cursor c = getReadableDatabase().query(TABLE, null, "userName=?", new String[]{userName}, null, null, null);
        try {
            // True when at least one row has exactly this user name.
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    public void addUser(UserInfo user) {
        ContentValues cv = new ContentValues();
        cv.put("userName", user.getUserName());
        cv.put("password", user.getPassword());
        cv.put("sid", user.getSid());
        // Inserts without looking for the name first. Storing an already stored name adds a second
        // row, and queryUser then returns both.
        getWritableDatabase().insert(TABLE, null, cv);
    }

    /**
     * Replaces the stored password of user.getUserName().
     */
    public void updateUserPass(UserInfo user) {
        ContentValues cv = new ContentValues();
        cv.put("password", user.getPassword());
        // Touches only the password column, of every row with that name; sid and each row's _id
        // are kept.
        getWritableDatabase().update(TABLE, cv, "userName=?", new String[]{user.getUserName()});
    }

    public void deteleByUserName(String userName) {
        // Removes every row with this name, duplicates included.
        getWritableDatabase().delete(TABLE, "userName=?", new String[]{userName});
    }

    /**
     * All stored accounts, newest first, in a list the caller may change.
     */
    public ArrayList<UserInfo> queryUser() {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        // _id DESC puts the latest insert first.
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"userName", "password", "sid"}, null, null, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                UserInfo user = new UserInfo();
                // Indexes 0 to 2 follow the column order of the projection above, not the table's.
                user.setUserName(c.getString(0));
                user.setPassword(c.getString(1));
                user.setSid(c.getString(2));
                users.add(user);
            }
        } finally {
            c.close();
        }
        return users;
    }
}
