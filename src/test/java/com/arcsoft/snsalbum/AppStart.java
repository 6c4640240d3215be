package com.arcsoft.snsalbum;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.data.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import server.AlbumServer;
import stubs.host.RealTabs;
import stubs.device.PhotoStore;

/**
 * Starts the app as a phone does, for the tests that drive a job from the start: the server
 * stand-in on loopback with host.xml naming it, the application that the manifest names started
 * again so that it reads host.xml and what was stored before, then the manifest's launcher intent,
 * following the activities as on a phone: the one under a new one pauses and stops, and is
 * destroyed when it finished; when the top one finishes, the one under it comes back. Screens are saved as PNG under target/screens (the
 * test class needs @GraphicsMode(NATIVE) for real pixels).
 */
public final class AppStart {
	/** How long next() runs the main looper for a started activity: past the splash's 2 s. */
	private static final long WAIT_MS = 10000;
	private static final long STEP_MS = 250;
	/** How long next() waits in real time at least, for the server's replies. */
	private static final long REAL_WAIT_MS = 5000;

	public final SNSAlbumApplication app;
	public final AlbumServer server;
	/** The activities shown, the top one first. */
	private final Deque<ActivityController<? extends Activity>> mShown = new ArrayDeque<>();
	/** How each shown activity was started: its intent as logged, and its request code. */
	private final Map<Activity, IntentForResult> mStarts = new HashMap<>();
	/** The services running, by class name. */
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
	private int mStartId;

	private AppStart(SNSAlbumApplication app, AlbumServer server) {
		this.app = app;
		this.server = server;
	}

	/**
	 * Starts the server stand-in, writes host.xml, serves the photos of the folder photos as the
	 * phone's photo store (an empty one when it is null), and starts the application again. What a
	 * test stores before (a signed-in user in Config, say) is what this start finds.
	 */
	public static AppStart start(File photos) throws IOException {
		SNSAlbumApplication app = (SNSAlbumApplication) RuntimeEnvironment.getApplication();
		AlbumServer server = TestServer.start(app);
		PhotoStore.install(photos != null ? photos : Files.createTempDirectory("photos").toFile());
		// the phone's SD card is in with room on it, and it has memory to spare, which Launcher checks
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// its player plays the audio files on it (at 128 kbit/s, 16 bytes a millisecond)
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
			return file.isFile() ? new ShadowMediaPlayer.MediaInfo((int) (file.length() / 16), 0) : null;
		});
		// the process starts: the settings are read anew
		app.onCreate();
		return new AppStart(app, server);
	}

	/** The process starts again, as after a test stored what a start finds: the settings are read anew. */
	public void restart() {
		app.onCreate();
	}

	/** Starts the activity of the manifest's launcher intent. */
	public Activity launch() {
		return show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the launcher intent and returns the screen after the splash. */
	public Activity home() throws InterruptedException {
		launch();
		next();
		return next();
	}

	/**
	 * Starts the launcher intent with that user signed in, as SignIn leaves it, and returns the
	 * screen after the splash once its first replies are in.
	 */
	public Activity signedIn(UserInfo user) throws InterruptedException {
		Config.Instance().setUserInfo(user);
		app.getAlbumContext().setUserInfo(Config.Instance().getUserInfo());
		Activity main = home();
		run(2000);
		return main;
	}

	/**
	 * Starts the activity of an intent from outside the app (a link tapped in another app, a
	 * notification's intent), resolved as Android does by the manifest's intent filters when it
	 * names no component.
	 */
	public Activity open(Intent intent) {
		if (intent.getComponent() == null) {
			ResolveInfo to = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (to == null) {
				return null;
			}
			intent = new Intent(intent).setClassName(app, to.activityInfo.name);
		}
		return show(intent);
	}

	/**
	 * Shows the next activity as a user sees it, running the main looper until there is one (at
	 * most 10 s of its time, and 5 s of real time): the one that the app started, or, when the shown one finished, the
	 * one under it, which gets its result if it asked for one. Null when there is none, or when the
	 * app started another app's activity: that intent is left for the test to take.
	 */
	public Activity next() throws InterruptedException {
		long began = System.currentTimeMillis();
		for (long waited = 0; ; waited += STEP_MS) {
			Intent intent = shadowOf(app).peekNextStartedActivity();
			if (intent != null) {
				return intent.getComponent() == null ? null : show(shadowOf(app).getNextStartedActivity());
			}
			if (!mShown.isEmpty() && mShown.peek().get().isFinishing()) {
				return back();
			}
			if (waited < WAIT_MS) {
				run(STEP_MS);
			} else if (System.currentTimeMillis() - began < REAL_WAIT_MS) {
				// a slow machine: the server's reply may still come, without the clock moving on
				Thread.sleep(STEP_MS / 10);
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				return null;
			}
		}
	}

	/**
	 * Runs the main looper for ms of its time, in steps that also give the app's request threads
	 * real time, so that the server's replies reach the screens.
	 */
	public static void run(long ms) throws InterruptedException {
		for (long ran = 0; ran < ms; ran += STEP_MS) {
			Thread.sleep(STEP_MS / 10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		}
	}

	private Activity show(Intent intent) {
		ActivityController<? extends Activity> next;
		try {
			next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(intent.toString(), e);
		}
		// the request code that it was started with, from Robolectric's list of every start
		IntentForResult started;
		do {
			started = shadowOf(next.get()).getNextStartedActivityForResult();
		} while (started != null && started.intent != intent);
		mStarts.put(next.get(), started);

		ActivityController<? extends Activity> under = mShown.peek();
		if (under != null) {
			under.pause();
		}
		// as on Android, one that finishes in onCreate is destroyed without starting or resuming
		next.create();
		if (!next.get().isFinishing()) {
			next.start().postCreate(null).resume().visible();
		}
		// a phone held upright is turned on its side for an activity that asks for landscape
		if (!next.get().isFinishing() && next.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Configuration turned = new Configuration(next.get().getResources().getConfiguration());
			turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
			turned.screenWidthDp = turned.screenHeightDp;
			turned.screenHeightDp = next.get().getResources().getConfiguration().screenWidthDp;
			RuntimeEnvironment.setQualifiers("+land");
			next.configurationChange(turned);
		}
		if (under != null) {
			under.stop();
			if (under.get().isFinishing()) {
				mStarts.remove(mShown.pop().destroy().get());
			}
		}
		mShown.push(next);
		surfaces(next.get().getWindow().getDecorView());
		return next.get();
	}

	/**
	 * The window's GL surfaces come up, as the GL thread reports them once the window shows: each
	 * GL view's renderer is told that its surface is made and has the view's size.
	 */
	private static void surfaces(View view) {
		if (view instanceof GLSurfaceView) {
			GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
			if (renderer != null) {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private Activity back() {
		ActivityController<? extends Activity> done = mShown.pop();
		done.pause();
		IntentForResult started = mStarts.remove(done.get());
		ActivityController<? extends Activity> under = mShown.peek();
		if (under != null) {
			if (started != null && started.requestCode >= 0) {
				// as Android delivers it: to the host, which hands it to the tab that asked
				ShadowActivity result = shadowOf(done.get());
				ReflectionHelpers.callInstanceMethod(Activity.class, under.get(), "dispatchActivityResult",
						from(String.class, RealTabs.Child.tabOf(started.intent)),
						from(int.class, started.requestCode), from(int.class, result.getResultCode()),
						from(Intent.class, result.getResultIntent()), from(ComponentCaller.class, null),
						from(String.class, "result"));
			}
			under.restart().resume();
			surfaces(under.get().getWindow().getDecorView());
		}
		done.stop().destroy();
		return under == null ? null : under.get();
	}

	/**
	 * Runs the services that the app started since the last call, as Android does: each one is
	 * created on its first start, then gets every start command. Returns the last one started.
	 */
	public Service services() {
		Service last = null;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> running = mServices.get(name);
			if (running == null) {
				try {
					running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(name, e);
				}
				mServices.put(name, running);
			}
			last = running.withIntent(intent).startCommand(0, ++mStartId).get();
		}
		return last;
	}

	/** Stops the running service of that class, as Android does when it needs the memory. */
	public void stop(Class<? extends Service> type) {
		mServices.remove(type.getName()).destroy();
	}

	/** The running service of that class, or null. */
	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> running = mServices.get(type.getName());
		return running == null ? null : type.cast(running.get());
	}

	/**
	 * As run(ms), drawing the top activity's window at each step as the screen's frames do:
	 * scrollers and animations move on drawing.
	 */
	public void frames(long ms) throws InterruptedException {
		for (long ran = 0; ran < ms; ran += STEP_MS) {
			run(STEP_MS);
			if (!mShown.isEmpty()) {
				draw(mShown.peek().get());
			}
		}
	}

	/** Saves what the activity's window shows as target/screens/name.png. */
	public static File save(Activity activity, String name) throws IOException {
		Bitmap bitmap = draw(activity);
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static Bitmap draw(Activity activity) {
		View view = activity.getWindow().getDecorView();
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, screen.widthPixels, screen.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels,
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Ends the run: the services that it ran are stopped, as Android stops them, then the server. */
	public void stop() {
		for (ServiceController<? extends Service> running : mServices.values()) {
			running.destroy();
		}
		mServices.clear();
		server.stop();
	}
}
