package com.arcsoft.snsalbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.creator.bar.TitleBar;
import com.arcsoft.snsalbum.creator.base.SceneClusters;
import com.arcsoft.snsalbum.data.LocalAlbumInfo;
import com.arcsoft.snsalbum.creator.base.ImageInfo;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.localengine.InitFilesService;
import com.arcsoft.snsalbum.messageservice.MessageService;
import com.arcsoft.snsalbum.utils.XmlUtils;
import com.arcsoft.snsalbum.widget.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.device.PhotoStore;

/**
 * Settings, the update check, the background services, the content provider and the screens that
 * Settings and ShareMore open, each from the app's start or the event that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
	private AppStart mPhone;

	@After
	public void tearDown() {
		mPhone.stop();
	}

	/** Starts the app with a stored signed-in user, whose main screen it returns. */
	private MainActivity startSignedIn(File photos) throws Exception {
		Config.Instance().setFirstStart(false);
		UserInfo user = new UserInfo();
		user.mUserID = 42;
		user.mEMail = "a@x.com";
		Config.Instance().setUserInfo(user);
		mPhone = AppStart.start(photos);
		return (MainActivity) mPhone.home();
	}

	/** Opens Settings from the Me tab of a signed-in start. */
	private SettingActivity openSettings() throws Exception {
		MainActivity main = startSignedIn(null);
		main.findViewById(R.id.tab_bar_me).performClick();
		main.getCurrentActivity().findViewById(R.id.setting).performClick();
		return (SettingActivity) mPhone.next();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			AppStart.run(250);
		}
	}

	/** Signs name up and in on the server through the app's client, as Register and SignIn do. */
	private int signUp(String name) throws Exception {
		TestClient client = TestClient.of(mPhone.app);
		client.register(name, "pw");
		client.signIn(name, "pw");
		return client.context.getUserId();
	}

	/** The notification of that id that the message service posted. */
	private Notification notification(int id) {
		Service service = mPhone.service(MessageService.class);
		return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Writes a photo taken at that time into the folder. */
	private static File photo(File folder, String name, long takenAt) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		file.setLastModified(takenAt);
		return file;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsAreKeptAndReadByTheirUsers() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.setting_maxphotos).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settings.findViewById(R.id.push_notification).performClick();
		settings.findViewById(R.id.setting_switch).performClick();
		settings.findViewById(R.id.ignore_burst_switch).performClick();

		// the next start of the app finds them
		mPhone.stop();
		settings = openSettings();
		assertEquals("Photos per album ( 6 )", text(settings, R.id.setting_maxphotos_txt));
		assertEquals("OFF", text(settings, R.id.push_notification));
		assertEquals("ON", text(settings, R.id.setting_switch));
		assertEquals("ON", text(settings, R.id.ignore_burst_switch));

		// eight photos an hour apart make an album of six pages at most
		for (int i = 0; i < 8; i++) {
			ImageInfo photo = new ImageInfo();
			photo.id = i + 1;
			photo.filename = "/photos/" + i + ".jpg";
			photo.dateTaken = photo.dateInMs = 1000000 + i * 3600000L;
			mPhone.app.selectPhoto(photo);
		}
		mPhone.app.groupSelectedPhotos();
		assertEquals(6, mPhone.app.getSelectedGroups().size());
	}

	@Test
	public void aNewerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
		SettingActivity settings = openSettings();
		mPhone.services();
		settings.findViewById(R.id.check_for_update).performClick();
		until(() -> ShadowToast.showedToast("You have the latest version."));
		assertTrue(ShadowToast.showedToast("You have the latest version."));

		byte[] apk = new byte[40000];
		new Random(7).nextBytes(apk);
		mPhone.server.offerUpgrade("1.1", apk);
		settings.findViewById(R.id.check_for_update).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		// the message service tells of it too, its notification leading to the download
		Notification notice = notification(MessageService.NEW_VERSION_NOTIFICATION_ID);
		assertEquals("1.1", shadowOf(notice.contentIntent).getSavedIntent().getStringExtra(MessageService.VERSION_NAME_KEY));

		ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_positive_button).performClick();
		until(() -> shadowOf(mPhone.app).peekNextStartedActivity() != null);
		Intent install = shadowOf(mPhone.app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void theMessageServiceTellsOfNewMessagesNewPhotosAndAWeekAway() throws Exception {
		File camera = new File(MessageService.CAMERA_IMAGE_BUCKET_NAME, "Camera");
		photo(camera, "old.jpg", System.currentTimeMillis() - 86400000L);
		mPhone = AppStart.start(camera);
		int ann = signUp("ann");
		signUp("bob");
		mPhone.app.getAlbumContext().requestAddFollow(ann, "1.0", Config.Instance().getGMID());
		// ann's phone, where ann is signed in, runs the service that the app's start started
		signUp("ann");
		mPhone.services();
		until(() -> mPhone.app.getAlbumContext().getNewMsg());

		Intent broadcast = shadowOf(mPhone.app).getBroadcastIntents().stream()
				.filter(i -> MessageService.ACTION_NEW_MESSAGE.equals(i.getAction())).findFirst().get();
		assertEquals(1, broadcast.getIntExtra(MessageService.MESSAGE_NUMBER_KEY, 0));
		Notification message = notification(MessageService.MESSAGES_NOTIFICATION_ID);
		assertEquals("bob started following you", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		message.contentIntent.send();
		Activity stream = mPhone.next();
		assertEquals(PublicStreamActivityNew.class, stream.getClass());
		assertTrue(stream.getIntent().getBooleanExtra(MessageService.MESSAGES_KEY, false));

		// the app last used eight days ago, and a photo taken since the start: the checks that
		// the service's timers run remind of both
		mPhone.app.getSharedPreferences("snsalbum_setting", 0).edit()
				.putLong("last_login_time", System.currentTimeMillis() - 8 * 86400000L).commit();
		ContentValues shot = new ContentValues();
		shot.put(MediaStore.Images.Media.DATA, photo(camera, "new.jpg", System.currentTimeMillis()).getPath());
		shot.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + 60);
		mPhone.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);
		Service service = mPhone.service(MessageService.class);
		ReflectionHelpers.callInstanceMethod(service, "checkLogin");
		ReflectionHelpers.callInstanceMethod(service, "checkNewPhoto");
		AppStart.run(500);
		Intent back = shadowOf(notification(MessageService.LAST_LOGIN_ID).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		Intent photos = shadowOf(notification(MessageService.LAST_CAPTURE_ID).contentIntent).getSavedIntent();
		assertTrue(photos.getBooleanExtra(MessageService.NEWPHOTOS_KEY, false));
	}

	@Test
	public void theFirstStartSetsUpTheFilesSyncsTemplatesAndMusicAndGroupsThePhotos() throws Exception {
		File camera = new File(MessageService.CAMERA_IMAGE_BUCKET_NAME, "Trip");
		long t0 = 1700000000000L;
		photo(camera, "a.jpg", t0);
		photo(camera, "b.jpg", t0 + 60000);
		photo(camera, "c.jpg", t0 + 10 * 3600000L);
		// a hidden folder's photo, left out, and the oldest
		photo(new File(camera, ".cache"), "d.jpg", t0 - 86400000L);
		mPhone = AppStart.start(camera);
		ConnectivityManager net = (ConnectivityManager) mPhone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the server offers a template, packed as its folder is
		String guid = "0A1B2C3D4E5F40718293A4B5C6D7E8F9";
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("style.xml"));
			out.write(("<Style Id=\"" + guid + "\"><Project TSGUID=\"1B2C3D4E5F6A4B7C8D9E0F1A2B3C4D5E\" Name=\"Summer\""
					+ " BGColor=\"#FFFFFF\" File=\".\\Summer.prj\" /></Style>").getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("Summer.prj"));
			out.write(mPhone.app.getAssets().open("PhotoBook/6F1D2C3B4A594E689C7B0A1B2C3D4E5F/Classic.prj").readAllBytes());
		}
		mPhone.server.offerTemplate("Holiday", zip.toByteArray());

		// the splash of a first start starts the service; its end of setup starts the sync
		mPhone.launch();
		mPhone.next();
		mPhone.next();
		List<String> done = new ArrayList<>();
		until(() -> {
			mPhone.services();
			shadowOf(mPhone.app).getBroadcastIntents().forEach(i -> done.add(i.getAction()));
			return done.contains(InitFilesService.UPDATE_THEMES_FINISH) && done.contains(InitFilesService.UPDATE_MUSIC_FINISH);
		});
		assertTrue(done.contains(InitFilesService.INIT_FILES_FINISH));
		assertTrue(Config.Instance().isInitFiles());
		assertNotNull(mPhone.app.getAlbum());
		assertEquals("2", XmlUtils.getThemesCurVersion(new FileInputStream(Common.THEMES_PATH)));
		ContentResolver db = mPhone.app.getContentResolver();
		assertEquals(1, count(AlbumDataHelper.fetchTemplateByGuid(db, "6F1D2C3B4A594E689C7B0A1B2C3D4E5F")));
		assertEquals(1, count(AlbumDataHelper.fetchTemplateByGuid(db, guid)));
		Cursor style = AlbumDataHelper.fetchStyleByTemplateGuid(db, guid);
		style.moveToFirst();
		assertTrue(new File(style.getString(style.getColumnIndexOrThrow("file"))).isFile());
		until(() -> count(AlbumDataHelper.fetchAllMusicList(db)) == 3);
		assertEquals(3, count(AlbumDataHelper.fetchAllMusicList(db)));

		// the event screen hears of the photos grouped by when they were taken
		List<SceneClusters> heard = new ArrayList<>();
		InitFilesService.registerListener(this, clusters -> heard.add(clusters));
		assertEquals(2, heard.get(0).size());
		InitFilesService.unregisterListener(this);
	}

	/**
	 * The event screen hears of the groups when it comes back during a pass that finds them
	 * unchanged, and after photos came while the app was away and the service was stopped.
	 */
	@Test
	public void aListenerComingBackHearsTheGroups() throws Exception {
		File camera = new File(MessageService.CAMERA_IMAGE_BUCKET_NAME, "Park");
		long t0 = 1700000000000L;
		photo(camera, "a.jpg", t0);
		startSignedIn(camera);
		until(() -> {
			mPhone.services();
			return Config.Instance().isInitFiles();
		});
		List<SceneClusters> heard = new ArrayList<>();
		InitFilesService.registerListener(this, heard::add);
		until(() -> !heard.isEmpty());
		InitFilesService.unregisterListener(this);
		heard.clear();

		// the photo store is busy while a change is grouped again, and the screen comes back meanwhile
		SQLiteDatabase store = ReflectionHelpers.getField(PhotoStore.install(camera), "mDb");
		store.beginTransaction();
		ContentResolver photos = mPhone.app.getContentResolver();
		photos.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		Thread.sleep(500);
		InitFilesService.registerListener(this, heard::add);
		store.endTransaction();
		until(() -> !heard.isEmpty());
		assertEquals(1, heard.get(0).size());
		InitFilesService.unregisterListener(this);
		heard.clear();

		// a photo comes while the app is in the background, then the service is stopped
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
				mPhone.app.getPackageName(), android.os.Process.myPid(), null);
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ShadowActivityManager system = shadowOf((ActivityManager) mPhone.app.getSystemService(Context.ACTIVITY_SERVICE));
		system.setProcesses(Arrays.asList(app));
		ContentValues taken = new ContentValues();
		taken.put(MediaStore.Images.Media.DATA, photo(camera, "b.jpg", t0 + 86400000L).getPath());
		photos.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, taken);
		mPhone.stop(InitFilesService.class);
		InitFilesService.registerListener(this, heard::add);
		// the app comes to the front and starts the service again
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		system.setProcesses(Arrays.asList(app));
		mPhone.app.startService(new Intent(mPhone.app, InitFilesService.class));
		until(() -> {
			mPhone.services();
			return !heard.isEmpty();
		});
		assertEquals(2, heard.get(0).size());
		InitFilesService.unregisterListener(this);
	}

	@Test
	public void theProviderKeepsLocalAlbumsSharedBucketsAndTheFileCache() throws Exception {
		mPhone = AppStart.start(null);
		ContentResolver db = mPhone.app.getContentResolver();
		// a publish keeps its album until it is uploaded, and the albums tab lists it
		LocalAlbumInfo album = new LocalAlbumInfo();
		album.setId(7);
		album.setUserId(42);
		album.setTitle("Trip");
		AlbumDataHelper.insertLocalAlbum(db, album);
		album.setTitle("Trip to the sea");
		AlbumDataHelper.insertLocalAlbum(db, album);
		Cursor mine = AlbumDataHelper.fetchAllLocalAlbumsByUserId(db, 42);
		assertTrue(mine.moveToFirst());
		assertEquals("Trip to the sea", mine.getString(mine.getColumnIndexOrThrow("title")));
		assertEquals(1, count(mine));
		AlbumDataHelper.updateLocalAlbumWithShared(db, 7, true);
		assertEquals(0, count(AlbumDataHelper.fetchAllLocalAlbumsByUserId(db, 42)));

		// the buckets of a shared album, which the next grouping passes over
		mPhone.app.addShareBucketId("b1");
		mPhone.app.saveSharedBuketsId();
		Cursor buckets = AlbumDataHelper.fetchSharedBucketsID(db);
		assertTrue(buckets.moveToFirst());
		assertEquals("b1", buckets.getString(0));
		buckets.close();

		// the file cache's bookkeeping, as InitFilesService writes it
		Common.updateFileCacheMap("/cache/a.jpg");
		AlbumDataHelper.updateFileCache(db, Common.getFileCacheMap());
		assertEquals(1, count(AlbumDataHelper.fetchFileCacheByFilename(db, "/cache/a.jpg")));
	}

	@Test
	public void aboutAndRecommendOpenFromSettings() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.about).performClick();
		Activity about = mPhone.next();
		assertEquals("Version 1.0", text(about, R.id.about_version));
		about.findViewById(R.id.about_elua).performClick();
		Activity eula = mPhone.next();
		assertEquals(WebElua.class, eula.getClass());
		eula.onBackPressed();
		assertEquals(about, mPhone.next());
		about.onBackPressed();
		assertEquals(settings, mPhone.next());

		settings.findViewById(R.id.commend_apply).performClick();
		mPhone.next().findViewById(R.id.btn_share).performClick();
		assertNull(mPhone.next());
		Intent send = shadowOf(mPhone.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(mPhone.app.getString(R.string.comment), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareMoreSetsUpTheMailAccountThenPicksAddresses() throws Exception {
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		smtp.setUser("me@example.com", "me@example.com", "secret");
		File camera = new File(MessageService.CAMERA_IMAGE_BUCKET_NAME, "Walk");
		photo(camera, "a.jpg", 1700000000000L);
		MainActivity main = startSignedIn(camera);
		until(() -> {
			mPhone.services();
			return Config.Instance().isInitFiles();
		});
		// create, publish, more ways to share, e-mail: no mail account yet
		main.findViewById(R.id.tab_bar_create).performClick();
		Activity create = mPhone.next();
		until(() -> mPhone.app.selectedPhotosCount() > 0);
		create.findViewById(R.id.smart_create_btn_share).performClick();
		Activity publish = mPhone.next();
		((TextView) publish.findViewById(R.id.album_title)).setText("Walk");
		publish.findViewById(R.id.share_layout_more).performClick();
		Activity more = mPhone.next();
		more.findViewById(R.id.share_layout_email).performClick();
		ListView services = (ListView) mPhone.next().findViewById(R.id.mail_select_list);
		services.performItemClick(null, 3, 3);
		Activity account = mPhone.next();
		((TextView) account.findViewById(R.id.mail_setting_username)).setText("me@example.com");
		((TextView) account.findViewById(R.id.mail_setting_password)).setText("secret");
		((TextView) account.findViewById(R.id.mail_setting_server)).setText("127.0.0.1");
		((TextView) account.findViewById(R.id.mail_setting_port)).setText("" + smtp.getSmtp().getPort());
		account.getWindow().getDecorView().findViewWithTag(TitleBar.TOOL_OK).performClick();
		// signed in to the mail server, the addresses are picked and go back to ShareMore
		until(() -> shadowOf(mPhone.app).peekNextStartedActivity() != null);
		Activity addresses = mPhone.next();
		// one address that isn't one is left to correct
		((TextView) addresses.findViewById(R.id.mail_address_edit)).setText("ann");
		addresses.getWindow().getDecorView().findViewWithTag(TitleBar.TOOL_OK).performClick();
		assertFalse(addresses.isFinishing());
		((TextView) addresses.findViewById(R.id.mail_address_edit)).setText("ann@a.example,bob@b.example");
		addresses.getWindow().getDecorView().findViewWithTag(TitleBar.TOOL_OK).performClick();
		mPhone.next();
		mPhone.next();
		assertEquals(more, mPhone.next());
		assertEquals("2 recipients", text(more, R.id.title_email));

		// the account is kept: the next time, the addresses open with the chosen ones
		more.findViewById(R.id.share_layout_email).performClick();
		Activity again = mPhone.next();
		assertEquals(Arrays.asList("ann@a.example", "bob@b.example"), again.getIntent().getSerializableExtra("HAS_ADDRESS_SELECT"));

		// and an album shared by e-mail from its page goes out through it
		Activity mail = mPhone.open(new Intent(mPhone.app, ShareEmailActivity.class)
				.putExtra("albumname", "Lake").putExtra("albumurl", "http://share.example/a?id=1"));
		((TextView) mail.findViewById(R.id.mail_address_edit)).setText("cat@c.example");
		mail.findViewById(R.id.share_to_btn).performClick();
		until(() -> smtp.getReceivedMessages().length > 0);
		assertEquals("cat@c.example", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
		smtp.stop();
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
