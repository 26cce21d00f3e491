/*
 * Sends one file as a hand-written multipart POST and reports the outcome to a Handler. The body
 * is a single part framed by a random UUID boundary, with the file streamed in 4 KB chunks. Only a
 * 200 response has its body read, as UTF-8. Any other status or any exception leaves response
 * null, and that null picks the failure message.
 */
package com.welvivio.app.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvatix.app.core.JGConstant;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads a file as multipart/form-data (field "file") from a worker thread. The handler gets
 * JGConstant.JGUploadMess with "response" (the body) and "filename", or JGUploadMessFailed with
 * "filename".
 */
public class HttpAssist {

	private static final int TIMEOUT = 10000;

	public static void uploadFile(File file, Handler handler, String url) {
		String response = null;
		HttpURLConnection conn = null;
		try {
			String boundary = UUID.randomUUID().toString();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The same boundary must open the part below and close the body after the file, or the
			// server can't find where the part ends.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The file stream is closed even when a write fails; the exception then goes on to
				// the catch below.
				in.close();
			}
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
			// Any other status skips reading, so response stays null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream body = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((n = body.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				body.close();
				response = bytes.toString("utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// Disconnects on success and failure alike, before the handler is told.
				conn.disconnect();
			}
		}
		// The message is sent on every path, including after an exception, and it is handled on
		// the Handler's own thread.
		Message msg = handler.obtainMessage(response != null ? JGConstant.JGUploadMess : JGConstant.JGUploadMessFailed);
		Bundle data = new Bundle();
		data.putString("response", response);
		data.putString("filename", file.getName());
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
