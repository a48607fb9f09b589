/*
 * Holds one lifecycle event, a type name and a millisecond timestamp, plus the key-value data
 * inherited from LogItem; timestamps convert to and from yyyy-MM-dd HH:mm:ss text in the default
 * time zone.
 */
package lifecycle.log;

import com.galvolin.utils.Debug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LifeCycleItem extends LogItem {

	private String type;
	private long timestamp; // 发生时间戳(毫秒)

	public LifeCycleItem() {
	}

	public LifeCycleItem(String eventName) {
		this.type = eventName;
		this.timestamp = System.currentTimeMillis();
	}

	public LifeCycleItem(String eventName, long time) {
		this.type = eventName;
		this.timestamp = time;
	}

	/**
	 * 返回时间戳(毫秒)
	 */
	public long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(String time) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			// Parsing ignores text after the seconds, so fractional seconds are dropped; on bad
			// input the old value stays and a warning is logged.
			Date date = f.parse(time);

			this.timestamp = date.getTime();
		} catch (Exception e) {
			Debug.w("LifeCycleItem");
			Debug.w(e);
		}
	}

	public String getTimeString() {
		Date date = new Date(this.timestamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		return format.format(date);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// 返回秒为单位的时间戳
	public long getTimestampSeconds() {
		// Integer division truncates, so 1999 ms gives 1.
		return timestamp / 1000;
	}
}
