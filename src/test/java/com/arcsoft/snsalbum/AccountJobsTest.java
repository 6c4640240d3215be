/*
 * Drives each account job through the real screens by tapping and typing into views, then checks
 * what the user sees (toasts, dialogs, the next activity) and what the server recorded. Every test
 * starts the app through AppStart, either fresh (the guide), as a guest on the public stream, or
 * with a user stored in Config as if signed in earlier; tearDown stops that run. Server results
 * are read back from the server's mail log, or through ask, which has the app's own client make a
 * request and waits for the reply with a given code. AppStart.run and next move the main looper on
 * so that replies reach the screens.
 */
package com.arcsoft.snsalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.FollowerInfo;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.res.GetUserInfoRes;
import com.arcsoft.snsalbum.engine.res.RegisterRes;
import com.arcsoft.snsalbum.widget.GuidePager;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account and first-use jobs, each from the launcher intent through the screens a user taps,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	/**
	 * Assigned first thing in each test, through AppStart.start, guest or signedIn.
	 */
	private AppStart mPhone;

	@After
	public void tearDown() {
		// Stops this run's services and server so the next test can start its own.
		mPhone.stop();
	}

	@Test
	public void theGuidePagesSwipedThroughLeadToThePublicStream() throws Exception {
		// Config is left as a fresh install finds it, so the guide comes up as the second activity
		// after the launcher one.
		mPhone = AppStart.start(null);
		mPhone.launch();
		mPhone.next();
		Activity guide = mPhone.next();
		GuidePager pager = (GuidePager) guide.findViewById(R.id.guide_pages);
		// Three swipes move through pages 1 to 3. A fourth swipe past the last page leaves the
		// guide for the public stream, and by then the first-start and media-stat flags are
		// cleared.
		for (int page = 1; page <= 3; page++) {
			swipeLeft(pager);
			assertEquals(page, pager.getCurrentItem());
		}
		swipeLeft(pager);
		assertEquals(PublicStreamActivityNew.class, mPhone.next().getClass());
		assertFalse(Config.Instance().isFirstStart());
		assertFalse(Config.Instance().isNeedStatMedia());
	}

	@Test
	public void signInByEmailRefusesEmptyAndWrongInputResendsActivationThenSignsIn() throws Exception {
		Activity stream = guest();
		// cy is made while the server asks for activation, so a mail goes out and cy cannot sign
		// in yet; ann is made after activation is turned off.
		mPhone.server.setActivationRequired(true);
		account("cy");
		mPhone.server.setActivationRequired(false);
		account("ann");
		Activity signIn = signInForm(stream);
		// A blank address (a single space) is refused before any request, so the toast is there
		// without running the looper.
		signIn(signIn, " ", "");
		assertEquals(signIn.getString(R.string.err_email_empty), ShadowToast.getTextOfLatestToast());
		// ann's password is secret1, so the server refuses secret2; the toast comes only after its
		// reply, hence run(1000).
		signIn(signIn, "ann@a.example", "secret2");
		AppStart.run(1000);
		assertEquals(signIn.getString(R.string.err_invalid_password), ShadowToast.getTextOfLatestToast());

		signIn(signIn, "cy@a.example", "secret1");
		AppStart.run(1000);
		// The dialog's second button asks for the activation mail again. The log then holds two
		// identical mails to cy: the one sent before and the one resent.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn2).performClick();
		AppStart.run(1000);
		List<String> mails = mPhone.server.log();
		assertEquals(2, mails.size());
		assertEquals(mails.get(0), mails.get(1));
		assertTrue(mails.get(1).startsWith("mail to cy@a.example: activate"));

		// With the right password the first sign-in goes on to choosing tags, and the user stored
		// in Config takes its first name from the account.
		signIn(signIn, "ann@a.example", "secret1");
		assertEquals(TagChooseActivity.class, mPhone.next().getClass());
		assertEquals("ann", Config.Instance().getUserInfo().mFirstName);
	}

	@Test
	public void registerChecksTheNameThenSignsInWithTheNewAccount() throws Exception {
		Activity stream = guest();
		tap(stream, R.id.tab_bar_me);
		tap(stream, R.id.details_signup);
		Activity register = mPhone.next();
		type(register, R.id.email, "dan@a.example");
		// The server refuses this user name as sensitive, which shows as a toast while the form
		// stays open.
		type(register, R.id.user_name, "shitty dan");
		type(register, R.id.password, "secret1");
		type(register, R.id.password_confirm, "secret1");
		tap(register, R.id.ok);
		AppStart.run(1000);
		assertEquals(register.getString(R.string.user_name_sensitive), ShadowToast.getTextOfLatestToast());

		type(register, R.id.user_name, "dan");
		tap(register, R.id.ok);
		// A valid registration opens the sign-in form with the new address filled in, and tapping
		// sign in with nothing typed signs in as the new account.
		Activity signIn = mPhone.next();
		assertEquals("dan@a.example", ((EditText) signIn.findViewById(R.id.email)).getText().toString());
		tap(signIn, R.id.sign_in);
		assertEquals(TagChooseActivity.class, mPhone.next().getClass());
		assertEquals("dan", Config.Instance().getUserInfo().mFirstName);
	}

	@Test
	public void aForgottenPasswordIsResetByMailToTheAddressGiven() throws Exception {
		Activity stream = guest();
		account("ann");
		Activity signIn = signInForm(stream);
		// An address with a trailing space that belongs to no account; the submit on the next
		// screen is refused with the email error.
		type(signIn, R.id.email, "bo@a.example ");
		tap(signIn, R.id.sign_forgetpassword);
		Activity forgot = mPhone.next();
		tap(forgot, R.id.forgetpassword_submit);
		AppStart.run(1000);
		assertEquals(forgot.getString(R.string.submit_failure_email_error), message(ShadowAlertDialog.getLatestAlertDialog()));

		type(forgot, R.id.email, "ann@a.example");
		tap(forgot, R.id.forgetpassword_submit);
		AppStart.run(1000);
		assertEquals(forgot.getString(R.string.submit_success_message), message(ShadowAlertDialog.getLatestAlertDialog()));
		// Only the mail for ann's reset is logged, since the refused submit sent nothing.
		assertEquals(Arrays.asList("mail to ann@a.example: reset the password of ann"), mPhone.server.log());
	}

	@Test
	public void aFirstSignInChoosesTagsFollowsASuggestedUserThenOpensExplore() throws Exception {
		Activity stream = guest();
		// bob exists so that the follow screen can offer him.
		account("bob");
		account("ann");
		signIn(signInForm(stream), "ann@a.example", "secret1");
		Activity tags = mPhone.next();
		// The tag list fills from a server reply, so the looper runs before row looks for a row,
		// and row sees only rows the list has laid out.
		AppStart.run(1000);
		// The tap goes to the row's mask view, which is what chooses the tag.
		row(tags, R.id.tag_choose_list, R.id.tag_title, "#Travel").findViewById(R.id.tag_mask).performClick();
		tap(tags, R.id.skip_next);
		Activity follow = mPhone.next();
		AppStart.run(1000);
		row(follow, R.id.follow_list, R.id.follow_list_username, "bob").findViewById(R.id.follow_list_checked).performClick();
		// Following sends a request, and its reply is waited for before moving on.
		AppStart.run(1000);
		tap(follow, R.id.skip_next);
		MainActivity main = (MainActivity) mPhone.next();
		// The job ends on tab 1 of the main screen.
		assertEquals(1, main.getTabHost().getCurrentTab());
		// the server holds the chosen tags and the follow
		SNSAlbumContext app = mPhone.app.getAlbumContext();
		// The reply is matched by its code alone, and msg.obj holds the list.
		List<GetTagsInfo> mine = (List<GetTagsInfo>) ask(533, () -> app.requestMyTagList(app.getUserId(), "", "1.0")).obj;
		List<String> names = new ArrayList<String>();
		for (GetTagsInfo tag : mine) {
			names.add(tag.getName());
		}
		// Sorted, so the order of the server's list does not matter; the four names must still
		// match exactly, the tapped one among them.
		Collections.sort(names);
		assertEquals(Arrays.asList("Family", "Food", "Sports", "Travel"), names);
		List<FollowerInfo> following = (List<FollowerInfo>) ask(209, () -> app.requestGetFollowing(app.getUserId(), 0, 10, true, "1.0", "")).obj;
		assertEquals("bob", following.get(0).getUsername());
	}

	@Test
	public void myProfileEditsNameSignatureSexAndThePickedAvatar() throws Exception {
		MainActivity main = signedIn("ann");
		tap(main, R.id.tab_bar_me);
		// The Me tab runs as an activity inside the main screen, so its views come from
		// getCurrentActivity rather than from next().
		Activity me = main.getCurrentActivity();
		tap(me, R.id.mine_avatar);
		Activity info = mPhone.next();
		AppStart.run(1000);
		type(info, R.id.info_name, "Ann B");
		type(info, R.id.signature, "Off to the sea");
		info.findViewById(R.id.female_btn).performClick();
		tap(info, R.id.avatar);
		// the picker app crops the picked photo and hands it back
		assertNull(mPhone.next());
		Intent pick = shadowOf(mPhone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// A 240 by 240 red bitmap is handed back in the data extra, as the picker's result to the
		// info screen.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		tap(info, R.id.ok);
		// Saving finishes the info screen and brings the main screen back, with the Me tab now
		// showing the edited values.
		assertSame(main, mPhone.next());
		assertEquals("Ann B", ((TextView) me.findViewById(R.id.author_name)).getText().toString());
		assertEquals("Off to the sea", ((TextView) me.findViewById(R.id.signature)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) me.findViewById(R.id.mine_avatar)).getDrawable()).getBitmap();
		// A pixel well inside the avatar shows the picked colour.
		assertEquals(Color.RED, shown.getPixel(90, 90));
		// on the server
		SNSAlbumContext app = mPhone.app.getAlbumContext();
		GetUserInfoRes res = (GetUserInfoRes) ask(6, () -> app.requestGetUserInfo(app.getUserId(), false, "1.0", "")).obj;
		assertEquals("Ann B", res.getUsername());
		assertEquals("Off to the sea", res.getTitle());
		// The female button is stored on the server as F.
		assertEquals("F", res.getSex());
		Bitmap avatar = BitmapFactory.decodeStream(new URL(res.getIconurl()).openStream());
		// The server's avatar is 180 pixels wide, not the 240 that were picked.
		assertEquals(180, avatar.getWidth());
	}

	@Test
	public void signingOutRestartsAsAGuestWithTheUserCleared() throws Exception {
		MainActivity main = signedIn("ann");
		Activity stream = signOut(settings(main));
		// Signing out finishes the main screen and starts the app again on the public stream, with
		// the user ID in Config back to 0.
		assertTrue(main.isDestroyed());
		assertEquals(PublicStreamActivityNew.class, stream.getClass());
		assertFalse(mPhone.app.getAlbumContext().isLogin());
		assertEquals(0, Config.Instance().getUserInfo().mUserID);
	}

	@Test
	public void aChangedPasswordIsTheOneThatSignsIn() throws Exception {
		Activity settings = settings(signedIn("ann"));
		tap(settings, R.id.resetpassword);
		Activity password = mPhone.next();
		type(password, R.id.oldpassword, "secret9");
		type(password, R.id.newpassword, "secret2");
		type(password, R.id.confirmpassword, "secret2");
		tap(password, R.id.refresh);
		AppStart.run(1000);
		// The server refuses a wrong old password; the toast comes after its reply.
		assertEquals(password.getString(R.string.err_old_password_not_correct), ShadowToast.getTextOfLatestToast());
		type(password, R.id.oldpassword, "secret1");
		tap(password, R.id.refresh);
		// A valid change finishes the password screen and returns to settings with a success
		// toast.
		assertSame(settings, mPhone.next());
		assertEquals(password.getString(R.string.success_reset_password), ShadowToast.getTextOfLatestToast());

		// After signing out, the old password is refused and the new one signs in.
		Activity signIn = signInForm(signOut(settings));
		signIn(signIn, "ann@a.example", "secret1");
		AppStart.run(1000);
		assertEquals(signIn.getString(R.string.err_invalid_password), ShadowToast.getTextOfLatestToast());
		signIn(signIn, "ann@a.example", "secret2");
		mPhone.next();
		assertTrue(mPhone.app.getAlbumContext().isLogin());
	}

	@Test
	public void feedbackReachesTheServerWithTheAppVersion() throws Exception {
		Activity settings = settings(signedIn("ann"));
		tap(settings, R.id.feedback);
		Activity feedback = mPhone.next();
		tap(feedback, R.id.feedback_send);
		// An empty message is refused at once, before any request.
		assertEquals(feedback.getString(R.string.err_input_feedback), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_content, " Love the albums ");
		tap(feedback, R.id.feedback_send);
		assertSame(settings, mPhone.next());
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		String sent = mPhone.server.log().get(0);
		// The pattern allows one or more spaces before the message but none after it, so the
		// trailing space that was typed must be gone; the user ID is any number.
		assertTrue(sent, sent.matches("feedback from \\d+ on 1\\.0 <>: +Love the albums"));
	}

	/** The app's reply with that code to a request made through its server client. */
	private Message ask(int what, Runnable request) throws Exception {
		// An array, so the lambda can set the reply; the array also serves as the receiver's key.
		final Message[] reply = {null};
		mPhone.app.getAlbumContext().registerReceiver(reply, msg -> {
			if (msg.what == what) {
				// Copied with Message.obtain because the message handed to a receiver may be
				// reused after it is handled.
				reply[0] = Message.obtain(msg);
			}
		});
		request.run();
		// At most 40 steps of 250 ms, which is 10 s of looper time.
		for (int waited = 0; reply[0] == null && waited < 40; waited++) {
			AppStart.run(250);
		}
		// Unregistered before the assert, so a reply that never came still leaves no receiver
		// behind.
		mPhone.app.getAlbumContext().unregisterReceiver(reply);
		assertNotNull(reply[0]);
		return reply[0];
	}

	/** A start after the guide was seen, as a guest: the public stream. */
	private Activity guest() throws Exception {
		// Marking the first start as done before starting skips the guide.
		Config.Instance().setFirstStart(false);
		mPhone = AppStart.start(null);
		return mPhone.home();
	}

	/** A start with a user that signed in on an earlier run: the main screen. */
	private MainActivity signedIn(String name) throws Exception {
		// The account is made after start, because account uses the running app's client. restart
		// then makes the application read the stored user again, so home lands on the main screen.
		Config.Instance().setFirstStart(false);
		mPhone = AppStart.start(null);
		UserInfo user = new UserInfo();
		user.mUserID = account(name);
		user.mEMail = name + "@a.example";
		user.mFirstName = name;
		user.mSource = 1;
		Config.Instance().setUserInfo(user);
		mPhone.restart();
		return (MainActivity) mPhone.home();
	}

	/** An account with the password secret1, made from another phone through the app's server client. */
	private int account(String name) throws Exception {
		// Returns the user ID from the register reply.
		return ((RegisterRes) TestClient.another(mPhone.app).register(name, "secret1").obj).getIntUserid();
	}

	/** The guest's way to the sign-in form: the Me tab, then "sign in" on the bar that shows. */
	private Activity signInForm(Activity stream) throws Exception {
		tap(stream, R.id.tab_bar_me);
		tap(stream, R.id.details_signin);
		return mPhone.next();
	}

	/**
	 * Fills both fields and taps sign in. The outcome comes later, so callers run the looper or
	 * call next.
	 */
	private static void signIn(Activity form, String email, String password) {
		type(form, R.id.email, email);
		type(form, R.id.password, password);
		tap(form, R.id.sign_in);
	}

	/** The settings, from the gear of the Me tab. */
	private Activity settings(MainActivity main) throws Exception {
		tap(main, R.id.tab_bar_me);
		tap(main.getCurrentActivity(), R.id.setting);
		return mPhone.next();
	}

	/** Signs out, confirmed; returns the screen the app starts again on. */
	private Activity signOut(Activity settings) throws Exception {
		// Confirms with the dialog's positive button, then follows next through the screens that
		// close or open until the public stream shows, or null once nothing more comes.
		tap(settings, R.id.sign_out);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity shown = mPhone.next();
		while (shown != null && !(shown instanceof PublicStreamActivityNew)) {
			shown = mPhone.next();
		}
		return shown;
	}

	/** The row of the list whose text view shows the text. */
	private static View row(Activity screen, int list, int text, String shown) {
		// Only children the list has made are searched. contentEquals compares the shown
		// CharSequence as it is. With no match, an AssertionError names the text.
		ViewGroup rows = (ViewGroup) screen.findViewById(list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView view = (TextView) rows.getChildAt(i).findViewById(text);
			if (view != null && shown.contentEquals(view.getText())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + shown);
	}

	private static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into the text null, so the assert still fails
		// with a readable value.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void tap(Activity screen, int id) {
		// performClick returns true only when the view has a click listener, so tapping a view
		// that ignores taps fails here.
		assertTrue(screen.findViewById(id).performClick());
	}

	/**
	 * Only the text is replaced and no key events are sent, so only text watchers and later reads
	 * see the change.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** A finger drawn from right to left across the view. */
	private static void swipeLeft(View view) {
		// Worked, on a view 1080 wide: the finger goes down at 972, moves every 20 ms to 810, 648,
		// 486, 324 and 162, and lifts at 162 after 120 ms, all at half the height.
		long down = SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		int width = view.getWidth();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
		for (int step = 1; step <= 5; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
					width * (0.9f - step * 0.15f), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, width * 0.15f, y, 0));
		// the page slides into place frame by frame, as the screen is drawn
		for (int frame = 0; frame < 40; frame++) {
			// 40 frames of 16 ms give 640 ms of looper time; computeScroll after each moves the
			// pager's scroller on as drawing would.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.computeScroll();
		}
	}
}
