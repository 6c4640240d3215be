/*
 * Drives the app through its social features as a user would: signing in with each network,
 * sharing an album several ways, finding and following friends, and linking or unlinking network
 * accounts in Settings. Each test starts a fresh app with `AppStart` in `setUp` and stops it in
 * `tearDown`. A second engine client, `mOther`, creates users, albums and follows on the same
 * server before or alongside the phone's taps. Helpers such as `signIn`, `signOut`, `allow`,
 * `share` and `follow` each tap a fixed order of views and then pull the next activity with
 * `mPhone.next()`, so each test's steps must follow the app's own screen order.
 */
package com.arcsoft.snsalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.data.FollowerInfo;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.share.Share;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sns.oauth.SnsProvider;

/**
 * The social jobs from the app's start: signing in with a social network account, sharing an
 * album, finding friends, linking accounts in Settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialJobsTest {
	private static final String VERSION = "1.0";
	/**
	 * The started app; every test reaches its screens, server and services through it.
	 */
	private AppStart mPhone;

	/** Another phone's engine client, through which the other users act. */
	private TestClient mOther;

	@Before
	public void setUp() throws Exception {
		// the guide was seen on an earlier start
		Config.Instance().setFirstStart(false);
		// Must run after the first-start flag is set, or the app would open on the guide.
		mPhone = AppStart.start(null);
		mOther = TestClient.another(mPhone.app);
	}

	@After
	public void tearDown() {
		mPhone.stop();
	}

	/**
	 * Signs in on the network's page that the app opened (an activity, or Facebook's dialog):
	 * types the account and allows; then the app's screen is back.
	 */
	private void allow(String account) throws Exception {
		Activity page = mPhone.next();
		// A null page means the network's page is a dialog rather than an activity, so the form is
		// taken from the latest dialog's window.
		View form = (page != null ? page.getWindow() : ShadowDialog.getLatestDialog().getWindow()).getDecorView();
		((EditText) form.findViewById(android.R.id.edit)).setText(account);
		form.findViewById(android.R.id.button1).performClick();
		// Only an activity page is followed by the app's screen as a new activity; after a dialog,
		// the app's screen was never left.
		if (page != null) {
			mPhone.next();
		}
	}

	/**
	 * Signs in on the guest's sign-in bar (through the sign-in screen when onSignIn) with the
	 * network's button, as account; a new account chooses its tags and goes on to the main screen.
	 * The user is the account's, linked to the network's tag. Returns the main screen.
	 */
	private MainActivity signIn(Activity home, boolean onSignIn, int button, String tag, String account, boolean first)
			throws Exception {
		// Opens the me tab, where a guest gets the sign-in bar with the network buttons.
		home.findViewById(R.id.tab_bar_me).performClick();
		if (onSignIn) {
			home.findViewById(R.id.details_signin).performClick();
			// From here `home` is the sign-in screen, so the network button is looked up there.
			home = mPhone.next();
		}
		home.findViewById(button).performClick();
		allow(account);
		// the screen after the sign-in, once the bind and the server's answer are in
		Activity next = mPhone.next();
		if (first) {
			assertEquals(TagChooseActivity.class, next.getClass());
			// the tags that a new user starts with are marked once their rows are in
			ListView tags = (ListView) next.findViewById(R.id.tag_choose_list);
			// Polls at most 40 times, 40 × 250 = 10000 in total, and stops as soon as the list has
			// rows.
			for (int i = 0; i < 40 && tags.getChildCount() == 0; i++) {
				AppStart.run(250);
			}
			// Skips the tag screen, then the screen after it, which also has a `skip_next` button,
			// before the main screen comes.
			next.findViewById(R.id.skip_next).performClick();
			mPhone.next().findViewById(R.id.skip_next).performClick();
			next = mPhone.next();
		}
		assertEquals(MainActivity.class, next.getClass());
		UserInfo user = Config.Instance().getUserInfo();
		assertEquals(account, user.mFirstName);
		// The network link for the tag must hold the signed-in user's id as a string, which shows
		// the account is bound to that user.
		assertEquals(String.valueOf(user.mUserID), Share.getInstance(home).getWhipid(tag));
		return (MainActivity) next;
	}

	/** Signs out from the main screen in Settings; returns the guest's home screen. */
	private Activity signOut(MainActivity main) throws Exception {
		main.findViewById(R.id.tab_bar_me).performClick();
		// The settings button sits on the me tab's own activity inside the main `TabActivity`.
		main.getCurrentActivity().findViewById(R.id.setting).performClick();
		mPhone.next().findViewById(R.id.sign_out).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// back on the main screen, which starts the app again
		Activity next;
		// Skips every screen the restart passes through until the guest's stream screen comes up.
		do {
			next = mPhone.next();
		} while (!(next instanceof PublicStreamActivityNew));
		return next;
	}

	/**
	 * A new account of each network signs in and chooses its tags; signed out and in again,
	 * an account is the same user and goes straight to the main screen. The Facebook and Twitter
	 * buttons are there but hidden by the screens; their taps are driven all the same.
	 */
	@Test
	public void signInWithSinaQqFacebookTwitter() throws Exception {
		MainActivity main = signIn(mPhone.home(), true, R.id.sina_sign, "sinaweibo", "lena", true);
		// Kept so the last sign-in with the same account can be shown to reach the same user.
		int lena = Config.Instance().getUserInfo().mUserID;
		main = signIn(signOut(main), false, R.id.tencent_sign, "kongjian", "mei", true);
		main = signIn(signOut(main), true, R.id.facebook_sign, "facebook", "fay", true);
		main = signIn(signOut(main), false, R.id.twitter_sign, "twitter", "tom", true);
		// `first` is false here, so no tag screen is expected and the main screen must follow the
		// sign-in at once.
		signIn(signOut(main), false, R.id.sina_sign, "sinaweibo", "lena", false);
		assertEquals(lena, Config.Instance().getUserInfo().mUserID);
	}

	/** A sign-in that the user cancels on its wait dialog leaves the next sign-in working. */
	@Test
	public void aCancelledSignInLeavesTheNextOneWorking() throws Exception {
		Activity home = mPhone.home();
		home.findViewById(R.id.tab_bar_me).performClick();
		home.findViewById(R.id.details_signin).performClick();
		Activity signIn = mPhone.next();
		((EditText) signIn.findViewById(R.id.email)).setText("nobody@a.example");
		signIn.findViewById(R.id.sign_in).performClick();
		// Cancels the e-mail sign-in's wait dialog while its request is still running.
		ShadowDialog.getLatestDialog().cancel();
		// Lets the cancelled request settle before the network button is tapped.
		AppStart.run(1000);
		signIn.findViewById(R.id.sina_sign).performClick();
		allow("lena");
		assertEquals(TagChooseActivity.class, mPhone.next().getClass());
	}

	/**
	 * A followed user's album, opened from the stream, shared to WeChat, by SMS, by e-mail
	 * through an SMTP account bound on the spot, to Sina Weibo bound on the spot, and its link
	 * copied.
	 */
	@Test
	public void shareAnAlbum() throws Exception {
		// A dynamic port keeps the server off fixed ports; the port it takes is read back when the
		// mail settings are typed in.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		smtp.setUser("me@mail.example", "me@mail.example", "secret");
		try {
			// The other client signs up the album's owner and uploads the album whose link the
			// shares must carry.
			int ann = mOther.signUp("ann");
			int lake = mOther.upload("Lake", "Travel");
			// Every share below must end with, or contain, this link built from the host and the
			// album id.
			String link = Config.Instance().getHost() + "/a?id=" + lake;
			mOther.signUp("me");
			// The second user follows the album's owner, so the owner's album is at position 0 of
			// that user's stream grid.
			mOther.context.requestAddFollow(ann, VERSION, Config.Instance().getGMID());
			mOther.await(207);
			// the phone has WeChat and a SIM
			installWeChat();
			shadowOf((TelephonyManager) mPhone.app.getSystemService(Context.TELEPHONY_SERVICE))
					.setSimState(TelephonyManager.SIM_STATE_READY);
			// Starts the phone signed in as the other client's current user, which is the follower
			// after the second sign-up.
			Activity main = mPhone.signedIn(mOther.context.getUserInfo());
			((AdapterView<?>) ((TabActivity) main).getCurrentActivity().findViewById(R.id.album_grid))
					.performItemClick(null, 0, 0);
			Activity details = mPhone.next();
			AppStart.run(2000);

			share(details, R.id.share_weixin_btn);
			// Takes the activity the share started off Robolectric's queue, so the next check sees
			// only the following share.
			Intent sent = shadowOf(mPhone.app).getNextStartedActivity();
			assertEquals("com.tencent.mm", sent.getPackage());
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
			share(details, R.id.share_message_btn);
			sent = shadowOf(mPhone.app).getNextStartedActivity();
			assertEquals("smsto:", sent.getDataString());
			assertTrue(sent.getStringExtra("sms_body").endsWith(link));

			// e-mail: an SMTP account of another provider, bound on the way
			share(details, R.id.share_email_btn);
			Activity mail = mPhone.next();
			((AdapterView<?>) mail.findViewById(R.id.mail_select_list)).performItemClick(null, 2, 2);
			((EditText) mail.findViewById(R.id.mail_setting_username)).setText("me@mail.example");
			((EditText) mail.findViewById(R.id.mail_setting_password)).setText("secret");
			((EditText) mail.findViewById(R.id.mail_setting_server)).setText("127.0.0.1");
			((EditText) mail.findViewById(R.id.mail_setting_port)).setText(String.valueOf(smtp.getSmtp().getPort()));
			mail.findViewById(R.id.sign_in).performClick();
			// Gives the bind against the SMTP server time to finish before the address is typed
			// in.
			AppStart.run(2000);
			((EditText) mail.findViewById(R.id.mail_address_edit)).setText("you@mail.example");
			mail.findViewById(R.id.share_to_btn).performClick();
			// Sending closes the mail screen and returns to the album's page.
			assertEquals(details, mPhone.next());
			jakarta.mail.internet.MimeMessage[] received = smtp.getReceivedMessages();
			assertEquals("you@mail.example", received[0].getAllRecipients()[0].toString());
			// The message body is read as a String and must contain the album link.
			assertTrue(((String) received[0].getContent()).contains(link));

			// social networks: Sina Weibo, bound on the way
			share(details, R.id.share_sns_btn);
			Activity sns = mPhone.next();
			sns.findViewById(R.id.share_switch_sina).performClick();
			allow("lena");
			AppStart.run(2000);
			((EditText) sns.findViewById(R.id.share_edit)).setText("Look at this");
			sns.findViewById(R.id.share_to_sns_btn).performClick();
			AppStart.run(2000);
			assertEquals(sns.getString(R.string.suc_share, "Lake"), ShadowToast.getTextOfLatestToast());
			String posted = "album " + lake + " shared to sns [Look at this]";
			// The server logs one line per social share; the line must carry the text and the Sina
			// Weibo link that the share screen has just bound.
			assertTrue(mPhone.server.log().stream().anyMatch(l -> l.startsWith(posted)
					&& l.endsWith("sina=" + Share.getInstance(sns).getWhipid("sinaweibo") + " mail=")));

			details.findViewById(R.id.more_btn).performClick();
			shadowOf(mPhone.app).getLatestPopupWindow().getContentView().findViewById(R.id.copy_btn).performClick();
			// Copying puts exactly the album link on the clipboard.
			assertEquals(link, ((ClipboardManager) mPhone.app.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
		} finally {
			// Stops the SMTP server even when an assertion above fails.
			smtp.stop();
		}
	}

	/**
	 * From my profile's friends button, people found among my contacts, among my Sina
	 * Weibo friends (the account bound on the way) and by name are followed; friends are invited
	 * through WeChat.
	 */
	@Test
	public void findFollowAndInviteFriends() throws Exception {
		int ann = mOther.signUp("ann");
		int bob = mOther.signUp("bob");
		// A second account signs up through the network login, using the uid and token that
		// `SnsProvider.authorize` issues for the name.
		Bundle sina = SnsProvider.authorize("sinaweibo", "lena");
		SNSLoginParam lena = new SNSLoginParam();
		lena.setUserid(sina.getString("uid"));
		lena.setToken(sina.getString("token"));
		lena.setFirstname("lena");
		lena.setSource("6");
		mOther.context.SNSLogin(lena, VERSION, Config.Instance().getGMID());
		// The account's user id comes back as a string in the login answer and is parsed for the
		// final follow check.
		int lenaId = Integer.parseInt(((SNSLoginRes) mOther.await(8).obj).getArcsoftuserid());
		int me = mOther.signUp("me");
		// the phone's contacts: ann's address among others
		RoboCursor contacts = new RoboCursor();
		// A single email column in the cursor is enough for the contacts lookup.
		contacts.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Email.DATA));
		contacts.setResults(new Object[][] {{"zoe@mail.example"}, {"ann@a.example"}});
		shadowOf(mPhone.app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, contacts);
		installWeChat();

		MainActivity main = (MainActivity) mPhone.signedIn(mOther.context.getUserInfo());
		main.findViewById(R.id.tab_bar_me).performClick();
		main.getCurrentActivity().findViewById(R.id.add_friends).performClick();
		// The friends screen is a `TabActivity`, so each lookup's views are found on its current
		// tab activity, which is read again after each tab switch.
		TabActivity friends = (TabActivity) mPhone.next();
		Activity tab = friends.getCurrentActivity();
		tab.findViewById(R.id.get_address_btn).performClick();
		AppStart.run(2000);
		follow(tab, "ann");

		friends.findViewById(R.id.add_friends_sina).performClick();
		tab = friends.getCurrentActivity();
		// Binds the phone's own Sina Weibo account on the tab; its friends list is loaded after
		// the network page.
		tab.findViewById(R.id.sina_sign).performClick();
		allow("mia");
		AppStart.run(2000);
		follow(tab, "lena");

		friends.findViewById(R.id.add_friends_search).performClick();
		tab = friends.getCurrentActivity();
		((EditText) tab.findViewById(R.id.add_friends_search_text)).setText("bob");
		tab.findViewById(R.id.add_friends_search_btn).performClick();
		AppStart.run(2000);
		follow(tab, "bob");

		// Reads the follow list of the signed-in user from the server, up to 10 entries from 0.
		mOther.context.requestGetFollowing(me, 0, 10, true, VERSION, Config.Instance().getGMID());
		List<Integer> following = new ArrayList<Integer>();
		for (FollowerInfo f : (List<FollowerInfo>) mOther.await(209).obj) {
			following.add(f.getIntUserid());
		}
		// The order is the reverse of the follows: search, then Sina Weibo, then contacts.
		assertEquals(Arrays.asList(bob, lenaId, ann), following);

		friends.findViewById(R.id.add_friends_weixin).performClick();
		friends.getCurrentActivity().findViewById(R.id.weixin_btn).performClick();
		Intent invite = shadowOf(mPhone.app).getNextStartedActivity();
		assertEquals("com.tencent.mm", invite.getPackage());
		// The invite text sent to WeChat ends with the app's `weixin_link` string.
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith(friends.getString(R.string.weixin_link)));
	}

	/** Sina Weibo and QQ accounts linked in Settings, then Sina Weibo unlinked. */
	@Test
	public void linkAndUnlinkAccountsInSettings() throws Exception {
		mOther.signUp("me");
		MainActivity main = (MainActivity) mPhone.signedIn(mOther.context.getUserInfo());
		main.findViewById(R.id.tab_bar_me).performClick();
		main.getCurrentActivity().findViewById(R.id.setting).performClick();
		Activity settings = mPhone.next();
		Share share = Share.getInstance(settings);
		TextView sina = (TextView) settings.findViewById(R.id.bind_sina);
		TextView qq = (TextView) settings.findViewById(R.id.bind_tencent);
		// The label shows the login text while no account is linked, and the logout text once one
		// is.
		assertEquals(settings.getString(R.string.login), sina.getText().toString());

		sina.performClick();
		allow("mia");
		AppStart.run(2000);
		assertEquals(settings.getString(R.string.logout), sina.getText().toString());
		qq.performClick();
		allow("mei");
		AppStart.run(2000);
		assertEquals(settings.getString(R.string.logout), qq.getText().toString());
		assertEquals("mia", share.getSnsUser("sinaweibo"));
		assertEquals("mei", share.getSnsUser("kongjian"));
		assertTrue(share.getWhipid("kongjian") != null && share.getWhipid("sinaweibo") != null);

		// A second tap on a linked account unlinks it at once, with no dialog, and clears its
		// token while QQ stays linked.
		sina.performClick();
		assertEquals(settings.getString(R.string.login), sina.getText().toString());
		assertEquals(null, share.getToken("sinaweibo"));
		assertEquals(settings.getString(R.string.logout), qq.getText().toString());
	}

	/** Taps follow on the row of the list on the tab that shows the user named name. */
	private void follow(Activity tab, String name) throws Exception {
		ListView list = (ListView) tab.findViewById(R.id.add_friends_list);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built from the adapter with no recycled view, so every row is checked,
			// including ones the list has not laid out.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.add_friends_list_username)).getText().toString().equals(name)) {
				row.findViewById(R.id.add_friends_list_followed).performClick();
				// Gives the follow request time to reach the server before the next step.
				AppStart.run(1000);
				return;
			}
		}
		// Fails the test when no row shows the name.
		throw new AssertionError(name + " not listed");
	}

	/**
	 * Registers a package under WeChat's name, so the app finds WeChat installed and offers it as
	 * a share and invite target.
	 */
	private void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(mPhone.app.getPackageManager()).installPackage(wechat);
	}

	/** Taps share on the album's page, then the way to share in the dialog. */
	private void share(Activity details, int way) throws Exception {
		details.findViewById(R.id.share_btn).performClick();
		// The share choices live in the dialog that the share button has just opened.
		ShadowDialog.getLatestDialog().findViewById(way).performClick();
	}
}
