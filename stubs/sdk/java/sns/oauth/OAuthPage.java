package sns.oauth;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in, not a real sign-in page: the authorisation page of the social network stand-in
 * (SnsProvider). The user types the account name (android.R.id.edit) and allows
 * (android.R.id.button1) or denies (android.R.id.button2).
 */
public class OAuthPage extends LinearLayout {

	public interface Listener {
		/** The values of SnsProvider.authorize, or null when the user denied. */
		void onAnswer(Bundle values);
	}

	public OAuthPage(Context context, final String site, final Listener listener) {
		super(context);
		setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText("Sign in to " + site);
		addView(title);
		final EditText account = new EditText(context);
		account.setId(android.R.id.edit);
		account.setHint("account");
		addView(account);
		Button allow = new Button(context);
		allow.setId(android.R.id.button1);
		allow.setText("Allow");
		allow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String name = account.getText().toString().trim();
				// Any non-empty name is allowed without a password, unlike a real sign-in page,
				// which checks the account's credentials.
				if (name.length() > 0) {
					listener.onAnswer(SnsProvider.authorize(site, name));
				}
			}
		});
		addView(allow);
		Button deny = new Button(context);
		deny.setId(android.R.id.button2);
		deny.setText("Deny");
		deny.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onAnswer(null);
			}
		});
		addView(deny);
	}
}
