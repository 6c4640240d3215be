/*
 * Runs the sign-in screen: email-and-password login, four OAuth-based social sign-ins through
 * Share, and links to registration and password reset. Each attempt sends a request through
 * SNSAlbumContext and keeps the returned id in mRequestID. Replies return through onMessage: what
 * 2 answers the email login and what 8 a social login, and on success the user is stored in Config
 * and either TagChooseActivity or MainActivity is opened. One wait dialog (id 65535) covers a
 * pending request. Cancelling that dialog, or the email login's 60 s timer firing, goes through
 * cancel(), which sets mIsCancel so a later successful reply is dropped.
 */
package com.arcsoft.snsalbum;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.param.LoginParam;
import com.arcsoft.snsalbum.engine.param.ReActiveEmailParam;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.res.LoginRes;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.localengine.InitFilesService;
import com.arcsoft.snsalbum.messageservice.MessageService;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.share.ShareOauthListener;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.CustomDialog;
import com.flurry.android.FlurryAgent;
import com.tencent.tauth.TencentOpenAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * sign in page.
 */
public class SignIn extends BaseActivity implements SNSAlbumContext.OnMessageListener {
    
    private static final String LOG_TAG = SignIn.class.getSimpleName();
    
    private static final int ACT_SIGN_UP = 1; // request code of the sign up activity.
    /**
     * Message codes for the local handlers. 12 and 15 go to mHandle for social sign-in errors, 13
     * is the email-login timeout posted to mTipInfoHandler, and 14 asks mWaitHandler to show the
     * wait dialog.
     */
    private static final int SNS_CONNECT_TIME_OUT = 12;
    private static final int CONNECT_TIME_OUT = 13;
    private static final int SNS_CONNECT_ERR = 15;
    private static final int SNS_CONNECT_WAITING = 14;
    /**
     * Initial field contents taken from the launch extras. The email falls back to the last login
     * email stored in Config; the password has no fallback.
     */
    private String mStrEmail, mStrPassword;
    private EditText mEmail, mPassword;
    private TextView mResetPrompt;
    private Button mTencentSign, mSinaSign, mFacebookSign, mTwitterSign;
    private Share mShare;
    private RelativeLayout mSinaTencent, mFacebookTwitter;
    // snsalbum request id, use this to cancel the operation.
    private int mRequestID = -1;
    /**
     * Set to true by cancel() and reset to false just before each new login request. The success
     * branches of onMessage do nothing while it is true.
     */
    private boolean mIsCancel = false;
    /**
     * Set once the "kongjian" sign-in has been started. onDestroy checks it to decide whether that
     * provider's receivers must be unregistered.
     */
    private boolean mIsQQRegister = false;
    /**
     * True when the launch extras flag a share flow. The email-login success path then only
     * finishes this activity instead of opening another screen.
     */
    private boolean mIsFromShareSignIn = false;
    private boolean mIsFromShareSignUP = false;
    /**
     * Taken from the launch extras and passed on unchanged to MainActivity after login. When
     * absent they stay 0, 0, null and -1.
     */
    private int mAlbumId = 0;
    private int mTagId = 0;
    private String mTitle;
    /**
     * Wall-clock time in ms at which onLogin was last started.
     */
    private long mlCurrentTime = 0;
    private int mTab = -1;
    /**
     * The watchdog timer of the current email login, or null when none is running. A timeout
     * message carries its timer so the handler can compare it with this field by identity.
     */
    private Timer mLoginTimer;
    
    
    /**
     * Reads the launch extras, wires the buttons, fills the fields and registers for engine
     * replies, then makes sure the init-files service runs. The login check does not stop setup,
     * so the receiver is registered in every case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Common.setLanguage(this);
        
        addToStartActivitys(this);
        
        setContentView(R.layout.sign_in);
        
        // for sns.
        mShare = Share.getInstance(this);

        // get the parameter.
        Intent intent = this.getIntent();
        // With no extras the fields keep their defaults. The email still gets its stored fallback
        // below.
        Bundle b = intent.getExtras();
        if (b != null) {
            mStrEmail = b.getString("email");
            mStrPassword = b.getString("password");
            mIsFromShareSignIn = b.getBoolean("com.arcsoft.snsalbum.intent.FROM_SHARE_SIGN_IN");
            mIsFromShareSignUP = b.getBoolean("com.arcsoft.snsalbum.intent.FROM_SHARE_SIGN_UP");
            mAlbumId = b.getInt("AlbumDetailsActivity.AlbumID", 0);
            mTagId = b.getInt("TagWhipsActivity.TagID", 0);
            mTitle = b.getString("TagWhipsActivity.Title");
        }
        
        if (intent != null) {
            // Tab_Index is read directly from the intent, and -1 means none was given.
            mTab = intent.getIntExtra("Tab_Index", -1);
        }
        
        if (mStrEmail == null) {
            mStrEmail = Config.Instance().getLastLoginEmail();
        }

        Button btnRegister = (Button) findViewById(R.id.register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRegister();
            }
        });

        Button btnSignIn = (Button) findViewById(R.id.sign_in);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onLogin();
            }
        });
        
        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        mSinaTencent = (RelativeLayout) findViewById(R.id.switch_sina_tencent);
        mTencentSign = (Button) findViewById(R.id.tencent_sign);
        mSinaSign = (Button) findViewById(R.id.sina_sign);
        
        mTencentSign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears a cancel flag on Share that a cancelled wait dialog may have left set.
                // The "kongjian" and "twitter" buttons do this before binding; the other two
                // buttons do not.
                mShare.setCancel(false);
                onTencentSign();
            }
        });
        
        mSinaSign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSinaSign();
            }
        });
        
        mFacebookTwitter = (RelativeLayout) findViewById(R.id.switch_facebook_twitter);
        mFacebookSign = (Button) findViewById(R.id.facebook_sign);
        mTwitterSign = (Button) findViewById(R.id.twitter_sign);
        
        mFacebookSign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onFacebookSign();
            }
        });
        
        mTwitterSign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mShare.setCancel(false);
                onTwitterSign();
            }
        });
        
        // Only the row with the "kongjian" and "sinaweibo" buttons is shown. The "facebook" and
        // "twitter" row is hidden, although its listeners are attached.
        mSinaTencent.setVisibility(View.VISIBLE);
        mFacebookTwitter.setVisibility(View.GONE);

        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password);

        if (mStrEmail != null) {
            mEmail.setText(mStrEmail);
        }
        
        if (mStrPassword != null) {
            mPassword.setText(mStrPassword);
        }
        
        mResetPrompt = (TextView) findViewById(R.id.sign_forgetpassword);
        
        mResetPrompt.setText(getString(R.string.sign_prompt));
        mResetPrompt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mResetPrompt.getPaint().setAntiAlias(true);
        mResetPrompt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Passes the current email field to the reset screen after trimming. The value may
                // be empty.
                String str = mEmail.getText().toString();
                Intent intent = new Intent(SignIn.this, ForgetPasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("email", str.trim());
                intent.putExtras(bundle);
                
                startActivity(intent);
                
            }
        });
        
        // Register receiver to get the result back when operation completed.
        SNSAlbumContext context = this.getAlbumContext();
        // Registered before any button can send a request, so every reply reaches onMessage.
        // onDestroy undoes this.
        context.registerReceiver(SignIn.this, this);
        
        // MainActivity is started without finishing this activity. The rest of onCreate still
        // runs.
        if (context.isLogin()) {
            Intent mainIntent = new Intent(SignIn.this, MainActivity.class);
            startActivity(mainIntent);
        }
        
        // check if the Init Files all exist in folder.
        if (!CommonUtils.isInitFilesExist()) {
            Config.Instance().setInitFiles(false);
        }
        
        boolean bIsInitFiles = Config.Instance().isInitFiles();
        // If init is not done, the service starts unless its init is already running. If init is
        // done, it starts when either sync is not running. Example: init done, theme sync running,
        // music sync stopped, so the service is started again.
        if (!bIsInitFiles) {
            if (!InitFilesService.isInitFileRunning()) {
            Intent myIntent = new Intent(this, InitFilesService.class);
            startService(myIntent);
            }
        } else {
            if (!InitFilesService.isSyncThemeRunning() || !InitFilesService.isSyncMusicRunning()) {
                Intent intentThemesService = new Intent(this, InitFilesService.class);
                startService(intentThemesService);
                
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Drops the managed wait dialog together with the activity.
        removeDialog(65535);

        SNSAlbumContext context = getAlbumContext();
        // Stops engine replies from reaching this destroyed activity.
        context.unregisterReceiver(SignIn.this);
        
        if (mShare != null) {
            mShare.fbDialogDismiss();
            
            // Unregisters only if the "kongjian" sign-in was started on this screen.
            if (mIsQQRegister) {
                mShare.unregisterKongJianReceivers();
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        
        // Opens the analytics session that onStop closes.
        FlurryAgent.onStartSession(this, getFlurryAppKey());
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        
        FlurryAgent.onEndSession(this);
    }
    
    /**
     * Only id 65535, the wait dialog, is built here. Activity caches a managed dialog after its
     * first showDialog, so the cancel listener is attached only when the dialog is created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 65535:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setIndeterminate(true);
                // A cancelable dialog can be dismissed with the back key. The listener then marks
                // Share cancelled, hides the dialog and cancels the pending request through
                // cancel().
                progressDialog.setCancelable(true);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mShare.setCancel(true);
                                hideWaitDialog();
                                SignIn.this.cancel();
                            }
                        });
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, and Share does not see it either. An OK
        // result from Register fills in the returned email and password, but the user still has to
        // tap sign in. Every OK result is also passed to Share so it can handle results of
        // activities it started.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case ACT_SIGN_UP:
                mEmail.setText(data.getStringExtra("email"));
                mPassword.setText(data.getStringExtra("password"));
                break;
            default:
                break;
            }
            
            if (mShare != null) {
                mShare.handleResult(requestCode, resultCode, data);
            }
        }
    }
    
    /**
     * this is callback function.
     */
    @Override
    public void onMessage(Message msg) {
        // Receives engine replies on the registered listener. what 2 answers login() and what 8
        // answers SNSLogin(). arg1 is 1 on success and an error code otherwise. On success, arg2
        // and the tagged count from the result choose the next screen.
        Intent mMainIntent;
        switch (msg.what) {
        case 2:
            // Every email-login reply, success or error, stops the watchdog and hides the dialog.
            // This branch does not compare the request id.
            stopLoginTimer();
            hideWaitDialog();
            if (msg.arg1 == 1) {
                // mIsCancel is set by cancel() and cleared in onLogin and before each SNSLogin. A
                // login reply arriving after the user cancelled the wait dialog, or after the 60 s
                // timer fired, is ignored here.
                if (!mIsCancel) {
                    SNSAlbumContext context = getAlbumContext();
                    UserInfo info = context.getUserInfo();
                    UserInfo infoold = Config.Instance().getUserInfo();
                    
                    // Example: the stored user has id 10 and the new one has id 12, so refresh is
                    // set to true. If the ids are equal, or either info is null, it is set to
                    // false.
                    if (infoold != null && info != null && info.mUserID != infoold.mUserID) {
                        Config.Instance().setRefresh(true);
                    } else {
                        Config.Instance().setRefresh(false);
                    }
                    
                    Config.Instance().setUserInfo(info);
                    Config.Instance().setLastLoginEmail(info.mEMail);
                    
                    SNSAlbumApplication app = (SNSAlbumApplication) this
                            .getApplication();
                    // Marks the session as an email login rather than a social one.
                    app.setSnsLogin(false);
                    
                    MessageService.onLoginStateChanged(true);
                    
                    // The message service is started only if it is not already running.
                    if (!MessageService.isServiceRunning()) {
                        Intent myIntent = new Intent(this, MessageService.class);
                        startService(myIntent);
                    }
                    
                    int nTagged = ((LoginRes) msg.obj).getIntTagged();
                    Map<String, String> mCheckPoint = new HashMap<String, String>();
                    // Example: arg2 1 gives "login"; arg2 0 with nTagged 0 gives "login"; arg2 0
                    // with nTagged 4 gives "launch"; arg2 2 gives "launch". The same test picks
                    // TagChooseActivity over MainActivity below.
                    if (msg.arg2 == 1 || (msg.arg2 == 0 && nTagged == 0)) {
                        mCheckPoint.put("At", "login");
                    } else {
                        mCheckPoint.put("At", "launch");
                    }
                    mCheckPoint.put("Account", "Whip Account");
                    
                    // In a share flow this returns to the caller and opens no screen. The
                    // first-enter flag is set under the same condition that would have picked
                    // TagChooseActivity. finishStartActivitys is not called on this path.
                    if (mIsFromShareSignIn || mIsFromShareSignUP) {
                        finish();
                        mIsFromShareSignIn = false;
                        if (msg.arg2 == 1 || (msg.arg2 == 0 && nTagged == 0)) {
                            Config.Instance().setFirstEnterMainPage(true);
                        }
                    } else {
                        if (msg.arg2 == 1 || (msg.arg2 == 0 && nTagged == 0)) {
                            FlurryAgent.logEvent("Login successfully", mCheckPoint);
                            mMainIntent = new Intent(SignIn.this, TagChooseActivity.class);
                            startActivity(mMainIntent);
                        } else {
                            FlurryAgent.logEvent("Launches the app successfully", mCheckPoint);
                            mMainIntent = new Intent(SignIn.this, MainActivity.class);
                            // Forwards the album, tag, title and tab values received at launch so
                            // MainActivity can open at that place.
                            Bundle b = new Bundle();
                            b.putInt("AlbumDetailsActivity.AlbumID", mAlbumId);
                            b.putInt("TagWhipsActivity.TagID", mTagId);
                            b.putString("TagWhipsActivity.Title", mTitle);
                            b.putInt("Tab_Index", mTab);
                            mMainIntent.putExtras(b);
                            startActivity(mMainIntent);
                        }
                        
                        // Runs only after the next screen has been started. This activity was
                        // added with addToStartActivitys in onCreate.
                        finishStartActivitys();
                    }
                }
            } else if (msg.arg1 == -214) {
                // Code -214 opens a dialog that can resend the verification email, and -206 shows
                // an invalid-password toast. Any other code goes to TipUtils.
                showCheckVerificationDialog();
            } else if (msg.arg1 == -206) {                
                Toast.makeText(this, getString(R.string.err_invalid_password),
                        Toast.LENGTH_SHORT).show();
            } else {
                TipUtils.showErrorLong(this, msg.arg1);
            }
            
            break;
        case 8:
            // If the reply has no id, it defaults to 1. A reply is handled only when its id
            // matches the current request. cancel() sets the current id to -1, so a cancelled
            // request's reply no longer matches. The id is then cleared so a second reply with the
            // same id is ignored.
            int requestID = msg.getData().getInt("id", 1);
            if (mRequestID == requestID) {
                mRequestID = -1;
                if (msg.arg1 == 1) {
                    if (!mIsCancel) {
                        SNSAlbumContext context = getAlbumContext();
                        String strArcsoftuserid = ((SNSLoginRes) msg.obj).getArcsoftuserid();
                        // set user ID
                        UserInfo info = context.getUserInfo();
                        // The server id must be numeric; otherwise parseInt throws
                        // NumberFormatException.
                        info.mUserID = Integer.parseInt(strArcsoftuserid);
                        
                        // mSource was set by onOauthComplete before the request. 2 is "facebook",
                        // 3 "twitter", 5 "kongjian" and 6 "sinaweibo". Any other source leaves the
                        // first name unchanged.
                        if (info.mSource == 2) {
                            info.mFirstName = mShare.getSnsUser("facebook");
                        } else if (info.mSource == 3) {
                            info.mFirstName = mShare.getSnsUser("twitter");
                        } else if (info.mSource == 5) {
                            info.mFirstName = mShare.getSnsUser("kongjian");
                        } else if (info.mSource == 6) {
                            info.mFirstName = mShare.getSnsUser("sinaweibo");
                        }
                        Config.Instance().setUserInfo(info);

                        SNSAlbumApplication app = (SNSAlbumApplication) this.getApplication();
                        // Marks the session as a social login. The extra "sinaweibo" update runs
                        // only while the app's first-login flag is still set, and clearing the
                        // flag first limits it to one run.
                        app.setSnsLogin(true);
                        if (app.isSinaFirstLogin()) {
                            app.setSinaFirstLogin(false);

                            if (mShare != null) {
                                mShare.updateSinaWeibo(this);
                            }
                        }
                        
                        // Unlike the email path, this path only reports the login state and does
                        // not start MessageService.
                        MessageService.onLoginStateChanged(true);
                        
                        int nTagged = ((SNSLoginRes) msg.obj).getIntTagged();
                        Map<String, String> mCheckPoint = new HashMap<String, String>();
                        if (msg.arg2 == 1 || (msg.arg2 == 0 && nTagged == 0)) {
                            mCheckPoint.put("At", "login");
                        } else {
                            mCheckPoint.put("At", "launch");
                        }
                        
                        if (info.mSource == 2) {
                            mCheckPoint.put("Account", "Facebook");
                        } else if (info.mSource == 3) {
                            mCheckPoint.put("Account", "Twitter");
                        } else if (info.mSource == 5) {
                            mCheckPoint.put("Account", "QQ");
                        } else if (info.mSource == 6) {
                            mCheckPoint.put("Account", "Sinaweibo");
                        }
                        
                        // Share stores the server user id under the same provider tag used for the
                        // user name above.
                        if (info.mSource == 2) {
                            mShare.storeArcsoftid("facebook", strArcsoftuserid);
                        } else if (info.mSource == 3) {
                            mShare.storeArcsoftid("twitter", strArcsoftuserid);
                        } else if (info.mSource == 5) {
                            mShare.storeArcsoftid("kongjian", strArcsoftuserid);
                        } else if (info.mSource == 6) {
                            mShare.storeArcsoftid("sinaweibo", strArcsoftuserid);
                        }
                        
                        Map<String, String> mCheckPointLogin = new HashMap<String, String>();
                        mCheckPointLogin.put("At", "launch");
                        if (info.mSource == 2) {
                            mCheckPointLogin.put("Account", "Facebook");
                        } else if (info.mSource == 3) {
                            mCheckPointLogin.put("Account", "Twitter");
                        } else if (info.mSource == 5) {
                            mCheckPointLogin.put("Account", "QQ");
                        } else if (info.mSource == 6) {
                            mCheckPointLogin.put("Account", "Sinaweibo");
                        }
                        
                        // Chooses the next screen by the same rule as the email login. There is no
                        // share-flow branch here.
                        if (msg.arg2 == 1 || (msg.arg2 == 0 && nTagged == 0)) {
                            FlurryAgent.logEvent("Login successfully", mCheckPoint);
                            mMainIntent = new Intent(SignIn.this, TagChooseActivity.class);
                            startActivity(mMainIntent);
                        } else {
                            FlurryAgent.logEvent("Launches the app successfully", mCheckPoint);
                            mMainIntent = new Intent(SignIn.this, MainActivity.class);
                            Bundle b = new Bundle();
                            b.putInt("AlbumDetailsActivity.AlbumID", mAlbumId);
                            b.putInt("TagWhipsActivity.TagID", mTagId);
                            b.putString("TagWhipsActivity.Title", mTitle);
                            b.putInt("Tab_Index", mTab);
                            mMainIntent.putExtras(b);
                            startActivity(mMainIntent);
                        }
                        // The dialog is hidden only after navigation has started. A cancelled
                        // success does nothing here, since the cancel path already hid the dialog.
                        hideWaitDialog();
                        finishStartActivitys();
                    }
                } else {
                    // A failure reply for the current request is shown whether or not mIsCancel is
                    // set.
                    hideWaitDialog();
                    TipUtils.showErrorLong(this, msg.arg1);
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * The result comes back to onActivityResult under ACT_SIGN_UP.
     */
    private void onRegister() {
        Intent intent = new Intent(SignIn.this, Register.class);
        startActivityForResult(intent, ACT_SIGN_UP);
    }

    /**
     * Validates the email, sends the login request, shows the wait dialog and arms a fresh
     * watchdog. The reply arrives in onMessage as what 2.
     */
    private void onLogin() {
        mlCurrentTime = System.currentTimeMillis();
        
        String str = mEmail.getText().toString();
        String strEmail = str.trim();
        
        // The email is trimmed and must not be empty. The password is sent exactly as typed and
        // may be empty.
        if (strEmail.equals("")) {
            TipUtils.showTipInfoLong(this, getString(R.string.err_email_empty));
        } else {
            mIsCancel = false;
            String strPassword = mPassword.getText().toString();
            SNSAlbumContext context = getAlbumContext();
            LoginParam param = new LoginParam();
            param.setEmail(strEmail);
            param.setPassword(strPassword);
            // mIsCancel is cleared before the request so its reply is not dropped. The id is kept
            // so cancel() can abort the request.
            mRequestID = context.login(param, CommonUtils.getVersionName(this),
                    Config.Instance().getGMID());
            showWaitDialog();
            
            // Stopping any earlier timer keeps a single watchdog. A timer whose message was
            // already queued is filtered out in the handler.
            stopLoginTimer();
            final Timer mTimer = new Timer();
            mLoginTimer = mTimer;
            // Watchdog for the email login. After 60000 ms (60 s) it posts CONNECT_TIME_OUT, so the
            // request is cancelled and the dialog and toast are handled on the main thread. The
            // timer is stopped when the login reply arrives, the request is cancelled or a new
            // login starts.
            mTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    // The task runs once, so cancelling its own Timer ends that timer's thread.
                    mTimer.cancel();
                    Message message = new Message();
                    message.what = CONNECT_TIME_OUT;
                    // The timer object serves as the token for the identity check in
                    // mTipInfoHandler.
                    message.obj = mTimer;
                    mTipInfoHandler.sendMessage(message);
                }
            }, 60000L);
            
            // Hides the soft keyboard for both fields. Any exception is printed and not rethrown.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                try {
                    if (mEmail != null) {
                        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
                    }
                    
                    if (mPassword != null) {
                        imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity and
     * runs the timer's message there. Messages other than CONNECT_TIME_OUT only hide the dialog.
     */
    Handler mTipInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CONNECT_TIME_OUT) {
                // After stopLoginTimer mLoginTimer is null, and after another onLogin it refers to
                // a newer timer. In both cases an older timer fails this identity check.
                if (msg.obj != mLoginTimer) {
                    return;
                }
                // Aborts the request, sets mIsCancel and clears mLoginTimer before the dialog is
                // hidden below.
                SignIn.this.cancel();
            }
            hideWaitDialog();
            SNSAlbumContext context = getAlbumContext();
            // A timeout from a timer that is no longer current is ignored. The isLogin check
            // suppresses the timeout toast when the user is already signed in by then.
            if (msg.what == CONNECT_TIME_OUT && !context.isLogin()) {
                Toast.makeText(SignIn.this,
                        getString(R.string.err_timeout),
                        Toast.LENGTH_LONG).show();
            }
        }
    };
    
    /**
     * Reports social sign-in failures. removeDialog discards the cached wait dialog rather than
     * just hiding it, so the next showDialog builds a new one. Other message codes only remove the
     * dialog.
     */
    Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            removeDialog(65535);
            if (msg.what == SNS_CONNECT_TIME_OUT) {
                Toast.makeText(SignIn.this, getString(R.string.err_connection_timeout),
                        Toast.LENGTH_LONG).show();
            } else if (msg.what == SNS_CONNECT_ERR) {
                Toast.makeText(SignIn.this, getString(R.string.err_network_connect),
                        Toast.LENGTH_LONG).show();
            }
        }

    };
    
    /**
     * Shows the wait dialog when it receives SNS_CONNECT_WAITING and ignores every other code.
     */
    Handler mWaitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SNS_CONNECT_WAITING) {
                showWaitDialog();
            }
        }

    };

    /**
     * Starts the "kongjian" OAuth bind. On completion it sends SNSLogin with source 5, and the
     * reply arrives in onMessage as what 8.
     */
    protected void onTencentSign() {
        FlurryAgent.logEvent("Login with QQ");
        
        // Set before the network check, so onDestroy unregisters even when the bind never starts.
        mIsQQRegister = true;
        
        // With no network, no bind or request is made. mHandle shows the network error instead.
        if (!NetworkUtils.isNetworkConnect(this)) {
            Message message = new Message();
            message.what = SNS_CONNECT_ERR;
            mHandle.sendMessage(message);
        } else {            
            // createInstance prepares the cookie sync that older platform versions require before
            // CookieManager is used. removeAllCookie then clears the WebView cookies before the
            // OAuth pages load.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
                    
            mShare.snsBind(this, "kongjian", new ShareOauthListener() {

                @Override
                public void onOauthError(String mTag, String mError) {
                    // Every OAuth error is reported to the user as a connection timeout.
                    Message message = new Message();
                    message.what = SNS_CONNECT_TIME_OUT;
                    mHandle.sendMessage(message);
                }
                
                @Override
                public void onOauthComplete(String mTag, Bundle values) {
                    SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
                    // The app-wide first-login flag is cleared before the share post, so the post
                    // is made at most once while the flag stays cleared. The post runs on its own
                    // thread, its callbacks are empty and any exception is only printed.
                    if (app.isQQFirstLogin()) {
                        app.setQQFirstLogin(false);
                        
                        new Thread() {
                            @Override
                            public void run() {
                                // Reuses the OAuth "token" and "secret" values from the bind
                                // result as the access token and open id of the share call.
                                String access_token = values.getString("token"); 
                                String appid = "YOUR_QZONE_APP_ID";
                                String openid = values.getString("secret");
                                Bundle parameters = new Bundle();
                                parameters.putString("title", getString(R.string.content));
                                parameters.putString("url", "http://www.album-share.example");
                                parameters.putString("site", getString(R.string.site));
                                parameters.putString("frowurl", "http://www.album-share.example");
                                parameters.putString("comment", getString(R.string.comment));
                                parameters.putString("images", "");
                                parameters.putString("summary", "");
                                parameters.putString("type", "4");
                                parameters.putString("playurl", "");
                                parameters.putString("nswb", "1");

                                try {
                                    TencentOpenAPI.addShare(access_token, appid, openid, parameters,
                                            new com.tencent.tauth.http.Callback() {

                                                @Override
                                                public void onSuccess(Object obj) {
                                                }

                                                @Override
                                                public void onFail(int ret, String msg) {
                                                }

                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    
                    // Each optional field is copied only when the OAuth bundle has it.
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
                    // Example: "male" gives "M", while "female" or any other non-null value gives
                    // "F". A missing value leaves sex unset.
                    if (values.getString("sex") != null) {
                        if (values.getString("sex").equals("male")) {
                            param.setSex("M");
                        } else {
                            param.setSex("F");
                        }
                    }
                    // Must agree with info.mSource 5 below, which onMessage uses to pick the
                    // provider tag.
                    param.setSource("5");
                    if (values.getString("secret") != null) {
                        param.setTokenSecret(values.getString("secret"));
                    }
                    
                    SNSAlbumContext context = getAlbumContext();
                    // set source
                    UserInfo info = context.getUserInfo();
                    // Resets the user id to 0 until the what 8 reply supplies the server id.
                    info.mUserID = 0;
                    info.mSource = 5;
                    mIsCancel = false;
                    // The returned id must be stored for onMessage to accept the reply.
                    mRequestID = context.SNSLogin(param,
                            CommonUtils.getVersionName(SignIn.this),
                            Config.Instance().getGMID());
                }

                @Override
                public void onOauthCancel(String mTag, Bundle mValues) {
                    // Unregisters the "kongjian" receivers as soon as the user cancels the OAuth
                    // step.
                    if (mShare != null) {
                        mShare.unregisterKongJianReceivers();
                    }
                }
                
            });

        }
    }
    
    /**
     * Starts the "sinaweibo" OAuth bind and then SNSLogin with source 6. No token secret is sent
     * for this provider.
     */
    protected void onSinaSign() {
        FlurryAgent.logEvent("Login with Sinaweibo");
        
        if (!NetworkUtils.isNetworkConnect(this)) {
            Message message = new Message();
            message.what = SNS_CONNECT_ERR;
            mHandle.sendMessage(message);
        } else {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            
            mShare.snsBind(this, "sinaweibo", new ShareOauthListener() {

                @Override
                public void onOauthError(String mTag, String mError) {
                    Message message = new Message();
                    message.what = SNS_CONNECT_TIME_OUT;
                    mHandle.sendMessage(message);
                }
                
                @Override
                public void onOauthComplete(String mTag, Bundle values) {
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
                    // Must agree with info.mSource 6, which onMessage maps to "sinaweibo".
                    param.setSource("6");
                    
                    SNSAlbumContext context = getAlbumContext();
                    // set source
                    UserInfo info = context.getUserInfo();
                    info.mUserID = 0;
                    info.mSource = 6;
                    mIsCancel = false;
                    mRequestID = context.SNSLogin(param,
                            CommonUtils.getVersionName(SignIn.this),
                            Config.Instance().getGMID());
                }

                @Override
                public void onOauthCancel(String mTag, Bundle mValues) {
                }
                
            });

        }
    }

    /**
     * Starts the "facebook" OAuth bind and then SNSLogin with source 2. Its button does not clear
     * the Share cancel flag before binding.
     */
    protected void onFacebookSign() {
        if (!NetworkUtils.isNetworkConnect(this)) {
            Message message = new Message();
            message.what = SNS_CONNECT_ERR;
            mHandle.sendMessage(message);
        } else {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            
            mShare.snsBind(this, "facebook", new ShareOauthListener() {

                @Override
                public void onOauthError(String mTag, String mError) {
                    Message message = new Message();
                    message.what = SNS_CONNECT_TIME_OUT;
                    mHandle.sendMessage(message);
                }
                
                @Override
                public void onOauthComplete(String mTag, Bundle values) {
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
                    // Must agree with info.mSource 2, which onMessage maps to "facebook".
                    param.setSource("2");
                    
                    SNSAlbumContext context = getAlbumContext();
                    // set source
                    UserInfo info = context.getUserInfo();
                    info.mUserID = 0;
                    info.mSource = 2;
                    mIsCancel = false;
                    mRequestID = context.SNSLogin(param,
                            CommonUtils.getVersionName(SignIn.this),
                            Config.Instance().getGMID());
                }

                @Override
                public void onOauthCancel(String mTag, Bundle mValues) {
                }
                
            });

        }
    }
    
    /**
     * Starts the "twitter" OAuth bind and then SNSLogin with source 3, sending the token secret as
     * well.
     */
    protected void onTwitterSign() {
        if (!NetworkUtils.isNetworkConnect(this)) {
            Message message = new Message();
            message.what = SNS_CONNECT_ERR;
            mHandle.sendMessage(message);
        } else {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            
            mShare.snsBind(this, "twitter", new ShareOauthListener() {

                @Override
                public void onOauthError(String mTag, String mError) {
                    Message message = new Message();
                    message.what = SNS_CONNECT_TIME_OUT;
                    mHandle.sendMessage(message);
                }
                
                @Override
                public void onOauthComplete(String mTag, Bundle values) {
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
                    param.setSource("3");
                    // The secret is copied without a null check, so a missing value is passed on
                    // as null.
                    param.setTokenSecret(values.getString("secret"));
                    
                    SNSAlbumContext context = getAlbumContext();
                    // set source
                    UserInfo info = context.getUserInfo();
                    info.mUserID = 0;
                    info.mSource = 3;
                    mIsCancel = false;
                    mRequestID = context.SNSLogin(param,
                            CommonUtils.getVersionName(SignIn.this),
                            Config.Instance().getGMID());
                }

                @Override
                public void onOauthCancel(String mTag, Bundle values) {
                    
                }
                
            });

        }
    }
    
    /*
     * hide the wait dialog.
     */
    void hideWaitDialog() {
        // dismissDialog throws IllegalArgumentException for an id that was never shown. Swallowing
        // it lets callers hide the dialog without knowing whether it is up.
        try {
            dismissDialog(65535);
        } catch (Exception e) {
        }
    }
    
    /*
     * show the wait dialog.
     */
    void showWaitDialog() {
        // The first call builds the dialog through onCreateDialog; later calls reuse the cached
        // one until removeDialog.
        showDialog(65535);
    }

    /*
     * cancel the current operation.
     */
    void cancel() {
        // The id is cancelled before being reset to -1. With no request pending, -1 itself is
        // passed to cancelRequest.
        SNSAlbumContext context = this.getAlbumContext();
        context.cancelRequest(mRequestID);
        mRequestID = -1;
        mIsCancel = true;
        stopLoginTimer();
    }
    
    private void stopLoginTimer() {
        // With no timer running it does nothing, so callers may call it repeatedly.
        if (mLoginTimer != null) {
            mLoginTimer.cancel();
            mLoginTimer = null;
        }
    }
    
    private void showCheckVerificationDialog() {
        // Offers the user a way to resend the verification email after a -214 reply. The first
        // button's listener is empty. The resend button reads and trims the current email field,
        // shows a tip if it is empty and otherwise sends reActiveEmail. That request's id is not
        // kept and no wait dialog is shown, so its reply is not tracked here.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.oops))
                .setMessage(R.string.msg_check_verification_email)
                .hideLogo()
                .hideSeparater()
                .setFirstButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setSecondButton(R.string.btn_resend_verification_email,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String str = mEmail.getText().toString();
                                String strEmail = str.trim();
                                if (strEmail.equals("")) {
                                    TipUtils.showTipInfoLong(SignIn.this, getString(R.string.err_email_empty));
                                } else {
                                    SNSAlbumContext context = getAlbumContext();
                                    ReActiveEmailParam param = new ReActiveEmailParam();
                                    param.setEmail(strEmail);
                                    context.reActiveEmail(param, CommonUtils.getVersionName(SignIn.this), Config.Instance().getGMID());
                                }
                            }
                        });

        CustomDialog verificationDialog = builder.create();
        verificationDialog.show();
    }
}
