/*
 * Mutable holder for the radio station's display details: its name, artist, song, now-playing text
 * and two image URLs, each a plain field with a getter and setter and no checks. One shared
 * instance lives in DENONApplication; the widget test fills it before starting a stream, and the
 * widget then shows those values. The static network check reads the application's Context, so it
 * works only after the application's onCreate has run.
 */
package com.zendanor.denontravel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendanor.denontravel.DENONApplication;

/**
 * Now-playing details of the tuned radio station, filled by the code that tunes it.
 */
public class PlayerInfo {
	private String stationName;
	private String radioArtist;
	private String radioSong;
	private String nowPlayingText;
	private String coverArtUrl;
	private String stationImageUrl;

	/**
	 * Gives true only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) DENONApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, and this gives false rather
		// than throwing.
		return network != null && network.isConnected();
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getRadioArtist() {
		return radioArtist;
	}

	public void setRadioArtist(String radioArtist) {
		this.radioArtist = radioArtist;
	}

	public String getRadioSong() {
		return radioSong;
	}

	public void setRadioSong(String radioSong) {
		this.radioSong = radioSong;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	public void setNowPlayingText(String nowPlayingText) {
		this.nowPlayingText = nowPlayingText;
	}

	public String getCoverArtUrl() {
		return coverArtUrl;
	}

	public void setCoverArtUrl(String coverArtUrl) {
		this.coverArtUrl = coverArtUrl;
	}

	public String getStationImageUrl() {
		return stationImageUrl;
	}

	public void setStationImageUrl(String stationImageUrl) {
		this.stationImageUrl = stationImageUrl;
	}
}
