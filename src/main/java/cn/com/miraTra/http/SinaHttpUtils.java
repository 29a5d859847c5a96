/*
 * Static helpers for HTTP calls through Apache HttpClient, plus string builders for query strings
 * and comma-joined id lists. The two "WithZip" methods send a request, undo gzip on the body
 * (chosen from the Content-Encoding header or by peeking at the first two bytes) and read the text
 * line by line. The plain httpGet and httpPost methods read the body with EntityUtils instead.
 * Each request method returns a SinaHttpResponse filled with the status code and body text, and
 * logs and swallows exceptions. A null HttpClient is replaced by a new DefaultHttpClient on each
 * call, so no connection pool is shared across calls.
 */
package cn.com.miraTra.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;

import cn.com.miraTra.weibo.WeiboUser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SinaHttpUtils {
	/** 利用Unzip压缩解压来实现http get请求
	 * 
	 * @param httpClient
	 * @param url请求地址
	 * @param charset 返回值字符集编码 
	 * @return SinaHttpResponse*/
	public static SinaHttpResponse httpGetWithZip(HttpClient httpClient, String url, String charset) {
		SinaHttpResponse rspInfo = new SinaHttpResponse();
		if (httpClient == null)
			httpClient = new DefaultHttpClient();
		if (url == null || (!URLUtil.isHttpUrl(url) ) )
			return rspInfo;
		
		// Declared outside the try so that the catch blocks can abort the request and the finally
		// block can close the streams.
		HttpGet httpGet = null;
		InputStream is = null;
		BufferedReader in = null;
		try {
			httpGet = new HttpGet(url);
			httpGet.addHeader("Content-Type","application/x-www-form-urlencoded");//添加contentType
			httpGet.addHeader("Accept-Language", "zh-cn");//设置接收语言
			httpGet.addHeader("Accept-Encoding", "gzip");//设置接受压缩格式
			httpGet.addHeader("cache_control", "no-cache");//设置缓存
			httpGet.addHeader("Pragma", "no-cache");//设置Pragma 			
			// Any thrown exception skips setJson and setStatusCode. Only the IOException branch
			// sets a status code, NetError.
			HttpResponse response = httpClient.execute(httpGet);//httpget
			int statusCode = response.getStatusLine().getStatusCode();//返回码
			String json = "";
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				is = httpEntity.getContent();
				Header ce = httpEntity.getContentEncoding();
				// A header value such as "gzip" or "x-gzip" matches, because contains is used
				// rather than equals.
				if(ce != null && ce.getValue() != null && ce.getValue().contains("gzip")) {
					Utils.log(SinaHttpUtils.class,"httpGet-zip:true ContentEncoding()");
					is = new GZIPInputStream(is);
				}
				else {	//ContentEncoding未标明gzip时，按前两个字节判断是否为gzip
					// The peek needs mark/reset, and the wrapper adds that support. mark(2) lets
					// reset rewind the two bytes just read, so the decoder or reader later sees
					// the stream from its first byte.
					BufferedInputStream bis = new BufferedInputStream(is);
					bis.mark(2);
					byte[] header = new byte[2];
					// read may return 1 on a one-byte body or -1 on an empty one. Only -1 skips
					// the gzip check, and an empty body falls through to the plain branch.
					int result = bis.read(header);
					bis.reset();
					
					// The two peeked bytes go through Utils.toInt and are compared with the gzip
					// magic constant from java.util.zip.
					if(result != -1 && Utils.toInt(header, 0) == GZIPInputStream.GZIP_MAGIC) {
						Utils.log(SinaHttpUtils.class,"httpGet-zip:true  first two bytes of InputStream");
						is = new GZIPInputStream(bis);
					}
					else {
						Utils.log(SinaHttpUtils.class,"httpGet-zip:false  first two bytes of InputStream");
						is = bis;
					}
					
				}
				
				// With a null charset, the InputStreamReader uses the platform default. An unknown
				// charset name throws UnsupportedEncodingException, which is an IOException, so
				// the response gets NetError.
				if(charset != null)//指定编码方式读取
					in = new BufferedReader(new InputStreamReader(is,charset));//指定编码方式
				else//未指定编码方式
					in = new BufferedReader(new InputStreamReader(is));
				String line = "";
				// readLine drops line terminators, so a body "a\nb" becomes "ab". This is harmless
				// for single-line JSON but changes multi-line text.
				while ((line = in.readLine()) != null) {
					json += line;
				}
			}
			rspInfo.setJson(json);
			rspInfo.setStatusCode(statusCode);
			
		} catch (ClientProtocolException e) {
			if (httpGet != null) {
				httpGet.abort();
			}
			e.printStackTrace();
			Utils.log(SinaHttpUtils.class,"httpGet-ClientProtocolException:" + e.getMessage());
		} catch (IOException e) {
			rspInfo.setStatusCode(SinaHttpResponse.NetError);
			if (httpGet != null) {
				httpGet.abort();
			}
			e.printStackTrace();
			Utils.log(SinaHttpUtils.class,"httpGet-IOException:" + e.getMessage());
		} catch (IllegalArgumentException e) {
			if (httpGet != null) {
				httpGet.abort();
			}
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			if (httpGet != null) {//无足够内存
				httpGet.abort();
			}
			e.printStackTrace();
			Utils.log(SinaHttpUtils.class,"httpGet-OutOfMemoryError:" + e.getMessage());
		} finally {
			// Closing is and then in closes the same underlying stream twice. Each close has its
			// own try, so a failure in the first close does not skip the second.
			if(is != null) {
				try {
					is.close();//释放输入流资源
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rspInfo;
	}
	
	
	
	/**利用Unzip压缩解压来实现http get请求，默认按JVM本地语言编码格式读取
	 * @param httpClient*/	
	public static SinaHttpResponse httpGetWithZip(HttpClient httpClient, String url) {
		return httpGetWithZip(httpClient, url, null);//默认按JVM本地语言编码格式读取
	}
	
	/**http请求Get网络*/
	public static SinaHttpResponse httpGet(HttpClient httpClient, String url) {
		SinaHttpResponse rspInfo = new SinaHttpResponse();
		if (httpClient == null)
			httpClient = new DefaultHttpClient();
		
		// There is no URL check here. The HttpGet constructor runs outside the try, so its
		// IllegalArgumentException for a malformed URL reaches the caller.
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);//httpget
			int statusCode = response.getStatusLine().getStatusCode();//返回码
			// A reply without a body, such as 204, gives "" as httpGetWithZip does.
			String json = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			rspInfo.setStatusCode(statusCode);//设置状态码
			rspInfo.setJson(json);//设置json返回串
			// A non-200 reply still carries its body and code to the caller. The abort only drops
			// the connection.
			if(statusCode != 200) {
				httpGet.abort();
			}
		} catch (ClientProtocolException e) {
			httpGet.abort();
			e.printStackTrace();
			Utils.log(SinaHttpUtils.class,"httpGet-ClientProtocolException:" + e.getMessage());
		} catch (IOException e) {
			rspInfo.setStatusCode(SinaHttpResponse.NetError);
			httpGet.abort();
			e.printStackTrace();
			Utils.log(SinaHttpUtils.class,"httpGet-IOException:" + e.getMessage());
		}
		return rspInfo;
	}
	
	/**利用Unzip压缩解压来实现http Post请求*/
	public static SinaHttpResponse httpPostWithZip(HttpClient httpClient, String url, List<NameValuePair> params) {		
		SinaHttpResponse rspInfo = new SinaHttpResponse();
		if (httpClient == null)
			httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);//该POST方法从服务器端返回数据，解压
		
		httpPost.addHeader("Content-Type","application/x-www-form-urlencoded");//添加contentType
		httpPost.addHeader("Accept-Language", "zh-cn");//设置接收语言
		httpPost.addHeader("Accept-Encoding", "gzip");//设置接受压缩格式
		InputStream is = null;//输入流
		BufferedReader in = null;//decompress
		try {
			// A null params list sends the POST with no body. The form pairs are encoded as UTF-8.
			if (params != null)
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			String json = "";
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				is = httpEntity.getContent();
				Header ce = httpEntity.getContentEncoding();
				if(ce != null && ce.getValue() != null && ce.getValue().contains("gzip")) {
					Utils.log(SinaHttpUtils.class,"httpPost-zip:true ContentEncoding()");
					is = new GZIPInputStream(is);
				}else{	//ContentEncoding未标明gzip时，按前两个字节判断是否为gzip
					BufferedInputStream bis = new BufferedInputStream(is);
					bis.mark(2);
					byte[] header = new byte[2];
					int result = bis.read(header);
					bis.reset();
					
					if(result != -1 && Utils.toInt(header, 0) == GZIPInputStream.GZIP_MAGIC) {
						Utils.log(SinaHttpUtils.class,"httpGet-zip:true  first two bytes of InputStream");
						is = new GZIPInputStream(bis);
					}
					else {
						Utils.log(SinaHttpUtils.class,"httpGet-zip:false  first two bytes of InputStream");
						is = bis;
					}
					
				}
				in = new BufferedReader(new InputStreamReader(is));
				String line = "";
				while ((line = in.readLine()) != null) {
					json += line;
				}
			}
			
			rspInfo.setStatusCode(statusCode);
			rspInfo.setJson(json);//json 串写入
			// The body has already been fully read and stored by this point, so the abort after a
			// non-200 status does not lose data.
			if(statusCode != 200) {
				httpPost.abort();
			}
		} catch (UnsupportedEncodingException e) {
			httpPost.abort();
			e.printStackTrace();
			Utils.log(SinaHttpUtils.class,"httpPost-UnsupportedEncodingException:" + e.getMessage());
		} catch (ClientProtocolException e) {
			httpPost.abort();
			Utils.log(SinaHttpUtils.class,"httpPost-ClientProtocolException:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			rspInfo.setStatusCode(SinaHttpResponse.NetError);
			httpPost.abort();
			Utils.log(SinaHttpUtils.class,"httpPost-IOException:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();//释放输入流资源
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rspInfo;
	}		
	
	/**http post请求
	 * @param headers可以为null*/
	public static SinaHttpResponse httpPost(HttpClient httpClient, String url, List<NameValuePair> params, List<NameValuePair> headers) {
		SinaHttpResponse rspInfo = new SinaHttpResponse();
		if (httpClient == null)
			httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			// Header pairs are added in list order. Null entries are skipped, and addHeader keeps
			// duplicate names rather than replacing them.
			if (headers != null && !headers.isEmpty()) {//设置头属性
				for (NameValuePair param: headers) {
					if (param != null)
						httpPost.addHeader(param.getName(), param.getValue());
				}
			}
			
			if (params != null)//设置参数
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
					
			// A reply without a body gives "" as httpPostWithZip does.
			String json = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());//获取返回json串
			
			rspInfo.setStatusCode(statusCode);
			rspInfo.setJson(json);//json 串写入
			if(statusCode != 200) {
				httpPost.abort();
			}
		} catch (UnsupportedEncodingException e) {
			httpPost.abort();
			e.printStackTrace();
			Utils.log(SinaHttpUtils.class,"httpPost-UnsupportedEncodingException:" + e.getMessage());
		} catch (ClientProtocolException e) {
			httpPost.abort();
			Utils.log(SinaHttpUtils.class,"httpPost-ClientProtocolException:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			rspInfo.setStatusCode(SinaHttpResponse.NetError);
			httpPost.abort();
			Utils.log(SinaHttpUtils.class,"httpPost-IOException:" + e.getMessage());
			e.printStackTrace();
		}
		return rspInfo;
	}
	/**http post请求*/
	public static SinaHttpResponse httpPost(HttpClient httpClient, String url, List<NameValuePair> params) {
		// Same request with no extra headers.
		return httpPost(httpClient, url, params,null);
	}
	
	/**解码URL
	 * 采用系统默认字符编码格式（UTF-8）解码*/
	public static String decodeURL(String url) {
		// The one-argument URLDecoder.decode uses the platform default charset. A null url is
		// returned unchanged, so callers get null back, not "".
		if (url != null)
			return URLDecoder.decode(url);
		else
			return url;
	}
	
	/**解码URL
	 * @param encode 采用指定字符编码格式*/
	public static String decodeURL(String url, String encode) {
		String desUrl = url;
		if(desUrl != null){
			if (encode != null) {
				try{
					// If the named encoding is unsupported, the catch falls back to the platform
					// default. The decoded string is therefore returned either way.
					desUrl = URLDecoder.decode(desUrl, encode);
				}catch (UnsupportedEncodingException e){
					e.printStackTrace();
					desUrl = URLDecoder.decode(desUrl);
				}
			} else
				desUrl = URLDecoder.decode(desUrl);
		}
		return desUrl;
	}
	
	/**编码URL
	 * 采用JVM默认字符编码格式（UTF-8）编码*/
	public static String urlEncode(String str) {
		if(str != null){
			// Uses the platform default charset: "a b&c" becomes "a+b%26c". Null becomes "",
			// unlike decodeURL, which passes null through.
			str = URLEncoder.encode(str);
		}else{
			str = "";
		}
		return str;
	}
	
	/** 生成URL串，采用指定字符编码进行参数拼接
	 * @param encode 编码格式，可以为null，默认UTF8			 * */
	public static String getURL(String origin, List<NameValuePair> params, String encode) {
		StringBuilder entityBuilder = new StringBuilder("");
		if (encode == null) {
			encode = "UTF-8";
		}
		if(origin != null){
			if (origin.endsWith("?")) {
				entityBuilder.append(origin);
			}else {
				entityBuilder.append(origin+"?");
			}
		}
		if (params != null && !params.isEmpty()) {
			for (NameValuePair nvp : params) {
				String value = nvp.getValue();
				if (value == null) {
					value = "";
				}
				try {
					// The name and "=" are appended before encoding is tried. If the encoding is
					// unsupported, the raw, unencoded value is then appended after them.
					entityBuilder.append(nvp.getName()).append('=');
					value = URLEncoder.encode(value, encode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}				
				entityBuilder.append(value);
				entityBuilder.append('&');
			}
		}
		// Strips only the single separator left after the last pair. An origin ending in "?" is
		// left untouched.
		if (entityBuilder.toString().endsWith("&")) {
			entityBuilder.deleteCharAt(entityBuilder.length() - 1);
		}
		return entityBuilder.toString();
	}
	/** 生成URL串，采用JVM默认字符编码进行参数拼接*/
	public static String getURL(String origin, List<NameValuePair> params) {
		StringBuilder entityBuilder = new StringBuilder("");
		if(origin != null){
			if (origin.endsWith("?")) {
				entityBuilder.append(origin);
			}else {
				entityBuilder.append(origin + "?");
			}			
		}
		if (params != null && !params.isEmpty()) {
			for (NameValuePair nvp : params) {
				String value = nvp.getValue();
				if (value == null) {
					value = "";
				}
				entityBuilder.append(nvp.getName()).append('=');
				value = URLEncoder.encode(value);//采用sdk默认编码（UTF8）
				entityBuilder.append(value);
				entityBuilder.append('&');
			}
		}
		if (entityBuilder.toString().endsWith("&")) {
			entityBuilder.deleteCharAt(entityBuilder.length() - 1);
		}
		return entityBuilder.toString();
	}
	
	/** 生成URL串*/
	public static String getParamsString(List<NameValuePair> params) {
		StringBuilder entityBuilder = new StringBuilder("");
		if (params != null && !params.isEmpty()) {
			for (NameValuePair nvp : params) {
				String value = nvp.getValue();
				if (value == null) {
					value = "";
				}
				entityBuilder.append(nvp.getName()).append('=');
				value = URLEncoder.encode(value);//采用sdk默认编码（UTF8）
				entityBuilder.append(value);
				entityBuilder.append('&');
			}
			// Runs only when at least one pair was written, so the deleted character is always the
			// trailing "&".
			entityBuilder.deleteCharAt(entityBuilder.length() - 1); // 去掉最后一个&号
		}
		return entityBuilder.toString();
	}
		
	/**http从String url返回bitmap数据*/
	public static Bitmap getImageFromURL(HttpClient httpClient, String imageUrl) {
		Bitmap bm = null;
		if (httpClient == null)
			httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(imageUrl);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			// Only a 200 reply is decoded. Any other status, or bytes that BitmapFactory cannot
			// decode, returns null.
			if (response.getStatusLine().getStatusCode() == 200) {//download image
				HttpEntity entity = response.getEntity();
				byte[] b = EntityUtils.toByteArray(entity);
				if (b != null && b.length > 0) {
					bm = BitmapFactory.decodeByteArray(b, 0, b.length);
				}
			}
			// Aborting after success releases the connection, whether or not the body was read.
			httpGet.abort();
		} catch (ClientProtocolException e) {
			httpGet.abort();
			Utils.log(SinaHttpUtils.class,"getImageFromURL-ClientProtocolException:" + e.getMessage());
		} catch (IOException e) {
			httpGet.abort();
			Utils.log(SinaHttpUtils.class,"getImageFromURL-IOException:" + e.getMessage());
		} catch (OutOfMemoryError e) {
			httpGet.abort();
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Joins non-null ids with commas: ["1", null, "2"] gives "1,2". A null, empty or all-null list
	 * gives "".
	 */
	public static String getUids(List<String> uids) {
		StringBuilder entityBuilder = new StringBuilder("");		
		if(uids != null && uids.size() > 0) {
			for(String uid : uids) {
				if(uid != null) {
					entityBuilder.append(uid);
					entityBuilder.append(',');
				}
			}
			// The length check covers a list whose entries were all null, where there is no
			// trailing comma to remove.
			if(entityBuilder.length() > 0)
				entityBuilder.deleteCharAt(entityBuilder.length() - 1); // 去掉最后一个,号	
		}
		return entityBuilder.toString();
	}
	
	/**
	 * Joins the ids of non-null users that have a non-null id with commas, in list order. Users
	 * without an id are skipped.
	 */
	public static String getUidsByWeiboUser(List<WeiboUser> users) {
		StringBuilder entityBuilder = new StringBuilder("");		
		if(users != null && users.size() > 0) {
			// Set once any id is written. Only then is there a trailing comma to delete, so an
			// all-skipped list returns "".
			boolean isRemoveTail = false;
			for(WeiboUser user : users) {
				if(user != null && user.getId() != null) {
					isRemoveTail = true;
					entityBuilder.append(user.getId());
					entityBuilder.append(',');
				}
			}
			if(isRemoveTail)
				entityBuilder.deleteCharAt(entityBuilder.length() - 1); // 去掉最后一个,号	
		}
		return entityBuilder.toString();
	}
}
