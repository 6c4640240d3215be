/*
 * Shows the about screen: the back button closes it, the version line is filled from the installed
 * version name, and the licence entry starts WebElua.
 */
package com.arcsoft.snsalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.utils.CommonUtils;

/**
 * The about screen that Settings opens: the app's version, its licence and copyright.
 */
public class About extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.about);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView version = (TextView) findViewById(R.id.about_version);
		// The about_version string formats the version name in, so where it appears comes from the
		// resource.
		version.setText(getString(R.string.about_version, CommonUtils.getVersionName(this)));

		// the licence entry opens the licence page
		findViewById(R.id.about_elua).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(About.this, WebElua.class));
			}
		});
	}
}
