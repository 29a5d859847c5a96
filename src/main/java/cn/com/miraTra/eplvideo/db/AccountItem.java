/*
 * Plain holder for one stored account row: a type tag plus five strings. Every field is set and
 * read through setters and getters that do no checks.
 */
package cn.com.miraTra.eplvideo.db;

/**
 * One row of table_account. Every column is NOT NULL, so a field left null makes the row fail to
 * save; store "" instead.
 */
public class AccountItem {

	/**
	 * The enum has a single constant, so every account built here carries that one type once it is
	 * set.
	 */
	public enum Type {
		Weibo
	};

	/**
	 * Starts null; nothing here assigns a default, so the caller must set every field before the
	 * row is saved.
	 */
	private Type type;
	private String uid;
	private String name;
	private String password;
	private String token;
	/**
	 * Kept as text, not as a number; no parsing happens in this class.
	 */
	private String expires_in;

	public AccountItem() {
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

}
