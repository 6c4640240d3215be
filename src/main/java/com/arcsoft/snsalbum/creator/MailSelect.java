/*
 * Lists the mail providers; a tap starts MailSetting with that provider's key and waits for its
 * result. A successful result goes back, intent and all, to whoever started this screen, which
 * then closes. Any other result leaves the list shown for another choice. Flurry sessions open and
 * close with the screen's visibility.
 */
package com.arcsoft.snsalbum.creator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.arcsoft.snsalbum.BaseActivity;
import com.arcsoft.snsalbum.R;
import com.flurry.android.FlurryAgent;

/**
 * Chooses the mail service when no mail account is stored yet. MailSetting then signs in to it
 * and MailAddress picks the addresses, which come back here and go on to the caller.
 */
public class MailSelect extends Activity {
	private static final int REQUEST_MAIL_SETTING = 1;

	/** The providers that MailSetting knows, in the list's order; "other" asks for the server. */
	private static final String[] PROVIDERS = { "gmail", "hotmail", "yahoomail", "other" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mail_select);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The titles must keep PROVIDERS' order and count: row 0 sends "gmail", and a row past the
		// array's end would throw on tap.
		String[] titles = { getString(R.string.mail_select_gmail),
				getString(R.string.mail_select_hotmail),
				getString(R.string.mail_select_yahoomail),
				getString(R.string.mail_select_other) };
		ListView list = (ListView) findViewById(R.id.mail_select_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MailSelect.this, MailSetting.class);
				intent.putExtra("provider", PROVIDERS[position]);
				startActivityForResult(intent, REQUEST_MAIL_SETTING);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the addresses chosen after signing in go back to the caller
		if (requestCode == REQUEST_MAIL_SETTING && resultCode == RESULT_OK) {
			// data is forwarded unchanged, so the caller reads the same extras MailSetting set.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The class extends Activity rather than BaseActivity, so it opens its own session with
		// the shared key; the end in onStop pairs with each start.
		FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
