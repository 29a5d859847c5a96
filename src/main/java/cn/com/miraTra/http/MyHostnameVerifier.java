/*
 * Hostname check that passes every hostname and session to the platform's default
 * HttpsURLConnection verifier and returns its answer.
 */
package cn.com.miraTra.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// 使用系统默认的主机名校验
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
