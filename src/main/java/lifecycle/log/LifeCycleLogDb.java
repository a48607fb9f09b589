/*
 * Stores and reads lifecycle events through the SQLite helper, keeping one lazily opened writable
 * connection that close releases and the next call reopens. insert flattens an item into a row,
 * with its timestamp as text and its extra data as JSON, and getLatest rebuilds the newest row
 * back into an item.
 */
package lifecycle.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Timestamp;

public class LifeCycleLogDb {

	SQLiteDatabase database;
	LifeCycleDbHelper dbHelper;

	public LifeCycleLogDb(Context context) {
		this.dbHelper = new LifeCycleDbHelper(context);
	}

	public boolean clearAll() {
		ensureOpen();
		this.database.execSQL("DELETE FROM LifeCycle");
		return true;
	}

	public boolean insert(LifeCycleItem item) {
		ensureOpen();
		ContentValues values = new ContentValues();
		values.put("type", item.getType());
		Timestamp ts = new Timestamp(item.getTimestamp());
		// Stored as java.sql.Timestamp text (date, time and fractional seconds), which getLatest
		// parses back only to whole seconds.
		values.put("timestamp", "" + ts);

		values.put("data", item.toJson());

		// The return value ignores the insert result.
		this.database.insert("LifeCycle", null, values);
		return true;
	}

	/**
	 * Opened lazily, and again after close; every other method calls this first.
	 */
	public void ensureOpen() {
		if (this.database == null) {
			this.database = this.dbHelper.getWritableDatabase();
		}
	}

	public LifeCycleItem getLatest() {
		ensureOpen();
		String[] cols = { "type","timestamp", "data" };
		Cursor cursor = this.database.query("LifeCycle", cols, null, null, null,
				null, "timestamp DESC");
		if (cursor.moveToFirst()) {
			LifeCycleItem item = new LifeCycleItem();
			
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
			String data = cursor.getString(cursor.getColumnIndex("data"));
			
			item.setTimestamp(timestamp);
			item.setType(type);
			item.fromJson(data);
			cursor.close();
			return item;
		}
		cursor.close();
		return null;
	}

	public void close() {
		if (this.database != null) {
			this.database.close();
			this.database = null;
		}
	}
	
	
}
