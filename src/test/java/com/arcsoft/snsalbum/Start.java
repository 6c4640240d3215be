/*
 * Walks the app from its launcher start through each screen it reaches, printing each activity and
 * saving an image of every screen that is not finishing. On the guide, it taps each later page's
 * dot and saves that page, then taps start so that the walk goes on.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command: starts the server stand-in and the app from the manifest's launcher
 * intent, prints each activity it reaches and saves a PNG of each screen under target/screens.
 * On the guide it taps each page's dot, then the start button, as a first-time user would.
 *
 *     mvn -q -o test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppStart phone = AppStart.start(null);
		int n = 0;
		// Ends when `next()` returns null, meaning no further activity was reached.
		for (Activity a = phone.launch(); a != null; a = phone.next()) {
			String name = ++n + "-" + a.getClass().getSimpleName();
			// A finishing activity is neither waited on nor saved.
			if (!a.isFinishing()) {
				AppStart.run(1000);
			}
			System.out.println("reached " + a.getClass().getName()
					+ (a.isFinishing() ? "" : ", saved " + AppStart.save(a, name)));
			if (a instanceof GuidePagesActivity) {
				ViewGroup dots = (ViewGroup) a.findViewById(R.id.guide_pager_dots);
				// Starts from dot 1, because page 1 was saved on arrival.
				for (int page = 1; page < dots.getChildCount(); page++) {
					dots.getChildAt(page).performClick();
					AppStart.run(1000);
					System.out.println("  page " + (page + 1) + ", saved "
							+ AppStart.save(a, name + "-" + (page + 1)));
				}
				a.findViewById(R.id.guide_pager_start).performClick();
			}
		}
		phone.stop();
	}
}
