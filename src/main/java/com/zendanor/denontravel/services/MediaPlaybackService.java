package com.zendanor.denontravel.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendanor.denontravel.AppLog;

import java.io.InputStream;

/**
 * Plays the device's music library, or a radio stream, and tells the widget of each change.
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	private static final String COMMAND = "com.zendanor.denontravel.musicservicecommand";
	private static final String META_CHANGED = "com.zendanor.denontravel.metachanged";
	private static final String PLAYSTATE_CHANGED = "com.zendanor.denontravel.playstatechanged";

	private MediaPlayer player;
	/** The music queue, positioned on the current track. */
	private Cursor queue;
	private int position = -1;
	private boolean radioMode = false;

	private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("appwidgetupdate".equals(intent.getStringExtra("command"))) {
				DenonAppWidgetProvider4x1.getInstance().performUpdate(MediaPlaybackService.this,
						intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS), META_CHANGED);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		registerReceiver(commandReceiver, new IntentFilter(COMMAND));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if ((COMMAND + ".togglepause").equals(action)) {
			if (player.isPlaying()) {
				player.pause();
				notifyChange(PLAYSTATE_CHANGED);
			} else if (position < 0 && !radioMode) {
				play(0);
			} else {
				player.start();
				notifyChange(PLAYSTATE_CHANGED);
			}
		} else if ((COMMAND + ".next").equals(action)) {
			play(position + 1);
		} else if ((COMMAND + ".previous").equals(action)) {
			play(position - 1);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(commandReceiver);
		player.release();
		if (queue != null) {
			queue.close();
		}
		notifyChange("com.zendanor.denontravel.playerclosed");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Plays the queue's track at index, wrapping at both ends. */
	private void play(int index) {
		if (queue == null) {
			queue = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.ALBUM },
					MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
		}
		if (queue.getCount() == 0) {
			return;
		}
		position = Math.floorMod(index, queue.getCount());
		queue.moveToPosition(position);
		radioMode = false;
		prepare(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				queue.getLong(0)));
	}

	public void playRadio(String streamUrl) {
		radioMode = true;
		notifyChange("com.zendanor.denontravel.radioloading");
		prepare(Uri.parse(streamUrl));
	}

	private void prepare(Uri uri) {
		try {
			player.reset();
			player.setDataSource(this, uri);
			player.prepareAsync();
		} catch (Exception e) {
			AppLog.e("MediaPlaybackService", "Cannot play " + uri + ": " + e);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		notifyChange(META_CHANGED);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (radioMode || position == queue.getCount() - 1) {
			notifyChange("com.zendanor.denontravel.playbackcomplete");
		} else {
			play(position + 1);
		}
	}

	private void notifyChange(String what) {
		DenonAppWidgetProvider4x1.getInstance().onServiceEvent(this, what);
	}

	public boolean isRadioMode() {
		return radioMode;
	}

	/** The current track's album, shown on the widget's artist line. */
	public String getAlbum() {
		return position < 0 ? null : queue.getString(2);
	}

	/** The current track's title, shown on the widget's track line. */
	public String getTrackName() {
		return position < 0 ? null : queue.getString(1);
	}

	/** True while playing. */
	public boolean isPlaying() {
		return player.isPlaying();
	}

	/** The current track's MediaStore id; -1 in radio mode or with no track loaded. */
	public long getId() {
		return radioMode || position < 0 ? -1 : queue.getLong(0);
	}

	/** The playback position in ms; -1 with no track loaded. */
	public long getElapsed() {
		return position < 0 ? -1 : player.getCurrentPosition();
	}

	/** The album art of the track with this id, or null when it has none. */
	public Bitmap getAlbumArt(long id) {
		try (InputStream art = getContentResolver().openInputStream(Uri.withAppendedPath(
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), "albumart"))) {
			return BitmapFactory.decodeStream(art);
		} catch (Exception e) {
			return null;
		}
	}

	/** The picture at url, or null when it can't be loaded. */
	public Bitmap loadImage(String url) {
		return ImageLoader.getInstance().loadImageSync(url,
				DenonAppWidgetProvider4x1.getInstance().albumArtOptions);
	}
}
