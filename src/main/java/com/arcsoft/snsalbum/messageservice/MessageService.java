/*
 * Long-lived background service that polls the album server and turns the answers into status-bar
 * notifications and broadcasts. A worker thread requests new activity in a loop, sleeping for an
 * interval that depends on login state. Three Timers run a version check, a new-camera-photo check
 * and a weekly login reminder. Server replies arrive in onMessage because onCreate registers the
 * service as the context's listener. onStart launches the thread and timers once per isRunning
 * cycle, and onDestroy stops them; the thread, the flag and the interval are static.
 */
package com.arcsoft.snsalbum.messageservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;

import com.arcsoft.snsalbum.MainActivity;
import com.arcsoft.snsalbum.PublicStreamActivityNew;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.SNSAlbumApplication;
import com.arcsoft.snsalbum.SignIn;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.MessageInfoV2;
import com.arcsoft.snsalbum.engine.res.GetLatestVersionInfoRes;
import com.arcsoft.snsalbum.engine.res.NewActivityResV2;
import com.arcsoft.snsalbum.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MessageService extends Service implements SNSAlbumContext.OnMessageListener {
	private static final String LOG_TAG = MessageService.class.getSimpleName();
	/* Action that broadcast new messages */
	public static final String ACTION_NEW_MESSAGE = "com.arcsoft.snsalbum.intent.NEW_MESSAGE";
	/* Action that notify the message service clear message cache. */
	public static final String ACTION_CLEAR_MESSAGE = "com.arcsoft.snsalbum.intent.CLEAR_MESSAGE";

	public static final String MESSAGES_KEY = "has_new_messages";
	public static final String NEWPHOTOS_KEY = "has_new_photos";
	public static final String NEW_VERSION_KEY = "new_version_available";
	public static final String VERSION_NAME_KEY = "version_name";
	public static final String PACKAGE_URL_KEY = "package_url";
	public static final String PACKAGE_FILE_MD5_KEY = "package_file_md5";
	public static final String PACKAGE_SIZE_KEY = "package_size";
	public static final String MESSAGE_NUMBER_KEY = "message_number";
	/**
	 * Values are milliseconds: 3,600,000 (one hour) while logged in, 7,200,000 (two hours)
	 * anonymously and 43,200,000 for version checks. Even the weekly 604,800,000 below stays under
	 * the int limit before widening to long.
	 */
	private static long MESSAGES_QUERY_INTERVAL = 1000 * 60 * 60;
	private static long MESSAGES_QUERY_INTERVAL_ANONYMITY = 1000 * 60 * 60 * 2;
	private static long VERSION_CHECK_INTERVAL = 1000 * 60 * 60 * 12;
	private static long PHOTO_CHECK_INTERVAL = 1000 * 60 * 60 * 12;// 12小时提示一次
	private static long ONE_WEEK_INTERVAL = 1000 * 60 * 60 * 24 * 7;// 一周

	/**
	 * Notification ids in use: 1 for a new version, 2 for the login reminder and 3 for the capture
	 * reminder. Message notifications start at 5 and add their list index.
	 */
	public static final int MESSAGES_NOTIFICATION_ID = 5;
	public static final int NEW_VERSION_NOTIFICATION_ID = 1;
	public static final int LAST_LOGIN_ID = 2;
	public static final int LAST_CAPTURE_ID = 3;

	/**
	 * Guards bStop, which onDestroy sets and the worker loop reads before each request.
	 */
	private Object mLock = new Object();
	private NotificationManager notificationManager;
	private Timer timer;
	private Timer CheckLoginTimer;
	private Timer CheckPhotoTimer;
	SNSAlbumContext mSNSAlbumContext;
	/**
	 * Version check run by the timer. Anonymous users are reported with user id -1 and logged-in
	 * users with their own id.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			if (null != mSNSAlbumContext) {
				if (!mSNSAlbumContext.isLogin()) {
					mSNSAlbumContext.requestLatestVersionInfo(-1, Config.Instance().getGMID(),
							CommonUtils.getVersionName(MessageService.this));
				} else {
					mSNSAlbumContext.requestLatestVersionInfo(mSNSAlbumContext.getUserId(), Config.Instance()
							.getGMID(), CommonUtils.getVersionName(MessageService.this));
				}
			}
		}
	};

	private TimerTask CheckPhotoTimerTask = new TimerTask() {
		@Override
		public void run() {
			checkNewPhoto();
		}
	};

	private TimerTask CheckLoginTimerTask = new TimerTask() {
		@Override
		public void run() {
			checkLogin();
		}
	};

	/**
	 * Created along with the service on its main thread. Timer tasks post their notification work
	 * here instead of building notifications on the Timer thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
		mSNSAlbumContext = app.getAlbumContext();
		mSNSAlbumContext.registerReceiver(this, this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The initial poll interval follows the current login state; onLoginStateChanged updates
		// it later.
		if (mSNSAlbumContext.isLogin()) {
			messagesQueryInterval = MESSAGES_QUERY_INTERVAL;
		} else {
			messagesQueryInterval = MESSAGES_QUERY_INTERVAL_ANONYMITY;
		}
		// Seeding the stored capture time with the newest existing DCIM photo means photo checks
		// only report photos added after this point.
		if (Config.Instance().getLastCaptureTime() == null) {
			String cur = getLastCaptureFolderTime();
			Config.Instance().SetLastCaptureTime(cur);
		}
		// A stored login time of 0 counts as never recorded, so the weekly reminder clock starts
		// now.
		if (Config.Instance().getLastLoginTime() == 0) {

			Config.Instance().SetLastLoginTime();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// isRunning turns repeated start requests into no-ops. Each TimerTask field can be
		// scheduled only once, so scheduling it again would throw.
		if (isRunning == false) {
			MessageThread msgThread = new MessageThread();
			workThread = new Thread(msgThread);
			bStop = false;
			isRunning = true;

			workThread.start();
			timer = new Timer();
			// The first version check runs after 30 minutes, then every 12 hours.
			timer.schedule(timerTask, 30 * 60 * 1000, VERSION_CHECK_INTERVAL);
			// getNineClock returns the next 21:00, so the delay is positive. At 22:30, for
			// example, the first photo check waits about 22.5 hours.
			long nineclock = getNineClock();
			long now = System.currentTimeMillis();
			CheckPhotoTimer = new Timer();
			CheckPhotoTimer.schedule(CheckPhotoTimerTask, nineclock - now, PHOTO_CHECK_INTERVAL);

			CheckLoginTimer = new Timer();
			CheckLoginTimer.schedule(CheckLoginTimerTask, 60 * 1000, ONE_WEEK_INTERVAL);
		}
	}

	@Override
	public void onDestroy() {
		if (null != mSNSAlbumContext) {
			mSNSAlbumContext.unregisterReceiver(this);
		}
		// bStop is set before the interrupt so the woken worker sees it on its next check and
		// leaves the loop. join then waits for that exit.
		synchronized (mLock) {
			bStop = true;
		}
		if (workThread != null) {
			try {
				workThread.interrupt();
				workThread.join();
				workThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRunning = false;
		}

		if (null != timer) {
			timer.cancel();
		}
		if (CheckPhotoTimer != null) {
			CheckPhotoTimer.cancel();
		}

		if (CheckLoginTimer != null) {
			CheckLoginTimer.cancel();
		}
	}

	@Override
	public void onMessage(Message msg) {
		// A what of 301 carries a new-activity response and 410 a version response. Each is
		// handled only when arg1 is 1, and other codes are ignored.
		switch (msg.what) {
		case 301:
			if (msg.arg1 == 1) {
				NewActivityResV2 res = (NewActivityResV2) msg.obj;
				if (null != res) {
					// A positive count marks new messages on the context and is broadcast even
					// when push notifications are turned off.
					if (res.getIntNum() > 0) {
						mSNSAlbumContext.setNewMsg(true);
						sendMessageBroast(res.getIntNum());
						if (Config.Instance().isPushNotification()) {
							List<MessageInfoV2> list = res.getLists();
							if (null != list) {
								int i = 0;
								// At most the first eight items get notifications, indices 0 to 7,
								// which map to ids 5 through 12. A list of ten items therefore
								// shows eight.
								for (; i < list.size() && i <= 7; ++i) {
									showNotification(i, list.get(i).getMsg());
								}
							}
						}
					}
				}
			}
			break;
		case 410:
			if (msg.arg1 == 1) {
				GetLatestVersionInfoRes latestVersionInfo = (GetLatestVersionInfoRes) msg.obj;
				if (null != latestVersionInfo) {
					showNewVersionNotification(latestVersionInfo);
				}
			}
			break;
		default:
			break;
		}
	}

	boolean bStop;
	/**
	 * These statics outlive a single service instance and are read by the static
	 * onLoginStateChanged and isServiceRunning.
	 */
	private static Thread workThread = null;
	static boolean isRunning = false;
	private static long messagesQueryInterval = MESSAGES_QUERY_INTERVAL_ANONYMITY;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Poll loop. Each pass checks bStop under the lock, sends one new-activity request, then
	 * sleeps. messagesQueryInterval is read again on every pass, so interval changes apply from
	 * the next sleep.
	 */
	public class MessageThread implements Runnable {
		@Override
		public void run() {
			while (true) {
				synchronized (mLock) {
					if (bStop) {
						break;
					}
				}
				if (null != mSNSAlbumContext) {
					if (mSNSAlbumContext.isLogin()) {
						mSNSAlbumContext.requestNewActivity(mSNSAlbumContext.getUserId(),
								CommonUtils.getVersionName(MessageService.this), Config.Instance().getGMID());
					}
                    else {
                        mSNSAlbumContext.requestNewActivity(mSNSAlbumContext.getUserId(),
                                2, CommonUtils.getVersionName(MessageService.this), Config.Instance().getGMID());
                    } 
				}
				try {
					// An interrupt ends the sleep early and the loop carries on. This lets
					// onDestroy and onLoginStateChanged wake the thread without waiting out the
					// interval.
					Thread.sleep(messagesQueryInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * On login the sleeping worker is interrupted, so a request goes out at once and the next
	 * sleep lasts one hour. For example, logging in 30 minutes into a two-hour sleep triggers an
	 * immediate poll. On logout only the interval changes, and it takes effect after the current
	 * sleep ends.
	 */
	public static void onLoginStateChanged(boolean isLogin) {
		if (isLogin) {
			if (null != workThread) {
				workThread.interrupt();
			}
			messagesQueryInterval = MESSAGES_QUERY_INTERVAL;
		} else {
			messagesQueryInterval = MESSAGES_QUERY_INTERVAL_ANONYMITY;
		}

	}

	private void showNotification(int type, String contentText) {
		CharSequence tickerText = getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.logo_notify, tickerText, System.currentTimeMillis());
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = getString(R.string.app_name);

		Intent it = new Intent(this, PublicStreamActivityNew.class);
		Bundle bd = new Bundle();
		bd.putBoolean(MESSAGES_KEY, true);
		it.putExtras(bd);
		// The request code and the notification id are both the type plus 5, so each item gets its
		// own PendingIntent and notification rather than replacing the previous one.
		// FLAG_CANCEL_CURRENT drops any earlier intent under the same code.
		PendingIntent contentIntent = PendingIntent.getActivity(this, type + MESSAGES_NOTIFICATION_ID, it,
				PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

		int msgNumber = type + MESSAGES_NOTIFICATION_ID;
		notificationManager.notify(msgNumber, notification);
	}

	private void showLastWarn() {
		CharSequence tickerText = getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.logo_notify, tickerText, System.currentTimeMillis());
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = getString(R.string.last_login);

		Intent it;
		// Tapping opens the main screen when logged in and the sign-in screen otherwise; this is
		// decided when the notification is built.
		if (mSNSAlbumContext.isLogin()) {
			it = new Intent(this, MainActivity.class);
		} else {
			it = new Intent(this, SignIn.class);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, LAST_LOGIN_ID, it,
				PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

		int msgNumber = LAST_LOGIN_ID;
		notificationManager.notify(msgNumber, notification);
	}

	private void showNewVersionNotification(GetLatestVersionInfoRes latestVersionInfo) {
		if (null != latestVersionInfo) {
			CharSequence latestVersion = latestVersionInfo.getLatestVersion();
			CharSequence tickerText = getString(R.string.app_name);
			Notification notification = new Notification(R.drawable.logo_notify, tickerText,
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

			CharSequence contentTitle = getString(R.string.app_name);
			CharSequence contentText = getString(R.string.new_version_notification_content);

			Intent intent = new Intent(this, PublicStreamActivityNew.class);
			Bundle bd = new Bundle();
			bd.putBoolean(NEW_VERSION_KEY, true);
			bd.putString(VERSION_NAME_KEY, (String) latestVersion);
			bd.putString(PACKAGE_URL_KEY, latestVersionInfo.getDownloadUrl());
			bd.putString(PACKAGE_FILE_MD5_KEY, latestVersionInfo.getFileMD5());
			bd.putFloat(PACKAGE_SIZE_KEY, latestVersionInfo.getSizeMb());
			intent.putExtras(bd);
			// FLAG_UPDATE_CURRENT keeps one pending intent under id 1 and replaces its extras, so
			// a newer version response overwrites the older download details.
			PendingIntent contentIntent = PendingIntent.getActivity(this, NEW_VERSION_NOTIFICATION_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
			notificationManager.notify(NEW_VERSION_NOTIFICATION_ID, notification);
		}
	}

	public void sendMessageBroast(int msgnum) {

		Intent intent = new Intent();
		intent.putExtra(MESSAGE_NUMBER_KEY, msgnum);
		intent.setAction(ACTION_NEW_MESSAGE);
		sendBroadcast(intent);
	}

	public static boolean isServiceRunning() {
		return isRunning;
	}

	private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	private static final String CAPTURE_WHERE = "mime_type = ? and _data like ?";

	private static final String CAPTURE_ORDERBY = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

	private static final String[] CAPTURE_PROJECTION = { MediaStore.Images.ImageColumns.DATE_MODIFIED,
			MediaStore.Images.ImageColumns.DATE_ADDED };

	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/"
			+ Environment.DIRECTORY_DCIM;

	/**
	 * Selection arguments follow the placeholder order: the JPEG MIME type, then the DCIM path
	 * with a trailing % so LIKE matches any file below it.
	 */
	private static final String[] CAPTURE_TYPES = { "image/jpeg", CAMERA_IMAGE_BUCKET_NAME + "%" };

	/**
	 * Returns the date-added value of the newest DCIM JPEG as a string, read from the first row of
	 * the descending sort. It falls back to date-modified when date-added is empty. It returns "0"
	 * when the query gives no cursor or no rows.
	 */
	public String getLastCaptureFolderTime() {
		String maxDate = null;
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), IMAGE_URI, CAPTURE_PROJECTION,
				CAPTURE_WHERE, CAPTURE_TYPES, CAPTURE_ORDERBY);

		if (null != cursor && cursor.moveToFirst()) {
			String date_added = cursor.getString(1);
			if (maxDate == null || maxDate.equals("")) {
				maxDate = date_added;
			}
			String date_modify = cursor.getString(0);
			if (date_added == null || date_added.equals("")) {
				maxDate = date_modify;
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		if (maxDate == null) {
			maxDate = "0";
		}

		return maxDate;
	}

	private void showCaptureWarn() {
		CharSequence tickerText = getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.logo_notify, tickerText, System.currentTimeMillis());
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = getString(R.string.new_capture);

		Intent it;
		if (mSNSAlbumContext.isLogin()) {
			it = new Intent(this, MainActivity.class);
			Bundle bd = new Bundle();
			bd.putBoolean(NEWPHOTOS_KEY, true);
			it.putExtras(bd);
		} else {
			it = new Intent(this, SignIn.class);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, LAST_CAPTURE_ID, it,
				PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

		notificationManager.notify(LAST_CAPTURE_ID, notification);
	}

	private void checkNewPhoto() {
		// Both values must parse as longs. The newer value is stored before posting, so later
		// checks do not report the same photo again.
		String cur = getLastCaptureFolderTime();
		String last = Config.Instance().getLastCaptureTime();
		if (Long.parseLong(cur) > Long.parseLong(last)) {
			Config.Instance().SetLastCaptureTime(cur);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showCaptureWarn();
				}
			});

		}
	}

	private void checkLogin() {
		long last = Config.Instance().getLastLoginTime();
		long currtime = System.currentTimeMillis();
		// For example, a stored time eight days ago passes the check, shows the reminder and
		// resets the stored time to now, so the next reminder is at least a week away.
		if (currtime - last >= ONE_WEEK_INTERVAL) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					showLastWarn();
				}
			});
			Config.Instance().SetLastLoginTime();
		}
	}

	/**
	 * Today's date is taken in the Asia/Shanghai time zone and combined with 21:00:00, which is
	 * parsed in the device's default time zone. A time already past moves to the next day by
	 * adding 86,400,000 ms. If parsing fails, the result is one minute from now.
	 */
	public long getNineClock() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		String date = sdf.format(new Date());
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
		Date nineclock = null;
		try {
			nineclock = sdf1.parse(date + " 21:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long nine;
		if (nineclock != null) {
			nine = nineclock.getTime();
			long curr = System.currentTimeMillis();
			if (nine <= curr) {
				nine += 1000 * 60 * 60 * 24;
			}
		} else {
			nine = System.currentTimeMillis() + 1000 * 60;
		}
		return nine;
	}
}
