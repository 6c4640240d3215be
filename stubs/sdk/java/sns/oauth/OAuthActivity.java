package sns.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in, not a real sign-in page: the social network stand-in's authorisation page
 * (OAuthPage) as an activity. The answer is its result (RESULT_OK with the values as extras), or,
 * when EXTRA_REPLY_ACTION is given, a broadcast with that action inside this package (no "token"
 * extra when the user denied).
 */
public class OAuthActivity extends Activity {
	public static final String EXTRA_SITE = "sns.oauth.site";
	public static final String EXTRA_REPLY_ACTION = "sns.oauth.reply_action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String action = getIntent().getStringExtra(EXTRA_REPLY_ACTION);
		setContentView(new OAuthPage(this, getIntent().getStringExtra(EXTRA_SITE),
				new OAuthPage.Listener() {
					public void onAnswer(Bundle values) {
						Intent answer = new Intent(action);
						if (values != null) {
							answer.putExtras(values);
						}
						if (action != null) {
							answer.setPackage(getPackageName());
							sendBroadcast(answer);
						} else {
							setResult(values != null ? RESULT_OK : RESULT_CANCELED, answer);
						}
						finish();
					}
				}));
	}
}
