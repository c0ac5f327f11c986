/*
 * Keeps the running Application as a static Context and initialises the image loader singleton
 * with default settings; it also holds one process-wide PlayerInfo.
 */
package com.zendanor.denontravel;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zendanor.denontravel.utils.PlayerInfo;

public class DENONApplication extends Application {

	private static Context context;
	private static final PlayerInfo playerInfo = new PlayerInfo();

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext gives null until this runs, so static callers such as
		// PlayerInfo.isNetworkAvailable need the application created first.
		context = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getContext() {
		return context;
	}

	public static PlayerInfo getPlayerInfo() {
		return playerInfo;
	}
}
