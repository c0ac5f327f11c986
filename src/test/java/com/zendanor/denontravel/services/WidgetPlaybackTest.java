/*
 * Robolectric tests that drive a real MediaPlaybackService through the widget's buttons and check
 * what DenonAppWidgetProvider4x1 shows. The music test serves three tracks from the MusicLibrary
 * stub, then presses play, next, previous twice and pause, and finally destroys the service. The
 * radio test serves a station image from WebServer, fills the shared PlayerInfo and starts a
 * stream. A button click only starts a service intent, so click passes that intent to
 * onStartCommand and then runs the main looper so queued callbacks such as onPrepared complete.
 */
package com.zendanor.denontravel.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.denontravel.DENONApplication;
import com.zendanor.denontravel.R;
import com.zendanor.denontravel.Splash;
import com.zendanor.denontravel.stubs.MusicLibrary;
import com.zendanor.denontravel.stubs.WebServer;
import com.zendanor.denontravel.utils.PlayerInfo;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WidgetPlaybackTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow widget manager; placeWidget creates widgets through it and reads back their
	 * views.
	 */
	private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * setupService creates the service and calls onCreate, so its player and command receiver
	 * exist before each test starts.
	 */
	private final MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);

	@Test
	public void widgetFollowsMusic() throws Exception {
		// Registered under MediaStore.AUTHORITY, so the service's MediaStore query and album-art
		// reads reach this stub.
		MusicLibrary library = Robolectric.setupContentProvider(MusicLibrary.class, MediaStore.AUTHORITY);
		// Only the first track has art, a 3 by 2 PNG, so a cover width of 3 shows the art came
		// from the library.
		library.addTrack(11, "First", "Album One", png(3, 2));
		library.addTrack(12, "Second", "Album Two", null);
		library.addTrack(13, "Third", "Album Three", null);
		View widget = placeWidget();

		// With no track loaded and not in radio mode, play-pause calls play(0), which loads the
		// queue and starts track index 0, First.
		click(widget, R.id.widget_playpause);
		assertEquals("Album One", text(widget, R.id.widget_artist));
		assertEquals("First", text(widget, R.id.widget_track));
		assertEquals(R.drawable.playcontrols_pause, icon(widget));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_nexttrack).getVisibility());
		assertEquals(3, cover(widget).getWidth());
		widget.findViewById(R.id.big_launch_button).performClick();
		Intent viewer = shadowOf(app).getNextStartedActivity();
		// The intent is matched through the package manager, so this passes whether it names
		// Splash directly or only resolves to it.
		assertEquals(Splash.class.getName(), app.getPackageManager().resolveActivity(viewer, 0).activityInfo.name);

		click(widget, R.id.widget_nexttrack);
		assertEquals("Second", text(widget, R.id.widget_track));
		// From index 1 the first previous gives 0, then the second gives floorMod(-1, 3) = 2, the
		// Third track, showing that the queue wraps.
		click(widget, R.id.widget_prevtrack);
		click(widget, R.id.widget_prevtrack);
		assertEquals("Third", text(widget, R.id.widget_track));
		// A widget placed after playback has begun must also show the current track, not the
		// defaults.
		assertEquals("Third", text(placeWidget(), R.id.widget_track));

		// The player is playing, so play-pause pauses it and the icon switches back to play.
		click(widget, R.id.widget_playpause);
		assertEquals(R.drawable.playcontrols_play, icon(widget));
		widget.findViewById(R.id.big_launch_button).performClick();
		assertEquals(Splash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// onDestroy sends the player-closed event, after which the track line is hidden again.
		service.onDestroy();
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.widget_track).getVisibility());
	}

	@Test
	public void widgetFollowsRadio() throws Exception {
		WebServer server = new WebServer();
		PlayerInfo station = DENONApplication.getPlayerInfo();
		station.setStationName("Station");
		station.setStationImageUrl(server.serve("/station.png", png(5, 4)));
		station.setCoverArtUrl("null");
		station.setRadioArtist("Artist");
		station.setRadioSong("Song");
		String stream = "http://127.0.0.1/stream";
		// Registers the stream with ShadowMediaPlayer as 180000 ms long with a 1000 ms preparation
		// delay, so the loading state can be checked before the looper moves on.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(180000, 1000));
		View widget = placeWidget();

		// playRadio sends the radio-loading event before preparing, so the progress bar and
		// loading text show at once.
		service.playRadio(stream);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.widget_playpause).getVisibility());
		assertEquals(app.getString(R.string.loading), text(widget, R.id.widget_artist));

		// Moving the main looper on one second lets the delayed preparation finish; onPrepared
		// then starts the stream and sends the meta-changed event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Station", text(widget, R.id.widget_artist));
		// The track line joins artist and song with " - ".
		assertEquals("Artist - Song", text(widget, R.id.widget_track));
		assertEquals(R.drawable.play_controls_stop, icon(widget));
		// In radio mode the next button is GONE and play-pause shows a stop icon rather than
		// pause.
		assertEquals(View.GONE, widget.findViewById(R.id.widget_nexttrack).getVisibility());
		// Width 5 matches the station image served by WebServer.
		assertEquals(5, cover(widget).getWidth());
		server.stop();
	}

	private View placeWidget() {
		int id = home.createWidget(DenonAppWidgetProvider4x1.class, R.layout.widget);
		// Idling lets any work the provider queued on the main thread finish before the view is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return home.getViewFor(id);
	}

	/** Clicks a widget button and hands the started intent to the running service. */
	private void click(View widget, int button) {
		widget.findViewById(button).performClick();
		// This is the intent the button started; the shown onStartCommand reads only its action,
		// so flags 0 and startId 1 do not affect the result.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private static int icon(View widget) {
		// Gives the drawable resource the play-pause image was loaded from.
		return shadowOf(((ImageView) widget.findViewById(R.id.widget_playpause)).getDrawable()).getCreatedFromResId();
	}

	private static Bitmap cover(View widget) {
		// The cast assumes the cover was set as a bitmap; a resource drawable here would fail it.
		return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_coverart)).getDrawable()).getBitmap();
	}

	/**
	 * Encodes a blank width by height ARGB image as PNG, so decoded art can be identified by its
	 * size.
	 */
	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
