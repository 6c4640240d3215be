/*
 * Shows one user's profile header (name, avatar, signature, album/follower/following counts) above
 * a tab host whose three tabs host the album, follower and following activities for that user,
 * whose ID comes from the "UserId" extra. For another user's profile it asks the app context for
 * the user info and a follow/unfollow button drives add/remove follow requests. For the signed-in
 * user it fills the header from the cached config and requests only if fields are missing. Replies
 * arrive in onMessage through the listener registered in onCreate, and the refresh button stays
 * hidden behind a spinner until both this activity's request and the current tab's request are
 * finished. onPause cancels pending work and frees the avatar bitmap; onResume reloads whatever
 * that left unset.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.PageLoader;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.res.GetUserInfoRes;
import com.arcsoft.snsalbum.utils.BitmapUtils;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class TabMyFollow extends TabActivity implements SNSAlbumContext.OnMessageListener {
	private TextView mAuthorName;
	private TextView mAlbumNum;
	private TextView mFollowerNum;
	private TextView mFollowingNum;
	private ImageView mAvatarView;
	private TextView mSignature;
	private View mBackBtn;
	private ImageView mHome;
	SNSAlbumContext mSNSAlbumContext;
	
	private View mRefresh;
	private View mRefreshing;

	/**
	 * Read from the "UserId" extra; stays 0 when there are no extras, and setAvatarImage does
	 * nothing for user 0.
	 */
	private int mUserID;
	
	private TabAlbum mTabAlbum = null;
	private TabFollowing mTabFollowing = null;
	private TabFollower mTabFollower = null;
	
	/**
	 * Type codes used by stopRefresh; TAB_FOLLOWING and TAB_FOLLOWER do not match tab positions,
	 * since the follower tab is added second (position 1) and following third (position 2).
	 */
	public static final int TAB_ALBUM = 0;
	public static final int TAB_FOLLOWING = 1;
	public static final int TAB_FOLLOWER = 2;
	
	private TabHost mTabHost;
	private List<TabButton> mTabButtons = new ArrayList<TabButton>();
	private final Handler mHandler = new Handler();
	/**
	 * Current tab position 0..2, index into mTabButtons and the tab host; saved as "pos" across
	 * recreation.
	 */
	private int mPos = 0;
	private boolean mPause = false;
	
	/**
	 * 1 while a user-info request is outstanding, 3 once profile data is in place; refreshUserInfo
	 * only starts a new request from 3, and onResume reloads the profile when it is not 3.
	 */
	private int mState;
	private TextView mFollow;
	private boolean mbFollowed = false;
	private int mRequestID = -1;
	private int mFollowRequestId = -1;
	/**
	 * Avatar load progress: 0 none, 1 download in flight, 2 bitmap shown, 3 download gave no
	 * bitmap and the default avatar is shown.
	 */
	private int mLoadState = 0;
	private Bitmap mAvatarBmp;
	private String mSex;
	private String mAvatarUrl;
	private boolean mbDefaultAvatar = false;
	
	protected static final int GET_EDIT_INFO = 0x100;
	private Bitmap mEditAvatar;
	private String mEditName;
	private String mEditSignature;
	
	private RelativeLayout mUserInfoView = null;
	private FrameLayout mContentView = null;
	/**
	 * Set when the personal-info screen is opened so repeated clicks launch it only once; cleared
	 * in onResume.
	 */
	private boolean mbSwitched = false;
	
	private ProgressDialog mDeletingDialog = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        BaseActivity.add(this);
        setContentView(R.layout.tab_my_follow);
        
        SNSAlbumApplication app = (SNSAlbumApplication)getApplication(); 
        mSNSAlbumContext = app.getAlbumContext();
        // Registers this activity for onMessage callbacks; onDestroy unregisters it.
        mSNSAlbumContext.registerReceiver(this, this);
        
        //User information
        mAuthorName = (TextView) findViewById(R.id.follow_name);	
		mAlbumNum = (TextView) findViewById(R.id.album_num);
		mFollowerNum = (TextView) findViewById(R.id.follower_num);
		mFollowingNum = (TextView) findViewById(R.id.following_num);
		mAvatarView = (ImageView) findViewById(R.id.follow_avatar);
		mSignature = (TextView) findViewById(R.id.signature);
		
		Intent intent = getIntent();
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
        }
		if (bundle != null) {
			mUserID = bundle.getInt("UserId");
		}
		
		mRefresh = findViewById(R.id.refresh);
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    onRefresh();
			}
		});
		mRefreshing = findViewById(R.id.refreshing);
		
		// Counters start at 0 so the labels show the formatted text before any profile data
		// arrives.
		setAlbumNum(0);
		setFollowingNum(0);
		setFollowerNum(0);

		// Must run after the header views are found, since it may fill them at once from the
		// cached user info.
		getUserProfile(mUserID);
		
		mAvatarView.setOnClickListener(new ShowPersonInfoListener());		
		View view = findViewById(R.id.follow_info);
		view.setOnClickListener(new ShowPersonInfoListener());
		
		mFollow = (TextView) findViewById(R.id.follow_btn);
		mFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled until the follow reply (207/208) comes back, so only one
				// follow request is in flight at a time; the selected state means currently
				// following, so a click on a selected button removes the follow.
				if (mFollow.isEnabled()) {
				    mFollow.setEnabled(false);
				    mFollow.setText(R.string.updating);
					if (mFollow.isSelected()) {
						mFollowRequestId = mSNSAlbumContext.requestRemoveFollow(mUserID, CommonUtils.getVersionName(TabMyFollow.this), Config.Instance().getGMID());
					} else {
						mFollowRequestId = mSNSAlbumContext.requestAddFollow(mUserID, CommonUtils.getVersionName(TabMyFollow.this), Config.Instance().getGMID());
					}				    
				}
			}
		});
		
		// A user cannot follow themselves, so the button is hidden on the own profile.
		if (mUserID == mSNSAlbumContext.getUserId()) {
		    mFollow.setVisibility(View.GONE);
		}
		
		mBackBtn = findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabMyFollow.this.finish();
			}
		});
		mHome = (ImageView)findViewById(R.id.home);
		mHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHome(0);
			}
		});
		
		mUserInfoView = (RelativeLayout)findViewById(R.id.friends_user_info);
		mContentView = (FrameLayout)findViewById(R.id.friends_content);
		
		// The saved tab position is clamped to 0..2 because it indexes the three tab buttons in
		// initTabHost.
		if (savedInstanceState != null) {
			mPos = savedInstanceState.getInt("pos", 0);
			if (mPos < 0) {
				mPos = 0;
			} else if (mPos > 2) {
				mPos = 2;
			}
		}
		
		mTabHost = getTabHost();
		initTabHost();
    }
    
    @Override
	public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
    /**
     * Another user's profile always needs a server request; the own profile is filled from the
     * config cache and requested only when the name, signature or image URL is missing, otherwise
     * the state goes straight to 3 and the spinner may stop.
     */
    private void getUserProfile(int userID) {
    	if (userID != mSNSAlbumContext.getUserId()) {
    	    mRequestID = mSNSAlbumContext.requestGetUserInfo(userID, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
    	    mState = 1;
    	    refreshUI();
    	} else {
    		UserInfo userInfo = Config.Instance().getUserInfo();
    		// The cached info is copied into the app context, and its user ID replaces mUserID.
    		mSNSAlbumContext.setUserInfo(userInfo);
    		mUserID = userInfo.mUserID;
    		mSex = userInfo.mSex;
    		String firstName = userInfo.mFirstName;
    		String imageUri = userInfo.mMyImage;
    		String signature = userInfo.mSignature;
    		
    		if (firstName != null && mAuthorName != null) {
    			mAuthorName.setText(firstName.trim());
    		}
    		
    		if (imageUri != null && !"".equals(imageUri)) {
    			mLoadState = 0;
    			setAvatarImage(mUserID, imageUri);
    		} else {
    			mbDefaultAvatar = true;
    			if (mSex != null && "F".equals(mSex)) {
    				if (mAvatarView != null) {
    					mAvatarView.setImageResource(R.drawable.avatar_female);
    				}
    			} else {
    				if (mAvatarView != null) {
    					mAvatarView.setImageResource(R.drawable.avatar_male);
    				}
    			}
    		}
    		
    		setAlbumNum(userInfo.mAlbumNum);
		    setFollowingNum(userInfo.mFollowing);
		    setFollowerNum(userInfo.mFollowers);
		    
    		if (signature != null && mSignature != null) {
    			mSignature.setText(signature);
    		}

    		if (firstName == null || signature == null || imageUri == null) {
    		    mRequestID = mSNSAlbumContext.requestGetUserInfo(userID, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
                mState = 1;
                refreshUI();
    		} else {
    		    mState = 3;
                // Maps tab position to type code: position 1 is the follower tab so it becomes
                // TAB_FOLLOWER (2), position 2 becomes TAB_FOLLOWING (1), position 0 stays
                // TAB_ALBUM.
                stopRefresh(mPos == 1 ? TAB_FOLLOWER : mPos == 2 ? TAB_FOLLOWING : mPos);
    		}
    	}
    }
    
    /**
     * Triggered by the refresh button: re-requests user info if none is pending, asks the visible
     * tab to reload, then swaps the button for the spinner.
     */
    protected void onRefresh() {
    	//user info
    	refreshUserInfo();
    	//tab info
    	refreshTab();
    	//refresh UI
    	refreshUI();
    }
    
    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes the activities
     * above it; "toHome" carries the type, 0 from the home button.
     */
    protected void onHome(int type) {
    	Intent intentMain = new Intent(this, com.arcsoft.snsalbum.MainActivity.class);
    	intentMain.putExtra("toHome", type);
    	intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentMain);
    }
    
    /**
     * Builds the intent for PersonalInfo from what the header currently shows rather than from a
     * new request.
     */
    protected Intent getPersonalInfoIntent() {
    	Bitmap image = null;
    	Bitmap b = null;
    	if (mAvatarView != null) {
    		BitmapDrawable drawable = (BitmapDrawable)mAvatarView.getDrawable();
        	if (drawable != null) {
        		b = drawable.getBitmap();
    			// An avatar wider or taller than 180 pixels is scaled to 180x180 in RGB_565 before
    			// going into the bundle; smaller bitmaps are passed as they are.
    			if (b != null && (b.getWidth() > 180 || b.getHeight() > 180)) {
        			image = BitmapUtils.getResizeBitmap(b, 180, 180, Bitmap.Config.RGB_565);
    			} else {
    			    image = b;
    			}
        	}
    	}
    	
    	boolean bLoaded = false;
    	// The avatar counts as loaded when the download finished with a bitmap or the default
    	// drawable is in use, so the receiver knows the passed image is final.
    	if (mLoadState == 2 || mbDefaultAvatar) {
    		bLoaded = true;
    	}
    	
    	Intent intent = new Intent(this, PersonalInfo.class);
		Bundle bundle = new Bundle();
		bundle.putInt("UserId", mUserID);
		bundle.putBoolean("LoadedFlag", bLoaded);
		bundle.putBoolean("DefaultAvatar", mbDefaultAvatar);
		bundle.putParcelable("Avatar", image);
		bundle.putString("Name", mAuthorName.getText().toString().trim());
		bundle.putString("Sex", mSex);
		bundle.putString("Signature", mSignature.getText().toString());
		intent.putExtras(bundle);
		return intent;
    }
    
    /**
     * Stores a tab activity by its type; until a tab is stored, refreshTab, stopRefresh and
     * showDeleteDlg skip it.
     */
    public void setTabActivity(Activity act) {
    	if (act instanceof TabAlbum) {
    		mTabAlbum = (TabAlbum)act;
    	} else if (act instanceof TabFollowing) {
    		mTabFollowing = (TabFollowing)act;
    	} else if (act instanceof TabFollower) {
    		mTabFollower = (TabFollower)act;
    	}
    }
    
    @Override
    public void onBackPressed() {
    	finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    	}
    	// Returns false even after finishing on back, so the key is not reported as consumed.
    	return false;
    }
    
    /**
     * Tabs are added in the order album, follower, following, giving positions 0, 1, 2 that match
     * mTabButtons indices and the onTab arguments; each tab's activity gets the same "UserId"
     * extra.
     */
    private void initTabHost() {
    	TabButton btn;
    	
    	//Initialize album tab
    	btn = new TabButton();
    	btn.label = "TAB_ALBUM";
    	btn.button = findViewById(R.id.album);
    	btn.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTab(0);
				// Moves focus to the signature view after a tab switch.
				mSignature.requestFocus();
			}
		});
    	mTabButtons.add(btn);
    	Intent AlbumIntent = new Intent(this, TabAlbum.class);
    	Bundle AlbumBundle = new Bundle();
		AlbumBundle.putInt("UserId", mUserID);
		AlbumIntent.putExtras(AlbumBundle);
    	mTabHost.addTab(mTabHost.newTabSpec(btn.label)
    		.setIndicator(btn.label)
    		.setContent(AlbumIntent));
    	
    	//Initialize follower tab
    	btn = new TabButton();
    	btn.label = "TAB_FOLLOWER";
    	btn.button = findViewById(R.id.follower);
    	btn.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTab(1);
				mSignature.requestFocus();
			}
		});
    	mTabButtons.add(btn);
    	Intent FollowerIntent = new Intent(this, TabFollower.class);
    	Bundle FollowerBundle = new Bundle();
		FollowerBundle.putInt("UserId", mUserID);
		FollowerIntent.putExtras(FollowerBundle);
    	mTabHost.addTab(mTabHost.newTabSpec(btn.label)
    		.setIndicator(btn.label)
    		.setContent(FollowerIntent));
    	
    	
    	//Initialize following tab
    	btn = new TabButton();
    	btn.label = "TAB_FOLLOWING";
    	btn.button = findViewById(R.id.following);
    	btn.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTab(2);
				mSignature.requestFocus();
			}
		});
    	mTabButtons.add(btn);
    	Intent FollowingIntent = new Intent(this, TabFollowing.class);
    	Bundle FollowingBundle = new Bundle();
		FollowingBundle.putInt("UserId", mUserID);
		FollowingIntent.putExtras(FollowingBundle);
    	mTabHost.addTab(mTabHost.newTabSpec(btn.label)
    		.setIndicator(btn.label)
    		.setContent(FollowingIntent));

		// Selects the saved or default position in both the custom buttons and the tab host.
		mTabButtons.get(mPos).button.setSelected(true);
		mTabHost.setCurrentTab(mPos);
    }

    /**
     * Keeps exactly one custom button selected and switches the tab host; clicking the current tab
     * does nothing.
     */
    private void onTab(int pos) {
    	if (pos != mPos) {
    		for (int i = 0; i < mTabButtons.size(); ++i) {
    			if (i == pos) {
    				mTabButtons.get(i).button.setSelected(true);
    			} else {
    				mTabButtons.get(i).button.setSelected(false);
    			}
    		}
    		mPos = pos;
    		mTabHost.setCurrentTab(pos);
    	}
    }
    
    /**
     * Returns true when a user-info request is now pending, either newly started with the refresh
     * flag set or already in progress.
     */
    public boolean refreshUserInfo() {
    	if (mState == 3) {
    		mRequestID =  mSNSAlbumContext.requestGetUserInfo(mUserID, true, CommonUtils.getVersionName(this), Config.Instance().getGMID());
    		mState = 1;
    	}
    	return mState == 1 ? true : false;
    }
    
    /**
     * Asks only the visible tab to reload, by position: 0 album, 1 follower, 2 following.
     */
    protected void refreshTab() {
    	if (mPos == TAB_ALBUM && mTabAlbum != null) {
    		mTabAlbum.onRefreshfromTab();
    	} else if (mPos == 1 && mTabFollower != null) {
    		mTabFollower.onRefreshfromTab();
    	} else if (mPos == 2 && mTabFollowing != null) {
    		mTabFollowing.onRefreshfromTab();
    	}
    }
    
    /**
     * Hides the refresh button and shows the spinner; stopRefresh reverses this.
     */
    public void refreshUI() {
    	if (mRefresh != null && mRefresh.getVisibility() == View.VISIBLE) {
    		mRefresh.setVisibility(View.GONE);
    	}
    	
    	if (mRefreshing != null && mRefreshing.getVisibility() != View.VISIBLE) {
    		mRefreshing.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Takes a type code, not a position; the spinner is hidden only when neither this activity's
     * request nor that tab's request is pending (both IDs 0 or less), so whichever finishes last
     * restores the refresh button.
     */
    public void stopRefresh(int type) {
    	int requestId = -1;
    	if (type == TAB_ALBUM && mTabAlbum != null) {
    		requestId = mTabAlbum.getRequestID();
    	} else if (type == TAB_FOLLOWING && mTabFollowing != null) {
    		requestId = mTabFollowing.getRequestID();
    	} else if (type == TAB_FOLLOWER && mTabFollower != null) {
    		requestId = mTabFollower.getRequestID();
    	}
    	
    	if (mRequestID <= 0 && requestId <= 0) {
    	    if (mRefresh != null && mRefresh.getVisibility() != View.VISIBLE) {
	    		mRefresh.setVisibility(View.VISIBLE);
	    	}
	    	
	    	if (mRefreshing != null && mRefreshing.getVisibility() == View.VISIBLE) {
	    		mRefreshing.setVisibility(View.GONE);
	    	}
    	}
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Marks the pause so onResume knows to reload, and so error tips are not shown while in
        // the background.
        mPause = true;
        //cancel request
        if (mRequestID > 0) {
        	mSNSAlbumContext.cancelRequest(mRequestID);
        	mRequestID = -1;
        	stopRefresh(mPos == 1 ? TAB_FOLLOWER : mPos == 2 ? TAB_FOLLOWING : mPos);
        }
        //cancel down loading 
        PageLoader loader = mSNSAlbumContext.getPageLoader();
        String filename;
        boolean isSnsAvatar = false;
        // The cache filename must be derived the same way as in setAvatarImage, otherwise the
        // loader would not find the download to cancel.
        if (mAvatarUrl != null) {
        	if (mAvatarUrl.contains("qlogo") || mAvatarUrl.contains("sinaimg")) {
        		isSnsAvatar = true;
        	}
        }
        if (isSnsAvatar) {
        	filename = Common.getSnsAvatarFilename(mAvatarUrl);
        } else {
        	filename = Common.getAvatarFilename(mAvatarUrl);
        }
        	
        // An in-flight download is cancelled and set back to 0 so onResume restarts it.
        if (mLoadState == 1 && loader.cancel(filename)) {
        	Common.removeDownloadingFileName(filename);
        	mLoadState = 0;
        }
        
        // The shown avatar bitmap is detached from the view before recycle, and mLoadState drops
        // to 0 so onResume loads it again; for example a loaded avatar (state 2) becomes 0 here
        // and is downloaded anew on resume.
        if (mAvatarBmp != null) {
      	 	mAvatarView.setImageBitmap(null);
      	 	mAvatarBmp.recycle();
      	 	mAvatarBmp = null;
      	 	mLoadState = 0;
    	}
        mUserInfoView.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        Log.d("TabMyFollow", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Common.setLanguage(this);
        // Runs only after a pause, not on the first resume after onCreate, which already started
        // loading.
        if (mPause) {
        	if (mState != 3) {
        		getUserProfile(mUserID);
        	} else if (mLoadState == 0) {
        		// For the own profile the sex is re-read from the context so the default avatar
        		// matches it.
        		if (mUserID == mSNSAlbumContext.getUserId()) {
            		mSex = mSNSAlbumContext.getUserInfo().mSex;
            	}
            	if (mAvatarUrl == null || "".equals(mAvatarUrl)) {
        			if (mSex != null && "F".equals(mSex)) {
        				mAvatarView.setImageResource(R.drawable.avatar_female);
        			} else {
        				mAvatarView.setImageResource(R.drawable.avatar_male);
        			}
        		} else {
        			setAvatarImage(mUserID, mAvatarUrl);
        		}
        	}
        	// Undoes the hiding done in onPause.
        	mUserInfoView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.VISIBLE);
        }
        mbSwitched = false;
        mPause = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.remove(this);
        mSNSAlbumContext.unregisterReceiver(this);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("pos", mPos);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the own profile is opened for a result; the returned name, signature, sex and
    	// avatar replace the header directly without a new request.
    	if (resultCode == RESULT_OK) {
	    	switch (requestCode) {
	    	case GET_EDIT_INFO:
	    		{
                	Bundle bundle = data.getExtras();
                	mEditAvatar = (Bitmap)bundle.getParcelable("Avatar");
    				mEditName = bundle.getString("Name");
    				mEditSignature = bundle.getString("Signature");
			    	
			    	mAuthorName.setText(mEditName.trim());
			    	mSignature.setText(mEditSignature);
			    	
			    	mSex = bundle.getString("Sex");
                	// With no edited avatar returned, the default drawable is chosen by sex,
                	// female for "F" and male otherwise.
                	if (mEditAvatar != null) {
			    		mAvatarView.setImageBitmap(mEditAvatar);
			    	}else {
			    		if (mSex != null && "F".equals(mSex)) {
			    			mAvatarView.setImageResource(R.drawable.avatar_female);
			    		} else {
			    			mAvatarView.setImageResource(R.drawable.avatar_male);
			    		}
			    	}
	    		}
    			break;
	    	default:
	    		break;
	    	}
    	}
    }
    
    /**
     * Starts an asynchronous avatar download through the page loader and sets mLoadState to 1; the
     * listener clears the downloading mark, then posts to the main thread to show the bitmap
     * (state 2) or the default avatar for the user's sex (state 3).
     */
    private void setAvatarImage(final int userId, final String imageUrl) {
		if (userId != 0 && imageUrl != null) {
			final String name;
			boolean isSnsAvatar = false;
			// URLs containing either substring use a different helper to name the cached file.
			if (imageUrl.contains("qlogo") || imageUrl.contains("sinaimg")) {
	            isSnsAvatar = true;
	    	}
			if (isSnsAvatar) {
				name = Common.getSnsAvatarFilename(imageUrl);
			} else {
				name = Common.getAvatarFilename(imageUrl);
			}
			mAvatarUrl = imageUrl;
			
			PageLoader loader = mSNSAlbumContext.getPageLoader();
			PageLoader.OnLoadedListener listener = new PageLoader.OnLoadedListener() {
				@Override
				public void onLoad(int result, final Bitmap bmp, String fileName, boolean b) {
					if (name != null) {
						Common.removeDownloadingFileName(name);
						Common.checkFileCache(name, true, false);
					}
					// The loader callback may run off the main thread, so view updates go through
					// mHandler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Kept so onPause can recycle it; null when the download produced no
							// bitmap.
							mAvatarBmp = bmp;
							if (bmp != null) {
								mbDefaultAvatar = false;
								mAvatarView.setImageBitmap(bmp);		
								mLoadState = 2;
							} else {
								mbDefaultAvatar = true;
								mAvatarView.setImageBitmap(null);
								if (mSex != null && "F".equals(mSex)) {
									mAvatarView.setImageResource(R.drawable.avatar_female);
				    			} else {
				    				mAvatarView.setImageResource(R.drawable.avatar_male);
				    			}
								mLoadState = 3;
							}
						}
					});
				}
			};
			// Marked as downloading before the request so onPause can remove the mark when it
			// cancels.
			Common.addDownloadingFileName(name);
			loader.getBitmap(name, imageUrl, listener);
			mLoadState = 1;
    	}
    }
	
	@Override
    public void onMessage(Message msg) {
        switch (msg.what) {

	        // user info result
	        case 6:
	        {
	        	// Any non-zero result ends the request and may stop the spinner; 1 carries the
	        	// user info, other values show an error tip unless paused, and 0 is ignored.
	        	if (msg.arg1 != 0) {
	        		mRequestID = -1;
	        		mState = 3;
	        		stopRefresh(mPos == 1 ? TAB_FOLLOWER : mPos == 2 ? TAB_FOLLOWING : mPos);
	        	
		            if (msg.arg1 == 1) {
		            	GetUserInfoRes info = (GetUserInfoRes)msg.obj;
		            	// Replies for a different target user are ignored apart from ending the
		            	// request.
		            	if (mUserID == info.getIntTargetid()) {
		            		// For the own profile the context's user info is stored back into the
		            		// config cache.
		            		if (mSNSAlbumContext.getUserId() == info.getIntTargetid()) {
		            			Config.Instance().setUserInfo(mSNSAlbumContext.getUserInfo());
		            		}
		            		
		            		String name = info.getUsername();
			            	if (mAuthorName != null && name != null && !"".equals(name)) {
			            		mAuthorName.setText(name.trim());
			            	}
			            	
			            	mSex = info.getSex();
			            	if (mAvatarView != null) {
			            	    // Reset before setAvatarImage, which sets it to 1 only when the
			            	    // user ID is non-zero and the URL is not null.
			            	    mLoadState = 0;
			            		setAvatarImage(info.getIntTargetid(), info.getIconurl());
			            	}
			            	
			            	// The follow button is shown and enabled only for other users,
			            	// reflecting whether the signed-in user already follows them.
			            	if (mUserID != mSNSAlbumContext.getUserId()) {
			            		mFollow.setEnabled(true);
			            		mbFollowed = info.getBooleanFollowed();
			            		if (mbFollowed) {
			            			mFollow.setSelected(true);
			            			mFollow.setText(R.string.following);
			            		} else {
			            			mFollow.setSelected(false);
			            			mFollow.setText(R.string.follow);
			            		}
			            		mFollow.setVisibility(View.VISIBLE);
			            	}
			            	
			            	String signature = info.getTitle();
			            	if (mSignature != null ) {
			            		if (signature != null && !"".equals(signature)) {
			            		    mSignature.setText(signature);
			            		} else {
			            			mSignature.setText("");
			            		}
			            	}
			            	
			            	// When the reply is flagged as a refresh, the counters are left as
			            	// they are and only name, avatar and signature are updated.
			            	boolean bFromRefresh = msg.getData().getBoolean("refresh", false);
			                if (!bFromRefresh) {			            	
				            	setAlbumNum(info.getIntAlbumnum());
				            	setFollowingNum(info.getIntFollowing());
				            	setFollowerNum(info.getIntFollowers());
			                }
		            	}
			        }
		            else {
			            if (!mPause) {
			            	TipUtils.showMyWhipsError(this, msg.arg1);
		                }
		            }
	        	}
	        }
	        break;
	        
        // add follow result
        case 207:
        {
        	// Only replies for the shown user are handled; a missing "friendId" defaults to 1.
        	if (msg.getData() != null && mUserID == msg.getData().getInt("friendId", 1)) {
        		mFollow.setEnabled(true);
        		// On success the follow is recorded; on failure the button goes back to the state
        		// held in mbFollowed.
        		if (msg.arg1 == 1) {
        			mbFollowed = true;
        			mFollow.setSelected(true);
        			mFollow.setText(R.string.following);
        			break;
        		}
        		if (mbFollowed) {
        			mFollow.setSelected(true);
        			mFollow.setText(R.string.following);
        			break;
        		}
        		mFollow.setSelected(false);
        		mFollow.setText(R.string.follow);
			}
        }
        break;
        
        // remove follow result
        case 208:
        {
        	// Same handling as the add reply: success clears the follow, failure restores the
        	// button from mbFollowed.
        	if (msg.getData() != null && mUserID == msg.getData().getInt("friendId", 1)) {
            	mFollow.setEnabled(true);
        		if (msg.arg1 == 1) {
        			mbFollowed = false;
        			mFollow.setSelected(false);
        			mFollow.setText(R.string.follow);
        			break;
        		}
        		if (mbFollowed) {
        			mFollow.setSelected(true);
        			mFollow.setText(R.string.following);
        			break;
        		}
        		mFollow.setSelected(false);
        		mFollow.setText(R.string.follow);
			}        	
        }
        break;

        // album deletion finished
        case 401:
        {
        	// Closes the progress dialog opened when an album delete was confirmed.
        	unInitDeletingDialog();
        }
        break;
        
        default:
        	break;
        }
    }

	
	/**
	 * Negative counts are ignored and the label keeps its previous text.
	 */
	private void setAlbumNum(int num) {
		if (mAlbumNum != null && num >= 0) {
			String albumNum = String.format(getString(R.string.mywhip_album), num);
			mAlbumNum.setText(albumNum);
		}
	}
	
	private void setFollowingNum(int num) {
		if (mFollowingNum != null && num >= 0) {
			String followingNum = String.format(getString(R.string.mywhip_following), num);
			mFollowingNum.setText(followingNum);
		}
	}
	
	private void setFollowerNum(int num) {
		if (mFollowerNum != null && num >= 0) {
			String followerNum = String.format(getString(R.string.mywhip_follower), num);
			mFollowerNum.setText(followerNum);
		}
	}
	
	public void resetAlbumNum(int num) {
		if (num >= 0 && mAlbumNum != null) {
			String albumNum = String.format(getString(R.string.mywhip_album), num);
			mAlbumNum.setText(albumNum);
		}
	}
	
	/**
	 * Besides the label, the own profile's follower count is also written to the config cache.
	 */
	public void resetFollowerNum(int num) {
		if (num >= 0) {
			if (mFollowerNum != null) {
				String followerNum = String.format(getString(R.string.mywhip_follower), num);
				mFollowerNum.setText(followerNum);
			}
			if (mUserID == mSNSAlbumContext.getUserId()) {
				Config.Instance().setFollower(num);
			}
		}
	}
	
	/**
	 * Besides the label, the own profile's following count is also written to the config cache.
	 */
	public void resetFollowingNum(int num) {
		if (num >= 0) {
			if (mFollowingNum != null) {
				String followingNum = String.format(getString(R.string.mywhip_following), num);
				mFollowingNum.setText(followingNum);
			}
			if (mUserID == mSNSAlbumContext.getUserId()) {
				Config.Instance().setFollowing(num);
			}
		}
	}

	/**
	 * Parses the digits in the label as an integer; empty or unparseable text counts as 0. The
	 * result is floored at 0, so 3 with delta -5 gives 0, and is written back in the count format.
	 */
	public void changeAlbumNum(int deltNum) {
		if (mAlbumNum != null) {
			int albumNum = 0;
			if (mAlbumNum.getText() != null) {
				String str = mAlbumNum.getText().toString();
				if (!"".equals(str)) {
					try {
						albumNum = Integer.valueOf(str.replaceAll("[^0-9]", ""));
					} catch (NumberFormatException e) {
					}
				} 
			}
		albumNum += deltNum;
		if (albumNum < 0) albumNum = 0;
		setAlbumNum(albumNum);
		}
	}
	
	/**
	 * On confirmation the album tab deletes the album and a non-cancelable progress dialog opens;
	 * it closes when the deletion message 401 arrives.
	 */
	public void showDeleteDlg(final int albumID, final boolean bDelFromLocal) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_delete_album);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mTabAlbum != null) {
					mTabAlbum.deleteAlbum(albumID, bDelFromLocal);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				initDeletingDialog();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Any existing dialog is closed first so only one progress dialog is held at a time.
	 */
	private void initDeletingDialog() {
		unInitDeletingDialog();
		mDeletingDialog = new ProgressDialog(this);
		mDeletingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDeletingDialog.setMessage(getString(R.string.details_deleting));
		mDeletingDialog.setCancelable(false);
		mDeletingDialog.show();
	}
	
	public void unInitDeletingDialog() {
		if (mDeletingDialog != null) {
			mDeletingDialog.dismiss();
			mDeletingDialog.cancel();
			mDeletingDialog = null;
		}
	}
	
	/**
	 * Opens the personal info screen; for the own profile it expects a result with edited data
	 * (GET_EDIT_INFO), for others it is opened without one.
	 */
	private class ShowPersonInfoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!mbSwitched) {
				Intent intent = getPersonalInfoIntent();
		    	if (mUserID == mSNSAlbumContext.getUserId()) {
		    		startActivityForResult(intent, GET_EDIT_INFO);
		    	} else {
		    		startActivity(intent);
		    	}
		    	mbSwitched = true;
			}
		}
		
	}

    /**
     * Pairs a custom tab button view with its tab spec tag.
     */
    private static class TabButton {
    	View button;
    	String label;
    }
}
