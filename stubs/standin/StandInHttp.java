// Shared by the SDK stand-ins (QQ, Tencent Weibo, Sina Weibo): the HTTP POST they make to the URLs the SDKs name, answered by the backend stand-in; see README.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class StandInHttp {

	private static final String BOUNDARY = "stand-in-boundary";

	private StandInHttp() {
	}

	/** POSTs the fields as a form, or as multipart when a value is a byte[] (a file part); the caller reads the reply. */
	public static HttpURLConnection post(String url, Map<String, Object> fields) throws IOException {
		boolean multipart = false;
		for (Object value : fields.values()) {
			multipart |= value instanceof byte[];
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			Object value = e.getValue() == null ? "" : e.getValue();
			if (!multipart) {
				body.write(((body.size() > 0 ? "&" : "") + URLEncoder.encode(e.getKey(), "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(value), "UTF-8")).getBytes("UTF-8"));
			} else if (value instanceof byte[]) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ e.getKey() + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				body.write((byte[]) value);
				body.write("\r\n".getBytes("UTF-8"));
			} else {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ value + "\r\n").getBytes("UTF-8"));
			}
		}
		if (multipart) {
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
				: "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toByteArray());
		out.close();
		return conn;
	}

	/** Reads the stream to its end (an absent stream reads as nothing). */
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		if (in == null) {
			return result.toByteArray();
		}
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			result.write(buffer, 0, len);
		}
		in.close();
		return result.toByteArray();
	}
}
