package com.flurry.android;

import android.os.Handler;

/**
 * Stand-in, part of the Flurry stand-in (see FlurryAgent): the handler of the fragments ay and g,
 * with a pending report (ar) that access$6200 tells of and access$6800 drops. Nothing else uses
 * it.
 */
final class ac extends Handler {
	Runnable ar;

	static boolean access$6200(ac handler) {
		return handler.ar != null;
	}

	static void access$6800(ac handler) {
		handler.ar = null;
	}
}
