package com.arcsoft.snsalbum.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import sns.oauth.OAuthActivity;
import sns.oauth.OAuthPage;
import sns.oauth.SnsProvider;

/**
 * The social network accounts and the e-mail account that albums are shared through. Each network
 * is a tag: "sinaweibo", "kongjian" (QQ), "tencent" (the same QQ account, bound with "kongjian"),
 * "facebook", "twitter" and "renren". Per tag the bind (uid, token, secret, user name), the
 * checked flag of its share switch and the whip (ArcSoft) account id are kept in the preferences
 * "share_config", with the privacy and resolution choices; the SMTP account is kept in
 * "email_config", which ShareEmailActivity reads too.
 */
public class Share {
	private static final String LOG_TAG = Share.class.getSimpleName();
	private static final String PREFERENCES = "share_config";
	private static final String EMAIL_CONFIG = "email_config";
	private static final String[] EMAIL_KEYS = { "username", "password", "server", "security", "port" };
	private static final String[] SNS_KEYS = { "_uid", "_token", "_secret", "_name", "_checked", "_whipid" };
	private static final String KEY_PRIVATE = "private";
	private static final String KEY_RESOLUTION = "resolution";
	/** The request code of the sign-in page that snsBind starts for a result. */
	private static final int REQUEST_OAUTH = 0x7E01;
	/** The wait dialog that every binding activity builds in onCreateDialog; its cancel calls setCancel(true). */
	private static final int DLG_WAITING = 65535;
	private static final String ACTION_KONGJIAN_AUTH = "com.arcsoft.snsalbum.share.KONGJIAN_AUTH";
	private static final String MAIL_TIMEOUT = "30000";

	private static Share mInstance;

	private final Context mContext;
	private final SharedPreferences mPreferences;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mCancel;
	/** The bind in progress. */
	private Activity mActivity;
	private String mTag;
	private ShareOauthListener mListener;
	private Dialog mFbDialog;
	private BroadcastReceiver mKongJianReceiver;

	private Share(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static synchronized Share getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new Share(app);
		}
		return mInstance;
	}

	public boolean isSnsBind(String tag) {
		return mPreferences.getString(tag + "_token", null) != null;
	}

	public String getUid(String tag) {
		return mPreferences.getString(tag + "_uid", null);
	}

	public String getToken(String tag) {
		return mPreferences.getString(tag + "_token", null);
	}

	public String getSnsUser(String tag) {
		return mPreferences.getString(tag + "_name", null);
	}

	/** Links the whip account that the server gave for this network's login to the tag. */
	public void storeArcsoftid(String tag, String whipid) {
		mPreferences.edit().putString(tag + "_whipid", whipid).commit();
	}

	public String getWhipid(String tag) {
		return mPreferences.getString(tag + "_whipid", null);
	}

	public void setSnsChecked(String tag, boolean checked) {
		mPreferences.edit().putBoolean(tag + "_checked", checked).commit();
	}

	public boolean isChecked(String tag) {
		return mPreferences.getBoolean(tag + "_checked", false);
	}

	public boolean getPrivate() {
		return mPreferences.getBoolean(KEY_PRIVATE, false);
	}

	public void setPrivate(boolean isPrivate) {
		mPreferences.edit().putBoolean(KEY_PRIVATE, isPrivate).commit();
	}

	public void StoreResolution(int resolution) {
		mPreferences.edit().putInt(KEY_RESOLUTION, resolution).commit();
	}

	/** Defaults to 2, as Config's current resolution does. */
	public int getResolution() {
		return mPreferences.getInt(KEY_RESOLUTION, 2);
	}

	/**
	 * Starts the network's sign-in page: Facebook's in a dialog on the activity, QQ's ("kongjian")
	 * as an activity that answers by broadcast, the others as an activity whose result the caller
	 * hands to handleResult. Once the user allows, the wait dialog is shown on the activity while
	 * the user's profile is fetched; then the bind is stored (a QQ bind binds "tencent" too) and
	 * checked, and onOauthComplete gets uid, token, secret and name. After setCancel(true) the
	 * answer gets onOauthCancel instead.
	 */
	public void snsBind(Activity activity, final String tag, ShareOauthListener listener) {
		mActivity = activity;
		mTag = tag;
		mListener = listener;
		mCancel = false;
		Intent intent = new Intent(activity, OAuthActivity.class);
		intent.putExtra(OAuthActivity.EXTRA_SITE, tag);
		if (tag.equals("facebook")) {
			fbDialogDismiss();
			final Dialog dialog = new Dialog(activity);
			dialog.setContentView(new OAuthPage(activity, tag, new OAuthPage.Listener() {
				public void onAnswer(Bundle values) {
					dialog.dismiss();
					onAuthorized(tag, values);
				}
			}));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					onAuthorized(tag, null);
				}
			});
			mFbDialog = dialog;
			dialog.show();
		} else if (tag.equals("kongjian")) {
			unregisterKongJianReceivers();
			mKongJianReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent data) {
					onAuthorized(tag, data.getExtras());
				}
			};
			String replyAction = ACTION_KONGJIAN_AUTH + "." + UUID.randomUUID();
			mContext.registerReceiver(mKongJianReceiver, new IntentFilter(replyAction));
			intent.putExtra(OAuthActivity.EXTRA_REPLY_ACTION, replyAction);
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, REQUEST_OAUTH);
		}
	}

	/** The activity's onActivityResult, for the sign-in page that snsBind started. */
	public void handleResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_OAUTH && mListener != null) {
			onAuthorized(mTag, resultCode == Activity.RESULT_OK && data != null ? data.getExtras() : null);
		}
	}

	private void onAuthorized(final String tag, final Bundle values) {
		final ShareOauthListener listener = mListener;
		if (listener == null || !tag.equals(mTag)) {
			return;
		}
		if (values == null || values.getString("token") == null) {
			mListener = null;
			mActivity = null;
			listener.onOauthCancel(tag, values);
			return;
		}
		mActivity.showDialog(DLG_WAITING);
		new Thread() {
			@Override
			public void run() {
				Bundle user = null;
				String error = null;
				try {
					user = SnsProvider.getUser(values.getString("token"));
				} catch (IOException e) {
					error = e.getMessage();
				}
				final Bundle profile = user;
				final String message = error;
				mHandler.post(new Runnable() {
					public void run() {
						if (mListener != listener) {
							return;
						}
						mListener = null;
						mActivity = null;
						if (mCancel) {
							listener.onOauthCancel(tag, values);
						} else if (profile == null) {
							listener.onOauthError(tag, message);
						} else {
							values.putString("name", profile.getString("name"));
							storeBind(tag, values);
							if (tag.equals("kongjian")) {
								storeBind("tencent", values);
							}
							listener.onOauthComplete(tag, values);
						}
					}
				});
			}
		}.start();
	}

	private void storeBind(String tag, Bundle values) {
		mPreferences.edit().putString(tag + "_uid", values.getString("uid"))
				.putString(tag + "_token", values.getString("token"))
				.putString(tag + "_secret", values.getString("secret"))
				.putString(tag + "_name", values.getString("name"))
				.putBoolean(tag + "_checked", true).commit();
	}

	/** Forgets the tag's bind, its checked flag and its whip account. */
	public void snsUnBind(String tag) {
		SharedPreferences.Editor editor = mPreferences.edit();
		for (String key : SNS_KEYS) {
			editor.remove(tag + key);
		}
		editor.commit();
	}

	/** Set by the wait dialog's cancel: the bind in progress is then not stored. */
	public void setCancel(boolean cancel) {
		mCancel = cancel;
	}

	public void fbDialogDismiss() {
		if (mFbDialog != null && mFbDialog.isShowing()) {
			mFbDialog.dismiss();
		}
		mFbDialog = null;
	}

	public void unregisterKongJianReceivers() {
		if (mKongJianReceiver != null) {
			mContext.unregisterReceiver(mKongJianReceiver);
			mKongJianReceiver = null;
		}
	}

	/** Posts the app's recommendation on the bound Sina Weibo account, in the background. */
	public void updateSinaWeibo(Activity activity) {
		final String token = getToken("sinaweibo");
		final String text = activity.getString(R.string.comment);
		if (token == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					SnsProvider.updateStatus(token, text);
				} catch (IOException e) {
					LogUtils.e(LOG_TAG, "updateSinaWeibo: " + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Signs in to the SMTP server of the account ("username", "password", "server", "security" as
	 * the label of R.string.mail_security_*, "port"), in the background, and keeps the account in
	 * "email_config" when that succeeds, the password Base64-encoded as MailSetting keeps it.
	 */
	public void emailBind(Context context, final Bundle account, final ShareEmailListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					connect(account).close();
					SharedPreferences.Editor editor = mContext.getSharedPreferences(EMAIL_CONFIG, 0).edit();
					for (String key : EMAIL_KEYS) {
						editor.putString(key, account.getString(key));
					}
					editor.putString("password",
							Base64.encodeToString(account.getString("password").getBytes(), Base64.DEFAULT));
					editor.commit();
					listener.onComplete();
				} catch (Exception e) {
					report(listener, e);
				}
			}
		}.start();
	}

	public void emailUnBind() {
		mContext.getSharedPreferences(EMAIL_CONFIG, 0).edit().clear().commit();
	}

	/**
	 * Mails the album ("albumname", "albumurl", "author", "sender", "content", "coverurl",
	 * "sizeratio") to the addresses through the bound account, in the background. isCreate tells
	 * whether the sender made the album.
	 */
	public void emailShare(Context context, final ArrayList<String> addresses, final Bundle album,
			final boolean isCreate, final ShareEmailListener listener) {
		new Thread() {
			@Override
			public void run() {
				Transport transport = null;
				try {
					SharedPreferences config = mContext.getSharedPreferences(EMAIL_CONFIG, 0);
					Bundle account = new Bundle();
					for (String key : EMAIL_KEYS) {
						account.putString(key, config.getString(key, ""));
					}
					account.putString("password",
							new String(Base64.decode(account.getString("password"), Base64.DEFAULT)));
					InternetAddress[] to = new InternetAddress[addresses.size()];
					for (int i = 0; i < to.length; i++) {
						to[i] = new InternetAddress(addresses.get(i), true);
					}
					MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
					message.setFrom(new InternetAddress(account.getString("username")));
					message.setRecipients(Message.RecipientType.TO, to);
					message.setSubject(mContext.getString(R.string.share_subect, album.getString("albumname")), "UTF-8");
					message.setContent(mailBody(album, isCreate), "text/html; charset=UTF-8");
					message.setSentDate(new Date());
					message.saveChanges();
					transport = connect(account);
					transport.sendMessage(message, to);
					listener.onComplete();
				} catch (Exception e) {
					report(listener, e);
				} finally {
					try {
						if (transport != null) {
							transport.close();
						}
					} catch (MessagingException e) {
						LogUtils.e(LOG_TAG, "emailShare: " + e.getMessage());
					}
				}
			}
		}.start();
	}

	private Transport connect(Bundle account) throws MessagingException {
		String security = account.getString("security");
		String protocol = mContext.getString(R.string.mail_security_ssl).equals(security) ? "smtps" : "smtp";
		Properties props = new Properties();
		props.put("mail." + protocol + ".auth", "true");
		props.put("mail." + protocol + ".connectiontimeout", MAIL_TIMEOUT);
		props.put("mail." + protocol + ".timeout", MAIL_TIMEOUT);
		if (mContext.getString(R.string.mail_security_tls).equals(security)) {
			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.smtp.starttls.required", "true");
		}
		Transport transport = Session.getInstance(props).getTransport(protocol);
		transport.connect(account.getString("server"), Integer.parseInt(account.getString("port")),
				account.getString("username"), account.getString("password"));
		return transport;
	}

	private String mailBody(Bundle album, boolean isCreate) {
		String name = album.getString("albumname");
		String url = TextUtils.htmlEncode(album.getString("albumurl"));
		String head = isCreate
				? mContext.getString(R.string.share_email_head_me, album.getString("sender"), name)
				: mContext.getString(R.string.share_email_head_other, album.getString("sender"), name,
						album.getString("author"));
		StringBuilder html = new StringBuilder();
		html.append("<p>").append(TextUtils.htmlEncode(mContext.getString(R.string.share_email_hi))).append("</p>");
		html.append("<p>").append(TextUtils.htmlEncode(head)).append("</p>");
		String content = album.getString("content");
		if (!TextUtils.isEmpty(content)) {
			html.append("<p>").append(TextUtils.htmlEncode(content)).append("</p>");
		}
		String cover = album.getString("coverurl");
		if (cover != null) {
			// "sizeratio" marks a 3:2 cover; the others are 4:3.
			html.append("<p><a href=\"").append(url).append("\"><img src=\"").append(TextUtils.htmlEncode(cover))
					.append("\" width=\"300\" height=\"").append(album.getBoolean("sizeratio") ? 200 : 225)
					.append("\"/></a></p>");
		}
		html.append("<p>").append(TextUtils.htmlEncode(mContext.getString(R.string.share_email_tail)))
				.append(" <a href=\"").append(url).append("\">").append(url).append("</a></p>");
		return html.toString();
	}

	private static void report(ShareEmailListener listener, Exception e) {
		if (e instanceof AuthenticationFailedException) {
			listener.onAuthenticationFailedException((AuthenticationFailedException) e);
		} else if (e instanceof AddressException) {
			listener.onAddressException((AddressException) e);
		} else if (e instanceof MessagingException) {
			listener.onMessagingException((MessagingException) e);
		} else {
			listener.onException(e);
		}
	}
}
