/*
 * Blocking HTTP helper on HttpURLConnection that tries one URL several times and returns the body
 * of the first 200 reply. Because it blocks, it belongs off the main thread, as in the SDK's
 * background tasks.
 */
package brasaria.tools.android.http;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Go_Http {

	/**
	 * The context is not used.
	 */
	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * 发送 data，返回服务器的内容；失败或状态码不是 200 时返回 null
	 * @param useCaches 是否使用缓存
	 * @param isPost    true 用 POST 发送 data，false 用 GET 把 data 接在 url 后面
	 * @param retries   失败后再试的次数
	 */
	public String Get_HttpString(String url, String data, boolean useCaches, boolean isPost, Map<String, String> headers, int retries) {
		// retries counts extra attempts, so 2 means up to 3 tries; a negative value makes no
		// attempt and returns null.
		for (int i = 0; i <= retries; i++) {
			HttpURLConnection conn = null;
			try {
				// For GET, data is appended after "?" as it is, so it must already be URL-encoded.
				conn = (HttpURLConnection) new URL(isPost ? url : url + "?" + data).openConnection();
				conn.setUseCaches(useCaches);
				// Each attempt gets 15 s to connect and 15 s to read.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				if (isPost) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(data.getBytes(StandardCharsets.UTF_8));
					out.close();
				}
				// Only 200 counts; other 2xx codes such as 204 are logged and retried like
				// failures.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					String res = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					in.close();
					return res;
				}
				Logs.e("info", "Get_HttpString status = " + conn.getResponseCode());
			} catch (Exception e) {
				Logs.e("info", "Get_HttpString e = " + e);
			} finally {
				if (conn != null) {
					// Runs on every path, including the early return with a body.
					conn.disconnect();
				}
			}
		}
		return null;
	}
}
