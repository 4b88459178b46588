/*
 * FragmentActivity base whose onPause and onResume, after the super call, pass false and true
 * respectively to SmiManager.setPaused.
 */
package com.lordatra.activity;

import androidx.fragment.app.FragmentActivity;

import com.lordatra.smi.SmiManager;

public class LordatraFragmentActivity extends FragmentActivity {

	@Override
	public void onPause() {
		super.onPause();
		SmiManager.getInstance().setPaused(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		SmiManager.getInstance().setPaused(true);
	}
}
