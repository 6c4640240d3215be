package com.flurry.android;

import android.content.Context;

/**
 * Stand-in, part of the Flurry stand-in (see FlurryAgent): the agent and the context that the
 * fragment s ends a session with.
 */
final class a {
	FlurryAgent c;
	Context b;
}
