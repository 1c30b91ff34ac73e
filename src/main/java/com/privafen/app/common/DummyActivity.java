/*
 * Activity that closes itself as soon as it is created, without showing any content.
 */
package com.privafen.app.common;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
