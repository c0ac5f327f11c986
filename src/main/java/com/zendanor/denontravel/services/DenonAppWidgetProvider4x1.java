/*
 * Renders a 4x1 home-screen widget that shows the current track or radio station, cover art and
 * playback controls. onUpdate draws an idle layout, then broadcasts an "appwidgetupdate" command
 * so the playback side can push its current state. The playback service calls onServiceEvent with
 * event names. Six of them reach performUpdate, which builds RemoteViews with the texts, cover
 * art, play/pause icon and button intents, then pushes them to the widget component. The static
 * fields trackTitle, artistName, isRadio and currentSongId hold the last state shown, shared
 * across instances.
 */
package com.zendanor.denontravel.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;

import com.zendanor.denontravel.DENONApplication;
import com.zendanor.denontravel.R;
import com.zendanor.denontravel.Splash;
import com.zendanor.denontravel.AppLog;
import com.zendanor.denontravel.utils.PlayerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class DenonAppWidgetProvider4x1 extends AppWidgetProvider {
	/**
	 * A fixed component name for this provider, used both for pushing views and for checking
	 * whether any widget is placed.
	 */
	static final ComponentName widgetComponent = new ComponentName(
			"com.zendanor.denontravel",
			"com.zendanor.denontravel.services.DenonAppWidgetProvider4x1");
	private boolean pendingUpdate = false;
	private int updateCount = 0;
	private int updateFlags = 0;


	/**
	 * Configures image loading with a missing-album fallback on failure, memory and disk caching,
	 * RGB_565 bitmaps and a 1000 ms fade-in.
	 */
	DisplayImageOptions albumArtOptions = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.nowplaying_album_missing_background)
	.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new FadeInBitmapDisplayer(1000)).build();

	private Bitmap blankCover = null;
	private Bitmap coverBitmap = null;

	/**
	 * Static, so the last texts survive across provider instances. Only the metachanged and
	 * playstatechanged paths rewrite them.
	 */
	private static String trackTitle = null;
	private static String artistName = null;

	private static DenonAppWidgetProvider4x1 instance = null;
	PlayerInfo nowPlayingInfo = null;
	/**
	 * Set at the start of every performUpdate and read by setPlayPauseIcon. The idle layout drawn
	 * from onUpdate therefore uses whatever mode was seen last.
	 */
	static boolean isRadio = false;
	static Boolean debugEnabled = false;
	private static long currentSongId;

	/**
	 * Lazily creates one shared instance under the class lock. Android still creates its own
	 * receiver instances for widget broadcasts, so only static fields are shared with those.
	 */
	public static synchronized DenonAppWidgetProvider4x1 getInstance() {
		if (instance == null) {
			instance = new DenonAppWidgetProvider4x1();
		}
		return instance;
	}

	/**
	 * Caches the application's PlayerInfo on first use; later calls return the same object.
	 */
	private PlayerInfo getNowPlayingInfo() {
		if (nowPlayingInfo == null) {
			nowPlayingInfo = DENONApplication.getPlayerInfo();
		}
		return nowPlayingInfo;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The idle layout is drawn first, then the broadcast asks for real state. If nothing
		// answers, the idle layout stays.
		updateViews(context, appWidgetIds);
		Intent intent = new Intent(
				"com.zendanor.denontravel.musicservicecommand");
		intent.putExtra("command",
				"appwidgetupdate");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		// Only receivers registered at runtime get this broadcast.
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(intent);
		
		blankCover = Bitmap.createBitmap(256,256,Bitmap.Config.RGB_565);

		
	}

	private void updateViews(Context context, int[] appWidgetIds) {
		RemoteViews widgetLayoutView = new RemoteViews(context.getPackageName(), R.layout.widget);
		
		// The background is picked by comparing the app_name string. Any other name keeps the
		// layout's own background.
		if(context.getString(R.string.app_name).equals("Audio")){
			widgetLayoutView.setInt(R.id.widget_main, "setBackgroundResource", R.drawable.splash_background_bottom_mm);
		} else 
            if(context.getString(R.string.app_name).equals("Club")){
            	widgetLayoutView.setInt(R.id.widget_main, "setBackgroundResource", R.drawable.splash_background_bottom_ur);
            } else 
                if(context.getString(R.string.app_name).equals("Travel")){
                	widgetLayoutView.setInt(R.id.widget_main, "setBackgroundResource", R.drawable.splash_background_bottom_gc);
                }   
		// The idle state hides both text rows and shows the denon string plus the app name.
		widgetLayoutView.setViewVisibility(R.id.widget_artist, View.INVISIBLE);
		widgetLayoutView.setViewVisibility(R.id.widget_track, View.INVISIBLE);
		widgetLayoutView.setTextViewText(R.id.widget_appname, context.getString(R.string.denon) + " " + context.getString(R.string.app_name));

		// set up album art;
		widgetLayoutView.setImageViewResource (R.id.widget_coverart, R.drawable.nowplaying_album_missing_cover);
		// Passing false links the launch button to Splash and shows the play icon.
		linkButtons(context, widgetLayoutView, false);
		setPlayPauseIcon(widgetLayoutView, false);
		pushUpdate(context, appWidgetIds, widgetLayoutView);
	}

	private void pushUpdate(Context context, int[] appWidgetIds,
			RemoteViews widgetLayoutView) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		AppLog.d("WIDGET", "THIS_APPWIDGET = " + widgetComponent.toString());
		// Updates by component, so every placed instance of this provider receives the same views.
		appWidgetManager.updateAppWidget(widgetComponent, widgetLayoutView);
	}

	private boolean hasWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// True when at least one widget instance is placed. Otherwise onServiceEvent does no work.
		return appWidgetManager.getAppWidgetIds(widgetComponent).length > 0;
	}

	public void onServiceEvent(MediaPlaybackService context, String what) {
		
		if (hasWidgets(context)) {
			// Only these six event names reach performUpdate, always with null ids. All other
			// events are ignored.
			if ("com.zendanor.denontravel.metachanged".equals(what)
					|| "com.zendanor.denontravel.playbackcomplete".equals(what)
					|| "com.zendanor.denontravel.playstatechanged".equals(what)
					|| "com.zendanor.denontravel.playerclosed".equals(what)
					|| "com.zendanor.denontravel.musicservicecommand.reset".equals(what)
					|| "com.zendanor.denontravel.radioloading".equals(what)

			) {

				performUpdate(context, null, what);
			}
		}
	}

	/**
	 * Builds a fresh RemoteViews and branches on the event name. playerclosed and reset redraw the
	 * idle layout, radioloading pushes the loading state, and metachanged and playstatechanged
	 * push the full state. playbackcomplete passes the filter but matches no branch here, so
	 * nothing is pushed for it.
	 */
	public void performUpdate(MediaPlaybackService mediaService,
			int[] appWidgetIds, String what) {
		debugLog("WIDGET performUpdate -----------------");

		boolean nowPlaying = false;

		// Refreshed before any branch so that setPlayPauseIcon, including the one called from
		// updateViews, sees the current mode.
		isRadio = mediaService.isRadioMode();

		Resources resources = mediaService.getResources();
		RemoteViews views = new RemoteViews(mediaService.getPackageName(),R.layout.widget);
			
		if (what.equals("com.zendanor.denontravel.playerclosed")
				|| what.equals("com.zendanor.denontravel.musicservicecommand.reset")) {
			updateViews(mediaService, appWidgetIds);
		}

		if (what.equals("com.zendanor.denontravel.radioloading")) {
			showLoading(resources, views);
			pushUpdate(mediaService, appWidgetIds, views);
		}

		if (what.equals("com.zendanor.denontravel.metachanged")
				|| what.equals("com.zendanor.denontravel.playstatechanged")) {
			if (isRadio) {

				// In radio mode the artist row shows the station name. The track row shows "artist
				// - song" when both are present, so "A" and "B" give "A - B"; otherwise it shows
				// the now-playing text.
				artistName = getNowPlayingInfo().getStationName();

				if (getNowPlayingInfo().getRadioArtist() != null
						&& getNowPlayingInfo().getRadioSong() != null) {

					trackTitle = getNowPlayingInfo().getRadioArtist() + " - "
							+ getNowPlayingInfo().getRadioSong();
					debugLog("radioNowPlaying - " + artistName);

				} else {
					trackTitle = getNowPlayingInfo().getNowPlayingText();
					debugLog("radioNowPlaying - " + trackTitle);

				}

				// The next-track button is hidden for radio and shown again for local playback.
				views.setViewVisibility(R.id.widget_nexttrack, View.GONE);
			} else {

				// For local playback the artist row shows the album name.
				artistName = mediaService.getAlbum();
				trackTitle = mediaService.getTrackName();
				views.setViewVisibility(R.id.widget_nexttrack, View.VISIBLE);
			}

			// The value isPlaying() returns drives both the play/pause icon and where the launch
			// button goes.
			nowPlaying = mediaService.isPlaying();
			debugLog("WIDGET - service is playing? = " + nowPlaying);
			setPlayPauseIcon(views, nowPlaying);
			views.setViewVisibility(R.id.widget_track, View.VISIBLE);
			views.setViewVisibility(R.id.widget_artist, View.VISIBLE);
			views.setTextViewText(R.id.widget_artist, artistName);
			views.setTextViewText(R.id.widget_track, trackTitle);

			views.setViewVisibility(R.id.widget_coverart, View.VISIBLE);

			// The id is stored in the static currentSongId. A value of -1 takes the radio cover
			// path below.
			if ((currentSongId = mediaService.getId()) != -1) {
				debugLog("***** MUSIC *****");
				
				
					// The raw missing-cover image is set first and stays only when getElapsed() is
					// negative; otherwise the bitmap from getAlbumArt replaces it before the push.
					final BitmapFactory.Options options = new BitmapFactory.Options();
				    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				    Bitmap bitmap = null;
				    
				    // Decodes the raw missing-cover image as ARGB_8888 and closes the stream; a
				    // close error is ignored.
				    InputStream missingCover = mediaService.getResources().openRawResource(R.raw.nowplaying_album_missing_cover);
				   		bitmap = BitmapFactory.decodeStream(missingCover, null,options);
				    try {
				    	missingCover.close();
				    } catch (IOException e) {}
				   
				    views.setImageViewBitmap(R.id.widget_coverart, bitmap);
					
				
				if (mediaService.getElapsed() >= 0) {
					views.setImageViewBitmap(R.id.widget_coverart, mediaService.getAlbumArt(currentSongId));
				}				
				
				
			} else {

				// get bitmap for radio cover art
				debugLog("***** RADIO *****");
				String pictureURL = null;

				// A cover URL that is null or contains the text "null", such as ".../null.jpg",
				// falls back to the station image URL.
				if (getNowPlayingInfo().getCoverArtUrl() == null
						|| getNowPlayingInfo().getCoverArtUrl().contains("null")) {
					pictureURL = getNowPlayingInfo().getStationImageUrl();
				} else {
					pictureURL = getNowPlayingInfo().getCoverArtUrl();
				}

				if (pictureURL != null) {
					if (views != null){
						// Whatever bitmap loadImage returns for the URL is set on the cover view.
						views.setImageViewBitmap(R.id.widget_coverart, mediaService.loadImage(pictureURL));
					}
				} else {
					if (views != null){
						// With no cover or station URL, the drawable missing-cover image is shown.
						views.setImageViewResource(R.id.widget_coverart, (R.drawable.nowplaying_album_missing_cover) );
					}
				}

			}

			// Buttons are linked with the same nowPlaying value used for the icon. The push comes
			// last so that every change above is included.
			linkButtons(mediaService, views, nowPlaying);
			pushUpdate(mediaService, appWidgetIds, views);
		}

	}

	/**
	 * Every PendingIntent uses request code 0 and flags 0. The three service intents stay distinct
	 * because intent matching compares actions, which differ here.
	 */
	private void linkButtons(Context context, RemoteViews views,boolean isPlaying) {
		debugLog("------------- LINK WIDGET BUTTONS ------------");
		// Connect up various buttons and touch events

		ComponentName serviceComponent = new ComponentName(context, MediaPlaybackService.class);
		PendingIntent pendingIntent = null;

		// When playing, the launch button opens the playback viewer; otherwise the splash screen
		if(isPlaying){
			debugLog("------------- PLAYER ACTIVE ---- going to Home");
			Intent intent = new Intent("com.zendanor.denontravel.mediaplayer.PLAYBACK_VIEWER");
			pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.big_launch_button, pendingIntent);
		}
		else{
			debugLog("------------- PLAYER NOT ACTIVE ---- going to Splash");
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, Splash.class), 0);
			views.setOnClickPendingIntent(R.id.big_launch_button, pendingIntent);
		}

		Intent playPauseIntent = new Intent("com.zendanor.denontravel.musicservicecommand.togglepause");
		playPauseIntent.setComponent(serviceComponent);
		views.setOnClickPendingIntent (R.id.widget_playpause,PendingIntent.getService(context, 0, playPauseIntent, 0));
		
		Intent nextTrackIntent = new Intent("com.zendanor.denontravel.musicservicecommand.next");
		nextTrackIntent.setComponent(serviceComponent);
		views.setOnClickPendingIntent(R.id.widget_nexttrack, PendingIntent.getService(context, 0, nextTrackIntent, 0));
		Intent prevIntent = new Intent("com.zendanor.denontravel.musicservicecommand.previous");
		prevIntent.setComponent(serviceComponent);
		views.setOnClickPendingIntent(R.id.widget_prevtrack, PendingIntent.getService(context, 0, prevIntent, 0));

	}

	/**
	 * Playing radio shows the stop icon and playing local audio shows the pause icon; both hide
	 * the progress bar. Not playing only sets the play icon and leaves the visibility of the
	 * progress bar and button unchanged. Any exception is logged.
	 */
	private void setPlayPauseIcon(RemoteViews views, boolean nowPlaying) {
		try {
			if (nowPlaying) {
				if (views != null)
					if (isRadio) {
						views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);	
						views.setViewVisibility(R.id.widget_playpause, View.VISIBLE);
						views.setImageViewResource(R.id.widget_playpause,R.drawable.play_controls_stop);	
					} else {
						views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
						views.setViewVisibility(R.id.widget_playpause, View.VISIBLE);
						views.setImageViewResource(R.id.widget_playpause, R.drawable.playcontrols_pause);	
					}
			} else {
				if (views != null)
					views.setImageViewResource(R.id.widget_playpause,R.drawable.playcontrols_play);
			}
		} catch (Exception e) {
			AppLog.e("DENON-WIDGET", "Error setting the playcontrol icons---> " + e);
		}
	}
	
	/**
	 * Shows the progress bar in place of the play button, puts the loading text in the artist row
	 * and clears the track row. A later setPlayPauseIcon with true reverses the visibility.
	 */
	private void showLoading(Resources resources, RemoteViews views){
		if(views!=null){
		try {
			views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
			views.setViewVisibility(R.id.widget_playpause, View.INVISIBLE);
			views.setTextViewText(R.id.widget_artist,resources.getText(R.string.loading));
			views.setTextViewText(R.id.widget_track, "");
		} catch (Exception e) {}
		}
		
	}

	/**
	 * Logs only when the static debugEnabled flag is true; it starts false.
	 */
	private static void debugLog(String log) {
		if (debugEnabled) {
			AppLog.log("DENON-WIDGET", "DEBUGLOGS:: " + log);

		}
	}
}
