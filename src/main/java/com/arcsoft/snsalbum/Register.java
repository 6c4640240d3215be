/*
 * Runs the sign-up screen in two server steps. onCheck validates the form locally, then asks the
 * engine to check the user name and shows a waiting dialog. onMessage receives that reply (what
 * 511), and on success onRegister sends the registration. The registration reply (what 1) then
 * either opens SignIn with the new credentials or returns them to the caller. Cancelling the
 * dialog cancels the pending request and sets mIsCancel, so a late success reply is ignored.
 */
package com.arcsoft.snsalbum;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.param.RegisterParam;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.StringUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

public class Register extends BaseActivity implements
		SNSAlbumContext.OnMessageListener {
	private String mTitle;
	/* const */static private final int DLG_WAITING = 0x100;
	private int mAlbumId = 0;
	private int mTagId = 0;
	/**
	 * Id of the pending engine request, or -1 when none is pending; onCheck and onRegister set it
	 * and cancel() passes it to cancelRequest.
	 */
	private int mRequestID = -1;
	private EditText mUserName;
	private EditText mPasswordConfirm;
	private EditText mPassword;
	private EditText mEmail;
	private CheckBox mSubscribe;
	private boolean mPublicStream;
	private String mStrPassword, mStrEmail;
	/**
	 * Set when the user cancels the waiting dialog; only the success paths in onMessage check it,
	 * so error replies still show a message.
	 */
	private boolean mIsCancel = false;
	private boolean mbFromShareSignUP = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		addToStartActivitys(this);
		setContentView(R.layout.register);

		Intent i = getIntent();
		Bundle b = i.getExtras();

		// Without extras the screen runs in private mode with album and tag id 0 and a null title.
		mPublicStream = false;
		if (b != null) {
			mPublicStream = b.getBoolean("publicstream");
			mAlbumId = b.getInt("AlbumDetailsActivity.AlbumID", 0);
			mTagId = b.getInt("TagWhipsActivity.TagID", 0);
			mTitle = b.getString("TagWhipsActivity.Title");
			mbFromShareSignUP = b
					.getBoolean("com.arcsoft.snsalbum.intent.FROM_SHARE_SIGN_UP");

		}

		mUserName = (EditText) findViewById(R.id.user_name);
		mPasswordConfirm = (EditText) findViewById(R.id.password_confirm);
		mPassword = (EditText) findViewById(R.id.password);
		mEmail = (EditText) findViewById(R.id.email);
		mSubscribe = (CheckBox) findViewById(R.id.subscribe);

		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCheck();
			}
		});

		View v = findViewById(R.id.back_button);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		SNSAlbumContext context = getAlbumContext();
		// Makes onMessage receive engine replies; onDestroy undoes it with unregisterReceiver.
		context.registerReceiver(this, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removes the managed waiting dialog so it does not outlive the activity.
		removeDialog(DLG_WAITING);
		SNSAlbumContext context = getAlbumContext();
		context.unregisterReceiver(this);
	}

	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, getFlurryAppKey());
	}

	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DLG_WAITING:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.waiting));
			pd.setIndeterminate(true);
			// Back can cancel the dialog but a touch outside cannot; a cancel hides it and aborts
			// the request through cancel().
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					hideWaitDialog();
					cancel();
				}
			});
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	public void onMessage(Message msg) {
		switch (msg.what) {
		case 1: // register result
			// The dialog is hidden on every outcome of the registration reply, including a
			// cancelled success.
			hideWaitDialog();
			if (msg.arg1 == 1) {
				if (!mIsCancel) {
					// In public-stream mode, SignIn is started with the saved email and password
					// plus the album, tag, title and share flag from the incoming extras;
					// otherwise they go back to the caller as the result.
					if (mPublicStream) {
						Intent i = new Intent(this, SignIn.class);
						Bundle b = new Bundle();
						b.putString("email", mStrEmail);
						b.putString("password", mStrPassword);
						b.putInt("AlbumDetailsActivity.AlbumID", mAlbumId);
						b.putInt("TagWhipsActivity.TagID", mTagId);
						b.putString("TagWhipsActivity.Title", mTitle);
						b.putBoolean(
								"com.arcsoft.snsalbum.intent.FROM_SHARE_SIGN_UP",
								mbFromShareSignUP);
						i.putExtras(b);
						startActivity(i);
					} else {
						Intent result = new Intent();
						result.putExtra("email", mStrEmail);
						result.putExtra("password", mStrPassword);
						setResult(RESULT_OK, result);
					}

					// Runs in both branches, so a successful sign-up always closes this screen
					// unless it was cancelled.
					finish();
				}

			} else if (msg.arg1 == -204) { // mail address already registered
				Toast.makeText(this,
						getString(R.string.err_mail_address_has_registerd),
						Toast.LENGTH_SHORT).show();
			} else {
				TipUtils.showErrorLong(this, msg.arg1);
			}
			break;
		case 511: // user name check result
			// A name-check value of 1 chains straight into registration while the waiting dialog
			// stays up; any other value hides it and returns focus to the name field.
			if (msg.arg1 == 1) {
				if (!mIsCancel)
					onRegister();
			} else {
				hideWaitDialog();
				mUserName.requestFocus();

				TipUtils.showErrorLong(this, msg.arg1);
			}
			break;
		default:
			break;
		}
	}

	private void onCheck() {
		// Checks run in this order and the first failure shows a toast and stops: email, trimmed
		// name length 1 to 64, password, then confirmation. For example, "  bob " trims to "bob",
		// length 3, and passes.
		String email = mEmail.getText().toString().trim();
		if (!StringUtils.isValidEmail(email)) {
			Toast.makeText(this, R.string.err_invalid_email, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String userName = mUserName.getText().toString().trim();
		if (userName.length() < 1 || userName.length() > 64) {
			Toast.makeText(this, R.string.err_invalid_user_name,
					Toast.LENGTH_SHORT).show();
			return;
		}

		String password = mPassword.getText().toString();
		// Codes 1, 2 and 3 each have a message; any other value lets the password through. The
		// password is not trimmed, unlike the email and name.
		int retValue = StringUtils.isValidPassword(password);
		switch (retValue) {
		case 1:
			Toast.makeText(this, R.string.err_invalid_password,
					Toast.LENGTH_SHORT).show();
			return;
		case 2:
			Toast.makeText(this, R.string.err_short_password, Toast.LENGTH_SHORT).show();
			return;
		case 3:
			Toast.makeText(this, R.string.err_long_password, Toast.LENGTH_SHORT).show();
			return;
		}

		String passwordConfirm = mPasswordConfirm.getText().toString();
		if (!passwordConfirm.equals(password)) {
			Toast.makeText(this, R.string.err_password_confirm,
					Toast.LENGTH_SHORT).show();
			return;
		}

		SNSAlbumContext context = getAlbumContext();
		// Clears a flag left by an earlier cancelled attempt so this attempt's replies are acted
		// on.
		mIsCancel = false;
		mRequestID = context.requestCheckWord(userName,
				CommonUtils.getVersionName(this), Config.Instance().getGMID());
		showWaitDialog();
	}

	private void onRegister() {
		String email = mEmail.getText().toString().trim();
		String password = mPassword.getText().toString();
		String userName = mUserName.getText().toString().trim();
		boolean subscribe = mSubscribe.isChecked();

		// Kept so the success path in onMessage can pass the same credentials to SignIn or to the
		// caller.
		mStrPassword = password;
		mStrEmail = email;

		RegisterParam param = new RegisterParam();
		param.setEmail(email);
		param.setFirstname(userName);
		param.setPassword(password);
		param.setSubscribe(subscribe);

		SNSAlbumContext context = getAlbumContext();

		UserInfo userInfo = context.getUserInfo();
		// The shared user info is filled in before the server replies, with user id reset to 0.
		userInfo.mEMail = email;
		userInfo.mFirstName = userName;
		userInfo.mUserID = 0;
		mIsCancel = false;
		mRequestID = context.register(param, CommonUtils.getVersionName(this),
				Config.Instance().getGMID());

		// Hides the soft keyboard for each field; any exception is only printed.
		InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
		if (imm != null) {
			try {
				if (null != mUserName)
					imm.hideSoftInputFromWindow(mUserName.getWindowToken(), 0);
				if (null != mPassword)
					imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
				if (null != mPasswordConfirm)
					imm.hideSoftInputFromWindow(
							mPasswordConfirm.getWindowToken(), 0);
				if (null != mEmail)
					imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void hideWaitDialog() {
		// dismissDialog can throw if the dialog was never shown, so the exception is swallowed and
		// any reply path can call this.
		try {
			dismissDialog(DLG_WAITING);
		} catch (Exception e) {
		}
	}

	void showWaitDialog() {
		showDialog(DLG_WAITING);
	}

	void cancel() {
		SNSAlbumContext context = getAlbumContext();
		context.cancelRequest(mRequestID);
		// Reset so no stale id remains; mIsCancel then stops a late success reply from proceeding.
		mRequestID = -1;
		mIsCancel = true;
	}
}
