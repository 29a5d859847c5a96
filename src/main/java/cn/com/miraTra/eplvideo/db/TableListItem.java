/*
 * Holds one row read by TableListHelper: the id, its JSON text and its stamp, which stay null,
 * null and 0 until set.
 */
package cn.com.miraTra.eplvideo.db;

public class TableListItem {
	private String book_id;
	private String json;
	private long stamp;

	public TableListItem() {
		this.book_id = null;
		this.json = null;
		this.stamp = 0;
	}

	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
}
