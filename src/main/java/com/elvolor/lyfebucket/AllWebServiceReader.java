package com.elvolor.lyfebucket;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.util.Log;

/**
 * GET counterpart of the HttpPost blocks: reads one web service URL and returns the response body
 * whatever the status code. Any failure gives "", never null, so callers fail in new JSONObject
 * as they do for any other unreadable answer. It keeps no state, so one instance can be shared.
 */
public class AllWebServiceReader {

	public String ReadService(String url) {
		String response = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		try {
			HttpGet httpget = new HttpGet(encodeUrl(url));
			HttpResponse httpResponse = httpclient.execute(httpget);
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				response = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AllWebServiceReader", "could not read " + url);
			response = "";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return response;
	}

	// Callers append raw names, e-mails and ids: characters a URL may not hold are percent-encoded
	// as UTF-8, while existing %XX escapes and the ?, & and = of the query stay as they are.
	private static String encodeUrl(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < url.length()) {
			int c = url.codePointAt(i);
			int n = Character.charCount(c);
			if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				sb.append('%');
			} else if (c > ' ' && c < 127 && "\"<>\\^`{|}#%".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				byte[] bytes = new String(Character.toChars(c)).getBytes("UTF-8");
				for (byte b : bytes) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
			i += n;
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
