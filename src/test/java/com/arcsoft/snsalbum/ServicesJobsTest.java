package com.arcsoft.snsalbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.creator.base.ImageInfo;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.messageservice.MessageService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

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

	/** Starts the app with a stored signed-in user and opens Settings from the Me tab. */
	private SettingActivity openSettings() throws Exception {
		Config.Instance().setFirstStart(false);
		UserInfo user = new UserInfo();
		user.mUserID = 42;
		user.mEMail = "a@x.com";
		Config.Instance().setUserInfo(user);
		mPhone = AppStart.start(null);
		mPhone.launch();
		mPhone.next();
		MainActivity main = (MainActivity) mPhone.next();
		main.findViewById(R.id.tab_bar_me).performClick();
		main.getCurrentActivity().findViewById(R.id.setting).performClick();
		return (SettingActivity) mPhone.next();
	}

	/** The notification of that id that the message service posted. */
	private Notification notification(int id) {
		Service service = mPhone.service(MessageService.class);
		return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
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
		AppStart.run(1000);
		assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast());

		byte[] apk = new byte[40000];
		new Random(7).nextBytes(apk);
		mPhone.server.offerUpgrade("1.1", apk);
		settings.findViewById(R.id.check_for_update).performClick();
		AppStart.run(1000);
		// the message service tells of it too, its notification leading to the download
		Notification notice = notification(MessageService.NEW_VERSION_NOTIFICATION_ID);
		assertEquals("1.1", shadowOf(notice.contentIntent).getSavedIntent().getStringExtra(MessageService.VERSION_NAME_KEY));

		ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_positive_button).performClick();
		assertNull(mPhone.next());
		Intent install = shadowOf(mPhone.app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
