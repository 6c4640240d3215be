/*
 * Lets the user email an album link through their own SMTP account, using one screen with three
 * panels that are swapped by visibility: a provider picker, an account form, and an address
 * composer. Signing in passes the credentials to Share.emailBind, and sharing passes the
 * recipients and album extras to Share.emailShare. Both report back through ShareEmailListener
 * callbacks that post codes to `handler`, which dismisses the progress dialog and then shows a tip
 * or switches panels. Recipients live in mSelectList and come from two places: past addresses
 * loaded from a local SQLite table and tapped in the list, and addresses typed into a
 * comma-separated field. updateText rebuilds that field from mSelectList, so the list is the
 * source of truth and the text is derived from it.
 */
package com.arcsoft.snsalbum;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.share.ShareEmailListener;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

/**
 * Implements OnKeyListener so that onKey can see delete presses in the address field before the
 * default deletion applies.
 */
public class ShareEmailActivity extends BaseActivity implements OnKeyListener {
	private final static String LOG_TAG = ShareEmailActivity.class
			.getSimpleName();
	private static final String DATABASE_NAME = "email.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "address";
	/**
	 * ADDRESS is both the table column name and the key used in every recipient map.
	 */
	private static final String ADDRESS = "address";
	private static final String TIME = "time";
	/**
	 * Map key for where a recipient came from: 0 means picked from the history list (shown
	 * underlined), and 1 means typed into the field.
	 */
	private static final String INPUT = "input";
	/**
	 * Static, so the values from the latest sign-in attempt are shared by all instances; the
	 * handler's SUC_AUTHENTICATION branch reads username for the title.
	 */
	private static String provider = "";
	private static String username = "";
	private static String password = "";
	private static String server = "";
	private static String security = "";
	private static String port = "";
	/**
	 * Result codes for `handler`, numbered 1 to 4; `handler` treats code 0 as a silent dismiss.
	 */
	private final int ERR_AUTHENTICATION = 1;
	private final int ERR_MESSAGING = ERR_AUTHENTICATION + 1;
	private final int SUC_AUTHENTICATION = ERR_MESSAGING + 1;
	private final int SUC_SHARE = SUC_AUTHENTICATION + 1;
	/**
	 * Codes for updateListHandler, kept apart from the share result codes.
	 */
	private final int UPDATE_LIST_ALL = 10;
	private final int UPDATE_EDIT_TEXT = 11;
	/**
	 * Provider rows shown in the picker; ListAdapter reads them by position.
	 */
	private List<Map<String, Object>> data;
	private DatabaseHelper mOpenHelper;
	private EditText mUsername;
	private EditText mPassword;
	private EditText mServer;
	private EditText mPort;
	private Spinner mSecurity;
	private Button mBtnSignin;
	private View mBackBtn;
	private TextView mTitle;
	private EditText mShareEdit;
	private View mShareToBtn;
	private ListView mServerSelectList;
	private LinearLayout mLayerSelect;
	private LinearLayout mLayerSetting;
	private LinearLayout mLayerAddress;
	private RelativeLayout mLayerShareBtn;
	private LinearLayout mLayerDetail;
	private LinearLayout mLayer;
	private ProgressDialog mWaitingDialog;
	private EditText mAddressText;
	private ListView mListView;
	private ImageView mSelectImageView;
	private MailAddressAdapter mAdapter;
	/**
	 * Past addresses, newest first; index i matches row i of mAdapter because updateListView
	 * builds both lists in the same loop.
	 */
	private ArrayList<HashMap<String, Object>> mAddressList;
	/**
	 * Current recipients, each a map holding ADDRESS and INPUT; the field text and the list
	 * checkmarks are both derived from it.
	 */
	private ArrayList<HashMap<String, Object>> mSelectList;
	private Share mShare;
	private String mShareName;
	private String mShareUrl;
	private String mShareAuthor;
	private String mSender;
	/**
	 * Stays true only when there are no extras at all; if extras exist without "iscreated",
	 * Bundle.getBoolean gives false.
	 */
	private boolean mIsCreate = true;
	private String mCoverUrl;
	private boolean mIsRatio32 = false;
	private InputMethodManager mInputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up before initLayer and the other init methods run, because those
		// methods change the panels and mTitle; mAddressText is assigned last, in initAddress, and
		// the listeners here read it only when they fire.
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.email_share_page);
		mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mShare = Share.getInstance(this);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Without extras, every share field stays null and emailShare later receives nulls in its
		// bundle.
		if (b != null) {
			mShareName = b.getString("albumname");
			mShareUrl = b.getString("albumurl");
			mShareAuthor = b.getString("author");
			mSender = b.getString("sender");
			mIsCreate = b.getBoolean("iscreated");
			mCoverUrl = b.getString("coverurl");
			mIsRatio32 = b.getBoolean("sizeratio");

		}
		if (mShareUrl != null) {

			mShareUrl = mShareUrl.replace("http://share.example",
					"http://share.example");

		}
		if (mCoverUrl != null) {

			mCoverUrl = mCoverUrl.replace("http://share.example",
					"http://share.example");

		}
		mLayer = (LinearLayout) findViewById(R.id.email_share_page);
		// Tapping the background clears focus from both edit fields and moves it to the title, so
		// the focus listeners hide the keyboard.
		mLayer.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mShareEdit.clearFocus();
				mAddressText.clearFocus();
				mTitle.requestFocus();

			}
		});
		// One dialog serves both the sign-in check and the upload; its message is switched to
		// share_uploading before a share.
		mWaitingDialog = new ProgressDialog(this);
		mWaitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWaitingDialog.setMessage(this.getString(R.string.mail_pro_check));
		mWaitingDialog.setCanceledOnTouchOutside(false);
		// It cannot be cancelled by the user; only `handler` and onDestroy dismiss it, so every
		// listener callback has to post a message.
		mWaitingDialog.setCancelable(false);
		mLayerShareBtn = (RelativeLayout) findViewById(R.id.mail_share_layer);
		mLayerSelect = (LinearLayout) findViewById(R.id.mail_select_layer);
		mLayerSetting = (LinearLayout) findViewById(R.id.mail_setting_layer);
		mLayerAddress = (LinearLayout) findViewById(R.id.mail_address_layer);
		mLayerDetail = (LinearLayout) findViewById(R.id.mail_setting_detail);
		mBackBtn = findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Back steps by panel: from the picker it closes the screen, from the account form
				// it returns to the picker, and from the composer it hides the keyboard and
				// closes.
				if (mLayerSelect.isShown()) {
					finish();
				} else if (mLayerSetting.isShown()) {
					mLayerSelect.setVisibility(View.VISIBLE);
					mLayerSetting.setVisibility(View.GONE);
					mLayerAddress.setVisibility(View.GONE);
					mTitle.setText(R.string.mail_select_title);
					mLayerShareBtn.setVisibility(View.GONE);
				} else if (mLayerAddress.isShown()) {
					if (mInputMethodManager != null) {
						try {
							if (mShareEdit != null) {
								mInputMethodManager.hideSoftInputFromWindow(
										mShareEdit.getWindowToken(), 0);
							}
							if (mAddressText != null) {
								mInputMethodManager.hideSoftInputFromWindow(
										mAddressText.getWindowToken(), 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					finish();

				}
			}
		});
		mTitle = (TextView) findViewById(R.id.album_title);

		mShareToBtn = findViewById(R.id.share_to_btn);
		mShareToBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mInputMethodManager != null) {
					try {
						if (mShareEdit != null) {
							mInputMethodManager.hideSoftInputFromWindow(
									mShareEdit.getWindowToken(), 0);
						}
						if (mAddressText != null) {
							mInputMethodManager.hideSoftInputFromWindow(
									mAddressText.getWindowToken(), 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// saveAddressList first moves the valid typed addresses into mSelectList, so the
				// size check below counts them too.
				saveAddressList();
				if (mSelectList.size() != 0) {
					mWaitingDialog.setMessage(ShareEmailActivity.this
							.getString(R.string.share_uploading));
					mWaitingDialog.show();
					// The dialog is shown first; onShare's listener callbacks dismiss it through
					// `handler`.
					onShare();
				}

			}
		});
		mShareEdit = (EditText) findViewById(R.id.share_edit);
		mShareEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			// The keyboard is shown on gaining focus and hidden on losing it, unless focus moved
			// to the address field; this keeps the keyboard up when moving between the two fields.
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isFocused()) {
					if (mInputMethodManager != null) {
						mInputMethodManager.showSoftInput(v, 0);
					}
				} else {
					if (!mAddressText.isFocused()) {
						if (mInputMethodManager != null && v != null) {
							try {
								mInputMethodManager.hideSoftInputFromWindow(v
										.getWindowToken(), 0);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
		});
		initLayer();
		initSelect();
		initSetting();

		initAddress();
	}

	@Override
	public void onDestroy() {
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getFlurryAppKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Mirrors the back button, except that the composer panel closes without hiding the keyboard.
	 * Only the first back event (repeat count 0) is consumed; repeats and other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBackPressed = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			isBackPressed = true;
			if (mLayerSelect.isShown()) {
				finish();
			} else if (mLayerSetting.isShown()) {
				mLayerSelect.setVisibility(View.VISIBLE);
				mLayerSetting.setVisibility(View.GONE);
				mLayerAddress.setVisibility(View.GONE);
				mTitle.setText(R.string.mail_select_title);
				mLayerShareBtn.setVisibility(View.GONE);
			} else if (mLayerAddress.isShown()) {
				finish();

			}
		} else {
			isBackPressed = super.onKeyDown(keyCode, event);
		}
		return isBackPressed;
	}

	@Override
	protected void onResume() {
		// Putting focus on the list keeps both edit fields unfocused, so their focus listeners do
		// not open the keyboard on resume; mListView was set in initAddress during onCreate.
		mListView.requestFocus();

		super.onResume();
		Common.setLanguage(this);
	}

	private void initAddress() {
		// Both lists are created before updateListView fills mAddressList, and before any listener
		// can use mSelectList.
		mOpenHelper = new DatabaseHelper(this);
		mAddressList = new ArrayList<HashMap<String, Object>>();
		mSelectList = new ArrayList<HashMap<String, Object>>();
		mAddressText = (EditText) findViewById(R.id.mail_address_edit);
		mAddressText.addTextChangedListener(mTextWatcher);
		mAddressText.setOnKeyListener(this);
		mAddressText.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isFocused()) {
					if (mInputMethodManager != null) {
						mInputMethodManager.showSoftInput(v, 0);
					}
				} else {
					if (!mShareEdit.isFocused()) {
						if (mInputMethodManager != null && v != null) {
							try {
								mInputMethodManager.hideSoftInputFromWindow(v
										.getWindowToken(), 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		mListView = (ListView) findViewById(R.id.mail_address_list);
		// A tap toggles the row. A visible checkmark means the row is selected, so it is removed
		// by position; otherwise it is added. The contains check matches whole maps, so a typed
		// entry with the same address (INPUT 1) does not count as a match.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mInputMethodManager != null) {
					try {
						if (mShareEdit != null) {
							mInputMethodManager.hideSoftInputFromWindow(
									mShareEdit.getWindowToken(), 0);
						}
						if (mAddressText != null) {
							mInputMethodManager.hideSoftInputFromWindow(
									mAddressText.getWindowToken(), 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				mSelectImageView = (ImageView) view
						.findViewById(R.id.mail_address_list_select);
				if (mSelectImageView.isShown()) {
					removeAddress(position, null);

				} else {
					if (!mSelectList.contains(mAddressList.get(position))) {
						selectAddress(position);
					}
				}

			}
		});
		updateListView();
	}

	private void initSetting() {
		mServerSelectList = (ListView) findViewById(R.id.mail_select_list);
		data = getSelecListData();
		ListAdapter adapter = new ListAdapter(this);
		mServerSelectList.setAdapter(adapter);
		mServerSelectList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions follow the title order in getSelecListData. Only the third row, the
				// custom provider, shows mLayerDetail with the server, security and port fields.
				// provider keeps the localized label, and onEmailSignIn compares against it.
				if (position == 0) {
					mLayerSelect.setVisibility(View.GONE);
					mLayerSetting.setVisibility(View.VISIBLE);
					mLayerAddress.setVisibility(View.GONE);
					mLayerDetail.setVisibility(View.GONE);
					mTitle.setText(R.string.mail_title);
					mLayerShareBtn.setVisibility(View.GONE);
					provider = getString(R.string.mail_select_gmail);
				}
				if (position == 1) {
					mLayerSelect.setVisibility(View.GONE);
					mLayerSetting.setVisibility(View.VISIBLE);
					mLayerAddress.setVisibility(View.GONE);
					mLayerDetail.setVisibility(View.GONE);
					mTitle.setText(R.string.mail_title);
					mLayerShareBtn.setVisibility(View.GONE);
					provider = getString(R.string.mail_select_hotmail);
				}
				if (position == 2) {
					mLayerSelect.setVisibility(View.GONE);
					mLayerSetting.setVisibility(View.VISIBLE);
					mLayerAddress.setVisibility(View.GONE);
					mLayerDetail.setVisibility(View.VISIBLE);
					mTitle.setText(R.string.mail_title);
					mLayerShareBtn.setVisibility(View.GONE);
					provider = getString(R.string.mail_select_other);
				}

			}
		});

	}

	private void initSelect() {
		mUsername = (EditText) findViewById(R.id.mail_setting_username);
		mPassword = (EditText) findViewById(R.id.mail_setting_password);
		mServer = (EditText) findViewById(R.id.mail_setting_server);
		mSecurity = (Spinner) findViewById(R.id.mail_setting_security);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		mAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAdapter.add(this.getString(R.string.mail_security_none));
		mAdapter.add(this.getString(R.string.mail_security_ssl));
		mAdapter.add(this.getString(R.string.mail_security_tls));
		mSecurity.setAdapter(mAdapter);
		// Selecting a security option fills in its usual port: none gives 25, SSL gives 465 and
		// TLS gives 587. The option is matched by its localized label, so the labels must stay the
		// same strings that were added to the adapter.
		mSecurity.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner spinner = (Spinner) parent;
				if (spinner
						.getSelectedItem()
						.toString()
						.equals(
								ShareEmailActivity.this
										.getString(R.string.mail_security_none))) {
					mPort.setText("25");
				}
				if (spinner
						.getSelectedItem()
						.toString()
						.equals(
								ShareEmailActivity.this
										.getString(R.string.mail_security_ssl))) {
					mPort.setText("465");
				}
				if (spinner
						.getSelectedItem()
						.toString()
						.equals(
								ShareEmailActivity.this
										.getString(R.string.mail_security_tls))) {
					mPort.setText("587");
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mPort = (EditText) findViewById(R.id.mail_setting_port);
		mBtnSignin = (Button) findViewById(R.id.sign_in);
		mBtnSignin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onEmailSignIn();

			}
		});

	}

	/**
	 * Checks the address form, then picks the SMTP settings: fixed ones for a known provider, or
	 * the typed ones for a custom provider. It shows the dialog and binds the account
	 * asynchronously.
	 */
	protected void onEmailSignIn() {
		username = mUsername.getText().toString();
		password = mPassword.getText().toString();
		String[] temp = username.split("@");
		if (!isEmail(username) || password == null || password.equals("")) {
			TipUtils.showTipInfoLong(this,
					this.getString(R.string.mail_err_incorrect));
			return;
		}
		if (provider.equals(this.getString(R.string.mail_select_gmail))) {
			if (!temp[1].contains("gmail")) {
				TipUtils.showTipInfoLong(this,
						this.getString(R.string.mail_err_incorrect));
				return;
			}
			server = "smtp.gmail.com";
			security = this.getString(R.string.mail_security_ssl);
			port = "465";
		} else if (provider.equals(this.getString(R.string.mail_select_hotmail))) {
			if (!temp[1].contains("hotmail")) {
				TipUtils.showTipInfoLong(this,
						this.getString(R.string.mail_err_incorrect));
				return;
			}
			server = "smtp.live.com";
			security = this.getString(R.string.mail_security_tls);
			port = "587";
		} else if (provider
				.equals(this.getString(R.string.mail_select_yahoomail))) {
			if (!temp[1].contains("yahoo")) {
				TipUtils.showTipInfoLong(this,
						this.getString(R.string.mail_err_incorrect));
				return;
			}
			server = "smtp.mail.yahoo.com";
			security = this.getString(R.string.mail_security_ssl);
			port = "465";
		} else {
			server = mServer.getText().toString();
			security = mSecurity.getSelectedItem().toString();
			port = mPort.getText().toString();
		}
		Bundle b = new Bundle();
		b.putString("username", username);
		b.putString("password", password);
		b.putString("server", server);
		b.putString("security", security);
		b.putString("port", port);
		mWaitingDialog.show();
		// Each failure except an authentication failure maps to ERR_MESSAGING. Every callback
		// posts to `handler`, so the UI changes happen on the thread that created it, whatever
		// thread the listener is called on.
		mShare.emailBind(this, b, new ShareEmailListener() {

			@Override
			public void onMessagingException(MessagingException e) {
				Message msg = new Message();
				msg.what = ERR_MESSAGING;
				handler.sendMessage(msg);
			}

			@Override
			public void onException(Exception e) {
				Message msg = new Message();
				msg.what = ERR_MESSAGING;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete() {
				Message msg = new Message();
				msg.what = SUC_AUTHENTICATION;
				handler.sendMessage(msg);

			}

			@Override
			public void onAuthenticationFailedException(
					AuthenticationFailedException e) {
				Message msg = new Message();
				msg.what = ERR_AUTHENTICATION;
				handler.sendMessage(msg);
			}

			@Override
			public void onAddressException(AddressException e) {
				Message msg = new Message();
				msg.what = ERR_MESSAGING;
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Chooses the starting panel from the "email_config" preferences: if either the stored
	 * username or the stored password is empty, the picker opens; otherwise the composer opens
	 * directly, with the username as its title.
	 */
	private void initLayer() {
		SharedPreferences pres = getSharedPreferences("email_config", 0);
		String username = pres.getString("username", "");
		String password = pres.getString("password", "");
		if (username.equals("") || password.equals("")) {
			mLayerSelect.setVisibility(View.VISIBLE);
			mLayerSetting.setVisibility(View.GONE);
			mLayerAddress.setVisibility(View.GONE);
			mTitle.setText(R.string.mail_select_title);
			mLayerShareBtn.setVisibility(View.GONE);
		} else {
			mLayerSelect.setVisibility(View.GONE);
			mLayerSetting.setVisibility(View.GONE);
			mLayerAddress.setVisibility(View.VISIBLE);
			mTitle.setText(username);
			mLayerShareBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Parses the field on commas; the rebuilt text uses commas only. Valid addresses are stored in
	 * the history table and added to mSelectList as picked entries (INPUT 0) if their address is
	 * not already present.
	 */
	private void saveAddressList() {
		int index;
		int flag = 0;
		Timestamp stamp = new Timestamp(System.currentTimeMillis());
		String temp = mAddressText.getText().toString();
		String[] address = temp.split(",");
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The tip appears only for a single invalid entry; when there are several entries, the
		// invalid ones are skipped silently.
		if (address.length == 1 && !isEmail(address[0])) {
			TipUtils.showTipInfoLong(this,
					this.getString(R.string.mail_err_address));
			db.close();

			return;
		}

		for (index = 0; index < address.length; index++) {
			if (address[index].equals("") || !isEmail(address[index])) {
				continue;
			}
			ContentValues cv = new ContentValues();
			cv.put(ADDRESS, address[index]);
			// Every address in one save gets the same Timestamp text; its fixed "yyyy-mm-dd
			// hh:mm:ss" layout makes the "time desc" sort in updateListView put the most recent
			// first.
			cv.put(TIME, stamp.toString());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(ADDRESS, address[index]);
			map.put(INPUT, 0);
			// Every map in mAddressList has INPUT 0, so this equality test matches on the address
			// alone: a known address has its time refreshed, and a new one gets a row.
			if (mAddressList.contains(map)) {
				try {
					db.update(TABLE_NAME, cv, " address=?",
							new String[] { address[index] });
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					db.insert(TABLE_NAME, null, cv);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			// Looks for the address in mSelectList by string; flag is set on each pass, and when
			// the list is empty the previous value is kept, so a new address is added once.
			for (int i = 0; i < mSelectList.size(); i++) {
				if (mSelectList.get(i).get(ADDRESS).equals(address[index])) {
					flag = 1;
					break;
				} else {
					flag = 0;
				}
			}
			if (flag == 0) {
				mSelectList.add(map);
			}
		}
		db.close();
	}

	/**
	 * Sends the album to every recipient in mSelectList and logs an analytics event recording
	 * whether a description was typed.
	 */
	private void onShare() {

		if (mSelectList.size() != 0) {
			ArrayList<String> mEmailAddressList = new ArrayList<String>();
			for (int i = 0; i < mSelectList.size(); i++) {
				mEmailAddressList.add((String) mSelectList.get(i).get(ADDRESS));
			}
			String body = mShareEdit.getText().toString();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("At", "Whip Viewer");
			if (body.length() > 0) {
				map.put("Have description text?", "YES");
			} else {
				map.put("Have description text?", "NO");
			}
			if (mEmailAddressList.size() != 0) {
				map.put("Share with Email?", "YES");
			} else {
				map.put("Share with Email?", "NO");
			}
			FlurryAgent.logEvent("publish others' whip", map);

			Bundle b = new Bundle();
			b.putString("albumurl", mShareUrl);
			b.putString("albumname", mShareName);
			b.putString("author", mShareAuthor);
			b.putString("sender", mSender);
			b.putString("content", body);
			b.putString("coverurl", mCoverUrl);
			b.putBoolean("sizeratio", mIsRatio32);
			// The album fields received in the extras are passed back out under the same keys,
			// with the typed text added as "content".
			mShare.emailShare(this, mEmailAddressList, b, mIsCreate,
					new ShareEmailListener() {

						@Override
						public void onMessagingException(MessagingException e) {
							Message msg = new Message();
							msg.what = ERR_MESSAGING;
							handler.sendMessage(msg);

						}

						@Override
						public void onException(Exception e) {
							// Generic and address errors send code 0; `handler` only dismisses the
							// dialog for it and shows no tip.
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onComplete() {
							Message msg = new Message();
							msg.what = SUC_SHARE;
							handler.sendMessage(msg);
						}

						@Override
						public void onAuthenticationFailedException(
								AuthenticationFailedException e) {
							Message msg = new Message();
							msg.what = ERR_AUTHENTICATION;
							handler.sendMessage(msg);
						}

						@Override
						public void onAddressException(AddressException e) {
							handler.sendEmptyMessage(0);
						}

					});
		}

	}

	/**
	 * Dismisses the dialog on every message, including code 0, before acting on the code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mWaitingDialog != null) {
				mWaitingDialog.dismiss();
			}
			switch (msg.what) {
			case ERR_AUTHENTICATION:
				TipUtils
						.showTipInfoLong(ShareEmailActivity.this,
								ShareEmailActivity.this
										.getString(R.string.mail_err_authentication));
				break;
			case ERR_MESSAGING:
				TipUtils.showTipInfoLong(ShareEmailActivity.this,
						ShareEmailActivity.this
								.getString(R.string.mail_err_server));
				break;
			// A successful bind opens the composer; the title falls back to share_email when the
			// static username is empty.
			case SUC_AUTHENTICATION:
				mLayerSelect.setVisibility(View.GONE);
				mLayerSetting.setVisibility(View.GONE);
				mLayerAddress.setVisibility(View.VISIBLE);
				if (!username.equals(""))
					mTitle.setText(username);
				else
					mTitle.setText(R.string.share_email);
				mLayerShareBtn.setVisibility(View.VISIBLE);
				break;
			case SUC_SHARE:
				TipUtils.showTipInfoLong(ShareEmailActivity.this,
						ShareEmailActivity.this.getString(R.string.mail_suc_share,mShareName));
				// After a successful share, the tip names the album and the screen closes.
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The field updates are posted instead of run at once, so they happen after the current text
	 * change finishes. Changing the text from inside onTextChanged is not allowed, and a rebuild
	 * run inside it would re-enter the watcher.
	 */
	Handler updateListHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LIST_ALL:
				updateSelect();
				break;
			case UPDATE_EDIT_TEXT:
				updateText();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Runs before the default delete removes a character. If the cursor sits just after a
	 * separator, the entry before it is removed from the recipients. Otherwise, a typed entry is
	 * updated to lose the character before the cursor. Returning false lets the normal delete go
	 * ahead.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			int selection = mAddressText.getSelectionStart();
			int end = 0;
			int position = 0;
			Editable mEditable = mAddressText.getText();
			String mEditText = mEditable.toString();
			if (selection != 0) {

				if (mEditText.charAt(selection - 1) == ','
						|| mEditText.charAt(selection - 1) == ';') {
					end = mAddressText.getSelectionStart();

					int start = getStartSelectionPos(mEditText, end);
					String address = mEditable.subSequence(start + 1, end - 1)
							.toString();

					for (int index = 0; index < mSelectList.size(); index++) {
						String mSelectAddress = (String) mSelectList.get(index)
								.get(ADDRESS);
						if (address != null && address.equals(mSelectAddress)) {
							int isInput = (Integer) mSelectList.get(index).get(
									INPUT);
							for (int i = 0; i < mAddressList.size(); i++) {
								if (address.equals(mAddressList.get(i)
										.get(ADDRESS))) {
									position = i;
									break;
								}
							}
							// A picked entry is erased as a whole except its comma, and
							// removeAddress posts a rebuild. A typed entry is only dropped from
							// the list, so the field keeps its text.
							if (isInput == 0) {
								mEditable.replace(start + 1, end - 1, "");
								removeAddress(position, mSelectAddress);
							} else if (isInput != 0) {
								mSelectList.remove(index);
							}
							return false;
						}

					}

				} else {
					end = mAddressText.getSelectionStart();
					int mid = end;
					int start = getStartSelectionPos(mEditText, mid);
					// With no comma after the cursor, end comes back as 0 and is reset to the
					// cursor, so the entry runs from the previous comma up to the cursor.
					end = getEndSelectionPos(mEditText, mid);
					if (start > end || end == 0) {
						end = mAddressText.getSelectionStart();
					}
					String address = mEditable.subSequence(start + 1, end)
							.toString();
					Log.e("-deletekey-name", address);

					for (int index = 0; index < mSelectList.size(); index++) {
						String mSelectAddress = (String) mSelectList.get(index)
								.get(ADDRESS);
						if (address != null && address.equals(mSelectAddress)) {
							int isInput = (Integer) mSelectList.get(index).get(
									INPUT);
							for (int i = 0; i < mAddressList.size(); i++) {
								if (address.equals(mAddressList.get(i)
										.get(ADDRESS))) {
									position = i;
									break;
								}
							}
							if (isInput == 0) {
								mEditable.replace(start + 1, end, "");
								removeAddress(position, mSelectAddress);
							} else if (isInput != 0) {
								StringBuffer sb = new StringBuffer(address);
								sb.deleteCharAt(mid - start - 2);
								address = sb.toString();
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put(ADDRESS, address);
								map.put(INPUT, 1);
								mSelectList.set(index, map);
							}
							return false;
						}

					}

				}
			}
		}

		return false;
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Only one-character insertions (count 1) are handled. A rebuild appends chunks of at
		// least two characters ("name,"), so the watcher ignores its own rebuilds.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int mid;
			if (count == 1) {
				if (s.charAt(start) == ',' || s.charAt(start) == ';') {
					Editable mEditable = mAddressText.getText();
					String mEditText = mEditable.toString();
					// A separator typed at the very start, or right after another separator, gives
					// no entry; the posted rebuild rewrites the field from mSelectList, which
					// removes the stray separator.
					if (start == 0) {
						Message msg = new Message();
						msg.what = UPDATE_EDIT_TEXT;
						updateListHandler.sendMessage(msg);
						return;
					}
					if (s.charAt(start - 1) == ','
							|| s.charAt(start - 1) == ';') {
						Message msg = new Message();
						msg.what = UPDATE_EDIT_TEXT;
						updateListHandler.sendMessage(msg);
						return;
					} else {
						int end = start;
						start = getStartSelectionPos(mEditText, end);
						String name = mEditable.subSequence(start + 1, end)
								.toString();

						inputAddress(name);
						return;

					}
				} else {
					// Any other typed character is treated as the character just before the
					// cursor, inside the entry bounded by the surrounding commas.
					mid = mAddressText.getSelectionStart();

					int begin = getStartSelectionPos(s.toString(), mid);
					int end = getEndSelectionPos(s.toString(), mid);
					if (begin > end || end == 0) {
						end = mAddressText.getSelectionStart();
					}
					String address = s.subSequence(begin + 1, end).toString();
					StringBuffer sb = new StringBuffer(address);
					// sb is the entry with the new character taken out, which is its text before
					// the keystroke. If that matches a typed recipient, the recipient is replaced
					// by the edited text; picked recipients (INPUT 0) are left as they are.
					sb.deleteCharAt(mid - begin - 2);

					for (int index = 0; index < mSelectList.size(); index++) {
						String mSelectAddress = (String) mSelectList.get(index)
								.get(ADDRESS);
						int isInput = (Integer) mSelectList.get(index).get(
								INPUT);
						if (sb != null && sb.toString().equals(mSelectAddress)
								&& isInput != 0) {
							Log.i("AddAddress", address);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put(ADDRESS, address);
							map.put(INPUT, 1);
							mSelectList.set(index, map);
							break;
						}
					}

				}
			}
		}
	};

	/**
	 * Opening the database creates the table on first use through DatabaseHelper.onCreate. Rows
	 * are read newest first, and the AddressInfo rows are built in the same order, so positions
	 * line up with mAddressList.
	 */
	private void updateListView() {
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor c = db.query(TABLE_NAME, new String[] { ADDRESS, TIME }, null,
				null, null, null, "time desc");
		int nameIndex = c.getColumnIndex(ADDRESS);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext(), count++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(ADDRESS, c.getString(nameIndex));
			map.put(INPUT, 0);
			mAddressList.add(map);
		}
		c.close();
		db.close();
		List<AddressInfo> infos = new ArrayList<AddressInfo>();
		for (int index = 0; index < mAddressList.size(); index++) {
			AddressInfo info = new AddressInfo();
			info.name = (String) mAddressList.get(index).get(ADDRESS);
			info.selected = false;
			infos.add(info);
		}
		mAdapter = new MailAddressAdapter(this, infos);
		mListView.setAdapter(mAdapter);
		// The update is posted, so updateSelect runs later; right after initAddress, mSelectList
		// is still empty and nothing changes.
		Message msg = new Message();
		msg.what = UPDATE_LIST_ALL;
		updateListHandler.sendMessage(msg);
	}

	/**
	 * When address is null, it is taken from the history row at position. Matching entries are
	 * removed from mSelectList, and that row's checkmark is cleared if position is within the
	 * history.
	 */
	private void removeAddress(int position, String address) {
		int index;
		AddressInfo info;
		if (address == null) {
			address = (String) mAddressList.get(position).get(ADDRESS);
		}
		for (index = 0; index < mSelectList.size(); index++) {
			String name = (String) mSelectList.get(index).get(ADDRESS);
			if (address != null && address.equals(name)) {
				mSelectList.remove(index);
			}
		}
		// onKey can pass position 0 when the address is not in the history; this check only guards
		// against an empty list.
		if (position < mAddressList.size()) {
			info = (AddressInfo) mAdapter.getItem(position);
			info.name = (String) mAddressList.get(position).get(ADDRESS);
			info.selected = false;
			mAdapter.notifyDataSetChanged();
			Message msg = new Message();
			msg.what = UPDATE_EDIT_TEXT;
			updateListHandler.sendMessage(msg);
		}

	}

	/**
	 * Adds the history address at position as a picked recipient, shows its checkmark and posts a
	 * field rebuild.
	 */
	private void selectAddress(int position) {
		String address = (String) mAddressList.get(position).get(ADDRESS);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(ADDRESS, address);
		map.put(INPUT, 0);
		mSelectList.add(map);
		AddressInfo info = (AddressInfo) mAdapter.getItem(position);
		info.name = (String) mAddressList.get(position).get(ADDRESS);
		info.selected = true;
		mAdapter.notifyDataSetChanged();
		Message msg = new Message();
		msg.what = UPDATE_EDIT_TEXT;
		updateListHandler.sendMessage(msg);
	}

	/**
	 * A valid address is added as typed (INPUT 1) unless an identical map is already present. The
	 * rebuild is posted even for invalid input, so text such as "abc," disappears from the field,
	 * because updateText writes only what mSelectList holds.
	 */
	private void inputAddress(String mail) {

		if (isEmail(mail)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(ADDRESS, mail);
			map.put(INPUT, 1);
			if (!mSelectList.contains(map)) {
				mSelectList.add(map);
			}
		}
		Message msg = new Message();
		msg.what = UPDATE_EDIT_TEXT;
		updateListHandler.sendMessage(msg);
	}

	private void updateText() {
		String name;
		int isInput;
		// Each entry is written as "name," in list order, so every entry ends in a comma; the
		// delete handler and the watcher rely on that to find entry bounds.
		mAddressText.setText("");
		for (int i = 0; i < mSelectList.size(); i++) {
			name = (String) mSelectList.get(i).get(ADDRESS);
			isInput = (Integer) mSelectList.get(i).get(INPUT);

			SpannableString spanText = new SpannableString(name + ",");
			// Addresses picked from the list are underlined, typed ones are not
			if (isInput == 0) {
				spanText.setSpan(new UnderlineSpan(), 0, name.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			mAddressText.append(spanText);

		}

	}

	/**
	 * Shows the AddressInfo rows. selectAddress, removeAddress and updateSelect change the items
	 * in place and then call notifyDataSetChanged.
	 */
	public class MailAddressAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<AddressInfo> mItems;

		public MailAddressAdapter(Context context, List<AddressInfo> listItems) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mItems = listItems;
		}

		public void setListItems(List<AddressInfo> listItems) {
			mItems = listItems;
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AddressInfo info = (AddressInfo) getItem(position);
			ListItemView view;
			// Rows are reused through convertView; setInfo resets both the name and the checkmark,
			// so a reused row keeps no stale state.
			if (convertView == null) {
				view = new ListItemView(mContext);
			} else {
				view = (ListItemView) convertView;
			}
			view.setInfo(info, position);
			return view;
		}

		private class ListItemView extends LinearLayout {
			private int mIndex;
			private TextView mName;
			private ImageView mSelect;

			public ListItemView(Context context) {
				super(context);
				mInflater.inflate(R.layout.mail_address_item, this, true);
				mName = (TextView) findViewById(R.id.mail_address_list_name);
				mSelect = (ImageView) findViewById(R.id.mail_address_list_select);

			}

			public void setInfo(AddressInfo info, int index) {
				mIndex = index;
				mName.setText(info.name);
				// The row click listener reads this checkmark's visibility to decide between
				// selecting and removing. INVISIBLE, not GONE, keeps the row layout the same in
				// both states.
				if (info.selected) {
					mSelect.setVisibility(View.VISIBLE);
				} else {
					mSelect.setVisibility(View.INVISIBLE);
				}

			}
		}
	}

	/**
	 * State for one history row: the address shown and whether its checkmark is visible.
	 */
	public class AddressInfo {
		boolean selected;
		String name;
	}

	// Index of the comma before the entry at mid, or -1 if there is none
	private int getStartSelectionPos(String mEditText, int mid) {
		int start = -1;
		for (int i = mid - 1; i >= 0; i--) {
			if (mEditText.charAt(i) == ',' && i != mid - 1) {
				start = i;
				break;
			}
		}
		return start;
	}

	// Index of the comma after the entry at mid, or 0 if there is none
	private int getEndSelectionPos(String mEditText, int mid) {
		int end = 0;
		// The scan starts at mid - 1 but skips it, so a comma just before mid is not taken as the
		// end; callers treat the result 0 as "none found".
		for (int i = mid - 1; i < mEditText.length(); i++) {
			if (mEditText.charAt(i) == ',' && i != mid - 1) {
				end = i;
				break;
			}
		}
		return end;
	}

	/**
	 * Marks the history rows whose addresses are in mSelectList and rebuilds the field; when the
	 * list is empty, neither the rows nor the field are touched.
	 */
	private void updateSelect() {
		long size = mSelectList.size();
		if (size != 0) {
			for (int index = 0; index < size; index++) {
				for (int i = 0; i < mAddressList.size(); i++) {
					if (mSelectList.get(index).get(ADDRESS).equals(
							mAddressList.get(i).get(ADDRESS))) {
						int position = i;
						AddressInfo info = (AddressInfo) mAdapter
								.getItem(position);
						info.name = (String) mAddressList.get(position).get(
								ADDRESS);
						info.selected = true;
						mAdapter.notifyDataSetChanged();
						break;
					}
				}

			}
			updateText();
		}
	}

	/**
	 * icon and title are parallel arrays; their order sets the row positions that initSetting's
	 * click listener tests (0, 1 and 2).
	 */
	private List<Map<String, Object>> getSelecListData() {
		int[] icon = { R.drawable.ic_gmail, R.drawable.ic_hotmail,
				R.drawable.ic_mail };
		String[] title = { this.getString(R.string.mail_select_gmail),
				this.getString(R.string.mail_select_hotmail),
				this.getString(R.string.mail_select_other) };
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < title.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", icon[i]);
			map.put("title", title[i]);

			list.add(map);
		}
		return list;
	}

	/**
	 * Shows the provider rows from data; getItem returns only the position, since clicks are
	 * handled by position in initSetting.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private ListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row stores its views in a ViewHolder tag, so a recycled row skips
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mail_select_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.mail_select_icon);
				holder.title = (TextView) convertView.findViewById(R.id.mail_select_title);
				
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.img.setBackgroundResource((Integer) data.get(position).get(
					"img"));
			holder.title
					.setText((String) data.get(position).get("title"));
			return convertView;

		}
	}

	static class ViewHolder {
		public ImageView img;
		public TextView title;
		
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// address is the primary key, so the table keeps one row per address. The time column
			// defaults to local time, but saveAddressList always supplies its own.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
					+ ADDRESS + " text primary key," + TIME
					+ " timestamp default (datetime('now', 'localtime')));";
			Log.i("createDB=", sql);
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	public static boolean isEmail(String strEmail) {
		String[] mailAddress = strEmail.split("@");
		if (mailAddress.length != 2 || !mailAddress[1].contains("."))
			return false;
		String[] temp = mailAddress[1].split("\\.");
		for (int i = 0; i < temp.length; i++) {
			if (temp[i].contains(" ")) {
				return false;
			}
		}
		return true;
	}

}
