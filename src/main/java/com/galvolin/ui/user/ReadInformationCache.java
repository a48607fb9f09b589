/*
 * Stores in SQLite which messages each user has read. One readInformation table holds an
 * autoincrement id plus user_id, msg_id and msg_expire_at, all non-null text. The constructor
 * opens a writable database at once, and onCreate builds the table on first use. Schema version
 * 2's onUpgrade drops and rebuilds the table, losing every stored row. Every method catches and
 * logs all exceptions; queryByUserId returns null on failure.
 */
package com.galvolin.ui.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * 已读信息记录本地缓存
 */
public class ReadInformationCache extends SQLiteOpenHelper {


    private SQLiteDatabase db;


    public ReadInformationCache(Context context) {
        // Opening a file stored at a lower version than 2 runs onUpgrade.
        super(context, "ReadInformationCacheDB.db", null, 2);
        openDatabase();
    }

    public void openDatabase() {
        this.db = this.getWritableDatabase();
    }


    public void deleteExpired(String msg_expire_at) {
        try {
            // Matches msg_expire_at by exact text, not by time, so the same instant written in
            // another format is not deleted.
            db.delete(
                    "readInformation",
                    "msg_expire_at=?",
                    new String[]{msg_expire_at}
            );
        } catch (Exception e) {
            Debug.w("ReadInformationCache", "insert  Failed.");
            Debug.w(e);
        }

    }


    public void insertIfAbsent(String user_id, String msg_id, String msg_expire_at) {
        try {
            // The schema has no unique constraint, so this lookup on user_id and msg_id is what
            // prevents duplicate rows.
            Cursor cursor = db.rawQuery("select * from readInformation where  user_id  = ? and msg_id = ?", new String[]{user_id, msg_id});
            //只在记录不存在时插入
            if (cursor.getCount() <= 0) {
                // Values are positional in column order. The null id lets AUTOINCREMENT assign
                // one, and a null msg_expire_at breaks NOT NULL; that failure is caught and
                // logged.
                db.execSQL("INSERT INTO readInformation VALUES(null, ?, ?,?)",
                        new Object[]{user_id, msg_id, msg_expire_at});
            }
            cursor.close();
        } catch (Exception e) {
            Debug.w("ReadInformationCache", "insert  Failed.");
            Debug.w(e);
        }
    }

    public Map<String, Object> queryByUserId(String user_id) {
        // Keyed by id as a decimal string, so id 7 becomes "7"; the map is empty when the user has
        // no rows.
        Map<String, Object> sessions = new HashMap<String, Object>();
        try {
            // select 的列由select 决定，而不是where，所以使用的是*，而不是msg_id
            Cursor cursor = db.rawQuery("select * from readInformation where  user_id  = ?", new String[]{user_id});
            Debug.e("js readInformation", "getCount=" + cursor.getCount());
            while (cursor.moveToNext()) {
                // 注意： id 不能改名... 因为在查询获取的时候固定用了"id"
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String _userid = cursor.getString(cursor.getColumnIndex("user_id"));
                String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
                String msgExpireAt = cursor.getString(cursor.getColumnIndex("msg_expire_at"));
                ReadInformation session = new ReadInformation(id, _userid, msgId, msgExpireAt);
                sessions.put(id + "", session);
            }
            cursor.close();
            return sessions;
        } catch (Exception e) {
            Debug.w("ReadInformationCache", "insert  Failed.");
            Debug.w(e);
            // Null on failure, unlike the empty map for no rows, so callers must tell the two
            // apart.
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // 初始化DataBase的table，这里只要创建一次就好。
        database.execSQL("CREATE TABLE IF NOT EXISTS " +
                "readInformation(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id TEXT NOT NULL, " +
                "msg_id TEXT NOT NULL, " +
                "msg_expire_at TEXT NOT NULL" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.d("ReadInformationCache", "DataBase onUpgrade : from  " + oldVersion + " to " + newVersion);
        // Upgrade discards all read records and recreates the same schema.
        db.execSQL("DROP TABLE readInformation");
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "readInformation(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id TEXT NOT NULL, " +
                "msg_id TEXT NOT NULL, " +
                "msg_expire_at TEXT NOT NULL" +
                ")");

    }
}
