/*
 * Builds a GridViewSpecial from attributes alone, gives it six image entries, and measures it at
 * an exact width of 300 with the height left unspecified. It then sends touch events straight to
 * onTouchEvent. A press is read back through getCurrentPressed and a release through the
 * listener's onImageTapped, the only listener method that records anything.
 */
package com.arcsoft.snsalbum.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.creator.base.IImage;
import com.arcsoft.snsalbum.creator.base.SelectedImageList;
import com.arcsoft.snsalbum.creator.base.Util;

/**
 * The layout attributes place the cells: a sideways grid of two-cell columns is as tall as its
 * paddings and cells, cell 5 is the second cell of the third column, and a tap there is on cell 5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridViewSpecialTest {

	@Test
	public void attributesPlaceTheCellsThatTapsHit() {
		Application app = RuntimeEnvironment.getApplication();
		GridViewSpecial grid = new GridViewSpecial(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.gridSize, "50px")
				.addAttribute(R.attr.spacing, "4px")
				.addAttribute(R.attr.startPadding, "6px")
				.addAttribute(R.attr.endPadding, "3px")
				.addAttribute(R.attr.lineGrid, "2")
				.build());
		// A one-element array lets the anonymous listener write the value; -1 tells "no tap yet"
		// apart from index 0.
		final int[] tapped = {-1};
		grid.setListener(new GridViewSpecial.Listener() {
			public boolean isSelected(IImage image) {
				return false;
			}

			public void onImageClicked(int index) {
			}

			public void onImageTapped(int index) {
				tapped[0] = index;
			}

			public void onLayoutComplete(boolean changed) {
			}

			public void onScroll(float scrollPosition) {
			}
		});
		LinkedHashMap<Uri, Util.MediaImageInfo> photos = new LinkedHashMap<Uri, Util.MediaImageInfo>();
		for (int i = 1; i <= 6; i++) {
			Util.MediaImageInfo info = new Util.MediaImageInfo();
			info.id = i;
			info.uri = Uri.parse("content://media/external/images/media/" + i);
			photos.put(info.uri, info);
		}
		grid.setImageList(new SelectedImageList(app.getContentResolver(), photos));
		grid.start();
		grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// 113 = startPadding 6 + cell 50 + spacing 4 + cell 50 + endPadding 3: lineGrid 2 puts two
		// cells in each column, with one spacing between them.
		assertEquals(6 + 50 + 4 + 50 + 3, grid.getMeasuredHeight());

		int[] cell = new int[2];
		grid.getLocationOnScreen(5, cell);
		// Cell 5 sits in column 5 / 2 = 2 and row 5 % 2 = 1, so x = 2 × (4 + 50) + 4 = 112 and, on
		// the next line, y = 6 + 50 + 4 = 60.
		assertEquals(2 * (4 + 50) + 4, cell[0]);
		assertEquals(6 + 50 + 4, cell[1]);

		long now = SystemClock.uptimeMillis();
		// By the formulas above, cell 0 starts at x 4 and y 6, so (2, 2) lies before it. The press
		// finds no cell and the release taps nothing.
		grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
		assertEquals(-1, grid.getCurrentPressed());
		grid.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 2, 2, 0));
		assertEquals(-1, tapped[0]);

		// (122, 70) is 10 px inside the top-left corner of cell 5; the test passes these as view
		// coordinates.
		grid.onTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_DOWN, cell[0] + 10, cell[1] + 10, 0));
		assertEquals(5, grid.getCurrentPressed());
		grid.onTouchEvent(MotionEvent.obtain(now, now + 510, MotionEvent.ACTION_UP, cell[0] + 10, cell[1] + 10, 0));
		assertEquals(5, tapped[0]);
	}
}
