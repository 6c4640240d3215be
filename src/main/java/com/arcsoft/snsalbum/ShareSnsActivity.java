/*
 * Shares an album with a user comment to the social networks whose toggles are on, and binds
 * accounts on demand when a toggle is tapped before its network is linked. onCreate reads the
 * album id and name from the intent extras, registers for engine messages and builds the toggles
 * from the binding state kept by Share. A tap on an unbound toggle starts an OAuth bind; on
 * completion SyncAccout sends a login request whose id is kept in mSyncMap, and onMessage turns
 * the result into a title-update message for mTextUpdateHandle. onShare sends one share request
 * whose id is kept in mShareMap, and onMessage shows its result and closes the uploading dialog.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.share.ShareOauthListener;
import com.arcsoft.snsalbum.share.ShareRequestListener;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.StringUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The anonymous Handler fields below keep an implicit reference to the activity; the annotation
 * only silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class ShareSnsActivity extends BaseActivity implements SNSAlbumContext.OnMessageListener {

    /**
     * Id of the uploading progress dialog: onShare shows it and `handler` dismisses it.
     */
    private static final int DLG_SHARING = 256;
    /**
     * Message code on mTextUpdateHandle, posted by mBindListener.onOauthError when the error is
     * not one of the recognised user cancels.
     */
    private static final int CONNECT_TIME_OUT = 13;

    /**
     * Keys for the toggle flags in the saved-instance Bundle.
     */
    private static final String IS_FACEBOOK_ON = "IS_FACEBOOK_ON";
	private static final String IS_TWITTER_ON = "IS_TWITTER_ON";
	private static final String IS_SINA_ON = "IS_SINA_ON";
	private static final String IS_TENCENT_ON = "IS_TENCENT_ON";
	private static final String IS_QZONE_ON = "IS_QZONE_ON";
	private static final String IS_RENREN_ON = "IS_RENREN_ON";		
	
	private Share mShare;
	
	private EditText mShareEdit = null;

	/**
	 * True once the network's account is bound; set from Share.isSnsBind in initViews and
	 * initStates, and after a successful account sync. It decides whether an off toggle turns on
	 * directly or starts a bind.
	 */
	private boolean mIsFacebookSetup = false;
	private boolean mIsTwitterSetup = false;
	private boolean mIsSinaSetup = false;
	private boolean mIsTencentSetup = false;
	private boolean mIsQzoneSetup = false;
	private boolean mIsRenrenSetup = false;

	/**
	 * Initial toggle state: taken from the saved Bundle only when the account is bound, otherwise
	 * equal to the Setup flag.
	 */
	private boolean mIsFacebookOn = false;
	private boolean mIsTwitterOn = false;
	private boolean mIsSinaOn = false;
	private boolean mIsTencentOn = false;
	private boolean mIsQzoneOn = false;
	private boolean mIsRenrenOn = false;

	private Button mBtnFacebook = null;
	private Button mBtnTwitter = null;
	private Button mBtnSina = null;
	private Button mBtnTencent = null;
	private Button mBtnQzone = null;
	
	private View mBackBtn = null;
	private TextView mTitle = null;
	private View mShareToBtn = null;
	private TextView mTextFacebook = null;
	private TextView mTextTwitter = null;
	private TextView mTextSina = null;
	private TextView mTextTencent = null;
	private TextView mTextQzone = null;
	private TextView mTextRenren = null;

	private LinearLayout mLayer = null;
	private LinearLayout mSinaLayer = null;
	private LinearLayout mFacebookLayer = null;

	private boolean mIsCreate = true;
	private String mShareName = null;
	private String mContent = null;
	
	/**
	 * Album id from the "albumid" extra; stays 0 when the intent has no extras. It is the album
	 * passed to requestShareAll.
	 */
	private int mShareid = 0;
	private String mShareUrl = null;
	private String mShareAuthor = null;
	private String mCoverPath = null;
	private String mCoverUrl = null;
	private byte[] mCoverBitmap = null;
	/**
	 * Set when the loading dialog is cancelled so that a following Twitter OAuth error shows no
	 * timeout tip; onOauthError and onResume reset it.
	 */
	private boolean mbCanceled = false;
	/**
	 * The Tencent and Qzone toggles both bind with the "kongjian" tag, so this flag records which
	 * row started the bind and routes the UPDATE_TENCENT_TITLE result to it.
	 */
	private boolean mbQzoneBind = false;	
	/**
	 * Runs on the main thread and updates the toggle rows after an account sync. Every message
	 * first removes the loading dialog, whatever its code.
	 */
	Handler mTextUpdateHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            removeDialog(65535);

            // Each update code marks the account bound and turns its toggle on, showing the user
            // name carried in msg.obj.
            if (msg.what == UPDATE_FACEBOOK_TITLE) {
                mTextFacebook.setText((CharSequence) msg.obj);
                setBtnFacebookStates(true);
                mIsFacebookSetup = true;
            }

            if (msg.what == UPDATE_TWITTER_TITLE) {
                mTextTwitter.setText((CharSequence) msg.obj);
                setBtnTwitterStates(true);
                mIsTwitterSetup = true;
            }

            if (msg.what == UPDATE_SINA_TITLE) {
                mTextSina.setText((CharSequence) msg.obj);
                setBtnSinaStates(true);
                mIsSinaSetup = true;
            }

            // The Qzone row takes this result only when mbQzoneBind is set, and the flag is
            // cleared at once. Binding through one row unchecks the other row's Share tag unless
            // that row's toggle is already on.
            if (msg.what == UPDATE_TENCENT_TITLE) {
				if(mbQzoneBind){
					mbQzoneBind = false;
					mTextQzone.setText((CharSequence) msg.obj);
					Log.e("setBtnQzoneStates", "true");
					setBtnQzoneStates(true);
					mIsQzoneSetup = true;
					if(mBtnTencent.isSelected() == false)
						mShare.setSnsChecked("kongjian",false);
				}
				else
				{
					mTextTencent.setText((CharSequence) msg.obj);
                Log.e("setBtnTencentStates", "true");
                setBtnTencentStates(true);
                mIsTencentSetup = true;
                if(mBtnQzone.isSelected() == false)
                mShare.setSnsChecked("tencent",false);
			}
            }


            // The OAuth error that is not a cancel is reported to the user as a connection
            // timeout.
            if(msg.what == CONNECT_TIME_OUT){
            	TipUtils.showTipInfoLong(ShareSnsActivity.this,getString(R.string.err_connection_timeout));
            }          
        }
    };

	/**
	 * Closes the uploading dialog for any message. dismissDialog throws IllegalArgumentException
	 * if that dialog was never shown, so the exception is swallowed.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try{
				dismissDialog(DLG_SHARING);
	    	}catch(Exception ex){}
		}
	};
	
	/**
	 * These codes must stay distinct from CONNECT_TIME_OUT (13), because mTextUpdateHandle checks
	 * all of them against msg.what.
	 */
	private static final int UPDATE_FACEBOOK_TITLE = 10;
	private static final int UPDATE_TWITTER_TITLE = 11;
	private static final int UPDATE_SINA_TITLE = 12;
	private static final int UPDATE_TENCENT_TITLE = 14;
	private static final int UPDATE_RENREN_TITLE = 15;	
	
	private ShareRequestListener mShareListener = null;
	private ShareOauthListener mBindListener = null;

	private InputMethodManager mInputMethodManager = null;
	
	/**
	 * Message codes for mTipInfoHandler: SUC shows the success tip with mShareName, TIMEOUT shows
	 * the generic share error, and any other code shows nothing.
	 */
	private static final int SHARE_SNS_SUC = 1;
	private static final int SHARE_SNS_ERR = 2;
	private static final int SHARE_SNS_TIMEOUT = 3;
	
	Handler mTipInfoHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			if(msg.what == SHARE_SNS_SUC)
				TipUtils.showTipInfoLong(ShareSnsActivity.this, getString(R.string.suc_share,mShareName));
			else if (msg.what == SHARE_SNS_TIMEOUT)
			{
				TipUtils.showTipInfoLong(ShareSnsActivity.this,getString(R.string.err_sns_share));
			}
			}
	};
	
	/**
	 * setContentView must come before the findViewById calls, and mShare must be set before
	 * initViews, which reads binding state from it. Without extras the album name stays null and
	 * the id stays 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.sns_share_page);
		
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 初始化
		mShare = Share.getInstance(this);

		mSinaLayer = (LinearLayout) findViewById(R.id.sina_layer);
		mFacebookLayer = (LinearLayout) findViewById(R.id.facebook_layer);

		mSinaLayer.setVisibility(View.VISIBLE);
		mFacebookLayer.setVisibility(View.GONE);

		mLayer = (LinearLayout) findViewById(R.id.sns_share_page);
		// A tap on the page background moves focus from the comment box to the title, and the
		// box's focus listener then hides the keyboard.
		mLayer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				mShareEdit.clearFocus();
				mTitle.requestFocus();
			}
		});
		
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		
		if(b != null){
			mShareName = b.getString("albumname");
			mShareid = b.getInt("albumid");		
		}
		
		SNSAlbumContext context = getAlbumContext();
		// Engine replies reach onMessage through this registration; onDestroy removes it.
		context.registerReceiver(this, this);
		
		initViews(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened in onStart and closed in onStop, so it spans exactly the
		// visible period.
		FlurryAgent.onStartSession(this, getFlurryAppKey());
	}

	@Override  
	protected void onStop() {  
		super.onStop();  
		FlurryAgent.onEndSession(this);  
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Releases the Facebook dialog and the receivers that Share holds for this activity.
		if(mShare != null)
		{
			mShare.fbDialogDismiss();
			mShare.unregisterKongJianReceivers();
		}
		
        SNSAlbumContext context = getAlbumContext();
        context.unregisterReceiver(this);
	}

	/**
	 * Builds the two progress dialogs on first showDialog. Id 65535 is the loading dialog for
	 * account syncs; DLG_SHARING is the uploading dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		
		switch(id) {
		// loading dialog, cancelling it aborts pending account syncs
		case 65535:

			 ProgressDialog progressDialog =  new ProgressDialog(this);
	                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                progressDialog.setMessage(getString(R.string.loading));
	                progressDialog.setIndeterminate(true);
	                progressDialog.setCancelable(true);
	                progressDialog.setCanceledOnTouchOutside(false);
	 
	                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                        @Override
	                        public void onCancel(DialogInterface dialog) {

	                        	// Cancelling flags Share and this activity as cancelled and aborts
	                        	// every login request still tracked in mSyncMap. Those entries
	                        	// stay in the map.
	                        	mShare.setCancel(true);
	                        	mbCanceled = true;
								SNSAlbumContext context = getAlbumContext();
	        					Set<Integer> keys = mSyncMap.keySet();
	        					for(int i : keys){
	        						context.cancelRequest(i);
	        					}

	                            hideWaitDialog();
	                        }
	                });
	                dialog = progressDialog;
			break;
			// Cancelable but without a cancel listener, so back only hides the dialog and the
			// share request is not cancelled.
			case DLG_SHARING:
			progressDialog =  new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.share_uploading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	/**
	 * Binding flags are read first because the toggles' initial states depend on them. The
	 * "kongjian" tag drives the Tencent row and the "tencent" tag drives the Qzone row here and
	 * throughout.
	 */
	private void initViews(Bundle savedInstanceState)
	{
		
        
    	if(mShare.isSnsBind("facebook") == true)
        	mIsFacebookSetup = true;
        
        if(mShare.isSnsBind("twitter") == true)
        	mIsTwitterSetup = true;
        
        if(mShare.isSnsBind("sinaweibo") == true)
        	mIsSinaSetup = true;
        
        if(mShare.isSnsBind("kongjian") == true)
        	mIsTencentSetup = true;
        
        if(mShare.isSnsBind("tencent") == true)
        	mIsQzoneSetup = true;

		mBackBtn = findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});

		mTitle = (TextView) findViewById(R.id.album_title);
		mTitle.setText(R.string.share_sns);

		mShareToBtn = findViewById(R.id.share_to_sns_btn);
		// Only the Sina, Tencent and Qzone toggles count. With all three off, an error tip is
		// shown and nothing is sent.
		mShareToBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享按钮
				if(mBtnTencent.isSelected() == false && mBtnSina.isSelected() == false && mBtnQzone.isSelected() == false){
					TipUtils.showErrorInfo(ShareSnsActivity.this,
							getString(R.string.share_sns_switch_off));				
					return;
				}

            	mShareEdit.clearFocus();
            	mTitle.requestFocus();
            	
            	onShare();
			}
		});
		
		mShareEdit = (EditText) findViewById(R.id.share_edit);
		// Shows the soft keyboard when the box gains focus and hides it when focus leaves. The
		// other click handlers move focus to mTitle to trigger the hide.
		mShareEdit.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(v.isFocused()){
					if(mInputMethodManager != null){
						mInputMethodManager.showSoftInput(v,0);
					}
				}else{
					if(mInputMethodManager != null && v != null){
						try {
							mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
									0);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}	
		});

		// A saved toggle state is used only for a bound account, so an unbound network never
		// starts switched on.
		mBtnFacebook = (Button) findViewById(R.id.share_switch_facebook);
		if(mIsFacebookSetup == true && savedInstanceState != null){
			mIsFacebookOn = savedInstanceState.getBoolean(IS_FACEBOOK_ON);
		}else{
			mIsFacebookOn = mIsFacebookSetup;
		}
		
		setBtnFacebookStates(mIsFacebookOn);
		
		// A tap has three outcomes: an on toggle turns off and its tag is unchecked; an off toggle
		// on a bound account turns on with the user name and its tag is checked; an unbound
		// account starts an OAuth bind. mBindListener is assigned at the end of initViews, but it
		// is read at click time, when it is already set.
		mBtnFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	mShareEdit.clearFocus();
            	mTitle.requestFocus();
            	
				if (mBtnFacebook.isSelected()) {
					setBtnFacebookStates(false);
					mTextFacebook.setText(getString(R.string.share_facebook));
					mShare.setSnsChecked("facebook",false);
				} else if (mIsFacebookSetup == true) {
					setBtnFacebookStates(true);
					mTextFacebook
							.setText(mShare.getSnsUser("facebook"));
					mShare.setSnsChecked("facebook",true);
				}
				else {
					mShare.snsBind(ShareSnsActivity.this, "facebook",
							mBindListener);
				}
			}
		});

		mBtnTwitter = (Button) findViewById(R.id.share_switch_twitter);
		if(mIsTwitterSetup == true && savedInstanceState != null){
			mIsTwitterOn = savedInstanceState.getBoolean(IS_TWITTER_ON);
		}else{
			mIsTwitterOn = mIsTwitterSetup;
		}
		setBtnTwitterStates(mIsTwitterOn);
		mBtnTwitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

            	mShareEdit.clearFocus();
            	mTitle.requestFocus();
            	// Clears a cancel flag left by an earlier cancelled loading dialog, so the new
            	// action is not treated as cancelled.
            	mShare.setCancel(false);
            	
				if (mBtnTwitter.isSelected()) {
					setBtnTwitterStates(false);
					mTextTwitter.setText(getString(R.string.share_twitter));
					mShare.setSnsChecked("twitter",false);
				} else if (mIsTwitterSetup == true) {
					setBtnTwitterStates(true);
					mTextTwitter.setText(mShare
							.getSnsUser("twitter"));
					mShare.setSnsChecked("twitter",true);
				} else {
					mShare.snsBind(ShareSnsActivity.this, "twitter",
							mBindListener);
				}
			}
		});

		mBtnSina = (Button) findViewById(R.id.share_switch_sina);
		if(mIsSinaSetup == true && savedInstanceState != null){
			mIsSinaOn = savedInstanceState.getBoolean(IS_SINA_ON);
		}else{
			mIsSinaOn = mIsSinaSetup;
		}
		setBtnSinaStates(mIsSinaOn);
		mBtnSina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

            	mShareEdit.clearFocus();
            	mTitle.requestFocus();
            	mShare.setCancel(false);
            	
				if (mBtnSina.isSelected()) {
					setBtnSinaStates(false);
					mTextSina.setText(getString(R.string.share_sina));
					mShare.setSnsChecked("sinaweibo",false);
				} else if (mIsSinaSetup == true) {
					setBtnSinaStates(true);
					mTextSina.setText(mShare
							.getSnsUser("sinaweibo"));
					mShare.setSnsChecked("sinaweibo",true);
				} else {
					mShare.snsBind(ShareSnsActivity.this, "sinaweibo",
							mBindListener);
				}
			}
		});

		mBtnTencent = (Button) findViewById(R.id.share_switch_tencent);
		if(mIsTencentSetup == true && savedInstanceState != null){
			mIsTencentOn = savedInstanceState.getBoolean(IS_TENCENT_ON);
		}else{
			mIsTencentOn = mIsTencentSetup;
		}
		setBtnTencentStates(mIsTencentOn);
		mBtnTencent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the binding state, because a bind may have completed after initViews
				// set the flag.
				if(mShare.isSnsBind("kongjian")) {
                    mIsTencentSetup = true;
                }
            	mShareEdit.clearFocus();
            	mTitle.requestFocus();
            	mShare.setCancel(false);
            	
				if (mBtnTencent.isSelected()) {
					setBtnTencentStates(false);
					mTextTencent.setText(getString(R.string.share_tencent));
					mShare.setSnsChecked("kongjian",false);
				} else if (mIsTencentSetup == true) {
					setBtnTencentStates(true);
					mTextTencent.setText(mShare
							.getSnsUser("kongjian"));
					mShare.setSnsChecked("kongjian",true);
				} else {
                    // Clearing mbQzoneBind sends the sync result for this "kongjian" bind to the
                    // Tencent row.
                    mShare.setCancel(false);
                    mbQzoneBind = false;
					mShare.snsBind(ShareSnsActivity.this, "kongjian",
							mBindListener);
				}
			}
		});
		mBtnQzone = (Button) findViewById(R.id.share_switch_kongjian);
		if(mIsQzoneSetup == true && savedInstanceState != null){
			mIsQzoneOn = savedInstanceState.getBoolean(IS_QZONE_ON);
		}else{
			mIsQzoneOn = mIsQzoneSetup;
		}
		setBtnQzoneStates(mIsQzoneOn);
		mBtnQzone.setOnClickListener(new OnClickListener() {
			@Override
				public void onClick(View v) {
				if(mShare.isSnsBind("tencent")) {
		                mIsQzoneSetup = true;
                }
            	mShareEdit.clearFocus();
            	mTitle.requestFocus();
            	mShare.setCancel(false);
            	
				if (mBtnQzone.isSelected()) {
					setBtnQzoneStates(false);
					mTextQzone.setText(getString(R.string.share_kongjian));
					mShare.setSnsChecked("tencent",false);
				} else if (mIsQzoneSetup == true) {
					setBtnQzoneStates(true);
					mTextQzone.setText(mShare
							.getSnsUser("tencent"));
					mShare.setSnsChecked("tencent",true);
				} else {
                    mShare.setCancel(false);
                    // The Qzone row also binds with the "kongjian" tag; the flag makes
                    // mTextUpdateHandle update the Qzone row when the result comes back.
                    mbQzoneBind = true;
					mShare.snsBind(ShareSnsActivity.this, "kongjian",
							mBindListener);
				}
			}
		});

		// The title views are looked up after the setBtn*States calls above, which is fine only
		// because those methods touch buttons alone.
		mTextFacebook = (TextView) findViewById(R.id.title_facebook);
		mTextTwitter = (TextView) findViewById(R.id.title_twitter);
		mTextSina = (TextView) findViewById(R.id.title_sina);
		mTextTencent = (TextView) findViewById(R.id.title_tencent);
		mTextQzone = (TextView) findViewById(R.id.title_kongjian);

        // onOauthError stays silent and resets mbCanceled for a Twitter error after a cancel, and
        // for a Facebook error whose text contains "cancel". Any other error posts
        // CONNECT_TIME_OUT. Example: onMessage calls it with a null error, so for "facebook" the
        // cancel test fails and the timeout tip is shown. onOauthComplete passes the OAuth values
        // to SyncAccout, and onOauthCancel does nothing.
        mBindListener = new ShareOauthListener() {

            @Override
            public void onOauthError(String mTag,String mError) {
            	if(mbCanceled && mTag.equals("twitter")){
            		mbCanceled = false;
            	}
            	else if(mTag.equals("facebook") && mError != null && mError.contains("cancel")){
            		 mbCanceled = false;
            	}
            	else{
                Message message = new Message();
                message.what = CONNECT_TIME_OUT;

                mTextUpdateHandle.sendMessage(message);
            	}
            }

            @Override
            public void onOauthComplete(String mTag, Bundle mValues) {
            	SyncAccout(mTag, mValues);
            }

            @Override
            public void onOauthCancel(String mTag, Bundle mValues) {
            }
        };
	}
	
    /**
     * Android calls this after onStart, so initViews has already set the buttons; these flags
     * change the fields only, not the displayed toggles.
     */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);

    	mIsSinaOn = savedInstanceState.getBoolean(IS_SINA_ON);
    	mIsTencentOn = savedInstanceState.getBoolean(IS_TENCENT_ON);
    	mIsQzoneOn = savedInstanceState.getBoolean(IS_QZONE_ON);
    	mIsRenrenOn = savedInstanceState.getBoolean(IS_RENREN_ON);
    }
    
    /**
     * Only the Sina, Tencent, Qzone and Renren flags are written here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

    	outState.putBoolean(IS_SINA_ON, mIsSinaOn);
    	outState.putBoolean(IS_TENCENT_ON, mIsTencentOn);
    	outState.putBoolean(IS_QZONE_ON, mIsQzoneOn);
    	outState.putBoolean(IS_RENREN_ON, mIsRenrenOn);
    }
	
	/**
	 * Checks the comment with StringUtils.isValidComment; on failure it refocuses the box and
	 * shows the too-long tip. Otherwise it shows the uploading dialog before sending, and it
	 * closes the dialog at once if no toggle is on.
	 */
	protected void onShare() {
		mContent = mShareEdit.getText().toString();
		
		if (!StringUtils.isValidComment(mContent)) {
			mShareEdit.requestFocus();
			TipUtils.showErrorInfo(ShareSnsActivity.this, getResources()
					.getString(R.string.share_comment_too_long));
			return;
		}
		showDialog(DLG_SHARING);
		if(mBtnTencent.isSelected() == false && mBtnSina.isSelected() == false && mBtnQzone.isSelected() == false)
			handler.sendEmptyMessage(0);
		else
			{
			// Analytics parameters: YES or NO for a non-empty comment and for each of the three
			// toggles. The description key is written twice with the same outcome.
			Map<String, String> map = new HashMap<String, String>();
			map.put("At", "Whip Viewer");
			if(mContent.length() > 0)
				{
				  map.put("Have description text?", "YES");
				}
			else
			map.put("Have description text?", "NO");
			
			if(mBtnSina.isSelected())
				{
				  map.put("Share with SinaWeibo?", "YES");
				}
			else
				map.put("Share with SinaWeibo?", "NO");
			
			if(mBtnTencent.isSelected())
				{
				  map.put("Share with TencentWeibo?", "YES");
				}
			else
				map.put("Share with TencentWeibo?", "NO");
			
			if(mBtnQzone.isSelected())
				{
				  map.put("Share with Qzone?", "YES");
				}
			else
				map.put("Share with Qzone?", "NO");
			
			if(( mShareEdit.getText().toString()).isEmpty())
				{
					 map.put("Have description text?", "NO");
				}
			else
				{
					 map.put("Have description text?", "YES");
				}
			FlurryAgent.logEvent("publish others' whip", map);
			// The Facebook and Twitter ids are always sent as null. The Tencent and Qzone ids both
			// come from the "kongjian" tag, under which onMessage stores the id returned by login.
			String facebookid = null,twitterid = null,qqId = null,txweiboId = null,sinaid = null;
			if(mBtnSina.isSelected())
				sinaid = mShare.getWhipid("sinaweibo");
			if(mBtnTencent.isSelected())
				txweiboId = mShare.getWhipid("kongjian");
			if(mBtnQzone.isSelected())
				qqId = mShare.getWhipid("kongjian");
			SNSAlbumContext context = getAlbumContext();
			int id = context.requestShareAll(mShareid, 0, 0, null, null, mContent, 0,
					-1, facebookid, twitterid, qqId, txweiboId, sinaid, null, CommonUtils.getVersionName(this), Config.Instance().getGMID(), null);
			// Maps the request id to the album name so that onMessage case 400 can match the reply
			// and name the album in the success tip.
			mShareMap.put(id, mShareName);		
		}
	}
	
	/**
	 * Refreshes the three rows on every resume, so a bind or check change made while the activity
	 * was in the background shows up. It also clears a stale cancel flag.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Common.setLanguage(this);
		mbCanceled = false;
		initStates("sinaweibo");
		initStates("kongjian");
		initStates("tencent");
	}
	
	/**
	 * For a bound tag, the label shows the user name when the tag is checked and the default text
	 * otherwise, the toggle mirrors the checked state, and the Setup flag is set. For an unbound
	 * tag, the row shows the default text with the toggle off, and the Setup flag is left
	 * unchanged.
	 */
	private void initStates(String tag) {
		if (mShare.isSnsBind(tag)) {
			if (tag.equals("sinaweibo")) {
				if(mShare.isChecked(tag)) {
					mTextSina.setText(mShare.getSnsUser(tag));
				} else {
					mTextSina.setText(getString(R.string.share_sina));
				}
				setBtnSinaStates(mShare.isChecked(tag));
				mIsSinaSetup = true;
			}

			if (tag.equals("kongjian")) {
				if(mShare.isChecked(tag)) {
					mTextTencent.setText(mShare.getSnsUser(tag));
				} else {
					mTextTencent.setText(getString(R.string.share_tencent));
				}
				setBtnTencentStates(mShare.isChecked(tag));
				mIsTencentSetup = true;
			}

			if (tag.equals("tencent")) {
				if(mShare.isChecked(tag)) {
					mTextQzone.setText(mShare.getSnsUser(tag));
				} else {
					mTextQzone.setText(getString(R.string.share_kongjian));
				}
				setBtnQzoneStates(mShare.isChecked(tag));
				mIsQzoneSetup = true;
			}
		} else {
			if (tag.equals("sinaweibo"))  {
				mTextSina.setText(getString(R.string.share_sina));
				setBtnSinaStates(false);
			}

			if (tag.equals("kongjian"))  {
				mTextTencent.setText(getString(R.string.share_tencent));
				setBtnTencentStates(false);
			}

			if (tag.equals("tencent"))  {
				mTextQzone.setText(getString(R.string.share_kongjian));
				setBtnQzoneStates(false);
			}
		}
	}
	
	/**
	 * Each setBtn*States method imitates a switch: selected puts the "on" text at the right,
	 * unselected puts the "off" text at the left.
	 */
	private void setBtnFacebookStates(boolean selected) {
		if (selected == true) {
			mBtnFacebook.setSelected(true);
			mBtnFacebook.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			mBtnFacebook.setText(getString(R.string.share_btnon));
		} else {
			mBtnFacebook.setSelected(false);
			mBtnFacebook.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mBtnFacebook.setText(getString(R.string.share_btnoff));
		}
	}

	private void setBtnTwitterStates(boolean selected) {
		if (selected == true) {
			mBtnTwitter.setSelected(true);
			mBtnTwitter.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			mBtnTwitter.setText(getString(R.string.share_btnon));
		} else {
			mBtnTwitter.setSelected(false);
			mBtnTwitter.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mBtnTwitter.setText(getString(R.string.share_btnoff));
		}
	}

	private void setBtnSinaStates(boolean selected) {
		if (selected == true) {
			mBtnSina.setSelected(true);
			mBtnSina.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			mBtnSina.setText(getString(R.string.share_btnon));
		} else {
			mBtnSina.setSelected(false);
			mBtnSina.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mBtnSina.setText(getString(R.string.share_btnoff));
		}
	}

	private void setBtnTencentStates(boolean selected) {
		if (selected == true) {
			mBtnTencent.setSelected(true);
			mBtnTencent.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			mBtnTencent.setText(getString(R.string.share_btnon));
		} else {
			mBtnTencent.setSelected(false);
			mBtnTencent.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mBtnTencent.setText(getString(R.string.share_btnoff));
		}
	}
	
	private void setBtnQzoneStates(boolean selected) {
		if (selected == true) {
			mBtnQzone.setSelected(true);
			mBtnQzone.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			mBtnQzone.setText(getString(R.string.share_btnon));
		} else {
			mBtnQzone.setSelected(false);
			mBtnQzone.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			mBtnQzone.setText(getString(R.string.share_btnoff));
		}
	}
	
    /**
     * dismissDialog throws if the loading dialog is not showing, so the call is guarded.
     */
    void hideWaitDialog() {  
        try{
        	dismissDialog(65535);
    	}catch(Exception ex){}
    }
    
    /**
     * Copies only the non-null OAuth values into the login parameters. Any non-null "sex" other
     * than "male" becomes "F". A tag outside the four listed leaves the source unset. The request
     * id is mapped to the tag for onMessage case 8.
     */
    public void SyncAccout(String whichType, Bundle mValues)
    {
        SNSLoginParam param = new SNSLoginParam();
        
        if(mValues.getString("token") != null)
        	param.setToken(mValues.getString("token"));
        
        if(mValues.getString("uid") != null)
        	param.setUserid(mValues.getString("uid"));
        
        if(mValues.getString("name") != null)
        	param.setFirstname(mValues.getString("name"));
        
        if(mValues.getString("email") != null)
        	param.setEmail(mValues.getString("email"));
        
        if(mValues.getString("title") != null)
        	param.setTitle(mValues.getString("title"));
        
        if(mValues.getString("myimage") != null)
        	param.setMyimage(mValues.getString("myimage"));
        
        if(mValues.getString("sex") != null)
        {
        	if(mValues.getString("sex").equals("male"))
        		param.setSex("M");
        	else
        		param.setSex("F");
        }
        
        if(mValues.getString("secret") != null)
        	param.setTokenSecret(mValues.getString("secret"));
        
        if(whichType.equals("sinaweibo"))
        	param.setSource("6");
        else if(whichType.equals("kongjian"))
        	param.setSource("5");
        else if(whichType.equals("facebook"))
        	param.setSource("2");
        else if(whichType.equals("twitter"))
        	param.setSource("3");
        
        SNSAlbumContext context = getAlbumContext();
        int id = context.SNSLogin(param, CommonUtils.getVersionName(this), Config.Instance().getGMID());
        mSyncMap.put(id, whichType);
    }
    
    /**
     * Case 8 is an account-sync reply. A reply missing "id" uses id 1, and an id not found in
     * mSyncMap is ignored. arg1 is 1 for success, 0 for cancel, and anything else is an error.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
	        // account sync result
	        case 8:       	
	            int requestid = msg.getData().getInt(
	                            "id",1);
	            
	            String tag = mSyncMap.get(requestid);
	            if(tag != null)
	            {
		            if(msg.arg1 == 1)
		            {
		            	SNSLoginRes res = (SNSLoginRes)msg.obj;
		            	// Example: a successful "kongjian" login stores the returned id under
		            	// "kongjian" and posts UPDATE_TENCENT_TITLE with the user name. An
		            	// unlisted tag posts what = -1, which only removes the loading dialog.
		            	String whipid = res.getArcsoftuserid();
		            	mShare.storeArcsoftid(tag, whipid);
		
		                int what = -1;
		                if(tag.equals("facebook")){
		                	what = UPDATE_FACEBOOK_TITLE;
		                }
		                else if(tag.equals("twitter")){
		                	what = UPDATE_TWITTER_TITLE;
		                }
		                else if(tag.equals("sinaweibo")){
		                	what = UPDATE_SINA_TITLE;
		                }
		                else if(tag.equals("kongjian")){
		                	what = UPDATE_TENCENT_TITLE;
		                }
		                
		                Message message = new Message();
		                message.what = what;
		                
		                message.obj = mShare.getSnsUser(tag);
		                mTextUpdateHandle.sendMessage(message);
		            }
		            else if(msg.arg1 == 0){
		            	mBindListener.onOauthCancel(tag,null);
		            }
		            else{
		            	mBindListener.onOauthError(tag,null);
		            }
		            
		            // Each handled sync reply is removed so that a repeated reply for the same id
		            // is ignored.
		            mSyncMap.remove(requestid);
	            }
	            break;
            // share result
            case 400:
                requestid = msg.getData().getInt(
                                "id");
                String name = mShareMap.get(requestid);
                if (name != null) {
                    handler.sendEmptyMessage(0);

                    int result = msg.arg1;

                    if (result == 1) {

                        TipUtils.showTipInfoLong(this,
                                getString(R.string.suc_share, name));
                    } else {
                        TipUtils.showError(this, result);
                    }
                }
                // The entry is removed even for an unknown id, which is harmless.
                mShareMap.remove(requestid);
                break;
        }
    }
    
    /**
     * Request id to OAuth tag for pending account syncs, and request id to album name for pending
     * shares.
     */
    HashMap<Integer, String> mSyncMap = new HashMap<Integer, String>();
    HashMap<Integer, String> mShareMap = new HashMap<Integer, String>();

	/**
	 * Forwards every activity result to Share so it can finish an OAuth flow started by snsBind.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if(mShare != null)
			mShare.handleResult(requestCode, resultCode, data);
	}

}
