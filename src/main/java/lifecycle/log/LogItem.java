/*
 * Keeps an item's extra fields as a string-to-string map that round-trips through a flat JSON
 * object.
 */
package lifecycle.log;

import com.galvolin.utils.Debug;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志项 目
 * 
 *
 */
public class LogItem implements Serializable {
	protected HashMap<String, String> data = new HashMap<String, String>();

	public String toJson() {
		return new JSONObject(this.data).toString();
	}

	public String getValue(String key) {
		return data.get(key);
	}

	/**
	 * 向Log里填入数值
	 */
	public String putValue(String key, String value) {
		// Returns the value previously stored under the key, or null.
		return this.data.put(key, value);
	}

	/**
	 * 从标准化的json载入数据
	 */
	public boolean fromJson(String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			Iterator<?> iter = jobj.keys();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				String value = jobj.getString(key);
				// Loaded keys are merged into the map, replacing same-named entries but keeping
				// others; non-string values become their string form.
				data.put(key, value);
			}
			return true;
		} catch (JSONException e) {
			Debug.w("LogItem :");
			Debug.w(e);
		}

		return false;
	}
}
