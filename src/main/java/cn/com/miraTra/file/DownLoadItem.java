/*
 * Holds one download request: the source URL, the name to store the file under, a byte count and
 * the action string used for progress broadcasts. DownLoadManager copies these fields when it
 * builds a task.
 */
package cn.com.miraTra.file;

public class DownLoadItem {
	private String url = null;
	private String fileName = null;
	/**
	 * DownLoadThread reads this as the number of bytes already in the file, not the total size: a
	 * value above zero makes it resume with a Range header from that offset.
	 */
	private long fileLength = 0;
	private String intentName = null;

	public DownLoadItem() {

	}

	public DownLoadItem(String url, String intentName) {
		init(url, null, 0, intentName);
	}
	
	public DownLoadItem(String url, String fileName, String intentName) {
		init(url, fileName, 0, intentName);
	}

	public DownLoadItem(String url, String fileName, long fileLenght,
			String intentName) {
		init(url, fileName, fileLenght, intentName);
	}

	private void init(String url, String fileName, long fileLength,
			String intentName) {
		this.url = url;
		this.fileName = fileName;
		this.fileLength = fileLength;
		this.intentName = intentName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {

		this.url = url;
	}

	public String getFileName() {

		return fileName;
	}

	public void setFileName(String fileName) {

		this.fileName = fileName;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {

		this.fileLength = fileLength;
	}

	public String getIntentName() {
		return intentName;
	}

	public void setIntentName(String intentName) {
		this.intentName = intentName;
	}

}
