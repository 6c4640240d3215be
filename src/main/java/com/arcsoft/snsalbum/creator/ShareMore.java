/*
 * Lets the user pick extra share targets for an album: two account toggle rows (mTencentSwitch and
 * mQzoneSwitch), an SMS share, an e-mail recipient picker and a public/private choice. Each toggle
 * row first asks Share whether its account is bound; if it is, the row just flips a checked flag,
 * otherwise it starts an OAuth bind whose callbacks in mBindListener either post error or cancel
 * messages to handlers or call SyncAccout. SyncAccout sends a login request through
 * SNSAlbumContext and records the request id in mSyncMap, and onMessage matches the reply against
 * that map and routes success to mOauthHandler, which turns the row on. mbQzoneBind is set before
 * every bind so each handler knows which of the two rows a result belongs to. On back, the switch
 * states and the e-mail addresses go back to the caller as the activity result.
 */
package com.arcsoft.snsalbum.creator;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.snsalbum.BaseActivity;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.share.ShareOauthListener;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareMore extends CreatorActivity implements SNSAlbumContext.OnMessageListener {

    /**
     * Message codes for mOauthHandler, chosen in onMessage from the bound tag; mOauthHandler acts
     * only on COMPLATE_TENCENT_OAUTH, and the other codes only dismiss the wait dialog.
     */
    private static final int COMPLATE_FACEBOOK_OAUTH = 10;
    private static final int COMPLATE_TWITTER_OAUTH = 11;
    private static final int COMPLATE_SINA_OAUTH = 12;
    private static final int COMPLATE_TENCENT_OAUTH = 13;

    protected static final int SETTING = 0x0102;

    private static final int REQUEST_DONE_EMAIL = 100;

    private Share mShare;
    private View mTencentView;

    /**
     * Message codes for mTipInfoHandler (timeout and no-network toasts) and mSnsCancelHandler (a
     * cancelled bind).
     */
    private static final int SHARE_SNS_TIMEOUT = 2;
    private static final int SHARE_SNS_CANCEL = 3;
    private static final int SHARE_CONNECT_ERR = 4;
    private View mQzoneView;
    private TextView mQzoneTxt;
    private TextView mTencentTxt;
    private View mBackBtn;
    /**
     * Set in onPause and cleared in onResume; while it is true, mTipInfoHandler shows no toasts
     * and leaves the switches unchanged.
     */
    private boolean mPause = false;
    /**
     * Set when the user cancels the wait dialog, so onOauthError can skip the timeout toast for a
     * "twitter" error; onResume clears it.
     */
    private boolean mbCanceled = false;
    private View mBtnMessage;
    private View mBtnEmail;
    private View mWhipView;
    SNSAlbumContext mSNSAlbumContext;
    /**
     * Recipients chosen for e-mail sharing; stays null until the launching intent or an e-mail
     * picker result supplies addresses.
     */
    private ArrayList<String> mEmailAddressList;
    private static final String EMAIL_CONFIG = "email_config";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";

    private ImageView mWhipSwitch;

    /**
     * True while a bind started from the mQzoneSwitch row is pending, false for one started from
     * the mTencentSwitch row; the result handlers read it to choose which switch to update.
     */
    private boolean mbQzoneBind = false;
    private Button mTencentSwitch;
    private Button mQzoneSwitch;

    /**
     * The On flags hold what the user wants shared and are saved across recreation; the Setup
     * flags record that the account is bound, which decides whether a click toggles the row or
     * starts a bind.
     */
    private boolean mIsTencentOn = false;
    private boolean mIsQzoneOn = false;
    private boolean mIsTencentSetup = false;
    private boolean mIsQzoneSetup = false;
    private static final String IS_TENCENT_ON = "IS_TENCENT_ON";
    private static final String IS_QZONE_ON = "IS_QZONE_ON";

    private ShareOauthListener mBindListener;
    private TextView mTxtEmail;
    private TextView mWhipStatus;

    private String mAlbumUrl;
    private String mAlbumName;
    private String mAlbumDescription;

    PopupWindow mPrivacyMenu;

    /**
     * Created on the thread that builds the activity, so binding results posted here from
     * onMessage update views on the main looper.
     */
    Handler mOauthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Removing the wait dialog comes first, so it disappears for every message code,
            // including ones that match no branch below.
            removeDialog(65535);

            if (msg.what == COMPLATE_TENCENT_OAUTH) {
                // The bind for either row ran under the "kongjian" tag, so success lands here;
                // mbQzoneBind picks the row and is reset so the next result defaults to the
                // mTencentSwitch row.
                if (mbQzoneBind) {
                    mbQzoneBind = false;
                    setQzoneSwitch(true);
                    mIsQzoneOn = true;
                    if (null != msg.obj) {
                        mQzoneTxt.setText((CharSequence) msg.obj);
                    } else {
                        mQzoneTxt.setText("");
                    }

                    mIsQzoneSetup = true;
                    // The bind may leave the "kongjian" flag checked, so it is cleared unless
                    // mTencentSwitch is itself on; this keeps the other row's share flag matching
                    // its switch.
                    if (!mTencentSwitch.isSelected()) {
                        mShare.setSnsChecked("kongjian", false);
                    }
                } else {
                    setTencentSwitch(true);
                    mIsTencentOn = true;
                    if (null != msg.obj) {
                        mTencentTxt.setText((CharSequence) msg.obj);
                    } else {
                        mTencentTxt.setText("");
                    }

                    mIsTencentSetup = true;
                    // Same rule for the other row: the "tencent" flag stays checked only when
                    // mQzoneSwitch is on.
                    if (!mQzoneSwitch.isSelected()) {
                        mShare.setSnsChecked("tencent", false);
                    }
                }
            }
        }
    };

    Handler mTipInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Both toasts are dropped while the activity is paused, so a failure that comes back
            // during an OAuth screen shows nothing.
            if (!mPause && msg.what == SHARE_SNS_TIMEOUT) {
                String mTag = (String) msg.obj;
                if (null != mTag) {
                    // Only a timeout for the "kongjian" tag (the tag both rows bind with) turns a
                    // selected switch back off; the toast is shown whatever the tag.
                    if (mbQzoneBind) {
                        mbQzoneBind = false;
                        if (mQzoneSwitch.isSelected() && mTag.equals("kongjian")) {
                            setQzoneSwitch(false);
                            mIsQzoneOn = false;
                        }
                    } else {

                        if (mTencentSwitch.isSelected() && mTag.equals("kongjian")) {
                            setTencentSwitch(false);
                            mIsTencentOn = false;
                        }
                    }
                }
                Toast.makeText(ShareMore.this, R.string.err_connection_timeout, Toast.LENGTH_LONG)
                        .show();
            } else if (!mPause && msg.what == SHARE_CONNECT_ERR) {
                Toast.makeText(ShareMore.this, R.string.err_network_connect, Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    /**
     * Not gated by mPause, so a cancelled bind always switches the pending row back off, even
     * while the activity is paused.
     */
    Handler mSnsCancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHARE_SNS_CANCEL) {
                if (mbQzoneBind) {
                    if (mQzoneSwitch.isSelected()) {
                        setQzoneSwitch(false);
                        mIsQzoneOn = false;
                    }
                } else {
                    if (mTencentSwitch.isSelected()) {
                        setTencentSwitch(false);
                        mIsTencentOn = false;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Common.setLanguage(this);
        setContentView(R.layout.sharemore);

        mBackBtn = findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBack();
            }
        });

        // "emailaddress" is a comma-separated list; for example "a@x,b@y" gives two entries, and
        // the label below then reads "2" followed by the share_reciver string.
        Intent it = getIntent();
        if (it != null) {

            mAlbumName = it.getStringExtra("albumname");
            mAlbumUrl = it.getStringExtra("albumurl");
            mAlbumDescription = it.getStringExtra("albumdescription");

            String address = it.getStringExtra("emailaddress");
            if (address != null && !address.equals("")) {
                String[] arr = address.split(",");
                if (mEmailAddressList == null) {
                    mEmailAddressList = new ArrayList<String>();
                }
                for (int i = 0; i < arr.length; i++) {
                    mEmailAddressList.add(arr[i]);
                }
            }
        }

        mShare = Share.getInstance(this);
        mSNSAlbumContext = this.getAlbumContext();
        // Registers this activity for SNSAlbumContext messages, so login replies reach onMessage;
        // onDestroy unregisters it.
        mSNSAlbumContext.registerReceiver(this, this);

        if ((mShare.isSnsBind("kongjian"))) {
            mIsTencentSetup = true;
        }

        mTencentView = findViewById(R.id.share_layout_tencent);
        mTencentTxt = (TextView) findViewById(R.id.title_tencent);
        mTencentSwitch = (Button) findViewById(R.id.share_switch_tencent);
        // The saved on state is only trusted when the account is still bound; on a first launch,
        // or when not bound, the switch starts on exactly when the account is bound.
        if (mIsTencentSetup && savedInstanceState != null) {
            mIsTencentOn = savedInstanceState.getBoolean(IS_TENCENT_ON);
        } else {
            mIsTencentOn = mIsTencentSetup;
        }
        setTencentSwitch(mIsTencentOn);
        mTencentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Bound state is read again on every click, because a bind started earlier may
                // have finished since the last check.
                if (mShare.isSnsBind("kongjian")) {
                    mIsTencentSetup = true;
                }

                if (!mTencentSwitch.isSelected()) {
                    if (mIsTencentSetup) {
                        setTencentSwitch(true);
                        mIsTencentOn = true;
                        mTencentTxt.setText(mShare.getSnsUser("kongjian"));
                        mShare.setSnsChecked("kongjian", true);
                    } else { // 未绑定
                        if (!NetworkUtils.isNetworkConnect(ShareMore.this)) {
                            Message message = new Message();
                            message.what = SHARE_CONNECT_ERR;
                            mTipInfoHandler.sendMessage(message);
                        } else {
                            // Cleared before the bind, so every handler treats the result as
                            // belonging to the mTencentSwitch row.
                            mbQzoneBind = false;
                            mShare.snsBind(ShareMore.this, "kongjian", mBindListener);
                        }
                    }
                } else {
                    setTencentSwitch(false);
                    mIsTencentOn = false;
                    mShare.setSnsChecked("kongjian", false);
                    mTencentTxt.setText(getString(R.string.share_tencent));
                }
            }
        });

        // Same logic as the row click above, so tapping the row or the switch gives the same
        // result.
        mTencentSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (mShare.isSnsBind("kongjian")) {
                    mIsTencentSetup = true;
                }

                if (!mTencentSwitch.isSelected()) {
                    if (mIsTencentSetup) {
                        setTencentSwitch(true);
                        mIsTencentOn = true;
                        mTencentTxt.setText(mShare.getSnsUser("kongjian"));
                        mShare.setSnsChecked("kongjian", true);
                    } else { // 未绑定
                        if (!NetworkUtils.isNetworkConnect(ShareMore.this)) {
                            Message message = new Message();
                            message.what = SHARE_CONNECT_ERR;
                            mTipInfoHandler.sendMessage(message);
                        } else {
                            mbQzoneBind = false;
                            mShare.snsBind(ShareMore.this, "kongjian", mBindListener);
                        }
                    }
                } else {
                    setTencentSwitch(false);
                    mIsTencentOn = false;
                    mShare.setSnsChecked("kongjian", false);
                    mTencentTxt.setText(getString(R.string.share_tencent));
                }
            }
        });

        // The mQzoneSwitch row keeps its checked flag and user name under the "tencent" tag, but
        // its bind below runs under "kongjian".
        if ((mShare.isSnsBind("tencent"))) {
            mIsQzoneSetup = true;
        }
        mQzoneView = findViewById(R.id.share_layout_kongjian);
        mQzoneTxt = (TextView) findViewById(R.id.title_kongjian);
        mQzoneSwitch = (Button) findViewById(R.id.share_switch_kongjian);
        // Same restore rule as the mTencentSwitch row: the saved value is used only when the
        // account is bound.
        if (mIsQzoneSetup && savedInstanceState != null) {
            mIsQzoneOn = savedInstanceState.getBoolean(IS_QZONE_ON);
        } else {
            mIsQzoneOn = mIsQzoneSetup;
        }
        setQzoneSwitch(mIsQzoneOn);

        mQzoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mShare.isSnsBind("tencent")) {
                    mIsQzoneSetup = true;
                }

                if (!mQzoneSwitch.isSelected()) {
                    if (mIsQzoneSetup) {
                        setQzoneSwitch(true);
                        mIsQzoneOn = true;
                        mQzoneTxt.setText(mShare.getSnsUser("tencent"));
                        mShare.setSnsChecked("tencent", true);
                    } else { // 未绑定
                        if (!NetworkUtils.isNetworkConnect(ShareMore.this)) {
                            Message message = new Message();
                            message.what = SHARE_CONNECT_ERR;
                            mTipInfoHandler.sendMessage(message);
                        } else {
                            // Set before binding, so mOauthHandler, mTipInfoHandler and
                            // mSnsCancelHandler update mQzoneSwitch instead of mTencentSwitch.
                            mbQzoneBind = true;
                            mShare.snsBind(ShareMore.this, "kongjian", mBindListener);
                        }
                    }
                } else {
                    setQzoneSwitch(false);
                    mIsQzoneOn = false;
                    mShare.setSnsChecked("tencent", false);
                    mQzoneTxt.setText(getString(R.string.share_kongjian));
                }
            }
        });

        // Identical to the row click above, so the row and its switch behave the same.
        mQzoneSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (mShare.isSnsBind("tencent")) {
                    mIsQzoneSetup = true;
                }

                if (!mQzoneSwitch.isSelected()) {
                    if (mIsQzoneSetup) {
                        setQzoneSwitch(true);
                        mIsQzoneOn = true;
                        mQzoneTxt.setText(mShare.getSnsUser("tencent"));
                        mShare.setSnsChecked("tencent", true);
                    } else { // 未绑定
                        if (!NetworkUtils.isNetworkConnect(ShareMore.this)) {
                            Message message = new Message();
                            message.what = SHARE_CONNECT_ERR;
                            mTipInfoHandler.sendMessage(message);
                        } else {
                            mbQzoneBind = true;
                            mShare.snsBind(ShareMore.this, "kongjian", mBindListener);
                        }
                    }
                } else {
                    setQzoneSwitch(false);
                    mIsQzoneOn = false;
                    mShare.setSnsChecked("tencent", false);
                    mQzoneTxt.setText(getString(R.string.share_kongjian));
                }
            }
        });

        mBtnMessage = findViewById(R.id.share_layout_message);
        mBtnMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Share with message");
                messageClick();
            }
        });

        mTxtEmail = (TextView) findViewById(R.id.title_email);

        // The label shows a count of recipients, not the addresses, and is blank when none were
        // passed in.
        if (mEmailAddressList == null || mEmailAddressList.size() == 0) {
            mTxtEmail.setText("");
        } else {
            mTxtEmail.setText(mEmailAddressList.size() + getString(R.string.share_reciver));
        }

        mBtnEmail = findViewById(R.id.share_layout_email);
        mBtnEmail.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                emailClick();

            }
        });

        mWhipView = findViewById(R.id.share_layout_whip);
        mWhipSwitch = (ImageView) findViewById(R.id.share_switch_whip);
        mWhipStatus = (TextView) findViewById(R.id.title_whip);

        mWhipView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showThemesMenu();
            }

        });
        // Shows the saved public/private choice; showThemesMenu changes it.
        if (mShare.getPrivate()) {
            mWhipStatus.setText(getString(R.string.btn_share_private));
        } else {
            mWhipStatus.setText(getString(R.string.btn_share_public));
        }

        // Assigned at the end of onCreate; the click listeners above read the field only when a
        // click runs, which happens after onCreate has returned.
        mBindListener = new ShareOauthListener() {

            @Override
            public void onOauthError(String mTag, String mError) {
                Log.e("final_onOauthError", mTag);
                // An error that follows a user cancel ("twitter" with mbCanceled set) or a
                // "facebook" error whose text contains "cancel" produces no toast; any other error
                // posts a timeout message carrying the tag.
                if (mbCanceled && mTag.equals("twitter")) {
                    mbCanceled = false;
                } else if (mTag.equals("facebook") && mError != null && mError.contains("cancel")) {
                    mbCanceled = false;
                } else {
                    Message message = new Message();
                    message.what = SHARE_SNS_TIMEOUT;
                    message.obj = mTag;
                    mTipInfoHandler.sendMessage(message);
                }
            }

            @Override
            public void onOauthComplete(String mTag, Bundle mValues) {
                Log.e("final_onOauthComplete", mTag);
                // A completed OAuth is not yet a bind here: SyncAccout first logs in with the
                // returned token, and the switch turns on only when onMessage gets the reply.
                SyncAccout(mTag, mValues);
            }

            @Override
            public void onOauthCancel(String mTag, Bundle mValues) {
                Log.e("final_onOauthCancel", mTag);
                Message message = new Message();
                message.what = SHARE_SNS_CANCEL;
                message.obj = mTag;
                mSnsCancelHandler.sendMessage(message);
            }
        };

    }

    protected void onStart() {
        super.onStart();

        // Flurry sessions are opened in onStart and closed in onStop, so each visible period
        // counts as one session.
        FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
    }

    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Common.setLanguage(this);
        mPause = false;
        // Clears any cancel left over from before the pause, so a later error shows its toast
        // again.
        mbCanceled = false;

        SharedPreferences pres = getSharedPreferences(EMAIL_CONFIG,
                android.content.Context.MODE_PRIVATE);
        String username = pres.getString(USERNAME, "");
        String password = pres.getString(PASSWORD, "");

        String addresses = "";

        // The e-mail button is deselected only when both stored credentials are empty; otherwise
        // the recipient label is refreshed from mEmailAddressList.
        if (username != null && password != null && username.equals("") && password.equals("")) {

            mBtnEmail.setSelected(false);

        } else if (mEmailAddressList == null || mEmailAddressList.size() == 0) {
            mTxtEmail.setText("");
        } else {

            for (int index = 0; index < mEmailAddressList.size(); index++) {
                addresses += mEmailAddressList.get(index);
                addresses += ";";
            }

            mTxtEmail.setText(mEmailAddressList.size() + getString(R.string.share_reciver));
        }
        // Runs after onRestoreInstanceState, so the restored on flags decide how each bound row is
        // shown when the activity returns.
        initStates("kongjian");
        initStates("tencent");

    }

    @Override
    protected void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops login replies from reaching this activity after it is destroyed.
        if (mSNSAlbumContext != null) {
            mSNSAlbumContext.unregisterReceiver(this);
        }
        if (null != mShare) {
            // Dismisses any open Share dialog and unregisters its receivers, so they do not
            // outlive the activity.
            mShare.fbDialogDismiss();
            mShare.unregisterKongJianReceivers();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // data is only read on RESULT_OK; a cancelled picker leaves the current recipients as they
        // were.
        if (requestCode == REQUEST_DONE_EMAIL) {
            if (resultCode == RESULT_OK) {
                // The returned list replaces the old one entirely; an empty or missing list
                // deselects the e-mail button and clears the label.
                mEmailAddressList = (ArrayList<String>) data.getExtras().getSerializable(
                        "GET_EMAIL_ADDRESS");

                String addresses = "";

                if (mEmailAddressList == null || mEmailAddressList.size() == 0) {
                    mBtnEmail.setSelected(false);
                    mTxtEmail.setText("");
                } else {

                    for (int index = 0; index < mEmailAddressList.size(); index++) {
                        addresses += mEmailAddressList.get(index);
                        addresses += ";";
                    }
                    mBtnEmail.setSelected(true);
                    mTxtEmail.setText(mEmailAddressList.size()
                            + getString(R.string.share_reciver));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this between onStart and onResume, so these values are in place before
        // initStates runs.
        mIsTencentOn = savedInstanceState.getBoolean(IS_TENCENT_ON);
        mIsQzoneOn = savedInstanceState.getBoolean(IS_QZONE_ON);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_TENCENT_ON, mIsTencentOn);
        outState.putBoolean(IS_QZONE_ON, mIsQzoneOn);
    }

    /**
     * Syncs one row's switch and label with Share, and only when the account is bound; an unbound
     * row keeps whatever state it already has.
     */
    private void initStates(String tag) {

        if (mShare.isSnsBind(tag)) {
            if (tag.equals("kongjian")) {
                // A row the user wanted on follows Share's checked flag; for example, on but not
                // checked gives a switch off with the default label.
                if (mIsTencentOn) {
                    setTencentSwitch(mShare.isChecked(tag));

                    if (mShare.isChecked(tag)) {
                        mTencentTxt.setText(mShare.getSnsUser(tag));
                    } else {
                        mTencentTxt.setText(getString(R.string.share_tencent));
                    }

                } else {
                    mTencentTxt.setText(getString(R.string.share_tencent));
                    setTencentSwitch(false);
                }
                // Marks the account as set up, so the next click toggles the row instead of
                // starting a bind.
                mIsTencentSetup = true;
            } else if (tag.equals("tencent")) {
                if (mIsQzoneOn) {
                    setQzoneSwitch(mShare.isChecked(tag));

                    if (mShare.isChecked(tag)) {
                        mQzoneTxt.setText(mShare.getSnsUser(tag));
                    } else {
                        mQzoneTxt.setText(getString(R.string.share_kongjian));
                    }
                } else {
                    mQzoneTxt.setText(getString(R.string.share_kongjian));
                    setQzoneSwitch(false);
                }
                mIsQzoneSetup = true;
            }

        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {

            // Dialog 65535 is the wait dialog that mOauthHandler removes; it can be cancelled with
            // back but not by touching outside it.
            case 65535:
                result = new ProgressDialog(this);
                if (result != null) {
                    ProgressDialog progressDialog = (ProgressDialog) result;
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling marks the Share operation cancelled, sets mbCanceled and
                            // cancels every login request id recorded in mSyncMap, so late replies
                            // do not turn a row on.
                            mShare.setCancel(true);
                            mbCanceled = true;
                            SNSAlbumContext ctx = ShareMore.this.getAlbumContext();
                            for (int i : mSyncMap.keySet()) {
                                ctx.cancelRequest(i);
                            }
                            hideWaitDialog();

                        }
                    });
                }
                break;
            default:
                result = super.onCreateDialog(id);
        }

        return result;
    }

    /**
     * dismissDialog throws when the dialog was never shown with showDialog, so the exception is
     * swallowed and the call can be made at any time.
     */
    void hideWaitDialog() {
        try {
            dismissDialog(65535);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a login request from the OAuth values; missing keys leave the matching field unset,
     * and any "sex" value other than "male" becomes "F".
     */
    public void SyncAccout(String mTag, Bundle values) {

        SNSLoginParam param = new SNSLoginParam();

        if (values.getString("token") != null) {
            param.setToken(values.getString("token"));
        }

        if (values.getString("uid") != null) {
            param.setUserid(values.getString("uid"));
        }

        if (values.getString("name") != null) {
            param.setFirstname(values.getString("name"));
        }

        if (values.getString("email") != null) {
            param.setEmail(values.getString("email"));
        }

        if (values.getString("title") != null) {
            param.setTitle(values.getString("title"));
        }

        if (values.getString("myimage") != null) {
            param.setMyimage(values.getString("myimage"));
        }

        if (values.getString("sex") != null) {
            if (values.getString("sex").equals("male")) {
                param.setSex("M");
            } else {
                param.setSex("F");
            }
        }

        if (values.getString("secret") != null) {
            param.setTokenSecret(values.getString("secret"));
        }
        // Maps the tag to a numeric source string; any tag not listed leaves the source unset.
        if (mTag.equals("sinaweibo")) {
            param.setSource("6");
        } else if (mTag.equals("kongjian")) {
            param.setSource("5");
        } else if (mTag.equals("facebook")) {
            param.setSource("2");
        } else if (mTag.equals("twitter")) {
            param.setSource("3");
        }

        SNSAlbumContext ctx = this.getAlbumContext();
        // The login call returns a request id, and storing id to tag lets onMessage match the
        // asynchronous reply to the account that started it.
        int id = ctx.SNSLogin(param, CommonUtils.getVersionName(this), Config.Instance().getGMID());

        mSyncMap.put(id, mTag);
    }

    /**
     * Request id to tag for login requests made by SyncAccout; read by onMessage and by the wait
     * dialog's cancel listener.
     */
    HashMap<Integer, String> mSyncMap = new HashMap<Integer, String>();

    @Override
    public void onMessage(android.os.Message msg) {
        switch (msg.what) {
            case 8:
                Bundle bundle = msg.getData();
                // A reply whose id is not in mSyncMap (including the default id 1 when no "id" is
                // present) is ignored.
                int requestId = bundle.getInt("id", 1);
                String tag = mSyncMap.get(Integer.valueOf(requestId));

                if (tag == null) {
                    return;
                }

                // arg1 1 means success, 0 cancel, and any other value an error.
                if (msg.arg1 == 1) {
                    SNSLoginRes loginRes = (SNSLoginRes) msg.obj;
                    // The user id from the login reply is stored under the tag before the row is
                    // turned on.
                    String whipid = loginRes.getArcsoftuserid();
                    mShare.storeArcsoftid(tag, whipid);

                    // A tag without a matching code keeps what at -1, which mOauthHandler ignores
                    // apart from removing the wait dialog.
                    int what = -1;

                    if (tag.equals("facebook")) {
                        what = COMPLATE_FACEBOOK_OAUTH;
                    } else if (tag.equals("twitter")) {
                        what = COMPLATE_TWITTER_OAUTH;
                    } else if (tag.equals("sinaweibo")) {
                        what = COMPLATE_SINA_OAUTH;
                    } else if (tag.equals("kongjian")) {
                        what = COMPLATE_TENCENT_OAUTH;
                    }

                    Message message = new Message();
                    message.what = what;
                    message.obj = mShare.getSnsUser(tag);
                    mOauthHandler.sendMessage(message);
                } else if (msg.arg1 == 0) {
                    // The cancel and error paths reuse mBindListener with null values; with a null
                    // error, onOauthError reaches the timeout toast unless mbCanceled is set for
                    // "twitter".
                    mBindListener.onOauthCancel(tag, null);
                } else {
                    mBindListener.onOauthError(tag, null);
                }
                break;
        }
    }

    /**
     * The selected state is what other code reads as on or off (onBack returns it); gravity moves
     * the text right when on and left when off.
     */
    private void setTencentSwitch(boolean bSelected) {
        if (bSelected) {
            mTencentSwitch.setSelected(true);
            mTencentSwitch.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mTencentSwitch.setText(getString(R.string.share_btnon));
        } else {
            mTencentSwitch.setSelected(false);
            mTencentSwitch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mTencentSwitch.setText(getString(R.string.share_btnoff));
        }
    }

    private void setQzoneSwitch(boolean bSelected) {
        if (bSelected) {
            mQzoneSwitch.setSelected(true);
            mQzoneSwitch.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mQzoneSwitch.setText(getString(R.string.share_btnon));
        } else {
            mQzoneSwitch.setSelected(false);
            mQzoneSwitch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mQzoneSwitch.setText(getString(R.string.share_btnoff));
        }
    }

    protected void emailClick() {
        SharedPreferences pres = getSharedPreferences(EMAIL_CONFIG, MODE_PRIVATE);
        String username = pres.getString(USERNAME, "");
        String password = pres.getString(PASSWORD, "");

        // With no stored credentials, MailSelect is opened first; otherwise MailAddress opens with
        // the current recipients preselected, and both report back through REQUEST_DONE_EMAIL.
        if ((username == null || password == null)
                || (username.equals("") || password.equals(""))) {
            Intent intent = new Intent(this, MailSelect.class);
            startActivityForResult(intent, REQUEST_DONE_EMAIL);
        } else {
            Intent intent = new Intent(this, MailAddress.class);

            if (mEmailAddressList != null && mEmailAddressList.size() > 0) {
                Bundle b = new Bundle();
                b.putSerializable("HAS_ADDRESS_SELECT", mEmailAddressList);
                intent.putExtras(b);
            }

            startActivityForResult(intent, REQUEST_DONE_EMAIL);

        }
    }

    private void messageClick() {

        try {
            // "smsto:" with no number opens the SMS composer without a recipient; the body is the
            // sms_share_me text, a newline and the album URL.
            Uri smsToUri = Uri.parse("smsto:");
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            String content = getString(R.string.sms_share_me) + "\n" + mAlbumUrl;
            mIntent.putExtra("sms_body", content);
            startActivity(mIntent);

            // 发送一个广播，页就是发送一个intent
            Intent intent = new Intent();
            intent.setAction("com.arcsoft.snsalbum.intent.MESSAGE_SHARE");
            // If no SMS app is installed, startActivity throws before this point, so the broadcast
            // is only sent when the composer opened.
            sendBroadcast(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void onBack() {
        Intent intent = new Intent();
        Bundle bd = new Bundle();

        String emailaddress = "";
        if (mEmailAddressList != null && mEmailAddressList.size() > 0) {

            // Addresses are joined with a trailing ";" after each one; for example ["a@x","b@y"]
            // gives "a@x;b@y;", and an empty list gives "".
            for (int index = 0; index < mEmailAddressList.size(); index++) {
                emailaddress += mEmailAddressList.get(index);
                emailaddress += ";";
            }
        }
        bd.putString("emailaddress", emailaddress);

        // The switches' selected states are returned, not the mIsTencentOn and mIsQzoneOn flags.
        bd.putBoolean(IS_TENCENT_ON, mTencentSwitch.isSelected());
        bd.putBoolean(IS_QZONE_ON, mQzoneSwitch.isSelected());

        intent.putExtras(bd);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is taken over so the result is always set through onBack before the activity
        // finishes; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            result = true;
        }
        return result;
    }

    private void showThemesMenu() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.privacy, null);
        mPrivacyMenu = new PopupWindow(this);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int left = mWhipStatus.getLeft();
        int right = mWhipStatus.getRight();
        // The offset lines up the right edge of the half-width popup with the status text: for
        // example, with width 720, left 400 and right 700, xOff = 5 - (40 + 20) = -55, so the
        // popup spans -55 to 305 from the anchor's left edge, ending 5 pixels past the text's
        // right edge at 300.
        int xOff = 5 - (left - width / 2 + (width - right));
        TextView mPublic = (TextView) contentView.findViewById(R.id.share_public);
        mPublic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mPrivacyMenu != null) {
                    mPrivacyMenu.dismiss();
                }
                // The choice is stored in Share at once, and the label is updated to match.
                mShare.setPrivate(false);
                mWhipStatus.setText(getString(R.string.btn_share_public));
            }
        });

        TextView mPrivate = (TextView) contentView.findViewById(R.id.share_private);
        mPrivate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mPrivacyMenu != null) {
                    mPrivacyMenu.dismiss();
                }
                mShare.setPrivate(true);
                mWhipStatus.setText(getString(R.string.btn_share_private));
            }
        });

        mPrivacyMenu.setContentView(contentView);
        mPrivacyMenu.setOutsideTouchable(true);
        // Focusable and touchable outside, so the popup takes key input and a tap outside it
        // closes it.
        mPrivacyMenu.setFocusable(true);
        mPrivacyMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPrivacyMenu.setWidth(width / 2);
        mPrivacyMenu.showAsDropDown(mWhipStatus, xOff, 10);
    }
}
