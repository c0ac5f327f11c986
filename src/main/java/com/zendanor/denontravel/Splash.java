/*
 * Activity that only shows the splash layout and has no other behaviour.
 */
package com.zendanor.denontravel;

import android.app.Activity;
import android.os.Bundle;

public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
	}
}
