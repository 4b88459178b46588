/*
 * Base activity that calls SmiManager.setPaused after each pause and resume, passing false from
 * onPause and true from onResume.
 */
package com.lordatra.activity;

import android.app.Activity;

import com.lordatra.smi.SmiManager;

public class LordatraActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
		SmiManager.getInstance().setPaused(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SmiManager.getInstance().setPaused(true);
	}

}
