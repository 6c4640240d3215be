/*
 * Runs each test against a fresh GreenMail SMTP server that is started before the test and stopped
 * after it. The first test calls snsBind, drives the sign-in activity that Share started for a
 * result, and passes that result back through handleResult. It then polls the main looper until
 * onOauthComplete fires, checks the account data Share stored, and unbinds. The email tests bind
 * an account that points at the local server. One then sends an album and reads what the server
 * received; the other checks that a wrong password reaches the authentication callback and saves
 * nothing.
 */
package com.arcsoft.snsalbum.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import sns.oauth.OAuthActivity;

/**
 * Binding a social network account through Share, and mailing an album through an SMTP server on
 * loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareTest {
	private GreenMail mSmtp;

	@Before
	public void startSmtp() {
		// A dynamic port avoids clashes with busy ports; account() reads the port actually chosen
		// back from getSmtp().
		mSmtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mSmtp.start();
		// The only login the server accepts: account("secret") matches it, account("wrong") does
		// not.
		mSmtp.setUser("me@example.com", "me@example.com", "secret");
	}

	@After
	public void stopSmtp() {
		// Each test gets its own server, so getReceivedMessages only holds mail sent by that test.
		mSmtp.stop();
	}

	@Test
	public void bindReachesOnOauthCompleteAndUnbindClearsIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Share share = Share.getInstance(activity);
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals; it stays null until onOauthComplete runs.
		final Bundle[] complete = new Bundle[1];
		share.snsBind(activity, "sinaweibo", new ShareOauthListener() {
			public void onOauthComplete(String tag, Bundle values) {
				complete[0] = values;
			}

			public void onOauthCancel(String tag, Bundle values) {
			}

			public void onOauthError(String tag, String error) {
			}
		});

		// the user signs in on the network's page, which the activity hands back to Share
		ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
		// Built from the intent Share started, so the page gets Share's extras; setup() runs
		// onCreate, which puts up the page.
		OAuthActivity signIn = Robolectric.buildActivity(OAuthActivity.class, page.intent).setup().get();
		((EditText) signIn.findViewById(android.R.id.edit)).setText("lena");
		signIn.findViewById(android.R.id.button1).performClick();
		// Share receives the same request code it used, with the result code and values the
		// sign-in activity set when it finished.
		share.handleResult(page.requestCode, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		// Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each pass so
		// callbacks Share posts can run. If the listener never fires, complete[0] stays null and
		// the next line fails.
		for (int i = 0; i < 250 && complete[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals("lena", complete[0].getString("name"));
		assertTrue(share.isSnsBind("sinaweibo"));
		// The uid and token Share stores must be the ones it handed to the listener.
		assertEquals(complete[0].getString("uid"), share.getUid("sinaweibo"));
		assertEquals(complete[0].getString("token"), share.getToken("sinaweibo"));
		assertEquals("lena", share.getSnsUser("sinaweibo"));
		share.snsUnBind("sinaweibo");
		assertFalse(share.isSnsBind("sinaweibo"));
	}

	@Test
	public void emailShareMailsTheAlbumLink() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Share share = Share.getInstance(app);
		Answer bind = new Answer();
		// The bind logs in to the local server; await() blocks until a listener call arrives.
		share.emailBind(app, account("secret"), bind);
		assertEquals("complete", bind.await());

		Bundle album = new Bundle();
		album.putString("albumname", "Lake");
		album.putString("albumurl", "http://share.example/a/42");
		album.putString("sender", "Me");
		album.putString("content", "Our trip");
		ArrayList<String> to = new ArrayList<String>();
		to.add("you@example.com");
		Answer sent = new Answer();
		share.emailShare(app, to, album, true, sent);
		assertEquals("complete", sent.await());

		// GreenMail returns jakarta.mail messages, while Share's listener works with the
		// javax.mail exception types.
		jakarta.mail.internet.MimeMessage[] received = mSmtp.getReceivedMessages();
		// Exactly one message, because the list has a single recipient and the server is fresh.
		assertEquals(1, received.length);
		assertEquals("you@example.com", received[0].getAllRecipients()[0].toString());
		// The cast assumes a plain-text body; the album URL from the bundle must appear in it.
		assertTrue(((String) received[0].getContent()).contains("http://share.example/a/42"));
	}

	@Test
	public void wrongPasswordIsAnAuthenticationFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Answer bind = new Answer();
		Share.getInstance(app).emailBind(app, account("wrong"), bind);
		assertEquals("authentication", bind.await());
		// A failed bind must leave no username in "email_config"; the empty default comes back
		// only when the key is absent or empty.
		assertEquals("", app.getSharedPreferences("email_config", 0).getString("username", ""));
	}

	/**
	 * Builds the bind bundle from the running server's address and port. The security choice is
	 * passed as the text of the mail_security_none string resource.
	 */
	private Bundle account(String password) {
		Bundle account = new Bundle();
		account.putString("username", "me@example.com");
		account.putString("password", password);
		account.putString("server", mSmtp.getSmtp().getBindTo());
		account.putString("security", RuntimeEnvironment.getApplication().getString(com.arcsoft.snsalbum.R.string.mail_security_none));
		account.putString("port", String.valueOf(mSmtp.getSmtp().getPort()));
		return account;
	}

	/** Which of the listener's calls came. */
	private static class Answer implements ShareEmailListener {
		/**
		 * A count of 1: the first listener call releases await(); a later call would overwrite
		 * mCall without being waited for.
		 */
		private final CountDownLatch mDone = new CountDownLatch(1);
		private String mCall;

		/**
		 * Waits at most 20 seconds. On timeout mCall is still null, so the caller's assertEquals
		 * fails instead of hanging.
		 */
		String await() throws InterruptedException {
			mDone.await(20, TimeUnit.SECONDS);
			return mCall;
		}

		/**
		 * mCall is written before countDown(), and the latch makes that write visible to the
		 * thread returning from await().
		 */
		private void answer(String call) {
			mCall = call;
			mDone.countDown();
		}

		public void onComplete() {
			answer("complete");
		}

		public void onAuthenticationFailedException(AuthenticationFailedException e) {
			answer("authentication");
		}

		public void onAddressException(AddressException e) {
			answer("address");
		}

		public void onMessagingException(MessagingException e) {
			// Adds the exception text, so a failing assertion shows the cause.
			answer("messaging " + e);
		}

		public void onException(Exception e) {
			answer("exception " + e);
		}
	}
}
