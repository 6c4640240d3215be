/*
 * Shows the signed-in user's profile header (name, signature, avatar, album, like, follower and
 * following counts) above a TabHost of four child activities, and routes header taps to
 * add-friends, settings and personal-info screens. Profile data comes first from the stored Config
 * user info. When a field is missing, or on refresh, a user-info request goes out through
 * SNSAlbumContext; its reply reaches onMessage, which updates the header and clears the refresh
 * spinner. The avatar is fetched through the PageLoader: mLoadState tracks the download, and
 * mHandler carries the result back to the UI thread. Child tabs register through setTabActivity so
 * refresh, request-state checks and album deletion can reach them, and onPause/onResume cancel
 * pending work, release the avatar bitmap and reload the profile.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.PageLoader;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.res.GetUserInfoRes;
import com.arcsoft.snsalbum.messageservice.MessageService;
import com.arcsoft.snsalbum.utils.BitmapUtils;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabMe extends TabActivity implements SNSAlbumContext.OnMessageListener {

    public static final int TAB_ALBUM = 0;

    public static final int TAB_MYLIKES = 1;

    public static final int TAB_FOLLOWER = 2;

    public static final int TAB_FOLLOWING = 3;
    
    private TabAlbum mTabAlbum = null;
    
    private TabMyLikes mTabMyLikes = null;

    private TabFollowing mTabFollowing = null;

    private TabFollower mTabFollower = null;

    private List<TabButton> mTabButtons = new ArrayList<TabButton>();

    private TabHost mTabHost;

    /**
     * Created along with the activity, so runnables posted from avatar load callbacks run on the
     * thread that constructed TabMe.
     */
    private final Handler mHandler = new Handler();

    /**
     * Selected tab index, 0 to 3 for the four tabs that initTabHost adds.
     */
    private int mPos = 0;
    
    /**
     * Avatar download state: 0 idle or cancelled, 1 loading, 2 loaded, 3 failed and replaced by
     * the default image; onMessage starts a new download only from 0 or 3.
     */
    private int mLoadState = 0;
    
    /**
     * Id of the pending user-info request, or -1 when none; cancelRequest, onPause and stopRefresh
     * treat only values above zero as a live request.
     */
    private int mRequestID = -1;

    /**
     * User-info request state: 1 while a request is outstanding, 3 once the profile is settled;
     * refreshUserInfo issues a new request only from 3.
     */
    private int mState;
    
    /**
     * Set in onPause so onResume knows to reload the profile and show the views again, and so
     * onMessage suppresses error tips while the activity is not in front.
     */
    private boolean mPause = false;

    /**
     * True when the avatar view shows the built-in male or female drawable instead of a downloaded
     * or edited picture.
     */
    private boolean mbDefaultAvatar = false;

    private Bitmap mEditAvatar;

    private String mEditName;

    private String mEditSignature;

    private String mAvatarUrl;
    
    private String mSex;

    private TextView mAuthorName;

    private TextView mAlbumNum;

    private TextView mMyLikesNum;

    private TextView mFollowerNum;

    private TextView mFollowingNum;

    private TextView mSignature;

    private View mRefresh;

    private View mRefreshing;

    private ImageView mAddFriendsBtn;

    private ImageView mSettingBtn;

    private ImageView mAvatarView;

    private ProgressDialog mDeletingDialog = null;
    
    private LinearLayout mUserInfoView = null;

    private FrameLayout mContentView = null;
    
    /**
     * Downloaded avatar bitmap; this activity recycles it in onPause after detaching it from the
     * view.
     */
    private Bitmap mAvatarBmp;
    
    /**
     * Guards against launching a second child screen from repeated taps; set when one is started
     * and cleared in onResume.
     */
    private boolean mbSwitched = false;
    
    private int mUserID;
    
    SNSAlbumContext mSNSAlbumContext;
    
    MainActivity mMainActivity;
    
    PublicStreamActivityNew mPublicStreamActivity;

    /**
     * Request codes for startActivityForResult; onActivityResult handles GET_EDIT_INFO and
     * SETTING, while ADD_FRIENDS results fall into the default case.
     */
    protected static final int GET_EDIT_INFO = 256;

    protected static final int SETTING = 257;

    protected static final int ADD_FRIENDS = 258;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Common.setLanguage(this);
        BaseActivity.add(this);
        
        setContentView(R.layout.tab_me);
        
        // The activity is embedded in a parent; whichever of the two known parent types it is gets
        // a back-reference and the other field stays null, which later decides whose switched flag
        // the click handlers consult.
        Activity act = getParent();
        if (act instanceof MainActivity)
        {
            mMainActivity = (MainActivity)act;
            mMainActivity.setTabActivity(this);
        }
        else if (act instanceof PublicStreamActivityNew)
        {
        	mPublicStreamActivity = (PublicStreamActivityNew)act;
        	mPublicStreamActivity.setTabActivity(this);
        }

        SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
        mSNSAlbumContext = app.getAlbumContext();
        // Registration lets onMessage receive request results; it is undone in onDestroy.
        mSNSAlbumContext.registerReceiver(this, this);

        mAuthorName = (TextView) findViewById(R.id.author_name);
        mAlbumNum = (TextView) findViewById(R.id.album_num);
        mMyLikesNum = (TextView) findViewById(R.id.my_likes_num);
        mFollowerNum = (TextView) findViewById(R.id.follower_num);
        mFollowingNum = (TextView) findViewById(R.id.following_num);
        mRefreshing = findViewById(R.id.refreshing);

        mAddFriendsBtn = (ImageView) findViewById(R.id.add_friends);
        mAddFriendsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mbSwitched blocks a second launch until onResume clears it; unlike settings,
                // only the local flag is checked here.
                if (!mbSwitched)
                {                    
                    Intent intent = new Intent(TabMe.this, AddFriendsActivity.class);
                    startActivityForResult(intent, ADD_FRIENDS);
                    mbSwitched = true;
                    FlurryAgent.logEvent("Add Friends");
                }                
            }
        });

        mSettingBtn = (ImageView) findViewById(R.id.setting);
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opens only when neither this activity nor its parent has already
                // started a switch; both flags are then set, so taps at either level are ignored
                // until the screen returns.
                if (mMainActivity != null)
                {            
                    if (!mbSwitched && !mMainActivity.getSwitched())
                    {                    
                        Intent SetIntent = new Intent(TabMe.this, SettingActivity.class);
                        startActivityForResult(SetIntent, SETTING);
                        mbSwitched = true;
                        mMainActivity.setSwitched(true);
                    }
                }
                else if (mPublicStreamActivity != null)
                {
                	 if (!mbSwitched && !mPublicStreamActivity.getSwitched())
                     {                    
                         Intent SetIntent = new Intent(TabMe.this, SettingActivity.class);
                         startActivityForResult(SetIntent, SETTING);
                         mbSwitched = true;
                         mPublicStreamActivity.setSwitched(true);
                     }
                }
            }
        });

        mAvatarView = (ImageView) findViewById(R.id.mine_avatar);
        mAvatarView.setOnClickListener(new ShowPersonInfoListener());
        
        View view = findViewById(R.id.follow_info);
        view.setOnClickListener(new ShowPersonInfoListener());
        
        mSignature = (TextView) findViewById(R.id.signature);

        mUserInfoView = (LinearLayout)findViewById(R.id.tab_me_user_info);
        mContentView = (FrameLayout)findViewById(R.id.tab_me_content);
        
        // Runs before the TabHost is built, so any stopRefresh call inside it finds no registered
        // child tabs and decides only on mRequestID.
        getUserProfile();

        // Restores the tab index saved by onSaveInstanceState and clamps it into 0..2 before
        // initTabHost selects that tab.
        if (savedInstanceState != null) {
            mPos = savedInstanceState.getInt("pos", 0);
            if (mPos < 0)
            {
                mPos = 0;
            }
            if (mPos > 2)
            {
                mPos = 2;
            }
        }

        mTabHost = getTabHost();
        initTabHost();
    }

	/**
	 * A back key press is not passed to the superclass, so the default back handling does not run
	 * from here; with a MainActivity parent a prompt dialog is shown instead, and with any other
	 * parent the press is dropped. Every other event, including the back key release, goes through
	 * normally.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mMainActivity != null) {
				AlertDialog dialog = TipUtils.showPromptDialog(TabMe.this,
						mMainActivity);
				if (dialog != null) {
					dialog.show();
				}
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
    /**
     * Starts a profile re-request if none is pending, refreshes the visible child tab and shows
     * the in-progress indicator, which stopRefresh hides again once replies arrive.
     */
    protected void onRefresh() {
    	refreshUserInfo();
		refreshTab();
		refreshUI();
    }

    /**
     * Fills the header from the cached Config user info and pushes that info into the context.
     * When name, signature and image URL are all non-null, no request is made and the state goes
     * straight to 3; if any is null, a user-info request is sent and the spinner stays up until
     * onMessage handles the reply.
     */
    private void getUserProfile() {
        UserInfo userInfo = Config.Instance().getUserInfo();
        mSNSAlbumContext.setUserInfo(userInfo);
        
        mUserID = userInfo.mUserID;
        mSex = userInfo.mSex;

        String name = userInfo.mFirstName;
        String imgUrl = userInfo.mMyImage;
        String signature = userInfo.mSignature;

        if (name != null && mAuthorName != null) {
            mAuthorName.setText(name.trim());
        }

        // A non-empty image URL starts a download; otherwise the sex field picks the default
        // drawable, female only for exactly "F".
        if (imgUrl != null && !"".equals(imgUrl)) {
            mLoadState = 0;
            SetAvatarImage(mUserID, imgUrl);
        } 
        else {
        	mbDefaultAvatar = true;
            if (mAvatarView != null) {
            	if (mSex != null && "F".equals(mSex)) {
            		mAvatarView.setImageResource(R.drawable.avatar_female);
            	} else {
            		mAvatarView.setImageResource(R.drawable.avatar_male);
            	}
            }
        }
        
        // The setters ignore negative counts, so a missing value leaves the previous text in
        // place.
        setAlbumNum(userInfo.mAlbumNum);
        setMyLikesNum(userInfo.mMylikes);
        setFollowingNum(userInfo.mFollowing);
        setFollowerNum(userInfo.mFollowers);

        if (signature != null && mSignature != null) {
            mSignature.setText(signature);
        }
        
        // An empty but non-null field still counts as present here, so no request is made for it.
        if (name != null && signature != null && imgUrl != null)
        {
        	mState = 3;
        	stopRefresh(mPos);
        }
        else
        {        
        	mRequestID = mSNSAlbumContext.requestGetUserInfo(
        			mUserID, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());        
        	mState = 1;
        	refreshUI();
        }
    }

    public void cancelRequest() {
        // Only ids above zero are cancelled; resetting to -1 lets onPause and stopRefresh see that
        // nothing is pending.
        if (mRequestID > 0)
        {    
            mSNSAlbumContext.cancelRequest(mRequestID);
            mRequestID =  -1;
        }
    }
    
    /**
     * Returns true when a request is outstanding, either one just issued from state 3 or one
     * already pending; it passes true as the second argument, where the initial load passes false.
     */
    public boolean refreshUserInfo() {
        if (mState == 3) {
            mRequestID = mSNSAlbumContext.requestGetUserInfo(
            		mUserID, true, CommonUtils.getVersionName(this), Config.Instance().getGMID());
            mState = 1;              
        }
        return mState == 1;
    }

    /**
     * Delegates to the child tab that matches mPos, if that tab has registered; index 3 and
     * unregistered tabs do nothing.
     */
    protected void refreshTab() {
        if (mPos == 0 && mTabAlbum != null) {
        	mTabAlbum.onRefreshfromTab();
        } 
        else if (mPos == 1 && mTabFollower != null) {
            mTabFollower.onRefreshfromTab();
        }
        else if (mPos == 2 && mTabFollowing != null) {
            mTabFollowing.onRefreshfromTab();
        } 
    }

    public void refreshUI() {
        // Swaps the refresh control for the in-progress indicator, changing each view only when it
        // is not already in the target state.
        if (mRefresh != null && mRefresh.getVisibility() == View.VISIBLE) {
            mRefresh.setVisibility(View.GONE);
        }
        if (mRefreshing != null && mRefreshing.getVisibility() != View.VISIBLE) {
            mRefreshing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the in-progress indicator only when neither this activity's user-info request nor the
     * given tab's own request is pending, that is both ids are at or below zero; otherwise the
     * indicator stays up for the later reply.
     */
    public void stopRefresh(int index) {
        int requestID = -1;
        if (index == 0 && mTabAlbum != null) {
            requestID = mTabAlbum.getRequestID();
        } else if (index == 1 && mTabFollowing != null) {
            requestID = mTabFollowing.getRequestID();
        } else if (index == 2 && mTabFollower != null) {
            requestID = mTabFollower.getRequestID();
        }

        if (mRequestID <= 0 && requestID <= 0) {
            if (mRefresh != null && mRefresh.getVisibility() != View.VISIBLE) {
                mRefresh.setVisibility(View.VISIBLE);
            }
            if (mRefreshing != null && mRefreshing.getVisibility() == View.VISIBLE) {
                mRefreshing.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Packs the current profile into an Intent for PersonalInfo. The avatar comes from the view's
     * drawable, which must be a BitmapDrawable; an image wider or taller than 180 pixels is
     * resized to 180x180 RGB_565, so a 400x300 avatar is scaled while a 120x120 one is passed
     * unchanged.
     */
    protected Intent getPersonalInfoIntent() {

        Bitmap image = null;
        // 根据当前头像获取Bitmap
        if (mAvatarView != null) {
            BitmapDrawable aDrawable = (BitmapDrawable) mAvatarView.getDrawable();
            if (aDrawable != null) {
                Bitmap bm = aDrawable.getBitmap();
                if (bm != null && (bm.getWidth() > 180 || bm.getHeight() > 180)) {
                    image = BitmapUtils.getResizeBitmap(bm, 180, 180, Bitmap.Config.RGB_565);
                } else {
                	image = bm;
                }
            }
        }
        
        // LoadedFlag tells the receiver the shown image is final: either the download finished
        // (state 2) or the default drawable is in use.
        boolean bLoaded = false;
        if ((mLoadState == 2) || mbDefaultAvatar) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled; a cancelled edit or settings screen leaves
        // everything unchanged.
        if (resultCode == RESULT_OK) {
            Intent intent = null;
            switch (requestCode) {
                case GET_EDIT_INFO: {
                    // Applies the edits returned by PersonalInfo straight to the header without a
                    // server round trip; the returned Intent and its Name and Signature extras are
                    // expected to be non-null.
                    Bundle bundle = data.getExtras();                                  
                    
                    mbDefaultAvatar = bundle.getBoolean("DefaultAvatar");
                    mEditAvatar = (Bitmap) bundle.getParcelable("Avatar");
                    mEditName = bundle.getString("Name");
                    mEditSignature = bundle.getString("Signature");
                    mSex = bundle.getString("Sex");
                   
                    mAuthorName.setText(mEditName.trim());
                    mSignature.setText(mEditSignature);

                    // A null edited avatar means the default picture, so the sex-based drawable is
                    // shown and the default flag set.
                    if (mEditAvatar == null) {
                    	mbDefaultAvatar = true;
                        if (mAvatarView != null) {
                        	if (mSex != null && "F".equals(mSex)) {
                        		mAvatarView.setImageResource(R.drawable.avatar_female);
                        	} else {
                        		mAvatarView.setImageResource(R.drawable.avatar_male);
                        	}
                        }
                    } else {
                        if (mAvatarView != null) {
                            mAvatarView.setImageBitmap(mEditAvatar);
                        }
                    }
                }
                    break;
                case SETTING:
                    // Any OK result from settings is treated as a logout: the launcher starts
                    // first, then every tracked activity closes, the session and message service
                    // are switched off, the stored user info is reset and saved, and pending
                    // uploads are told to cancel.
                    intent = new Intent(this, Launcher.class);
                    intent.putExtra("Is_Logout", true);
                    startActivity(intent);
                    BaseActivity.closeAll();
                    mSNSAlbumContext.logout();
                    MessageService.onLoginStateChanged(false);
                    UserInfo info = mSNSAlbumContext.getUserInfo();
                    info.reset();
                    Config.Instance().setUserInfo(info);
                    
                    intent = new Intent("com.arcsoft.snsalbum.upload.cancelall");
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Child tab activities call this to register themselves, so refreshTab, stopRefresh and the
     * delete dialogs can reach them; an activity of any other type is ignored.
     */
    public void setTabActivity(Activity act) {
        if (act instanceof TabAlbum) {
            mTabAlbum = (TabAlbum) act;
        } 
        else if (act instanceof TabMyLikes) {
            mTabMyLikes = (TabMyLikes) act;
        }      
        else if (act instanceof TabFollowing) {
            mTabFollowing = (TabFollowing) act;
        } 
        else if (act instanceof TabFollower) {
            mTabFollower = (TabFollower) act;
        }
    }

    /**
     * Tab order must match the indices used by onTab and the mPos clamp: 0 album, 1 follower, 2
     * following, then 3 the liked albums. Each tab receives the user id as "UserId".
     */
    private void initTabHost() {
        TabButton btn = new TabButton();
        btn.label = "TAB_ALBUM";
        btn.button = findViewById(R.id.album);
        btn.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTab(0);
            }
        });
        // Buttons are appended in tab order, so a button's list index equals its TabHost index,
        // which onTab and the final selection rely on.
        mTabButtons.add(btn);       
        Intent AlbumIntent = new Intent(this, TabAlbum.class);
        Bundle bundle = new Bundle();        
        bundle.putInt("UserId", mUserID);       
        AlbumIntent.putExtras(bundle);
        // Each tab's content is its own activity started from the Intent, carrying the user id
        // read in getUserProfile.
        mTabHost.addTab(mTabHost.newTabSpec(btn.label).setIndicator(btn.label).setContent(AlbumIntent));

        btn = new TabButton();
        btn.label = "TAB_FOLLOWER";
        btn.button = findViewById(R.id.follower);
        btn.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTab(1);
            }
        });
        mTabButtons.add(btn);
        Intent followerIntent = new Intent(this, TabFollower.class);
        Bundle followerbundle = new Bundle();
        followerbundle.putInt("UserId", mUserID);
        followerIntent.putExtras(followerbundle);
        mTabHost.addTab(mTabHost.newTabSpec(btn.label).setIndicator(btn.label).setContent(followerIntent));

        btn = new TabButton();
        btn.label = "TAB_FOLLOWING";
        btn.button = findViewById(R.id.following);
        btn.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTab(2);
            }
        });
        mTabButtons.add(btn);
        Intent followingIntent = new Intent(this, TabFollowing.class);
        
        Bundle followingbundle = new Bundle();
        followingbundle.putInt("UserId", mUserID);
        followingIntent.putExtras(followingbundle);
        mTabHost.addTab(mTabHost.newTabSpec(btn.label).setIndicator(btn.label).setContent(followingIntent));

        // The likes count in the header opens the albums that I liked.
        btn = new TabButton();
        btn.label = "TAB_LIKES";
        btn.button = findViewById(R.id.my_likes_num);
        btn.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTab(3);
            }
        });
        mTabButtons.add(btn);
        Intent likesIntent = new Intent(this, TabMyLikes.class);
        Bundle likesbundle = new Bundle();
        likesbundle.putInt("UserId", mUserID);
        likesIntent.putExtras(likesbundle);
        mTabHost.addTab(mTabHost.newTabSpec(btn.label).setIndicator(btn.label).setContent(likesIntent));

        // Marks the restored tab's button as selected and shows its tab.
        mTabButtons.get(mPos).button.setSelected(true);
        mTabHost.setCurrentTab(mPos);
    }

    /**
     * Pairs a header view with the tag of the TabHost tab it selects.
     */
    private static class TabButton {
        String label;

        View button;
    }

    /**
     * Starts an asynchronous avatar download for a non-zero user id and non-null URL. URLs
     * containing either of the two SNS host markers use the SNS cache filename, others the regular
     * avatar filename; the name is marked as downloading until the loader calls back.
     */
    private void SetAvatarImage(int nUserID, String strUrl) {
        if (nUserID != 0 && null != strUrl) {
            mAvatarUrl = strUrl;
            boolean bSnsAvatar = false;

            if (strUrl.contains("qlogo") || strUrl.contains("sinaimg")) {
                bSnsAvatar = true;
            }
            final String  name;
            if (bSnsAvatar) {
                name = Common.getSnsAvatarFilename(strUrl);
            } else {
                name = Common.getAvatarFilename(strUrl);
            }
            PageLoader loader = mSNSAlbumContext.getPageLoader();
            PageLoader.OnLoadedListener listener = new PageLoader.OnLoadedListener() {

                @Override
                public void onLoad(int ID,  final Bitmap bitmap, String filename, boolean bChangePage) {
                    // Clears the downloading mark and checks the cache entry before the result
                    // reaches the UI.
                    if (name != null) {
                        Common.removeDownloadingFileName(name);
                        Common.checkFileCache(name, true, false);
                    }
                    // View updates are posted through mHandler so they run on the activity's
                    // thread; a null bitmap falls back to the sex-based default and sets state 3,
                    // letting a later user-info reply retry the download.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mAvatarBmp = bitmap;
                            if (bitmap != null) {
                            	mbDefaultAvatar = false;
                                mAvatarView.setImageBitmap(bitmap);
                                mLoadState = 2;
                            } 
                            else {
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
            Common.addDownloadingFileName(name);
            loader.getBitmap(name, strUrl, listener);
            // State 1 is what onPause checks before asking the loader to cancel an unfinished
            // download.
            mLoadState = 1;
        }
    }
    
    /**
     * Releases work tied to the visible screen: cancels a pending user-info request and updates
     * the spinner, cancels an unfinished avatar download, recycles the avatar bitmap and hides
     * both content areas until onResume reloads them.
     */
    @Override
    protected void onPause() {
       super.onPause();
       mPause = true;
       
       if (mRequestID > 0)
       {
           cancelRequest();
           stopRefresh(mPos);           
       }

       PageLoader loader = mSNSAlbumContext.getPageLoader();
       // Recomputes the cache filename the same way SetAvatarImage did, so the cancel targets the
       // same download.
       boolean bSnsAvatar = false;
       if (mAvatarUrl != null) {
           if (mAvatarUrl.contains("qlogo") || mAvatarUrl.contains("sinaimg")) {
               bSnsAvatar = true;
           }
       }
       String name = "";
       if (bSnsAvatar) {
           name = Common.getSnsAvatarFilename(mAvatarUrl);
       } else {
           name = Common.getAvatarFilename(mAvatarUrl);
       }
       
       // The downloading mark is cleared only if the loader actually cancelled; state 0 lets the
       // next profile load download again.
       if (mLoadState == 1 && loader.cancel(name))
       {
           Common.removeDownloadingFileName(name);
           mLoadState = 0;
       }
        
       if (mAvatarBmp != null)
       {
           // The view is cleared before recycling so it never draws a recycled bitmap; state 0
           // makes a later user-info reply fetch the avatar again.
           mAvatarView.setImageBitmap(null);
           mAvatarBmp.recycle();
           mAvatarBmp = null;
           mLoadState = 0;
       }
       
       mUserInfoView.setVisibility(View.INVISIBLE);
       mContentView.setVisibility(View.INVISIBLE);
       
       FlurryAgent.endTimedEvent("Duration in Homescreen");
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
     * Forces portrait, reloads the profile after a pause, and clears mbSwitched so the header
     * buttons respond again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        Common.setLanguage(this);
        
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // mPause is false on the first resume after onCreate, which has already loaded the
        // profile.
        if (mPause)
        {            
        	getUserProfile();
        	mUserInfoView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.VISIBLE);
        }
        
        mbSwitched = false;
        mPause = false;
        
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("At", "Mine");
        FlurryAgent.logEvent("Duration in Homescreen", articleParams, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the tracking and listener registration made in onCreate.
        BaseActivity.remove(this);
        mSNSAlbumContext.unregisterReceiver(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the selected tab so onCreate can restore it after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pos", mPos);
    }

    /**
     * Selecting the already current tab does nothing; otherwise only the button at pos is marked
     * selected and the TabHost switches to the same index.
     */
    public void onTab(int pos) {
        if (pos != mPos) {
            for (int i = 0; i < mTabButtons.size(); i++) {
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
     * Handles two message kinds from the context: 6 carries a user-info reply, and 401 signals
     * that an album deletion has ended.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what)
        {
            // user info result
            case 6:
            {
                // An arg1 of zero is ignored; any other value ends the request, where 1 means
                // success and other values are error codes shown as a tip unless the activity is
                // paused.
                if (msg.arg1 != 0)
                {
                    mRequestID = -1;
                    mState = 3;
                    stopRefresh(mPos);
                    if (msg.arg1 == 1)
                    {
                        GetUserInfoRes info = (GetUserInfoRes)msg.obj;
                        
                        // Replies for a different user are ignored, so only the owner's profile
                        // updates the header.
                        if (mUserID == info.getIntTargetid())
                        {    
                            Config.Instance().setUserInfo(mSNSAlbumContext.getUserInfo());
                            String name = info.getUsername();
                            if (mAuthorName != null) {
                                if (name != null && !"".equals(name)) {
                                    mAuthorName.setText(name.trim());
                                }
                            }                            
                            mSex      = info.getSex();
                            if (mAvatarView != null) {
                                // A new download starts only when none is running or loaded (state
                                // 0 or 3), so an avatar already on screen is not fetched again.
                                if (mLoadState == 0 || mLoadState == 3) //加载头像
                                SetAvatarImage(info.getIntTargetid(), info.getIconurl());
                            }
                            String signature = info.getTitle();
                            if (mSignature != null) {
                                if (null != signature && !"".equals(signature)) {
                                    mSignature.setText(signature);
                                } else {
                                    mSignature.setText("");
                                }
                            }
                            
                            // Counts are overwritten only when the reply's data does not carry
                            // refresh=true.
                            boolean bFromRefresh = msg.getData().getBoolean("refresh", false);
                            
                            if (!bFromRefresh)
                            {
                                setAlbumNum(info.getIntAlbumnum());
                                setMyLikesNum(info.getIntLikes());
                                setFollowingNum(info.getIntFollowing());
                                setFollowerNum(info.getIntFollowers());
                            }
                        }
                    }
                    else
                    {    
                        if (!mPause)
                        {    
                            TipUtils.showMyWhipsError(this, msg.arg1);
                        }
                    }
                }
            }
            break;
            // album deleted
            case 401:
            {
                unInitDeletingDialog();
            }
            break;
        }
        
    }

    /**
     * Formats the count into the album label; a negative number or a missing view leaves the label
     * untouched. The other three setters below follow the same rule.
     */
    private void setAlbumNum(int num)
    {
    	if (mAlbumNum != null) {
    		if (num >= 0)
    		{
    			String albumnum = String.format(getString(R.string.mywhip_album), num);
    			mAlbumNum.setText(albumnum);
    		}
    	}
    }

    private void setMyLikesNum(int num)
    {
    	if (mMyLikesNum != null) {
    		if (num >= 0)
    		{
    			String mylikesnum = String.format(getString(R.string.mywhip_my_likes), num);
    			mMyLikesNum.setText(mylikesnum);
    		}
    	}
    }

    private void setFollowingNum(int num)
    {
    	if (mFollowingNum != null) {
    		if (num >= 0)
    		{
    			String followingnum = String.format(getString(R.string.mywhip_following), num);
    			mFollowingNum.setText(followingnum);
    		}
    	}
    }

    private void setFollowerNum(int num)
    {
    	if (mFollowerNum != null) {
    		if (num >= 0)
    		{
    			String followernum = String.format(getString(R.string.mywhip_follower), num);
    			mFollowerNum.setText(followernum);
    		}
    	}
    }
    
    /**
     * Like setAlbumNum, but it also stores the count in Config so the next getUserProfile shows
     * it; a negative count is ignored entirely, including the save.
     */
    public void resetAlbumNum(int num)
    {
        if (num >= 0)
        {
            if (mAlbumNum != null)
            {
                String albumnum = String.format(getString(R.string.mywhip_album), num);
                mAlbumNum.setText(albumnum);
            }
            Config.Instance().setUserAlbumNum(num);
        }
    }

    /**
     * Same as resetAlbumNum for the likes count, stored through Config.setLikes.
     */
    public void resetMyLikesNum(int num)
    {
        if (num >= 0)
        {
            if (mMyLikesNum != null)
            {
                String mylikesnum = String.format(getString(R.string.mywhip_my_likes), num);
                mMyLikesNum.setText(mylikesnum);
            }
            Config.Instance().setLikes(num);
        }
    }

    /**
     * Same as resetAlbumNum for the following count, stored through Config.setFollowing.
     */
    public void resetFollowingNum(int num)
    {
        if (num >= 0)
        {
            if (mFollowingNum != null)
            {
                String followingnum = String.format(getString(R.string.mywhip_following), num);
                mFollowingNum.setText(followingnum);
            }
            Config.Instance().setFollowing(num);
        }
    }

    /**
     * Same as resetAlbumNum for the follower count, stored through Config.setFollower.
     */
    public void resetFollowerNum(int num)
    {
        if (num >= 0)
        {
            if (mFollowerNum != null)
            {
                String followernum = String.format(getString(R.string.mywhip_follower), num);
                mFollowerNum.setText(followernum);
            }
            Config.Instance().setFollower(num);
        }
    }

    /**
     * Adjusts the album count by deltNum, reading the current value back from the label: the text
     * before the first line break is parsed as an integer, and an empty or unparsable prefix
     * counts as 0. The sum is clamped at 0 and then stored in Config; for example "3" with a delta
     * of -5 shows 0.
     */
    public void changeAlbumNum(int deltNum)
    {
        if (mAlbumNum != null)
        {
            int albumNum = 0;

            if (mAlbumNum.getText() != null)
            {
                String str = mAlbumNum.getText().toString();
                int pos = str.indexOf("\n");
                str = str.substring(0, pos);

                if (!"".equals(str))
                {
                    try
                    {
                        albumNum = Integer.valueOf(str);
                    }
                    catch (NumberFormatException e)
                    {
                        
                    }
                }
            }
            
            albumNum += deltNum;
            if (albumNum < 0)
            {
                albumNum = 0;
            }
            String strNum = String.format(getString(R.string.mywhip_album), albumNum);
            mAlbumNum.setText(strNum);
            Config.Instance().setUserAlbumNum(albumNum);
        }
    }
    
    /**
     * Asks for confirmation before deleting; on OK the album tab performs the delete and a
     * blocking spinner appears until message 401 calls unInitDeletingDialog.
     */
    public void showDeleteDlg(final int albumID, final boolean bDelFromLocal)
    {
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
     * Any earlier spinner is dismissed first so at most one is referenced; setCancelable(false)
     * stops the back key from closing it.
     */
    private void initDeletingDialog() {
        unInitDeletingDialog();
        mDeletingDialog = new ProgressDialog(this);
        mDeletingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDeletingDialog.setMessage(getString(R.string.details_deleting));
        mDeletingDialog.setCancelable(false);
        mDeletingDialog.show();
    }

    /**
     * Does nothing when no spinner is open, so a 401 message without a matching dialog has no
     * effect.
     */
    public void unInitDeletingDialog() {
        if (mDeletingDialog != null) {
            mDeletingDialog.dismiss();
            mDeletingDialog.cancel();
            mDeletingDialog = null;
        }
    }

    public void showCancelDlg(final int albumID)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setMessage(R.string.msg_cancel_upload);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mTabAlbum != null) {
                }
                if (dialog != null) {
                    dialog.dismiss();
                }                
                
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
     * Offers to delete an album whose re-upload failed; OK deletes it with true as the second
     * argument and shows the deleting spinner.
     */
    public void showReuploadTipDlg(final int albumID)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setMessage(R.string.msg_reupload_err);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mTabAlbum != null) {
                    mTabAlbum.deleteAlbum(albumID, true);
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
	 * Shared click handler for the avatar and the follow-info area; it opens PersonalInfo for
	 * editing with the same double-launch guard as the settings button, and does nothing when the
	 * parent is neither known host type.
	 */
	private class ShowPersonInfoListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	if (mMainActivity != null)
        	{            
        		if (!mbSwitched && !mMainActivity.getSwitched())
        		{                    
        			Intent intent = getPersonalInfoIntent();
        			startActivityForResult(intent, GET_EDIT_INFO);
        			mbSwitched = true;
        			mMainActivity.setSwitched(true);
        		}
        	}
        	else if (mPublicStreamActivity != null)
        	{
        		if (!mbSwitched && !mPublicStreamActivity.getSwitched())
        		{                    
        			Intent intent = getPersonalInfoIntent();
        			startActivityForResult(intent, GET_EDIT_INFO);
        			mbSwitched = true;
        			mPublicStreamActivity.setSwitched(true);
        		}
        	}
        }
    }
}
