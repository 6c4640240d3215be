/*
 * Drives the app from its launcher through AppStart and checks which screen each next() step
 * brings up. With no stored settings the launcher leads to the splash and then the guide pages.
 * With the first-start flag cleared and a user stored in Config, the splash leads instead to
 * MainActivity with a tab activity running inside it.
 */
package com.arcsoft.snsalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.data.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start from the manifest's launcher intent, routed by first start and login state.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppStart mPhone;

	@After
	public void tearDown() {
		// Each test assigns mPhone, and stopping it here keeps one test's started app from
		// carrying over into the next.
		mPhone.stop();
	}

	@Test
	public void aFirstStartGoesFromTheSplashToTheGuidePages() throws Exception {
		mPhone = AppStart.start(null);
		assertEquals(Launcher.class, mPhone.launch().getClass());
		assertEquals(SplashActivity.class, mPhone.next().getClass());
		assertEquals(GuidePagesActivity.class, mPhone.next().getClass());
	}

	@Test
	public void aStartWithAStoredSignedInUserReachesTheMainScreen() throws Exception {
		// an earlier run showed the guide, and a sign-in stored the user, as SignIn does
		Config.Instance().setFirstStart(false);
		UserInfo user = new UserInfo();
		user.mUserID = 42;
		user.mEMail = "a@x.com";
		// The flag and the user must be in Config before AppStart.start, because the route is
		// chosen when the app launches.
		Config.Instance().setUserInfo(user);

		mPhone = AppStart.start(null);
		mPhone.launch();
		assertEquals(SplashActivity.class, mPhone.next().getClass());
		MainActivity main = (MainActivity) mPhone.next();
		// with its tabs running inside it
		assertNotNull(main.getCurrentActivity());
	}
}
