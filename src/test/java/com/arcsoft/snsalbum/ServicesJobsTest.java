package com.arcsoft.snsalbum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.creator.base.ImageInfo;
import com.arcsoft.snsalbum.engine.data.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
}
