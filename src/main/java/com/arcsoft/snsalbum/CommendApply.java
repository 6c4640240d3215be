/*
 * Sets up the recommend screen: the share button sends the comment string as plain text, and the
 * back button closes the screen.
 */
package com.arcsoft.snsalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.arcsoft.snsalbum.common.Common;

/**
 * The screen that Settings opens to recommend the app: it hands the app's recommendation text to
 * whichever app the user picks to send it with.
 */
public class CommendApply extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.commend_apply);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, getString(R.string.comment));
				// createChooser makes the picker appear every time, titled with about_commend, so
				// no default sending app is remembered.
				startActivity(Intent.createChooser(send, getString(R.string.about_commend)));
			}
		});
	}
}
