/*
 * Keeps a usage log for the device. Each writeClientLog call appends one line to a text file on a
 * background thread. The line carries the device id, a session id, and the OS and app versions.
 * Once the file passes a size limit, its whole contents are uploaded. getInstance creates the
 * single instance: the constructor picks the storage directory, then init fills the tag fields
 * before any write can happen. An AsyncTask does the upload by POSTing the file text, and only a
 * confirmed success makes the callback empty the file.
 */
package cn.com.miraTra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {
	
	public final static String appkey = "YOUR_APP_KEY";
	
	private Context context;
	
	private String appname = "SinaPremierLeague";
	
	/**
	 * Set by the first getInstance call; later calls return it and ignore the Context they pass.
	 */
	private static LogManager logManager = null;
	
	//store dir type:sdcard or cach dir
	private StoreDirType storeDirType;
	
	//dir which storing log file
	private File destDir;
	
	//uuid:IMEI
	private String uuid;
	
	//session id,calculated by uuid
	private String sid;
	
	//android system version
	private String osver;

	//app version
	private String appver;
	
	//dir which contains log file
	private File logDir;
	
	//default file size limit, byte
	private static long FILE_SIZE_LIMIT = 30 * 1024;
	
	//expired time, default 2days
	private static long TIME_EXPIRED = 172800000;
	
	//log file name
	private static String LOG_FILE_NAME = "miraTra_Premier_log.txt";
	
	/**
	 * Records which branch the constructor took; isSDReady decides from this value alone.
	 */
	private enum StoreDirType{
		sdcard,cachedir;
	}
	
	private WriteLogThread writeLogThread = null;
	
	/**
	 * The upload callback sets this after every attempt, successful or not; nothing shown resets
	 * it.
	 */
	boolean finish = false;
	
	private LogManager(Context context){
		this.context = context;
		
		// If the external storage root exists, logs go to a log folder inside a fixed folder on
		// it; otherwise the app cache dir holds the log file directly.
		File sdPath = Environment.getExternalStorageDirectory();
		if(sdPath.exists()){
			//sdcard
			File destDir = new File(sdPath.getPath() + File.separator + "sina" + File.separator + "eplVideoHD");
			if(!destDir.exists() || !destDir.isDirectory()){
				destDir.mkdirs();
			}
			
			//file to store log
			logDir = new File(destDir.getPath() + File.separator + "log");
			if(!logDir.exists() || !logDir.isDirectory()){
				logDir.mkdirs();
			}
			
			this.destDir = destDir;
			storeDirType = StoreDirType.sdcard;
		}else{
			// No local destDir exists in this branch, so this assigns the field.
			destDir = context.getCacheDir();
			logDir = destDir;
			storeDirType = StoreDirType.cachedir;
		}
		
		// Runs after the directory choice; initUUID runs before initSID inside it because the sid
		// hashes uuid.
		init();
	}
	
	public static LogManager getInstance(Context context){
		if(logManager != null){
			return logManager;
		}else{
			logManager = new LogManager(context);
			return logManager;
		}
	}
	
	/**
	 * initialize all params needed
	 */
	private void init(){
		//initialize uuid
		initUUID();
		
		//initialize sid
		initSID();
		
		//initialize os version
		initOSVer();
		
		//initialize app version
		initAppVer();
	}
	
	private void initAppVer(){
		String versionName = "";
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure appver stays the empty string.
			Log.e("setAppGuideFinishFlag", e.getMessage());
		}
		
		this.appver = versionName;
	}
	
	private void initOSVer(){
		this.osver = Build.VERSION.RELEASE;
		
	}
	
	/**
	 * get imei
	 */
	private void initUUID(){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		// A null device id becomes a fixed placeholder, so every log line carries some uuid.
		String imei = tm.getDeviceId(); 
		
		if(imei == null)
			imei = "unkonwn_user";
		
		this.uuid = imei;
	}
	
	/**
	 * generate sid by timestamp and imei
	 */
	private void initSID(){
		Calendar c = Calendar.getInstance();
		// Hashing the current millis together with uuid gives each instance its own sid; only the
		// first 15 characters of the MD5.EncoderByMD5 result are kept.
		Long ts = c.getTimeInMillis();
		String temp = ts +uuid;
		String md5 = MD5.EncoderByMD5(temp);
		sid = md5.substring(0, 15);
	}
	
	/**
	 * decide sdcard or cache dir is ready for writing log
	 */
	public boolean isSDReady(){
		boolean isReady = false;
		// Cache-dir storage always reports false, so writeLog never creates the log file in that
		// case.
		if(this.storeDirType == StoreDirType.sdcard){
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				isReady = true;
			}else{
				isReady = false;
			}
		}
		
		return isReady;
	}
	
	/**
	 * judge if the log file is expired
	 */
	public boolean isLogFileExpired(){
		File logFile = new File(this.logDir.getPath() + File.separator + LOG_FILE_NAME);
		boolean isExpired = false;
		// A missing file has lastModified 0, so dis equals the current epoch time and the file
		// counts as expired; a file modified exactly 48 hours ago gives dis 172800000 and also
		// counts as expired.
		long lastModified = logFile.lastModified();
		long curMillis = System.currentTimeMillis();
		long dis = curMillis - lastModified;
		if((dis - TIME_EXPIRED) >= 0){
			isExpired = true;
		}
		
		return isExpired;
	}
	
	/**
	 * judge if the log file exists
	 */
	public boolean isLogFileExists(){
		boolean isExists = false;
		File logFile = new File(this.logDir.getPath() + File.separator + LOG_FILE_NAME);
		
		if(logFile.exists()){
			isExists = true;
		}
		return isExists;
	}
	
	/**
	 * create log file
	 */
	public boolean createLogFile(){
		boolean isCreateSuccess = false;
		File logFile = new File(this.logDir.getPath() + File.separator + LOG_FILE_NAME);
		try {
			// createNewFile returns false without error when the file already exists.
			isCreateSuccess = logFile.createNewFile();
		} catch (IOException e) {
			Log.e("error", "createLogFile error");
		}
		
		return isCreateSuccess;
	}
	
	/**
	 * judge if the log file is full
	 */
	public boolean isLogFileFull(){
		boolean isFull = false;
		File logFile = new File(this.logDir.getPath() + File.separator + LOG_FILE_NAME);
		long length = logFile.length();
		
		// The file is full only above 30 * 1024 = 30720 bytes; exactly 30720 bytes is not full.
		if(length > FILE_SIZE_LIMIT){
			isFull = true;
		}
		return isFull;
	}
	
	/**
	 * write client track log into file 
	 * @param funid
	 */
	private void writeLog(String funid){
		// Called on a WriteLogThread; the line is appended first and the size is checked
		// afterwards, so the line that crosses the limit is part of the upload.
		if(this.isLogFileExists()){
			//write log
			writeLogToFile(funid);
			//judge if the file is full
			if(this.isLogFileFull()){
				// Every write made while the file stays over the limit starts another upload,
				// until a successful one empties the file.
				this.uploadLogFile();
			}
		}else{//create a log file and write log
			if(this.isSDReady()){
				//create log file
				this.createLogFile();
				//write log into file
				this.writeLogToFile(funid);
			}
		}
	}
	
	/**
	 * upload log file
	 */
	public void uploadLogFile(){
		Callback callback = new Callback(){
			@Override
			public void onReturned(boolean isSuccess) {
				// Runs on the main thread, called from onPostExecute.
				finish = true;
				if(isSuccess){
					try{
						File logFile = new File(logDir.getPath() + File.separator + LOG_FILE_NAME);
						if(logFile.exists()){
							// Deleting and then recreating leaves an empty file, so
							// isLogFileExists stays true and later writes append instead of going
							// through the isSDReady branch.
							boolean dFlag = logFile.delete();
							if(dFlag){
								logFile.createNewFile();
							}
						}
					}catch(Exception e){
						Log.e("error", "uploadLogFile error");
					}
				}
			}
			
		};

        LogUploadTask task = new LogUploadTask(callback);
        task.execute();
	}
	
	/**
	 * get log create time
	 */
	private String getDateTimeString()
	{
		String strTime;
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		strTime = getFormatedString(date);

		StringBuffer retValue = new StringBuffer();

		retValue.append("[").append(strTime).append("]");
		return retValue.toString();
	}
	
	private String getFormatedString(Date date)
	{
		if (date == null)
		{
			return "";
		}
		else
		{
			DateFormat formate = null;

			// Z adds the numeric zone offset, for example +0800.
			formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			return formate.format(date);
		}
	}
	
	
	/**
	 * write client track log into file 
	 * @param funid
	 */
	private void writeLogToFile(String funid){
		//log content
		String fileContent = getLogLine(funid);
		
		SinaUtils.log(getClass(), "WriteLog----" + fileContent);

		try{
			//file that which log is writing in
			String filePath = this.logDir.getPath() + File.separator + LOG_FILE_NAME;
			
			//write log into file
			RandomAccessFile randomFile = new RandomAccessFile(filePath,"rw");
		    // "rw" mode creates the file if it is missing, and seeking to the current length makes
		    // the write an append.
		    long fileLength = randomFile.length();
		    randomFile.seek(fileLength);
		    // writeBytes stores only the low eight bits of each char, one byte per character.
		    randomFile.writeBytes(fileContent);
		    randomFile.close();
		}catch(FileNotFoundException e){
			Log.i("error", "writeLogToFile error: FileNotFoundException");
		}catch(UnsupportedEncodingException e){
			Log.i("error", "writeLogToFile error: UnsupportedEncodingException");
		}catch(IOException e){
			
			Log.i("error", "writeLogToFile error: IOException");
		}
	}
	
	
	/**
	 * generate log line
	 */
	private String getLogLine(String funid){
		//log content
		StringBuffer log = new StringBuffer();
		// Builds "[timestamp]" followed by space-separated key:value pairs for funid, sid, uuid,
		// sysname, sysver, appver and appname, ending in a newline so each call adds exactly one
		// line.
		log.append(getDateTimeString());
		log.append(" ");
		
		log.append("funid:");
		log.append(funid);
		log.append(" ");
		
		log.append("sid:");
		log.append(this.sid);
		log.append(" ");
		
		log.append("uuid:");
		log.append(this.uuid);
		log.append(" ");
		
		log.append("sysname:");
		log.append("Android");
		log.append(" ");
		
		log.append("sysver:");
		log.append(this.osver);
		log.append(" ");
		
		log.append("appver:");
		log.append(this.appver);
		log.append(" ");
		
		log.append("appname:");
		log.append(this.appname);
		log.append("\n");
		
		return log.toString();
	} 
	
	/**
	 * get content of log file
	 */
	private String getLogFromFile(){
		StringBuffer logContent = new StringBuffer();
		String content = "";
		
		File logFile = new File(this.logDir.getPath() + File.separator + LOG_FILE_NAME);
		FileInputStream fstream;
		
		try {
			fstream = new FileInputStream(logFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			while(true){
				// readLine strips line endings and the loop adds "\n" back, so every uploaded line
				// ends with a newline; a missing file yields the empty string.
				String s = br.readLine();
				
				if(s != null){
					logContent.append(s);
					logContent.append("\n");
				}else{
					br.close();
					fstream.close();
					break;
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("error", "getLogFromFile error:FileNotFoundException");
		} catch (IOException e) {
			Log.e("error", "getLogFromFile error");
		}
		content = logContent.toString();
		
		return content;
	}
	
	/**
	 * judge if upload successful
	 * @param uploadResult
	 */
	private boolean getUploadResutl(String uploadResult){
		boolean isSuccess = false;
		try {
			// Success means the text parses as JSON with result.status.code equal to 0, as in
			// {"result":{"status":{"code":0}}}; missing keys or non-JSON text give false.
			JSONObject object = new JSONObject(uploadResult);
			JSONObject resultObj = object.getJSONObject("result");
			JSONObject statusObj = resultObj.getJSONObject("status");
			int code = statusObj.getInt("code");
			if(code == 0){
				isSuccess = true;
			}
		} catch (JSONException e) {
			Log.e("error", "getUploadResutl error");
		}
		return isSuccess;
	}
	
	class LogUploadTask extends AsyncTask<Void, Void, Boolean>{
		private Callback callback;
		
		public LogUploadTask(Callback callback){
			this.callback = callback;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSuccess = false;
			try{
	        	DefaultHttpClient httpclient = new DefaultHttpClient(); 
	        	String url_upload = "http://platform.example/general/upload_mobile_log?app_key=" + appkey;
	      
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
	            // The form sends sid as file_name and the whole log text as log, URL-encoded as
	            // UTF-8.
	            formparams.add(new BasicNameValuePair("file_name", "" + sid));
	            formparams.add(new BasicNameValuePair("log", getLogFromFile()));
	            
	            HttpPost httppost = new HttpPost(url_upload);
				httppost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost); 
				int httpCode = response.getStatusLine().getStatusCode();
	            Log.i("###httpPost", "Login form get: " + response.getStatusLine().getStatusCode());
	            
	            InputStream is = response.getEntity().getContent();
	            // Only the first line of the response body is parsed, decoded as GBK.
	            InputStreamReader isr=new InputStreamReader(is,"GBK");
	            BufferedReader br =new BufferedReader(isr);
	            String upload_result = br.readLine();
	            
	            // A 200 response whose body is not the expected JSON still counts as a failure.
	            if(httpCode == 200){
	            	isSuccess = getUploadResutl(upload_result);
	            }else{
	            	isSuccess = false;
	            }
	            
	            is.close();
	        }catch (Exception ex) {
	        	// Any exception, network errors included, becomes false, so the callback always
	        	// receives a result.
	        	isSuccess = false;
	            Log.d("###FormReviewer", "Upload failed: " + ex.getMessage(), ex);
	        }
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			// Passes the result to the upload callback on the main thread.
			callback.onReturned(isSuccess);
		}
	}
	
	

	/**
	 * Each call starts its own thread, so the caller does not wait for file I/O; the field keeps
	 * only the most recent thread.
	 */
	public void writeClientLog(String funid){
		writeLogThread = new WriteLogThread(funid);
		writeLogThread.start();
	}
	
	
	
	private class WriteLogThread extends Thread {
		private String funid = null;
		
		public WriteLogThread(String funid) {
			this.funid = funid;
		}
		

		public void run() {
			// A null funid writes nothing.
			if(this.funid != null)
				writeLog(this.funid);
		}
	}
	
	
	interface Callback {  
	     void onReturned(boolean isSuccess);  // return true means upload successfully

	 } 
}
