/*
 * Wraps an SNSAlbumContext so a test can make the same engine requests as the app's screens and
 * then wait for their replies. The constructor registers a listener that copies every message into
 * mReplies, and await() idles Robolectric's main looper until a reply with the wanted code turns
 * up. register, signIn and upload each send one request and then await its code. another() builds
 * a fresh context on Config's host, while of() uses the one the application returns.
 */
package com.arcsoft.snsalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.data.LocalAlbumInfo;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.param.LoginParam;
import com.arcsoft.snsalbum.engine.param.RegisterParam;
import com.arcsoft.snsalbum.localengine.UploadThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An engine client that a test drives, as another phone or as the app itself: the server's
 * replies that it gets, and the steps that Register, SignIn and UploadService take through it.
 */
public final class TestClient {
	/** The client version that its requests carry, as the app's manifest names it. */
	private static final String VERSION = "1.0";

	public final SNSAlbumContext context;
	private final Context mApp;
	/**
	 * Replies received but not yet claimed by await(); replies with other codes stay here for a
	 * later call.
	 */
	private final List<Message> mReplies = new ArrayList<Message>();

	private TestClient(Context app, SNSAlbumContext context) {
		mApp = app;
		this.context = context;
		context.registerReceiver(this, new SNSAlbumContext.OnMessageListener() {
			public void onMessage(Message msg) {
				// Copied with Message.obtain because the looper may recycle the original once its
				// dispatch returns.
				mReplies.add(Message.obtain(msg));
			}
		});
	}

	/** A client of another phone, on the server that Config's host names. */
	public static TestClient another(Context app) {
		SNSAlbumContext context = new SNSAlbumContext();
		context.init(app, Config.Instance().getHost(), "YOUR_SNSALBUM_APP_KEY", "YOUR_SNSALBUM_APP_SECRET");
		return new TestClient(app, context);
	}

	/** The app's own client. */
	public static TestClient of(SNSAlbumApplication app) {
		return new TestClient(app, app.getAlbumContext());
	}

	/** The next reply with that message code, once the main looper has handled it. */
	public Message await(int what) throws InterruptedException {
		// Up to 500 rounds with a 20 ms sleep, roughly ten seconds plus looper time, before giving
		// up with an AssertionError.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message msg : mReplies) {
				if (msg.what == what) {
					// The method returns right after removing, so the iterator is never advanced
					// past the removal; the oldest matching reply is the one returned.
					mReplies.remove(msg);
					return msg;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no reply " + what);
	}

	/** Registers name@a.example as Register does; the reply. */
	public Message register(String name, String password) throws InterruptedException {
		RegisterParam param = new RegisterParam();
		param.setEmail(name + "@a.example");
		param.setFirstname(name);
		param.setPassword(password);
		param.setSubscribe(false);
		context.register(param, VERSION, Config.Instance().getGMID());
		return await(1);
	}

	/** Signs in as name@a.example as SignIn does; the reply. */
	public Message signIn(String name, String password) throws InterruptedException {
		LoginParam param = new LoginParam();
		param.setEmail(name + "@a.example");
		param.setPassword(password);
		context.login(param, VERSION, Config.Instance().getGMID());
		return await(2);
	}

	/** Registers and signs in with the password "pw name", as Register hands on; the user's id. */
	public int signUp(String name) throws InterruptedException {
		// Both replies must carry arg1 of 1; the id is then read from the context.
		assertEquals(1, register(name, "pw " + name).arg1);
		assertEquals(1, signIn(name, "pw " + name).arg1);
		return context.getUserId();
	}

	/** An album of the signed-in user made of those files, as the creator leaves it for upload. */
	public LocalAlbumInfo album(String title, String thumb, String file) {
		LocalAlbumInfo info = new LocalAlbumInfo();
		info.setHost(Config.Instance().getHost());
		info.setUserId(context.getUserId());
		info.setName(title);
		info.setAuthor("");
		info.setCreateDate("2024-01-01");
		info.setContactInfo("");
		// The token is derived from the title, so two albums with the same title get the same
		// token.
		info.setToken("tk" + Math.abs(title.hashCode()));
		info.setLocalThumbPath(thumb);
		info.setLocalFilePath(file);
		return info;
	}

	/** Uploads the album's files as UploadService does, then publishes it under those tags; its id. */
	public int upload(LocalAlbumInfo info, String about, String tags) throws InterruptedException {
		final int[] shareId = {0};
		// run() rather than start() performs the upload on the calling thread before the assert
		// reads the one-slot array, which the anonymous listener can write because the array
		// reference is final.
		new UploadThread(info, false, mApp, new UploadThread.OnStatusListener() {
			public void onProgress(int id, int percent) {
			}

			public void onFailed(int id, int errorCode) {
				// Stored negated so the assert below fails and its message shows the error code;
				// if no callback runs, the slot stays 0 and the assert fails as well.
				shareId[0] = -errorCode;
			}

			public void onCompleted(int shareID, LocalAlbumInfo albumInfo) {
				shareId[0] = shareID;
			}
		}).run();
		assertTrue("upload failed: " + shareId[0], shareId[0] > 0);
		// The about text fills two argument positions, and the publish reply must carry arg1 of 1
		// before the share id is returned.
		context.requestShareAll(shareId[0], 0, context.getUserId(), info.getName(), about, about, 0, 1,
				null, null, null, null, null, null, VERSION, Config.Instance().getGMID(), tags);
		assertEquals(1, await(400).arg1);
		return shareId[0];
	}

	/** Uploads and publishes an album whose cover and page are of one colour, the title's. */
	public int upload(String title, String tags) throws Exception {
		File dir = mApp.getCacheDir();
		// Both pictures take their colour from the title's hash and are written to fixed names in
		// the cache dir, so each call overwrites the files of the previous call.
		return upload(album(title, picture(new File(dir, "cover.jpg"), title.hashCode(), 160),
				picture(new File(dir, "share.jpg"), title.hashCode(), 480)), "about " + title, tags);
	}

	/** A JPEG of one colour, as the album's cover or page. */
	private static String picture(File file, int colour, int size) throws Exception {
		// The height is two thirds of the width in integer division: 160 gives 160 by 106, and 480
		// gives 480 by 320.
		Bitmap bitmap = Bitmap.createBitmap(size, size * 2 / 3, Bitmap.Config.ARGB_8888);
		// The int's low byte is red, the next byte green and the third blue; for 0x00123456 that
		// gives red 0x56, green 0x34 and blue 0x12.
		new Canvas(bitmap).drawColor(Color.rgb(colour & 0xff, (colour >> 8) & 0xff, (colour >> 16) & 0xff));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}
}
