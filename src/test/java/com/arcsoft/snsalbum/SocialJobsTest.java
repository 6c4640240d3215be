package com.arcsoft.snsalbum;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.share.Share;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import sns.oauth.OAuthActivity;

/**
 * The social jobs from the app's start: signing in with a social network account, sharing an
 * album, finding friends, linking accounts in Settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialJobsTest {
	private AppStart mPhone;

	@Before
	public void setUp() throws Exception {
		// the guide was seen on an earlier start
		Config.Instance().setFirstStart(false);
		mPhone = AppStart.start(null);
	}

	@After
	public void tearDown() {
		mPhone.stop();
	}

	/** The home screen of a guest, after the splash. */
	private Activity home() throws Exception {
		mPhone.launch();
		mPhone.next();
		return mPhone.next();
	}

	/** Signs in on the network's page (an activity, or Facebook's dialog): types the account and allows. */
	private Activity allow(String account) throws Exception {
		Activity page = mPhone.next();
		View form = page != null ? page.getWindow().getDecorView() : ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) form.findViewById(android.R.id.edit)).setText(account);
		form.findViewById(android.R.id.button1).performClick();
		if (page != null) {
			// back on the app's screen, which goes on once the bind is done
			assertEquals(OAuthActivity.class, page.getClass());
			mPhone.next();
		}
		return mPhone.next();
	}

	/**
	 * Signs in on the guest's sign-in bar (through the sign-in screen when onSignIn) with the
	 * network's button, as account; a new account chooses its tags and goes on to the main screen.
	 * The user is the account's, linked to the network's tag. Returns the main screen.
	 */
	private MainActivity signIn(Activity home, boolean onSignIn, int button, String tag, String account, boolean first)
			throws Exception {
		home.findViewById(R.id.tab_bar_me).performClick();
		if (onSignIn) {
			home.findViewById(R.id.details_signin).performClick();
			home = mPhone.next();
		}
		home.findViewById(button).performClick();
		Activity next = allow(account);
		if (first) {
			assertEquals(TagChooseActivity.class, next.getClass());
			next.findViewById(R.id.skip_next).performClick();
			mPhone.next().findViewById(R.id.skip_next).performClick();
			next = mPhone.next();
		}
		assertEquals(MainActivity.class, next.getClass());
		UserInfo user = Config.Instance().getUserInfo();
		assertEquals(account, user.mFirstName);
		assertEquals(String.valueOf(user.mUserID), Share.getInstance(home).getWhipid(tag));
		return (MainActivity) next;
	}

	/** Signs out from the main screen in Settings; returns the guest's home screen. */
	private Activity signOut(MainActivity main) throws Exception {
		main.findViewById(R.id.tab_bar_me).performClick();
		main.getCurrentActivity().findViewById(R.id.setting).performClick();
		mPhone.next().findViewById(R.id.sign_out).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// back on the main screen, which starts the app again
		Activity next;
		do {
			next = mPhone.next();
		} while (!(next instanceof PublicStreamActivityNew));
		return next;
	}

	/**
	 * J4: a new account of each network signs in and chooses its tags; signed out and in again,
	 * an account is the same user and goes straight to the main screen. The Facebook and Twitter
	 * buttons are there but hidden by the screens; their taps are driven all the same.
	 */
	@Test
	public void signInWithSinaQqFacebookTwitter() throws Exception {
		MainActivity main = signIn(home(), true, R.id.sina_sign, "sinaweibo", "lena", true);
		int lena = Config.Instance().getUserInfo().mUserID;
		main = signIn(signOut(main), false, R.id.tencent_sign, "kongjian", "mei", true);
		main = signIn(signOut(main), true, R.id.facebook_sign, "facebook", "fay", true);
		main = signIn(signOut(main), false, R.id.twitter_sign, "twitter", "tom", true);
		signIn(signOut(main), false, R.id.sina_sign, "sinaweibo", "lena", false);
		assertEquals(lena, Config.Instance().getUserInfo().mUserID);
	}
}
