/*
 * Creates and versions the SQLite file holding one LifeCycle table of logged events, each row
 * keeping a type, a timestamp string and a JSON data blob.
 */
package lifecycle.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地Opensqlite数据库, 用于存储产生的Log
 *
 */
public class LifeCycleDbHelper extends SQLiteOpenHelper {

	public LifeCycleDbHelper(Context context) {
		// Schema version 1; raising it runs onUpgrade, which drops every stored row.
		super(context, "GaveGameLog.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE LifeCycle (id INTEGER PRIMARY KEY"
				+ ",type TEXT" + ",timestamp TIMESTAMP" + ",data TEXT" + " )";
		db.execSQL(sql);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS LifeCycle");
		onCreate(db);
	}

}
