/*
 * Robolectric tests for the radio helpers: RadioUrlParser.fetchJson run against a local WebServer,
 * and UrlListReader reading URLs from a text file. fetchJson is expected to give the parsed JSON
 * on success. On each failure (a null URL, a page that is not JSON, no active network, a stopped
 * server) it is expected to give a document whose head.status is 400. readUrls is expected to
 * return each line's URL, give nothing on a second read of the same file, and give an empty list
 * when the file cannot be read.
 */
package com.zendanor.denontravel.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendanor.denontravel.stubs.WebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
	private static final byte[] DIRECTORY = "{\"head\":{\"status\":\"200\"},\"body\":[{\"element\":\"outline\",\"text\":\"Jazz\"}]}".getBytes();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fetchJsonReturnsTheServedJson() throws Exception {
		WebServer server = new WebServer();
		// The path is served with a plus sign but fetchJson gets a space in its place, so it
		// passes only if the request fetchJson sends still reaches /browse+jazz.
		String url = server.serve("/browse+jazz", DIRECTORY).replace('+', ' ');
		JSONObject json = RadioUrlParser.fetchJson(url);
		assertEquals("Jazz", json.getJSONArray("body").getJSONObject(0).getString("text"));
		server.stop();
	}

	@Test
	public void fetchJsonFailuresGiveTheErrorDocument() throws Exception {
		WebServer server = new WebServer();
		String directory = server.serve("/browse", DIRECTORY);
		assertEquals("400", status(null));
		assertEquals("400", status(server.serve("/page", "<html></html>".getBytes())));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, fetchJson must give the error document even though the server is
		// still up.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("400", status(directory));
		// The saved network is put back so that the next case tests a stopped server on its own.
		shadowOf(connectivity).setActiveNetworkInfo(network);

		server.stop();
		assertEquals("400", status(directory));
	}

	@Test
	public void readUrlsTakesEachLinesUrlOnce() throws Exception {
		File list = folder.newFile();
		// Of these three lines, the middle one has no URL and the third has leading spaces; only
		// the http tokens are expected, without the station name or bitrate around the first.
		Files.write(list.toPath(), "Jazz http://a.example/jazz.pls 128k\nno address\n  http://b.example/news\n".getBytes());
		UrlListReader reader = new UrlListReader(list);
		assertEquals(Arrays.asList("http://a.example/jazz.pls", "http://b.example/news"), reader.readUrls());
		assertEquals(Collections.emptyList(), reader.readUrls());
		// Every read of this file fails with an I/O error.
		UrlListReader failing = new UrlListReader(new File("/proc/self/mem"));
		// The failing read runs on another thread with a 10 second limit, so a read that blocks
		// fails by timeout instead of hanging the test.
		assertEquals(Collections.emptyList(), CompletableFuture.supplyAsync(failing::readUrls).get(10, TimeUnit.SECONDS));
	}

	/**
	 * Works on success and error documents alike since both carry head.status; the served
	 * DIRECTORY gives 200.
	 */
	private static String status(String url) throws Exception {
		return RadioUrlParser.fetchJson(url).getJSONObject("head").getString("status");
	}
}
