/*
 * Static file helpers: they get MIME types and file names from paths or URLs, download files over
 * HTTP GET, and write crash reports to external storage. Each download builds a fresh
 * DefaultHttpClient, writes a file only for status 200, copies the body in 8 KB chunks, and
 * reports failure as false instead of throwing. The Context overload joins a directory and a name,
 * then passes the result to the path overload. After writing, the path overload runs chmod on
 * files under /data.
 */
package cn.com.miraTra.utils;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileUtils {
	/**
	 * 根据文件路径获取文件mime类型
	 * 
	 * @param f
	 */
	public static String getMimeTypeFromFile(File f) {
		// Lowercasing first means "/x/Song.MP3" yields extension "mp3", which MimeTypeMap maps to
		// audio/mpeg; an unknown extension gives null.
		String path = f.getPath().toLowerCase();
		String ext = MimeTypeMap.getFileExtensionFromUrl(path);
		return (MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
	}
	
	/**
	 * 根据文件路径获取文件mime类型
	 * 
	 * @param fileName
	 */
	public static String getMimeTypeFromFileName(String fileName) {
		// Same lookup as above on a bare name; a null fileName throws NullPointerException.
		String ext = MimeTypeMap.getFileExtensionFromUrl(fileName.toLowerCase());
		return (MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
	}
	
	/**
	 * 根据文件路径获取文件名字
	 * 
	 * @param url
	 */
	public static String getFileNameByPath(String url) {
		String realFileName = url;
		// Keeps what follows the last slash: "/a/b/c.mp3" gives "c.mp3", "c.mp3" comes back
		// unchanged, and "/a/b/" gives the empty string.
		int filelastIndex = url.lastIndexOf('/');
		if (filelastIndex != -1) {
			realFileName = url.substring(filelastIndex + 1);
		}

		return realFileName;
	}

	public static String getFileNameFromUrl(String url){
		String name = null;
		String decodedUrl;
		try {
		    // Percent-decodes before cutting out the name, so "/files/my%20song.mp3" gives "my
		    // song.mp3"; a malformed escape throws IllegalArgumentException to the caller.
		    decodedUrl = URLDecoder.decode(url, "UTF-8");
			name = getFileNameByPath(decodedUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/**
	 * 
	 * 根据URL下载文件
	 * @param context
	 * @param strUrl from URL
	 * @param localDownLoadDir directory
	 * @param localFileName to local file name
	 */
	public static boolean downloadFile(Context context, String strUrl,String localDownLoadDir, String localFileName){
	    String localFilePath = null;
	    boolean returnValue = false;
	    try{
	        // new File(dir, name) inserts the separator, so "/data/x" and "a.mp3" become
	        // "/data/x/a.mp3"; an OutOfMemoryError raised here or in the delegate becomes false.
	        localFilePath = new File(localDownLoadDir, localFileName).getPath();
	        returnValue = downloadFile(context, strUrl, localFilePath);
	    } catch (OutOfMemoryError e) {
            e.printStackTrace();
            returnValue = false;
        }
	    
	    return returnValue;
	}
	
	
	private static void commandFile(String filePath){
        if (filePath != null)
        {
            // Gives the owner read-write access and everyone else read access; start() does not
            // wait, so the log line that follows means only that the process launched, not that
            // chmod finished.
            String[] command = { "chmod", "644", filePath };
            ProcessBuilder builder = new ProcessBuilder(command);
            try {
                builder.start();
                SinaUtils.log(FileUtils.class, "commandFile-success!");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

	}
	
	/**
     * 根据URL下载文件
     * @param context
     * @param strUrl from URL
     * @param localFilePath local file path
     */
    public static boolean downloadFile(Context context, String strUrl, String localFilePath){
        boolean filedownloaded = true;
        
        // A null URL returns false before any client or request is built.
        if(strUrl == null){
            return false;
        }
        
        HttpClient httpClient = new DefaultHttpClient();

        HttpGet getRequest = new HttpGet(strUrl);

        InputStream instream = null;
        HttpEntity entity = null;
        FileOutputStream fos = null;
        try {
            HttpResponse response = httpClient.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            SinaUtils.log(FileUtils.class, "downloadFile response statusCode = "
                    + statusCode);

            // Any other status returns false and leaves the local file untouched.
            if (statusCode == 200)
            {
                entity = response.getEntity();
                instream = entity.getContent();
                
                fos = new FileOutputStream(new File(localFilePath));
                // Copies until read returns -1 at end of stream; a file already at localFilePath
                // is overwritten from the start.
                byte[] data = new byte[8 * 1024];
                int len = -1;
                for(;;){
                    len = instream.read(data);
                    if(len > 0){
                        fos.write(data, 0, len);
                    }else{
                        fos.close();
                        break;
                    }
                }
                // After the write, so that the file exists for chmod.
                //判断是内部存储文件，还是外部存储文件
                if( (localFilePath != null) && (localFilePath.startsWith("/data")) )
                {
                    commandFile(localFilePath);
                }
            }
            else
            {
                // Nothing was written.
                filedownloaded = false;
            }

        } catch (OutOfMemoryError e) {
            // Request, stream and file errors all end as false; bytes written before the failure
            // stay on disk as a partial file.
            filedownloaded = false;
            e.printStackTrace();
        }catch (IOException e) {

            SinaUtils.log(FileUtils.class, "Can't download file " + strUrl);
            filedownloaded = false;
            e.printStackTrace();
        }catch (Exception e) {
    
            SinaUtils.log(FileUtils.class, "Can't download file " + strUrl);
            filedownloaded = false;
            e.printStackTrace();
        }finally {
            if (null != instream)
            {
                try {
                    instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                }
            }
            if(null != fos){
                try{
                    fos.close();
            
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            // abort() releases the connection even when the body was never read, as on non-200
            // responses.
            getRequest.abort();
        }

        return filedownloaded;
    }
	
	/**
	 * Does the same GET-and-save as the path overload but writes to the given File, skips chmod,
	 * and catches only IOException, so other runtime exceptions reach the caller.
	 */
	public static boolean downloadFile(String strUrl, File localFile) {
        boolean filedownloaded = false;
        if (strUrl != null) {
            // Starts as true; only a non-200 status or an IOException sets it to false.
            filedownloaded = true;
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(strUrl);

            InputStream instream = null;

            try {
                HttpResponse response = httpClient.execute(getRequest);
                int statusCode = response.getStatusLine().getStatusCode();
                SinaUtils.log(FileUtils.class, "downloadFile response statusCode = " + statusCode);

                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    instream = entity.getContent();
                    FileOutputStream fos = new FileOutputStream(localFile);
                    byte[] data = new byte[8 * 1024];
                    int len = -1;
                    while (true) {
                        len = instream.read(data);
                        if (len <= 0) {
                            fos.close();
                            break;
                        } else {
                            fos.write(data, 0, len);
                        }

                    }
                } else {
                    // Nothing was written.
                    filedownloaded = false;
                }
            } catch (IOException e) {
                SinaUtils.log(FileUtils.class, "Can't download file " + strUrl);
                filedownloaded = false;
            }
        }
        return filedownloaded;
    }

    /**
     * ex must be non-null; info, when present, becomes the first line of the report.
     */
    public static String saveCrashFile(String info, Throwable ex) {

        StringBuffer sb = new StringBuffer();
        if (info != null) {
            sb.append(info + "\n");
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause in the chain is printed again as a separate trace after ex's full trace.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        String time = null;
        String fileName = null;
        try {
            long timestamp = System.currentTimeMillis();
            Date date = new Date();
            time = formatter.format(date);
            // Combines the formatted local time with epoch millis, as in
            // crash-<yyyy-MM-dd_HH-mm-ss>-<millis>.log, so two crashes in the same second still
            // get different names.
            fileName = "crash-" + time + "-" + timestamp + ".log";
            // The file is written only when external storage is mounted; otherwise, or on any
            // write error, null is returned and the report is not kept.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory()
                        .getPath() + "/sina/uc/crash/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                // getBytes() encodes with the platform default charset.
                fos.write(sb.toString().getBytes());
                fos.close();
                return fileName;
            }
        } catch (Exception e) {
            SinaUtils.log(FileUtils.class, "an error occured while writing file..." + e);
        }

        return null;
    }

    /**
     * The pattern uses dashes and an underscore instead of colons and spaces, so the timestamp can
     * go into a file name.
     */
    private static DateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd_HH-mm-ss");
}
