/*
 * Fetches JSON documents over HTTP for the radio code. Each call to fetchJson first builds an
 * error document and stores it in the shared static fallbackJson. That document is returned when
 * the URL is null, when no network is available, or when the request, the read or the parse
 * throws. A successful response is read fully into a string by readStreamToString and copyStream,
 * then parsed into a JSONObject.
 */
package com.zendanor.denontravel.radio;

import android.net.Uri;

import com.zendanor.denontravel.AppLog;
import com.zendanor.denontravel.utils.PlayerInfo;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioUrlParser {

	private static String nullText = "null";
	/**
	 * Static and rebuilt at the start of every fetchJson call, so it holds the error document from
	 * the most recent call.
	 */
	static JSONObject fallbackJson;

	/**
	 * Buffers the whole body in memory, then decodes the bytes with the platform default charset.
	 */
	private static String readStreamToString(InputStream input) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		copyStream(input, bo);
		String result = bo.toString();
		try {
			bo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static void copyStream(InputStream input, OutputStream output) {
		try {
			int buffersize = 1024;
			byte[] buffer = new byte[buffersize];
			int size = 0;

			// Copies up to 1024 bytes per read until read returns -1. A read error ends the copy
			// and keeps the bytes already written.
			while ((size = input.read(buffer, 0, buffersize)) != -1) {
				output.write(buffer, 0, size);
			}
		} catch (Exception e) {
		}
	}

	// Fetches and parses the JSON at the given URL; returns an error document when the request can't be made or fails.
	public static JSONObject fetchJson(String url) {
		HttpEntity entity;
		BasicHttpParams httpParameters;
		DefaultHttpClient httpclient;
		JSONObject json = null;

		fallbackJson = null;

		try {
			// The error document has head.status "400", head.title "ERROR" and one body element
			// with element "outline" and text "ERROR".
			fallbackJson = new JSONObject("{" + "\"head\":{"
					+ "\"status\":\"400\"," + "\"title\":\"ERROR\"},"
					+ "\"body\":[" + "{\"element\":\"outline\",\"text\":\""
					+ "ERROR" + "\"}]}");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 

		if (url == null) {
			AppLog.e("RadioURLParser", "JSON - URL is null! ");
			AppLog.e("RadioURLParser", "URL Error!");
			return fallbackJson;
		} else {
			// With no network the error document comes back before any request is built.
			if (!PlayerInfo.isNetworkAvailable()) {
				return fallbackJson;
			}
		}

		String URLstr = Uri.encode(url);
		URLstr = url.replaceAll(" | ", "+");
		URLstr = URLstr.replaceAll("~", "");
		// Tildes are dropped and spaces become "+", so "a b~c" becomes "a+bc".
		URLstr = URLstr.replaceAll(" ", "+");


		HttpGet httpget = new HttpGet(URLstr);
		httpget.setHeader("charset", "UTF-8");

		httpParameters = new BasicHttpParams();
		// Both the connect timeout and the socket read timeout are 10000 ms.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		httpclient = new DefaultHttpClient(httpParameters);

		try {
			entity = httpclient.execute(httpget).getEntity();
			// A response without an entity leaves json null, so null is returned. Any exception
			// from the request, the read or the JSON parse returns the error document instead.
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = readStreamToString(instream);
				instream.close();
				json = new JSONObject(result);
			}
		} catch (Exception e) {
			AppLog.e("RadioURLParser", "JSON_error1 - Error in http connection "
					+ e.toString());
			AppLog.e("RadioURLParser", "JSON Error!");
			return fallbackJson;
		}

		return json;
	}

}
