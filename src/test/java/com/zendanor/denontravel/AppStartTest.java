/*
 * Robolectric test that places one DenonAppWidgetProvider4x1 widget with no playback service
 * running and checks its default look: the app name, hidden artist and track lines, and the
 * missing-cover image. It then clicks the launch button and builds Splash from the started intent
 * to check the splash content.
 */
package com.zendanor.denontravel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.denontravel.services.DenonAppWidgetProvider4x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void placedWidgetShowsDefaultsAndOpensSplash() {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget inflates R.layout.widget and runs the provider's update, so the assertions
		// below see what the provider sets with nothing playing.
		int id = shadowOf(manager).createWidget(DenonAppWidgetProvider4x1.class, R.layout.widget);
		View widget = shadowOf(manager).getViewFor(id);

		assertEquals("Denon Travel", ((TextView) widget.findViewById(R.id.widget_appname)).getText().toString());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.widget_artist).getVisibility());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.widget_track).getVisibility());
		ImageView cover = widget.findViewById(R.id.widget_coverart);
		// getCreatedFromResId names the drawable resource the image was loaded from, so this
		// checks for that exact default cover.
		assertEquals(R.drawable.nowplaying_album_missing_cover, shadowOf(cover.getDrawable()).getCreatedFromResId());

		widget.findViewById(R.id.big_launch_button).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, opened).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		// The first child of android.R.id.content is the splash layout's root, which is expected
		// to be a TextView reading Travel.
		assertEquals("Travel", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
