/*
 * Builds a CustomDialog with a title, a message, one button and no logo, shows it, and checks its
 * views by id. Clicking the first button must call the listener with BUTTON_POSITIVE and then
 * dismiss the dialog.
 */
package com.arcsoft.snsalbum.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.arcsoft.snsalbum.R;

/**
 * The dialog inflates its layout by the first commit's id, fills it, and wires the buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogTest {

	@Test
	public void buildsTheLayoutAndDismissesAfterTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		// An array so the listener can write to it. It starts at 0, which differs from
		// BUTTON_POSITIVE (-1), so the assertion proves the call happened.
		final int[] clicked = {0};
		CustomDialog dialog = new CustomDialog.Builder(app)
				.setTitle("Delete")
				.setMessage("Delete this album?")
				.setFirstButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						clicked[0] = which;
					}
				})
				.hideLogo()
				.create();
		dialog.show();

		assertEquals("Delete", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
		TextView message = (TextView) dialog.findViewById(R.id.custom_dialog_message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("Delete this album?", message.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_logo).getVisibility());
		// No second button was set, so its view is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_btn2).getVisibility());

		Button first = (Button) dialog.findViewById(R.id.custom_dialog_btn1);
		assertEquals("OK", first.getText().toString());
		first.performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
		// The dialog has closed by the time performClick returns.
		assertTrue(!dialog.isShowing());
	}
}
