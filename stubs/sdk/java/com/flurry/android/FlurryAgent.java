package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in, not the Flurry analytics SDK: analytics services are not rebuilt. It counts the open
 * sessions and writes the events to the log; nothing is sent anywhere. The members with
 * obfuscated names are those that the first commit's fragments d and s use: a session starts
 * through d and ends through s.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static final FlurryAgent sAgent = new FlurryAgent();

	/** Set once the agent has been initialised (b). */
	boolean aN;
	private String mApiKey;
	private int mSessions;
	private final Map<String, Long> mTimedEvents = new HashMap<String, Long>();

	public static synchronized void onStartSession(Context context, String apiKey) {
		sAgent.mApiKey = apiKey;
		new d(sAgent, context, false).a();
	}

	public static synchronized void onEndSession(Context context) {
		a owner = new a();
		owner.c = sAgent;
		owner.b = context;
		new s(owner).a();
	}

	public static void logEvent(String event) {
		logEvent(event, null, false);
	}

	public static void logEvent(String event, Map<String, String> params) {
		logEvent(event, params, false);
	}

	public static synchronized void logEvent(String event, Map<String, String> params, boolean timed) {
		if (timed) {
			sAgent.mTimedEvents.put(event, System.currentTimeMillis());
		}
		Log.i(TAG, event + (params != null ? " " + params : ""));
	}

	/**
	 * Only logs the time taken; the Flurry SDK records the duration with the event for upload.
	 */
	public static synchronized void endTimedEvent(String event) {
		Long start = sAgent.mTimedEvents.remove(event);
		if (start != null) {
			Log.i(TAG, event + " took " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	void b(Context context) {
		aN = true;
		Log.i(TAG, "agent for " + mApiKey + " in " + context.getPackageName());
	}

	static void access$6500(FlurryAgent agent, Context context, boolean forceStart) {
		agent.mSessions++;
		Log.i(TAG, "session start (" + agent.mSessions + " open)" + (forceStart ? ", forced" : ""));
	}

	static void access$7000(FlurryAgent agent, Context context) {
		if (agent.mSessions > 0) {
			agent.mSessions--;
		}
		Log.i(TAG, "session end (" + agent.mSessions + " open)");
	}
}
