/*
 * Sends a multipart form POST built from AjaxParams on a new thread per call and reports back on
 * the main thread. post wraps upload, which writes every text field, then every file part, then
 * the closing boundary, and returns the body only for a 200 response. The which number is passed
 * through unchanged so one callback can tell requests apart.
 */
package com.belredor.baihui.http;

import android.os.Handler;
import android.os.Looper;

import com.belredor.baihui.config.Config;
import com.belredor.baihui.http.entryhandler.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 上传，后台线程执行，回调在主线程
 */
public class FinalHttp {

	/**
	 * Shared instance; it has no fields, so concurrent posts do not share state.
	 */
	public static FinalHttp fp = new FinalHttp();

	private static final String LINE = "\r\n";

	public void post(final String url, final AjaxParams params, final AjaxCallBack<HttpResult> cb, final int which) {
		// Created on the calling thread but bound to the main looper, so both callbacks run on the
		// UI thread whatever thread calls post.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = upload(url, params);
					handler.post(new Runnable() {
						@Override
						public void run() {
							cb.onSuccess(new HttpResult(which, body));
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							cb.onFailure(which, e);
						}
					});
				}
			}
		}).start();
	}

	private String upload(String url, AjaxParams params) throws IOException {
		// The current time makes the boundary, e.g. "----baihui" followed by the millisecond
		// value; each part starts with "--" plus it and the body ends with it plus "--".
		String boundary = "----baihui" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(Config.timeout);
			conn.setReadTimeout(Config.timeout);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> e : params.textParams.entrySet()) {
				write(out, "--" + boundary + LINE);
				write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE + LINE);
				// A null value is sent as an empty field.
				write(out, (e.getValue() == null ? "" : e.getValue()) + LINE);
			}
			for (Map.Entry<String, AjaxParams.FileParam> e : params.fileParams.entrySet()) {
				AjaxParams.FileParam file = e.getValue();
				write(out, "--" + boundary + LINE);
				write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ file.fileName + "\"" + LINE);
				// Every file part is labelled image/jpeg whatever the file's content.
				write(out, "Content-Type: image/jpeg" + LINE + LINE);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = file.stream.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				file.stream.close();
				write(out, LINE);
			}
			write(out, "--" + boundary + "--" + LINE);
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			// Any status other than 200 becomes an IOException, which post turns into onFailure.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	private String read(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			baos.write(buffer, 0, count);
		}
		in.close();
		return baos.toString("UTF-8");
	}
}
