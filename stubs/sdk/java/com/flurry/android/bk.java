package com.flurry.android;

/**
 * Stand-in, part of the Flurry stand-in (see FlurryAgent): the task that the fragments d, g and s
 * implement.
 */
abstract class bk {
	bk() {
	}

	public abstract void a();
}
