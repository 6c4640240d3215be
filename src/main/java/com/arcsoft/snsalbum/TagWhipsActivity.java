/*
 * Shows the grid of albums for one tag and lets the user subscribe to that tag or drop it; the tag
 * id and title arrive in the launch extras. Every request goes through the shared album context,
 * and its result comes back as a message to onMessage. Request ids kept in fields tie each result
 * to the request that started it, and mState keeps a refresh and a load-more from running at the
 * same time. A signed-out user gets a sliding sign-in bar instead. Its social buttons run an OAuth
 * bind through Share, send the returned token as an SNS login, and move to another screen on
 * success. Two Handlers bring connection errors and the timed hiding of the subscription tips back
 * to the UI thread.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.messageservice.MessageService;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.share.ShareOauthListener;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.AlbumAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;
import com.tencent.tauth.TencentOpenAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the album context's message listener from the registerReceiver call in onCreate until
 * unregisterReceiver in onDestroy, so onMessage only runs between those two calls.
 */
public class TagWhipsActivity extends AlbumStreamActivity implements SNSAlbumContext.OnMessageListener {

    /**
     * Extra keys read in onCreate and written again into the intents for sign-in, sign-up and
     * MainActivity, so those screens receive the same tag id and title.
     */
    public static final String TAG_ID = "TagWhipsActivity.TagID";

    public static final String TITLE = "TagWhipsActivity.Title";

    /**
     * Private what-codes for mSNSLoginHandler; they only need to be distinct inside that handler,
     * not from the engine codes switched on in onMessage.
     */
    private static final int CONNECT_TIME_OUT = 1;

    private static final int SNS_CONNECT_ERR = 2;

    /**
     * What-codes for mHandler, posted with a delay to hide the subscription tips; each maps to one
     * showTagTip or showAddTagTip call.
     */
    private static final int HIDE_ADD_TAG_TIP = 3;

    private static final int HIDE_ADD_TAG_SUC_TIP = 4;

    private static final int HIDE_REMOVE_TAG_TIP = 5;

    /**
     * Tag whose albums are listed; it stays 0 when the activity starts without extras, because int
     * fields default to zero.
     */
    private int mTagID;

    private String mTitle;

    private GridView mGridView;

    private RefreshableView mRefreshView;

    private AlbumAdapter mAdapter;

    // 1: refreshing, 2: loading more, 3: idle
    private int mState;

    /**
     * Set once a grid tap has opened an album and cleared in onResume, so further taps are ignored
     * until the user comes back to this screen.
     */
    public boolean mbSwitched = false;

    /**
     * Visible range last synced to the adapter cache; starting both ends at -1 makes the first
     * idle scroll state differ and always trigger a sync.
     */
    private int mStartIndex = -1;

    private int mEndIndex = -1;

    /**
     * Shared engine context; all list, tag and login requests go through it, and their results
     * arrive in onMessage.
     */
    SNSAlbumContext mSNSAlbumContext;

    private View mBtnAddTag;

    private View mSignInView;

    private TextView mLoginView, mSignupView;

    private Button mSinaSign, mTencentSign;

    private ImageButton mSignInCancel;

    /**
     * Id of the pending SNS login request, or -1 when none is pending; onMessage ignores login
     * results that carry any other id.
     */
    private int mSNSLoginRequestID = -1;

    /**
     * Ids of the pending subscribe and unsubscribe requests, 0 when none is pending. The button
     * handler sends a new request only while the matching id is 0, so repeated taps do not queue
     * duplicates. onMessage sets the id back to 0 when the result with that id arrives.
     */
    private int mAddScribeRequestID = 0;

    private int mRemoveScribeRequestID = 0;

    private Share mShare;

    /**
     * Set when the Tencent flow starts, so onDestroy knows it must unregister the receivers Share
     * keeps for that flow.
     */
    private boolean mIsQQRegister = false;

    /**
     * Set by cancel() when the user backs out of the wait dialog; a login success that still
     * arrives afterwards is then ignored instead of moving to the next screen.
     */
    private boolean mSNSLoginCanceled = false;

    private TextView mTipAddTagSuc;

    private TextView mTipAddTag;

    private View mBackBtn;

    private TextView mTitleText;

    /**
     * True between onPause and onResume. While it is set, error and empty-list tips are not shown,
     * and onResume restarts the adapter and refresh view only when it is set.
     */
    private boolean mPause = false;
    
    private RelativeLayout mFacebookTwitter;
    
    private RelativeLayout mSinaTencent;
    
    private Button mFacebookButton;
    
    private Button mTwitterButton;

    /**
     * Reads the tag extras, wires every view, then sends the first requests. The NewApi
     * suppression covers getNumColumns, which the SDK_INT check below calls only on API level 11
     * and later.
     */
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        // Pairs with the finishStartActivitys call after a successful SNS login in onMessage.
        addToStartActivitys(this);
        setContentView(R.layout.tag_whips_grid);
        Intent intent = getIntent();
        Bundle bundle = null;
        // Extras are optional. Without them mTagID stays 0 and mTitle null, and a TextView shows a
        // null text as empty.
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            mTagID = bundle.getInt(TAG_ID);
            mTitle = bundle.getString(TITLE);
        }
        mBackBtn = findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mTitleText = (TextView)findViewById(R.id.title);
        mTitleText.setText(mTitle);
        mShare = Share.getInstance(this);
        mSNSAlbumContext = getAlbumContext();
        // Registers this activity as the listener so engine results reach onMessage; the
        // unregisterReceiver call in onDestroy undoes it.
        mSNSAlbumContext.registerReceiver(this, this);

        mBtnAddTag = findViewById(R.id.btn_subscribe_tag);
        // The click behavior is chosen once, from the login state at creation. Signed in, the
        // button toggles the subscription; signed out, it opens the sign-in bar. The selected
        // state mirrors the subscription and is set from the 532, 530 and 531 results.
        if (mSNSAlbumContext.isLogin()) {
            mBtnAddTag.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Selected means already subscribed, so a tap sends a remove request;
                    // otherwise it sends an add request. Each is sent only while no request of the
                    // same kind is pending.
                    if (mBtnAddTag.isSelected()) {
                        if (mRemoveScribeRequestID == 0) {
                            mRemoveScribeRequestID = mSNSAlbumContext.requestRemoveTags(
                                    Integer.toString(mTagID), CommonUtils
                                            .getVersionName(TagWhipsActivity.this), Config
                                            .Instance().getGMID());
                        }
                    } else {
                        if (mAddScribeRequestID == 0) {
                            mAddScribeRequestID = mSNSAlbumContext.requestAddTags(
                                    Integer.toString(mTagID), CommonUtils
                                            .getVersionName(TagWhipsActivity.this), Config
                                            .Instance().getGMID());
                        }
                    }
                }
            });
        } else {
            mBtnAddTag.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showSignInArea();
                }
            });
        }
        // Two rows of social sign-in buttons in the bar; showSignInArea makes only the
        // mSinaTencent row visible.
        mFacebookTwitter = (RelativeLayout)findViewById(R.id.switch_facebook_twitter);
        mSinaTencent = (RelativeLayout)findViewById(R.id.switch_sina_tencent);
        mSignInView = findViewById(R.id.details_signin_bar);
        mSignupView = (TextView)findViewById(R.id.details_signup);
        // Sign-up hides the bar and opens Register with the tag id, the title and a publicstream
        // flag.
        mSignupView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSignInView.setVisibility(View.GONE);
                Intent intent = new Intent(TagWhipsActivity.this, Register.class); // SignUp
                Bundle bundle = new Bundle();
                bundle.putBoolean("publicstream", true);
                bundle.putInt(TAG_ID, mTagID);
                bundle.putString(TITLE, mTitle);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // An empty listener still makes the bar clickable, so taps on its background are consumed
        // by the bar instead of reaching the grid beneath it.
        mSignInView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        mLoginView = (TextView)findViewById(R.id.details_signin);
        mLoginView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSignInView.setVisibility(View.GONE);
                Intent intent = new Intent(TagWhipsActivity.this, SignIn.class); // SignIn
                Bundle bundle = new Bundle();
                bundle.putInt(TAG_ID, mTagID);
                bundle.putString(TITLE, mTitle);
                bundle.putInt("Tab_Index", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                FlurryAgent.logEvent("Login with Whip Account");
            }
        });
        // Both helpers append to whatever text the two views already hold from the layout, so each
        // must run only once.
        initSignInText();
        initRegisterText();
        mSinaSign = (Button)findViewById(R.id.sina_sign);
        mTencentSign = (Button)findViewById(R.id.tencent_sign);
        mSinaSign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSignInView.setVisibility(View.GONE);
                onSinaSign();
            }
        });
        mTencentSign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSignInView.setVisibility(View.GONE);
                onTencentSign();
            }
        });
        mFacebookButton = (Button)findViewById(R.id.facebook_sign);
        mTwitterButton = (Button)findViewById(R.id.twitter_sign);
        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSignInView.setVisibility(View.GONE);
                onFacebookSign();
            }
        });
        // Only the Twitter button resets the Share cancel flag before binding; the flag is set to
        // true when the wait dialog is cancelled.
        mTwitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSignInView.setVisibility(View.GONE);
                mShare.setCancel(false);
                onTwitterSign();
            }
        });
        mSignInCancel = (ImageButton)findViewById(R.id.details_signin_bar_cancel);
        mSignInCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSignInArea();
            }

        });

        // Tapping either tip hides it early. The delayed hide message posted when the tip appeared
        // still fires later, but it only fades a tip that is still visible.
        mTipAddTagSuc = (TextView)findViewById(R.id.subscribe_tag_suc_tip);
        mTipAddTagSuc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTagTip(true, false);
            }
        });
        mTipAddTag = (TextView)findViewById(R.id.subscribe_tag_tip);
        mTipAddTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAddTagTip(false);
            }
        });
        // Replaces the category word inside the tip text with the tab icon. The tip string must
        // contain the category string: otherwise indexOf returns -1 and setSpan rejects a negative
        // start. For example, a category text that starts at index 10 and is 3 characters long
        // gets the icon over the range 10 to 13.
        String tip = getString(R.string.subscribe_tag_tip);
        SpannableString spanTip = new SpannableString(tip);
        int index = tip.indexOf(getString(R.string.subscribe_tag_tip_category));
        spanTip
                .setSpan(new ImageSpan(TagWhipsActivity.this, R.drawable.btn_tab_tag_normal), index,
                        index + getString(R.string.subscribe_tag_tip_category).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTipAddTag.setText(spanTip);

        mGridView = (GridView)findViewById(R.id.album_grid);
        // getNumColumns exists only from API level 11, so older releases pass 0 columns to
        // calcThumbnailSize.
        int col = 0;
        if (Build.VERSION.SDK_INT >= 11) {
            col = mGridView.getNumColumns();
        }
        mAdapter = new AlbumAdapter(this, mSNSAlbumContext, calcThumbnailSize(col));
        mAdapter.setOnAlbumGridItemListener(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // When showAlbum returns true, mbSwitched is set, and taps are ignored until
                // onResume clears it.
                if (!mbSwitched && mAdapter != null && mAdapter.showAlbum(pos)) {
                    mbSwitched = true;
                }
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstVisible = 0;

            int lastVisible = 0;
            // Records the visible range on every scroll callback. lastVisible is one past the last
            // visible position, so a first item of 4 with 9 items visible gives 4 to 13. The
            // adapter is flagged as scrolled once the top item leaves view.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (mAdapter != null && firstVisibleItem != 0) {
                    mAdapter.setScrolled(true);
                }
                firstVisible = firstVisibleItem;
                lastVisible = firstVisibleItem + visibleItemCount;
            }

            // Cache work waits until scrolling stops. Flings and drags only flag the adapter as
            // scrolling. On idle, the loader cache is cleared and synced for the visible range,
            // but only if that range differs from the one last synced.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mAdapter != null) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            mAdapter.setScrolling(false);
                            // Example: a fling stops at 4 to 13 after 0 to 9 was synced. Both
                            // bounds differ, so the adapter is cleared, synced for 4 to 13 and
                            // redrawn. Stopping again at 4 to 13 then does nothing.
                            if (firstVisible != mStartIndex || lastVisible != mEndIndex) {

                                mAdapter.clearLoaderCache(firstVisible, lastVisible);
                                mAdapter.syncCache(firstVisible, lastVisible);
                                mAdapter.notifyDataSetChanged();

                                // Remembers the synced range, so the next idle state syncs only if
                                // the range has moved.
                                mStartIndex = firstVisible;
                                mEndIndex = lastVisible;
                            }
                            break;

                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            mAdapter.setScrolling(true);
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            mAdapter.setScrolling(true);
                            break;
                    }
                }

            }
        });

        mRefreshView = (RefreshableView)findViewById(R.id.album_refresh);
        // Pull-to-refresh and load-more both go through the state checks in onRefreshAlbum and
        // onLoadMoreAlbum, which send nothing while another list request is running.
        mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            public void onRefresh(RefreshableView refreshableView) {
                onRefreshAlbum(false);
            }

            public void onLoadMore(RefreshableView refreshableView) {
                onLoadMoreAlbum();
            }

            public void onScrollUp(RefreshableView refreshableView) {
            }

            public void onScrollDown(RefreshableView refreshableView, boolean top) {
            }
        });

        // Subscription state is queried only for a signed-in user; its 532 result sets the
        // button's selected state.
        if (mSNSAlbumContext.isLogin()) {
            mSNSAlbumContext.requestQueryTags(Integer.toString(mTagID), CommonUtils
                    .getVersionName(this), Config.Instance().getGMID());
        }
        // Requests the first page: start id 0 and 12 items. Setting mState to 1 makes the 514
        // result call onRefreshComplete, and start id 0 matches the path that replaces the adapter
        // list.
        mSNSAlbumContext.requestTagWhipsList(mTagID, 3,
                CommonUtils.getVersionName(this), 0, 12, Config.Instance().getGMID());
        mState = 1;
        mRefreshView.startRefresh();
    }

    /**
     * Asks for the next 12 albums after the adapter's last album id, but only when idle (mState
     * 3). It returns true only if a load-more is now running. During a refresh (mState 1) it sends
     * nothing and returns false.
     */
    protected boolean onLoadMoreAlbum() {
        if (mState == 3) {
            mSNSAlbumContext.requestTagWhipsList(mTagID, 3, CommonUtils
                    .getVersionName(this), mAdapter.getLastAlbumID(), 12, Config
                    .Instance().getGMID());
            mState = 2;
        }
        return mState == 2;
    }

    /**
     * Reloads from start id 0 when idle. It returns true only while a refresh is running, so
     * during a load-more it returns false without sending a request.
     */
    protected boolean onRefreshAlbum(boolean bBtn) {
        if (mState == 3) {
            mSNSAlbumContext.requestTagWhipsList(mTagID, 3, CommonUtils
                    .getVersionName(this), 0, 12, Config.Instance().getGMID());
            mState = 1;
        }
        return mState == 1 ? true : false;
    }

    public void onRestart() {
        super.onRestart();
    }

    public void onStart() {

        super.onStart();
        // The analytics session opened here is closed in onStop, so each visible period counts as
        // one session.
        FlurryAgent.onStartSession(this, getFlurryAppKey());
    }
    public void onResume() {
        super.onResume();
        Common.setLanguage(this);

        // The adapter and refresh view are restarted only when returning from onPause; the first
        // resume after onCreate has nothing paused to restart.
        if (mPause) {
            if (mRefreshView != null) {
                mRefreshView.setPause(false);
            }
            if (mAdapter != null) {
                mAdapter.resume();
                mAdapter.setScrolled(false);
                mAdapter.notifyDataSetChanged();
            }
        }
        mPause = false;
        // Re-enables grid taps after the user comes back from an album opened by a tap.
        mbSwitched = false;
    }

    /**
     * Marks the activity as paused so results arriving now show no tips. It cancels any pending
     * subscribe or unsubscribe request and has the adapter pause and clear its loader cache;
     * onResume undoes the adapter and refresh view steps.
     */
    public void onPause() {
        super.onPause();
        mPause = true;
        if (mRefreshView != null) {
            mRefreshView.setPause(true);
        }
        if (mRemoveScribeRequestID != 0) {
            mSNSAlbumContext.cancelRequest(mRemoveScribeRequestID);
        }
        if (mAddScribeRequestID != 0) {
            mSNSAlbumContext.cancelRequest(mAddScribeRequestID);
        }
        if (mAdapter != null) {
            mAdapter.pause();
            mAdapter.setScrolled(true);
            mAdapter.clearLoaderCache();
            mAdapter.notifyDataSetChanged();
        }
    }
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Undoes registerReceiver from onCreate. The Share receivers for the Tencent flow are
     * unregistered only if that flow was started from this screen.
     */
    public void onDestroy() {
        super.onDestroy();
        mSNSAlbumContext.unregisterReceiver(this);
        if (mShare != null) {
            mShare.fbDialogDismiss();
            if (mIsQQRegister) {
                mShare.unregisterKongJianReceivers();
            }
        }
    }

    /**
     * Back first closes an open sign-in bar. An IllegalStateException from the default back
     * handling is printed instead of ending the app.
     */
    @Override
    public void onBackPressed() {
        if (mSignInView.getVisibility() == View.VISIBLE) {
            hideSignInArea();
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onShowAlbum(int albumID) {
        return super.onShowAlbum(albumID);
    }

    /**
     * Dispatches engine results by their what code. In each branch, an arg1 of 1 means success.
     * Other values are mostly shown through TipUtils while not paused, and the 532 branch ignores
     * 0.
     */
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 8: // SNS login result
                // Login results are matched by request id, and a missing id reads as 1. A stale
                // result, or one arriving after cancel() has set the id to -1, falls through and
                // does nothing.
                int requestId = msg.getData().getInt("id", 1);
                if (mSNSLoginRequestID == requestId) {
                    mSNSLoginRequestID = -1;
                    if (msg.arg1 == 1 && !mSNSLoginCanceled) {
                        SNSAlbumContext context = getAlbumContext();
                        String arcsoftid = ((SNSLoginRes)msg.obj).getArcsoftuserid();
                        UserInfo info = context.getUserInfo();
                        // The user id string must be numeric; otherwise parseInt throws
                        // NumberFormatException.
                        info.mUserID = Integer.parseInt(arcsoftid);
                        // mSource was set by the sign-in flow that started this login: 2 for
                        // facebook, 3 for twitter, 5 for kongjian and 6 for sinaweibo. The same
                        // value picks the Share user name here, the analytics account label, and
                        // the Share key under which the id is stored.
                        if (info.mSource == 2) {

                            info.mFirstName = mShare.getSnsUser("facebook"); // Facebook
                        } else if (info.mSource == 3) {
                            info.mFirstName = mShare.getSnsUser("twitter");// Twitter
                        } else if (info.mSource == 5) {
                            info.mFirstName = mShare.getSnsUser("kongjian"); // QQ
                        } else if (info.mSource == 6) {
                            info.mFirstName = mShare.getSnsUser("sinaweibo"); // Sinaweibo
                        }
                        // Hands the user info filled in above to Config, then marks the
                        // application as logged in through an SNS account.
                        Config.Instance().setUserInfo(info);

                        SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
                        app.setSnsLogin(true);

                        // The Sina first-login update runs only once; the application flag is
                        // cleared before updateSinaWeibo is called.
                        if (info.mSource == 6) {
                            if (app.isSinaFirstLogin()) {
                                app.setSinaFirstLogin(false);
                                if (mShare != null) {
                                    mShare.updateSinaWeibo(TagWhipsActivity.this);
                                }
                            }
                        }
                        int mTagged = ((SNSLoginRes)msg.obj).getIntTagged();
                        // MessageService is told the user is now logged in before the next screen
                        // starts.
                        MessageService.onLoginStateChanged(true);

                        Map<String, String> map = new HashMap<String, String>();
                        // Decides both the analytics label and the next screen. An arg2 of 1, or
                        // an arg2 of 0 with a tagged value of 0, counts as "login" and leads to
                        // TagChooseActivity. Anything else counts as "launch", for example an arg2
                        // of 0 with tagged 1, or an arg2 of 2, and leads to MainActivity with this
                        // tag's id and title. The same test is repeated at the branch below.
                        if (msg.arg2 == 1 || (msg.arg2 == 0 && mTagged == 0)) {
                            map.put("At", "login");
                        } else {
                            map.put("At", "launch");
                        }
                        if (info.mSource == 2) {
                            map.put("Account", "Facebook");
                        } else if (info.mSource == 3) {
                            map.put("Account", "Twitter");
                        } else if (info.mSource == 5) {
                            map.put("Account", "QQ");
                        } else if (info.mSource == 6) {
                            map.put("Account", "Sinaweibo");
                        }
                        if (info.mSource == 2) {
                            mShare.storeArcsoftid("facebook", arcsoftid);
                        } else if (info.mSource == 3) {
                            mShare.storeArcsoftid("twitter", arcsoftid);
                        } else if (info.mSource == 5) {
                            mShare.storeArcsoftid("kongjian", arcsoftid);
                        } else if (info.mSource == 6) {
                            mShare.storeArcsoftid("sinaweibo", arcsoftid);
                        }

                        if (msg.arg2 == 1) {
                        }
                        Intent mTagIntent;
                        Intent mMainIntent;
                        if (msg.arg2 == 1 || (msg.arg2 == 0 && mTagged == 0)) {
                            FlurryAgent.logEvent("Login successfully", map);
                            mTagIntent = new Intent(TagWhipsActivity.this, TagChooseActivity.class);
                            startActivity(mTagIntent);
                        } else {
                            FlurryAgent.logEvent("Launches the app successfully", map);
                            mMainIntent = new Intent(TagWhipsActivity.this, MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(TAG_ID, mTagID);
                            bundle.putString(TITLE, mTitle);
                            mMainIntent.putExtras(bundle);
                            startActivity(mMainIntent);
                        }
                        // Dismisses the wait dialog, then calls finishStartActivitys, the
                        // counterpart of addToStartActivitys in onCreate.
                        hideWaitDialog();
                        finishStartActivitys();
                    } else {
                        hideWaitDialog();
                        TipUtils.showError(this, msg.arg1);
                    }
                }
                break;
            case 514: // tag whips list result
                // The state at the time of the result decides which indicator to stop. Either way
                // the screen returns to idle, even on failure, so the next refresh or load-more
                // can run.
                if (mState == 2) {
                    mRefreshView.onLoadMoreComplete();
                } else {
                    mRefreshView.onRefreshComplete();
                }
                mState = 3;
                if (msg.arg1 == 1) {
                    // The no-data tip appears for a null or empty list, and only while the
                    // activity is in the foreground.
                    if (!mPause && (msg.obj == null || ((List)msg.obj).size() <= 0)) {
                        TipUtils.showErrorInfo(this, getString(R.string.no_data));
                    }

                    // A preId of 0 or less replaces the adapter list, and a positive one appends
                    // to it. A result without the key reads as 1 and is therefore appended.
                    int preId = msg.getData().getInt("preId", 1);
                    if (preId <= 0) {
                        mAdapter.setAlbumList((List)msg.obj);
                    } else {
                        mAdapter.addAlbumList((List)msg.obj);
                    }
                    mAdapter.setScrolled(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (!mPause) {
                        TipUtils.showError(this, msg.arg1);
                    }
                }
                break;
            case 401: // album deleted
                if (msg.arg1 == 1) {
                    // Only a positive shareId removes an album; a missing key reads as 0 and is
                    // ignored.
                    int albumId = msg.getData().getInt("shareId", 0);
                    if (albumId > 0 && mAdapter != null) {
                        mAdapter.deleteAlbum(albumId);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (!mPause) {
                        TipUtils.showError(this, msg.arg1);
                    }
                }
                break;
            case 530: // tag subscribed
                // Accepted only when the id matches the pending add request; resetting that id to
                // 0 lets the button send again. On success, the very first subscription shows the
                // long tip once, guarded by the Config flag. Later subscriptions show the short
                // success tip, and the button becomes selected.
                if (msg.getData() != null
                        && mAddScribeRequestID == msg.getData().getInt("id", 1)) {
                    mAddScribeRequestID = 0;
                    if (msg.arg1 == 1) {
                        if (Config.Instance().isFirstSubscribeTag()) {
                            Config.Instance().setFirstSubscribeTag(false);
                            showAddTagTip(true);
                        } else {
                            showTagTip(true, true);
                        }
                        if (!mBtnAddTag.isSelected()) {
                            mBtnAddTag.setSelected(true);
                        }
                    } else {
                        if (!mPause) {
                            TipUtils.showMyWhipsError(this, msg.arg1);
                        }
                    }
                }
                break;
            // Matched the same way against the pending remove request. Success shows the cancel
            // tip and clears the selected state.
            case 531: // tag unsubscribed
                if (msg.getData() != null
                        && mRemoveScribeRequestID == msg.getData().getInt("id", 1)) {
                    mRemoveScribeRequestID = 0;
                    if (msg.arg1 == 1) {
                        showTagTip(false, true);
                        if (mBtnAddTag.isSelected()) {
                            mBtnAddTag.setSelected(false);
                        }
                    } else {
                        if (!mPause) {
                            TipUtils.showMyWhipsError(this, msg.arg1);
                        }
                    }
                }
                break;
            case 532: // tag subscription state
                // Only the first entry's checked flag is used; a null or empty list leaves the
                // button as it was.
                if (msg.arg1 != 0) {
                    if (msg.arg1 == 1) {
                        List<GetTagsInfo> tagInfo = (List<GetTagsInfo>)msg.obj;
                        if (tagInfo != null && tagInfo.size() > 0) {
                            boolean isChecked = tagInfo.get(0).getChecked();
                            mBtnAddTag.setSelected(isChecked);
                        }
                    } else {
                        if (!mPause) {
                            TipUtils.showMyWhipsError(this, msg.arg1);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the bar with only the mSinaTencent row and slides it up from its own height into place
     * over 500 ms. The isShown check keeps a second call from restarting the slide.
     */
    private void showSignInArea() {
        if (!mSignInView.isShown()) {
            mSinaTencent.setVisibility(View.VISIBLE);
            mFacebookTwitter.setVisibility(View.GONE);
            mSignInView.setVisibility(View.VISIBLE);
            mSignInView.clearAnimation();
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, mSignInView
                    .getHeight(), 0.0f);
            animation.setDuration(500);
            mSignInView.startAnimation(animation);
        }
    }

    /**
     * Slides the bar down by its height over 500 ms and sets it GONE only when the animation ends,
     * so it stays visible while it moves.
     */
    public void hideSignInArea() {
        if (mSignInView.isShown()) {
            mSignInView.clearAnimation();
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
                    0.0f, mSignInView.getHeight());
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                     mSignInView.setVisibility(View.GONE);
                }
            });

            mSignInView.startAnimation(animation);
        }
    }
    /**
     * Builds a two-line label: the title at 16 dip, a newline, then the tip at 11 dip in the tip
     * color. Each part is its own SpannableString, so the size spans do not reach into the other
     * line.
     */
    private void initSignInText() {
        SpannableString spanSignIn = new SpannableString(getString(R.string.sign_in));
        spanSignIn.setSpan(new AbsoluteSizeSpan(16, true), 0, spanSignIn.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mLoginView.append(spanSignIn);
        SpannableString spanSignInTip = new SpannableString(getString(R.string.sign_in_tip));
        spanSignInTip.setSpan(new AbsoluteSizeSpan(11, true), 0, spanSignInTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanSignInTip.setSpan(new ForegroundColorSpan(getResources().getColor(R.drawable.sign_tips_color)), 0, spanSignInTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mLoginView.append("\n");
        mLoginView.append(spanSignInTip);
    }
    /**
     * Builds the sign-up label the same way as initSignInText does for sign-in.
     */
    private void initRegisterText() {
        SpannableString spanSignup = new SpannableString(getString(R.string.sign_up));
        spanSignup.setSpan(new AbsoluteSizeSpan(16, true), 0, spanSignup.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mSignupView.append(spanSignup);
        SpannableString spanSignupTip = new SpannableString(getString(R.string.sign_up_tip));
        spanSignupTip.setSpan(new AbsoluteSizeSpan(11, true), 0, spanSignupTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanSignupTip.setSpan(new ForegroundColorSpan(getResources().getColor(R.drawable.sign_tips_color)), 0, spanSignupTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mSignupView.append("\n");
        mSignupView.append(spanSignupTip);
    }

    /**
     * QQ sign-in binds through the kongjian Share key and, on success, logs in with source 5. A
     * missing network and OAuth errors are posted to mSNSLoginHandler so their toasts run on the
     * UI thread. mIsQQRegister is set first so that onDestroy cleans up the receivers.
     */
    protected void onTencentSign() {
        FlurryAgent.logEvent("Login with QQ");
        mSNSLoginCanceled = false;
        mIsQQRegister = true;
        if (!NetworkUtils.isNetworkConnect(this)) {
            Message message = new Message();
            message.what = SNS_CONNECT_ERR;
            mSNSLoginHandler.sendMessage(message);
        } else {
            // CookieSyncManager must exist before CookieManager is used on older Android releases;
            // all WebView cookies are then cleared before the bind starts.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            mShare.snsBind(this, "kongjian", new ShareOauthListener() {
                public void onOauthError(String mTag, String mError) {
                    Message message = new Message();
                    message.what = CONNECT_TIME_OUT;
                    mSNSLoginHandler.sendMessage(message);
                }

                // values is final because the sharing thread below reads it after this callback
                // returns.
                public void onOauthComplete(String tag, final Bundle values) {
                    SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
                    // Only on the application's first QQ login is a share post sent, on a
                    // background thread because network calls cannot run on the main thread. Its
                    // result callbacks do nothing, and exceptions are only printed.
                    if (app.isQQFirstLogin()) {
                        app.setQQFirstLogin(false);

                        new Thread() {
                            public void run() {
                                String access_token = values.getString("token");
                                String appid = "YOUR_TENCENT_APP_ID";
                                String openid = values.getString("secret");
                                Bundle parameters = new Bundle();
                                parameters.putString("title", getString(R.string.content));
                                parameters.putString("url", "http://www.app.example");
                                parameters.putString("site", getString(R.string.site));
                                parameters.putString("frowurl", "http://www.app.example");
                                parameters.putString("comment", getString(R.string.comment));
                                parameters.putString("images", "");
                                parameters.putString("summary", "");
                                parameters.putString("type", "4");
                                parameters.putString("playurl", "");
                                parameters.putString("nswb", "1");
                                try {
                                    TencentOpenAPI.addShare(access_token, appid, openid, parameters,
                                            new com.tencent.tauth.http.Callback() {
                                                public void onSuccess(Object arg) {
                                                }

                                                public void onFail(int ret, String msg) {
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }

                    // Copies each non-null OAuth field into the login parameter. A sex of "male"
                    // becomes M, any other non-null value becomes F, and null leaves it unset.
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
                    param.setSource("5");
                    if (values.getString("secret") != null) {
                        param.setTokenSecret(values.getString("secret"));
                    }
                    // Resets the shared UserInfo to id 0 and source 5 before logging in; the
                    // success branch of onMessage reads mSource to choose the account and fills in
                    // mUserID.
                    UserInfo info = mSNSAlbumContext.getUserInfo();
                    info.mUserID = 0;
                    info.mSource = 5;
                    // Storing the returned id lets onMessage accept only this request's result.
                    mSNSLoginRequestID = mSNSAlbumContext.SNSLogin(param, CommonUtils
                            .getVersionName(TagWhipsActivity.this), Config.Instance().getGMID());
                }

                // Cancelling on the QQ page unregisters the Share receivers right away.
                public void onOauthCancel(String mTag, Bundle mValues) {
                    if (mShare != null) {
                        mShare.unregisterKongJianReceivers();
                    }
                }
            });
        }
    }

    /**
     * Sina sign-in follows the same steps as onTencentSign, with the sinaweibo key and source 6,
     * no first-login share, and no token secret sent.
     */
    protected void onSinaSign() {
        FlurryAgent.logEvent("Login with Sinaweibo");
        mSNSLoginCanceled = false;
        if (!NetworkUtils.isNetworkConnect(this)) {
            Message message = new Message();
            message.what = SNS_CONNECT_ERR;
            mSNSLoginHandler.sendMessage(message);
        } else {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            mShare.snsBind(this, "sinaweibo", new ShareOauthListener() {
                public void onOauthError(String mTag, String mError) {
                    Message message = new Message();
                    message.what = CONNECT_TIME_OUT;
                    mSNSLoginHandler.sendMessage(message);
                }

                public void onOauthComplete(String tag, Bundle values) {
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
                    param.setSource("6");
                    UserInfo info = mSNSAlbumContext.getUserInfo();
                    info.mUserID = 0;
                    info.mSource = 6;
                    mSNSLoginRequestID = mSNSAlbumContext.SNSLogin(param, CommonUtils
                            .getVersionName(TagWhipsActivity.this), Config.Instance().getGMID());
                }

                public void onOauthCancel(String mTag, Bundle mValues) {

                }
            });
        }
    }

    /**
     * Facebook sign-in follows the same steps, with the facebook key and source 2.
     */
    protected void onFacebookSign() {
        mSNSLoginCanceled = false;
        if (!NetworkUtils.isNetworkConnect(this)) {
            Message message = new Message();
            message.what = SNS_CONNECT_ERR;
            mSNSLoginHandler.sendMessage(message);
        } else {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            mShare.snsBind(this, "facebook", new ShareOauthListener() {
                public void onOauthError(String mTag, String mError) {
                    Message message = new Message();
                    message.what = CONNECT_TIME_OUT;
                    mSNSLoginHandler.sendMessage(message);
                }

                public void onOauthComplete(String tag, Bundle values) {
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
                    param.setSource("2");
                    UserInfo info = mSNSAlbumContext.getUserInfo();
                    info.mUserID = 0;
                    info.mSource = 2;
                    mSNSLoginRequestID = mSNSAlbumContext.SNSLogin(param, CommonUtils
                            .getVersionName(TagWhipsActivity.this), Config.Instance().getGMID());
                }

                public void onOauthCancel(String mTag, Bundle mValues) {

                }
            });
        }
    }

    /**
     * Twitter sign-in follows the same steps, with the twitter key and source 3.
     */
    protected void onTwitterSign() {
        mSNSLoginCanceled = false;
        if (!NetworkUtils.isNetworkConnect(this)) {
            Message message = new Message();
            message.what = SNS_CONNECT_ERR;
            mSNSLoginHandler.sendMessage(message);
        } else {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            mShare.snsBind(this, "twitter", new ShareOauthListener() {
                public void onOauthError(String tag, String error) {
                    Message message = new Message();
                    message.what = CONNECT_TIME_OUT;
                    mSNSLoginHandler.sendMessage(message);
                }

                public void onOauthComplete(String tag, Bundle values) {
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
                    // Unlike the other flows, the token secret is passed even when the bundle has
                    // none.
                    param.setTokenSecret(values.getString("secret"));
                    UserInfo info = mSNSAlbumContext.getUserInfo();
                    info.mUserID = 0;
                    info.mSource = 3;
                    mSNSLoginRequestID = mSNSAlbumContext.SNSLogin(param, CommonUtils
                            .getVersionName(TagWhipsActivity.this), Config.Instance().getGMID());
                }

                public void onOauthCancel(String tag, Bundle values) {

                }
            });
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted from OAuth
     * callbacks are handled there. A timeout removes dialog 0xFFFF and shows a long toast, while a
     * missing network only shows a toast.
     */
    Handler mSNSLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_TIME_OUT:
                    removeDialog(0xFFFF);
                    Toast.makeText(TagWhipsActivity.this,
                            getString(R.string.err_connection_timeout),
                            Toast.LENGTH_LONG).show();
                    break;
                case SNS_CONNECT_ERR:
                    Toast.makeText(TagWhipsActivity.this, getString(R.string.err_network_connect),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Builds wait dialog 0xFFFF: indeterminate, cancelable with back but not by touching outside.
	 * Cancelling sets the Share cancel flag, dismisses the dialog and calls cancel(), so a later
	 * login result is ignored.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0xFFFF:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.loading));
                progress.setIndeterminate(true);
                progress.setCancelable(true);
                progress.setCanceledOnTouchOutside(false);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mShare.setCancel(true);
                        hideWaitDialog();
                        cancel();
                    }
                });
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Passes every activity result on to Share.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mShare != null) {
            mShare.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * Cancels the pending login, marks the login id as none, and sets the cancel flag that the 8
     * branch of onMessage checks.
     */
    void cancel() {
        mSNSAlbumContext.cancelRequest(mSNSLoginRequestID);
        mSNSLoginRequestID = -1;
        mSNSLoginCanceled = true;
    }

    /**
     * dismissDialog throws when dialog 0xFFFF was never shown, so the exception is swallowed and
     * this can be called at any time.
     */
    void hideWaitDialog() {
        try {
            dismissDialog(0xFFFF);
        } catch (Exception e) {
        }
    }

    /**
     * Runs the delayed hides that showTagTip and showAddTagTip schedule when a tip appears.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_ADD_TAG_TIP:
                    showAddTagTip(false);
                    break;
                case HIDE_ADD_TAG_SUC_TIP:
                    showTagTip(true,false);
                    break;
                case HIDE_REMOVE_TAG_TIP:
                    showTagTip(false,false);
                    break;
            }
        }
    };
    
    /**
     * state picks the text: true for the subscribed message, false for the cancelled one. showTip
     * true fades the tip in over 300 ms and posts a hide 800 ms later. showTip false fades it out
     * over 500 ms and sets it GONE at the end, but only if it is visible. clearAnimation first
     * stops any fade still running.
     */
    private void showTagTip(boolean state,boolean showTip) {
        mTipAddTagSuc.clearAnimation();
        if (state) {
            mTipAddTagSuc.setText(getString(R.string.subscribe_tag_success_tip));
            if (showTip) {
                mTipAddTagSuc.setVisibility(View.VISIBLE);
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(300);
                mTipAddTagSuc.startAnimation(alpha);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_ADD_TAG_SUC_TIP), 800);
            } else {
                if (!showTip && mTipAddTagSuc.getVisibility() == View.VISIBLE) {
                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                    alpha.setDuration(500);
                    alpha.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationRepeat(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            mTipAddTagSuc.setVisibility(View.GONE);
                        }
                    });
                    mTipAddTagSuc.startAnimation(alpha);
                }
            }
        } else {
            // Follows the same steps with the cancel text; the message it posts is
            // HIDE_REMOVE_TAG_TIP.
            mTipAddTagSuc.setText(getString(R.string.subscribe_tag_cancel_tip));
            if (showTip) {
                mTipAddTagSuc.setVisibility(View.VISIBLE);
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(300);
                mTipAddTagSuc.startAnimation(alpha);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_REMOVE_TAG_TIP), 800);
            } else {
                if (!showTip && mTipAddTagSuc.getVisibility() == View.VISIBLE) {
                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                    alpha.setDuration(500);
                    alpha.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                            
                        }

                        public void onAnimationRepeat(Animation animation) {
                            
                        }

                        public void onAnimationEnd(Animation animation) {
                            mTipAddTagSuc.setVisibility(View.GONE);
                        }
                    });
                    mTipAddTagSuc.startAnimation(alpha);
                }
            }
        }
    }
    
    /**
     * in true fades the first-subscription tip in over 300 ms, if it is not already visible, and
     * posts a hide 3000 ms later. in false fades it out over 500 ms if it is visible. A call with
     * true while the tip is visible falls into the else branch and does nothing.
     */
    private void showAddTagTip(boolean in) {
        mTipAddTag.clearAnimation();
        if (in && mTipAddTag.getVisibility() != View.VISIBLE) {
            mTipAddTag.setVisibility(View.VISIBLE);
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(300);
            mTipAddTag.startAnimation(alpha);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_ADD_TAG_TIP), 3000);
        } else {
            if (!in && mTipAddTag.getVisibility() == View.VISIBLE) {
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(500);
                alpha.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        mTipAddTag.setVisibility(View.GONE);
                    }
                });
                mTipAddTag.startAnimation(alpha);
            }
        }
    }

}
