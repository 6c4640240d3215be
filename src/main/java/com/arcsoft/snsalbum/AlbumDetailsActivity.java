/*
 * Shows one album's detail screen: a list whose first row is the album header (cover, author,
 * counters, follow and music switches) and whose other rows are comments, under a toolbar for
 * liking, commenting, sharing and an owner or visitor menu. The cached summary fills the screen
 * first and is replaced by the full record from the album-info reply. Each server request id is
 * kept in a field, and onMessage applies most replies only when their id matches. Cover and avatar
 * bitmaps load through PageLoadHelper, deduplicated by file name, and onPause recycles them.
 * Signed-out users get a sign-in bar with account and SNS OAuth login.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.Utils;
import com.arcsoft.snsalbum.engine.data.AuthorInfo;
import com.arcsoft.snsalbum.engine.data.CommentInfo;
import com.arcsoft.snsalbum.engine.data.CommentSimpleInfo;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.param.CommentParam;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.messageservice.MessageService;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.share.ShareConfigUtils;
import com.arcsoft.snsalbum.share.ShareOauthListener;
import com.arcsoft.snsalbum.utils.BitmapUtils;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.AlbumCoverLargeView;
import com.arcsoft.snsalbum.widget.AlbumDetailsLayout;
import com.arcsoft.snsalbum.widget.PageLoadHelper;
import com.arcsoft.snsalbum.widget.RefreshableListView;
import com.flurry.android.FlurryAgent;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.TencentOpenAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listens in two roles. As an OnMessageListener it receives every server reply through onMessage
 * once onCreate registers it with the album context. As a SensorEventListener it receives
 * accelerometer readings between onResume and onPause. Most state lives in fields shared by the
 * lifecycle methods, the click listeners, the loader callbacks and the inner DetailsAdapter.
 */
@SuppressLint("NewApi")
public class AlbumDetailsActivity extends BaseActivity implements SNSAlbumContext.OnMessageListener,
        SensorEventListener {

    /**
     * Intent extra keys. ALBUM_ID and AUTHOR_ID are read in onCreate, and ALBUM_ID is also handed
     * to the sign-in, register, main and flag screens. Only preview() writes the remaining keys,
     * for PreviewActivity.
     */
    public static final String ALBUM_ID = "AlbumDetailsActivity.AlbumID";
    public static final String AUTHOR_ID = "AlbumDetailsActivity.AuthorID";
    public static final String BUTTERFLY_FLAG = "AlbumDetailsActivity.ButterflyFlag";
    public static final String RATIO_32_FLAG = "AlbumDetailsActivity.RATIO_32_Flag";
    public static final String MUTE_STATUS = "AlbumDetailActivity.MuteButton";

    public static final String IS_HAVE_AUDIO = "AlbumDetailActivity.Audio";
    public static final String VIDEO_URL = "AlbumDetailActivity.Video";
    public static final String VIDEO_INFO_URL = "AlbumDetailActivity.VideoInfo";

    /**
     * What codes for mSnsHandler. An OAuth error callback posts CONNECT_TIME_OUT, which also
     * removes the loading dialog. A missing connection before login posts SNS_CONNECT_ERR.
     */
    private static final int CONNECT_TIME_OUT = 10;
    private static final int SNS_CONNECT_ERR = 11;

    /**
     * Request code used by preview(). onActivityResult reads the NEED_MUSIC extra back only for
     * this code together with RESULT_OK.
     */
    public static final int GET_PREVIEW_RESULT = 0x1001;

    /**
     * Every message the layout resize listener sends to mInputHandler has this what value. arg1
     * carries INPUT_SHOW, INPUT_HIDE or 0.
     */
    private static final int MSG_RESIZE = 1;

    private static final String LOG_TAG = AlbumDetailsActivity.class.getSimpleName();

    /**
     * Zero means the album author is not known yet. The intent value wins, and the cached summary
     * fills it only while it is still zero. Each accepted album-info reply overwrites it. Owner
     * checks, the follow button, the delete icons and the header avatar all depend on it.
     */
    private int mAuthorId = 0;
    /**
     * Gender code that picks the placeholder avatar. "F", in any case, gives the female image and
     * anything else the male one. A null value falls back to "M".
     */
    private String mGender = "M";
    private String mTags = null;
    private int mAlbumID;
    /**
     * Passed to the cover view through setHaveMusic on every header bind. It is set when the album
     * has a non-empty sound or music value.
     */
    private boolean mWithSound = false;

    /**
     * True from onPause until the end of the next onResume. Cover and hero-image callbacks recycle
     * bitmaps that arrive while it is set. getView hides the loading indicator and skips
     * placeholder avatars while it is set. onResume uses it to tell a return from a pause apart
     * from the first resume after onCreate.
     */
    private boolean mPaused = false;
    /**
     * Set when the server answers -211 for this album. From then on the like, comment,
     * reply-by-tap, share, preview, copy and flag actions only show the not-exist message.
     */
    private boolean mIsUnavailable = false;
    private boolean mIsFollowing = false;
    private boolean mIsLiked = false;

    /**
     * Butterfly flag taken from the album data and forwarded unchanged to PreviewActivity.
     */
    private boolean mIsButterfly = false;
    /**
     * True unless the album ratio is exactly "2"; a null ratio also gives true. It selects the
     * cover shape in getView when no hero image is shown. It also selects the WeChat thumbnail
     * size and the sizeratio flag for the email screen.
     */
    private boolean mIsRatio32 = false;

    /**
     * Mark which comment fetch is pending. The comment-list reply uses them to decide whether to
     * replace the list (refresh) or append to it (load more), and which completion callback to
     * fire.
     */
    private boolean mRefreshFlag = false;
    private boolean mLoadMoreFlag = false;
    /**
     * True while the list is dragged or flung. Avatar load results then skip notifyDataSetChanged,
     * so rows are not rebound in the middle of a scroll.
     */
    private boolean mScrolling = false;
    /**
     * Paging cursor holding the id of the last comment received. Zero asks for the first page.
     * Each non-empty comment page moves the cursor to that page's last comment.
     */
    private int mPreCommentID = 0;

    private RefreshableListView mDetailsListView = null;
    private DetailsAdapter mDetailsAdapter = null;

    /**
     * Source of every server request. Replies come back through onMessage with the request id in
     * the message data.
     */
    SNSAlbumContext mSNSAlbumContext;
    /**
     * Full album record from the album-info reply. Wherever both records exist, this one is
     * preferred over the cached summary below.
     */
    GetSNSAlbumInfo4SizeRes mAlbumInfo;
    /**
     * Cached summary looked up by album id in onCreate. It fills the screen until the full record
     * arrives, and it stays the fallback whenever that record is missing or was rejected for a
     * wrong share id.
     */
    FindWhipsInfo mAlbumSimpleInfo;

    private AlbumDetailsLayout mMainLayout = null;
    private View mBackBtn = null;
    private View mHomeBtn = null;
    private TextView mTitle = null;

    /**
     * Zero for a top-level comment. It is set to the chosen comment's id when the edit bar opens
     * as a reply. It is added to the comment request only when non-zero.
     */
    private int mParentCommentId = 0;

    private TextView mLoginView = null;
    private TextView mSignupView = null;
    private View mSigninView = null;
    private ImageButton mSigninCancel = null;

    /**
     * First row of SNS login buttons in the sign-in bar. showSigninArea shows this row and hides
     * the second row below every time it opens the bar.
     */
    private RelativeLayout mSinaTencent = null;
    private Button mSinaSign = null;
    private Button mTencentSign = null;

    private RelativeLayout mFacebookTwitter = null;
    private Button mFacebookButton = null;
    private Button mTwitterButton = null;

    /**
     * The edit bar and the toolbar share one spot. Opening the editor makes the toolbar invisible,
     * and every path that closes the editor shows the toolbar again.
     */
    private FrameLayout mCommentEditBar = null;
    private EditText mCommentEdit = null;
    private ImageView mVerLine = null;
    private LinearLayout mToolBar = null;

    /**
     * Set by getView once the cover is shown and the album has music or sounds. It is passed to
     * PreviewActivity.
     */
    private boolean mIsHaveAudio = false;
    /**
     * State of the header's music switch. It survives recreation through onSaveInstanceState and
     * can be changed by PreviewActivity's result. A tap can only switch it on while Wi-Fi is
     * connected.
     */
    private boolean mNeedMusic = false;
    /**
     * Copied from the best available album data on each resume and each album-info reply. getView
     * shows the music switch when the URL or the sound list is non-empty.
     */
    private String mMusicUrl = null;
    private List<String> mSoundList = null;
    /**
     * Video URLs for the preview. onCreate fills them from the summary only while they are empty.
     * Each accepted album-info reply replaces them.
     */
    private String mVideoUrl = null;
    private String mVideoInfoUrl = null;
    /**
     * Arms the tilt gesture. onSensorChanged sets it on any non-sideways reading and clears it
     * after opening the preview, so one tilt opens the preview once. onPause also clears it, so a
     * fresh upright reading is needed after resuming.
     */
    private boolean isPortrait = false;
    /**
     * True from confirming album deletion until the delete reply arrives. While it is true the
     * tilt gesture cannot open the preview.
     */
    private boolean deleting = false;

    /**
     * Shared helper for OAuth binding and share results. onActivityResult forwards every result to
     * it.
     */
    private Share mShare = null;

    /**
     * Bitmaps owned by this activity: the cover and the album author's avatar. onPause recycles
     * and nulls both. The avatar loader stores only into an empty field and recycles extra copies.
     * The cover loader may replace the current cover when the loader reports clear.
     */
    public Bitmap mAlbumCoverBmp = null;
    public Bitmap mAvatarBmp = null;
    /**
     * Set once the QQ login flow starts, so onDestroy knows to unregister the share helper's QQ
     * receivers.
     */
    private boolean mIsQQRegister = false;

    /**
     * Ids of pending server requests, zero when none is pending. Most reply cases in onMessage act
     * only when the reply's id equals the stored one. This drops replies to cancelled or
     * superseded requests.
     */
    private int mFollowRequestId = 0;
    private int mDeleteCommentRequestId = 0;
    private int mLikeRequestId = 0;
    private int mGetAlbumInfoRequestId = 0;
    private int mGetCommentsRequestId = 0;
    private int mShareCancelRequestId = 0;
    private int mCheckRequestId = 0;
    /**
     * Ids of every add-comment request sent. The add-comment reply removes its own id, and onPause
     * cancels whatever is left.
     */
    ArrayList<Integer> mCommentRequestList = new ArrayList<Integer>();

    /**
     * Counters shown in the header row. The like count changes at once on a tap and is reloaded
     * from the server only when no like request is pending.
     */
    private int mLikeNum = 0;
    private int mCommentNum = 0;
    private int mViewNum = 0;

    /**
     * Created with the activity on the main thread. Loader callbacks post through it so that
     * fields and views are touched there.
     */
    private final Handler mHandler = new Handler();
    private ImageButton shareBtn;
    private ImageButton commentBtn;
    private ImageButton likeBtn;

    private ImageButton moreBtn;

    /**
     * Fetched only when signed in. Every use checks it for null because the signed-out toolbar
     * never sets it.
     */
    private InputMethodManager mInputMethodManager;
    /**
     * Height of the main layout, captured whenever the edit bar opens. A later resize back to
     * exactly this height is read as the keyboard closing.
     */
    private int mDisplayHeight;
    /**
     * Receives the resize messages. Its handleMessage has no cases of its own.
     */
    private final InputHandler mInputHandler = new InputHandler();

    private static final int INPUT_SHOW = 1;
    private static final int INPUT_HIDE = 2;

    /**
     * Loader for covers and avatars. mLoadCache keys are file names of loads in flight, and its
     * values are always null. A file is requested only once until its callback removes the key.
     * onPause clears the map.
     */
    PageLoadHelper mLoadHelper = null;
    HashMap<String, String> mLoadCache = new HashMap<String, String>();

    /**
     * Dialog ids for onCreateDialog. The deleting spinner cannot be cancelled. The sending-comment
     * spinner can be cancelled with back but not by touching outside it.
     */
    private static final int DIALOG_DELETE = 0x100;
    private static final int DIALOG_COMMENT = 0x101;

    /**
     * True when the album is public. It drives the private flag in the header and the lock button
     * in the owner menu. It is also the value the set-public reply records in the album cache.
     */
    private boolean mLastPrivatestatus = true;

    /**
     * Id of the pending SNS login request, -1 when none. cancel() resets it to -1 and sets
     * mSNSLoginCanceled. Each login start clears that flag again.
     */
    private int mSNSLoginRequestID = -1;
    private boolean mSNSLoginCanceled = false;
    /**
     * Dialog id shown while the comment word check runs. It is removed when the check fails, and
     * on pause.
     */
    private static final int DLG_WAITING = 0x102;

    /**
     * Popup built anew on every showMoreMenu call. onPause dismisses it if it is showing.
     */
    private PopupWindow moreMenu;

    /**
     * WeChat API handle, created and registered in onCreate and unregistered in onDestroy.
     */
    private IWXAPI wxApi = null;
    private boolean mbWXInstalled = false;
    private static final int GET_SHARE_INFO = 1;
    /**
     * True from a WeChat timeline share until the next onResume. While it is true, onPause leaves
     * requests, bitmaps and dialogs as they are.
     */
    private boolean mbfriend = false;

    /**
     * Number of comments requested per page, for both refresh and load more.
     */
    private static final int GET_COMMENTS_COUNT = 30;

    /**
     * Size passed to the thumbnail lookup, the page loader and the hero-image decoder for the
     * cover.
     */
    private static final int ALBUM_COVER_SIZE = 640;

    /**
     * Number of comment rows around the visible ones whose author avatars are prefetched. Above
     * this many cached comment avatars, entries outside that window are evicted.
     */
    private static final int AVATAR_CACHE_SIZE = 30;
    /**
     * Comment picked by the delete dialog. The confirm button reads this field later, so it holds
     * the last comment the dialog was opened for.
     */
    private CommentSimpleInfo mCommentInfo = null;

    /**
     * Every comment row holder bound by getView is appended here. popupDeleteCommentDlg searches
     * it for the holder whose delete icon was tapped, to learn the comment id.
     */
    private ArrayList<CommentViewHolder> mCommentViewHolderList = new ArrayList<CommentViewHolder>();

    /**
     * True while the cover shows the locally stored hero image instead of the server thumbnail.
     * getView then retries the network cover whenever online, and the 3:2 cover shape is turned
     * off.
     */
    private boolean mDisplayHeroImage = false;

    /**
     * Fallback comment list. The adapter uses it only while mCommentList is null.
     */
    List<CommentSimpleInfo> mSimpleComments = null;
    /**
     * Comments loaded so far, in server order. A refresh replaces the list and load more appends
     * to it. Adapter row n shows entry n - 1.
     */
    private List<CommentInfo> mCommentList = null;
    /**
     * Maps author id to avatar bitmap for comment rows. updateCommentAvatar keeps it near
     * AVATAR_CACHE_SIZE, and onPause empties it, recycling each bitmap.
     */
    HashMap<Integer, Bitmap> mCommentAuthorAvatars = new HashMap<Integer, Bitmap>();
    /**
     * Author ids whose avatar load is in flight. prepareAvatars skips them, and
     * updateCommentAvatar removes an id when its load finishes.
     */
    ArrayList<Integer> mLoadingUserIdList = new ArrayList<Integer>();
    /**
     * Set once any avatar load reports result 100. From then on getAvatar starts no more loads for
     * the life of the activity.
     */
    private boolean mbDecodeError = false;

    /**
     * Handler that receives MSG_RESIZE from the layout. Every message falls to the default case
     * and is passed to the base Handler.
     */
    public class InputHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    @SuppressLint({
            "NewApi", "NewApi"
    })
    public void onCreate(final Bundle savedInstanceState) {
        // Builds the screen from the intent and the cached summary before any server data exists.
        // Server data arrives later through onResume's refresh and onMessage.
        super.onCreate(savedInstanceState);

        // Language is applied before setContentView so the inflated layout uses the chosen
        // language's strings.
        Common.setLanguage(this);
        addToStartActivitys(this);
        setContentView(R.layout.album_details);

        mShare = Share.getInstance(this);

        Intent intent = getIntent();

        Bundle bundle = null;
        if(intent != null) {
            bundle = intent.getExtras();
        }

        // Extras carry the album id directly. Without extras the album id is parsed from the data
        // string as everything after its first "=", so "...?id=123" gives 123. Integer.valueOf
        // needs that remainder to be a plain integer.
        if(bundle != null) {
            mAlbumID = bundle.getInt(ALBUM_ID);
            mAuthorId = bundle.getInt(AUTHOR_ID, 0);
        } else {
            String schemeUri = getIntent().getDataString();
            if(schemeUri != null) {
                if(schemeUri.indexOf("=") != -1) {
                    String albumId = schemeUri.substring(schemeUri.indexOf("=") + 1);
                    mAlbumID = Integer.valueOf(albumId);
                }
            }
        }
        // Registered before any request is sent, so every reply reaches onMessage.
        mSNSAlbumContext = getAlbumContext();
        mSNSAlbumContext.registerReceiver(this, this);

        mLoadHelper = new PageLoadHelper(mSNSAlbumContext);
        // initViews and initToolBar must run before the summary block below, because that block
        // selects likeBtn and notifies the adapter they create.
        initViews();
        initToolBar();
        mAlbumSimpleInfo = mSNSAlbumContext.getAlbum(mAlbumID);

        if(mAlbumSimpleInfo != null) {
            mIsButterfly = mAlbumSimpleInfo.getBooleanButterfly();
            // Any ratio other than exactly "2", including null, is treated as 3:2.
            if(mAlbumSimpleInfo.getRatio() == null || !mAlbumSimpleInfo.getRatio().equals("2")) {
                mIsRatio32 = true;
            } else {
                mIsRatio32 = false;
            }

            mTags = mAlbumSimpleInfo.getTags();

            // The like count is clamped: a negative value shows 0. An album the user likes shows
            // at least 1, so liked with count 0 becomes 1.
            mLikeNum = mAlbumSimpleInfo.getIntLikeNum();
            if(mLikeNum < 0) {
                mLikeNum = 0;
            }

            mIsLiked = mAlbumSimpleInfo.getBooleanLiked();

            if(mIsLiked) {
                likeBtn.setSelected(true);
                if(mLikeNum < 1)
                    mLikeNum = 1;
            } else {
                likeBtn.setSelected(false);
            }

            mCommentNum = mAlbumSimpleInfo.getIntCommentNum();
            mViewNum = mAlbumSimpleInfo.getIntViewNum();

            String sound = mAlbumSimpleInfo.getSound();
            String music = mAlbumSimpleInfo.getMusic();

            // && binds before ||, so this is true when either sound or music is non-empty.
            if(sound != null && !sound.isEmpty() || music != null && !music.isEmpty())
                mWithSound = true;

            // These checks only fill values that are still empty. Both fields start null in
            // onCreate, so the summary's values are taken.
            if(mVideoUrl == null || "".equals(mVideoUrl)) {
                mVideoUrl = mAlbumSimpleInfo.getVideo();
            }

            if(mVideoInfoUrl == null || "".equals(mVideoInfoUrl)) {

                mVideoInfoUrl = mAlbumSimpleInfo.getVideoinfo();
            }

            if(mTitle != null)
                mTitle.setText(mAlbumSimpleInfo.getTitle());

            // The intent's author id wins. The summary's user id is used only when the intent gave
            // none.
            if(mAuthorId == 0) {
                mAuthorId = mAlbumSimpleInfo.getIntUserid();
            }

            mGender = mAlbumSimpleInfo.getSex();
            // For the user's own album, the gender comes from the local profile instead of the
            // summary.
            if(mAuthorId == mSNSAlbumContext.getUserId()) {
                mGender = mSNSAlbumContext.getUserInfo().mSex;
            }

            if(mGender == null) {
                mGender = "M";
            }

            if(mDetailsAdapter != null) {
                mDetailsAdapter.notifyDataSetChanged();
            }
            // Seeds the public flag from the summary. The album-info reply and the owner menu
            // update it later.
            mLastPrivatestatus = mAlbumSimpleInfo.getBooleanPublic();
        }

        // The WeChat API is created and registered once per activity instance; onDestroy
        // unregisters it.
        if(wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
            wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        }

        // Only the music switch state is restored from saved state; everything else is loaded
        // again.
        if(savedInstanceState != null) {
            mNeedMusic = savedInstanceState.getBoolean("NEED_MUSIC");
        }
    }

    /**
     * Builds the progress dialogs requested through showDialog. Ids not listed here go to the
     * default implementation.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {

            case DIALOG_DELETE: {
                ProgressDialog dialog = new ProgressDialog(this);
                if(dialog != null) {
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage(getString(R.string.details_deleting));
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                }

                return dialog;
            }

            case DIALOG_COMMENT: {
                ProgressDialog dialog = new ProgressDialog(this);
                if(dialog != null) {
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage(getString(R.string.sending_comment));
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                }

                return dialog;
            }

            // Loading dialog for SNS login. Cancelling it flags the share helper as cancelled,
            // removes the dialog and calls cancel(). That drops the pending login request.
            case 65535: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.loading));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mShare.setCancel(true);
                        hideWaitDialog();
                        cancel();
                    }
                });
                return dialog;
            }

            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Finds the views and wires their listeners. It reads mSNSAlbumContext, so onCreate must set
     * that field first.
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        mMainLayout = (AlbumDetailsLayout)findViewById(R.id.album_details_layout);
        mBackBtn = findViewById(R.id.btn_back);
        mHomeBtn = findViewById(R.id.home);
        mVerLine = (ImageView)findViewById(R.id.details_ver_line);
        mTitle = (TextView)findViewById(R.id.album_title);
        // A resize only means something while the edit bar is visible. A shrinking height is
        // reported as INPUT_SHOW and a return to mDisplayHeight as INPUT_HIDE. Other resizes, and
        // all resizes with the bar hidden, still send MSG_RESIZE with arg1 left at 0.
        mMainLayout.setOnResizeListener(new AlbumDetailsLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldW, int oldH) {

                Message msg = new Message();
                if(mCommentEditBar.getVisibility() == View.VISIBLE) {
                    if(h < oldH) {
                        msg.arg1 = INPUT_SHOW;
                    } else if(h == mDisplayHeight) {
                        msg.arg1 = INPUT_HIDE;
                    }
                }
                msg.what = MSG_RESIZE;
                mInputHandler.sendMessage(msg);
            }
        });

        // Back finishes with the same slide animation that onBackPressed and a completed album
        // deletion use.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
            }
        });

        // Signed-out users get no home button, and the divider next to it is hidden with it.
        if(mSNSAlbumContext.isLogin()) {
            mHomeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHome(HOME, false);
                }
            });
        } else {
            mVerLine.setVisibility(View.GONE);
            mHomeBtn.setVisibility(View.GONE);
        }

        mDetailsListView = (RefreshableListView)findViewById(R.id.album_details_listview);
        // Tracks scrolling for the avatar callbacks. A fling also requests a rebind.
        mDetailsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(mDetailsAdapter != null) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            mScrolling = false;
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            mScrolling = true;
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            mScrolling = true;
                            if(mDetailsAdapter != null) {
                                mDetailsAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        // When signed in, tapping a row opens the edit bar as a reply to that comment. The comment
        // is looked up with getItem(position - 2). Tapping one's own comment does nothing. A
        // signed-out tap opens the sign-in bar instead.
        mDetailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mSNSAlbumContext.isLogin()) {
                    if(mDetailsAdapter != null) {
                        CommentSimpleInfo commentInfo =
                                (CommentSimpleInfo)mDetailsAdapter.getItem(position - 2);

                        if(commentInfo != null) {
                            if(mSNSAlbumContext.getUserId() != commentInfo.getIntAuthorid()) {
                                FlurryAgent.logEvent("Comment");
                                if(!mIsUnavailable) {
                                    String hint =
                                            getResources().getString(
                                                    R.string.comment_answer_hint)
                                                    + commentInfo.getAuthorname() + ":";
                                    mCommentEdit.setHint(hint);
                                    mToolBar.setVisibility(View.INVISIBLE);
                                    mCommentEditBar.setVisibility(View.VISIBLE);
                                    mCommentEdit.requestFocus();
                                    mParentCommentId = commentInfo.getIntCommentid();
                                    // The height is captured before the keyboard appears, so the
                                    // resize listener can recognise the return to it.
                                    mDisplayHeight = mMainLayout.getHeight();
                                } else {
                                    TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                            getString(R.string.err_whip_not_exist));
                                }
                            }
                        }
                    }
                } else {
                    showSigninArea();
                }
            }
        });

        // The adapter is created once and reused if initViews runs again.
        if(mDetailsAdapter == null) {
            mDetailsAdapter = new DetailsAdapter(this);
        }
        mDetailsListView.setAdapter(mDetailsAdapter);

        // Pull-to-refresh and load-more hand off to the activity's own methods. When scrolling
        // ends, avatars are prefetched for the new visible window.
        mDetailsListView.setListener(new RefreshableListView.Listener() {
            @Override
            public void onRefresh() {
                AlbumDetailsActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore() {
                AlbumDetailsActivity.this.onLoadMore();
            }

            @Override
            public void onScrollEnd() {
                prepareAvatars();
            }

        });

        // The sign-in bar holds account sign-up and sign-in links plus SNS login buttons. Each
        // action hides the bar first and passes the album id, so the next screen knows which album
        // was open.
        mSigninView = findViewById(R.id.details_signin_bar);
        mSignupView = (TextView)findViewById(R.id.details_signup);
        mSignupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSigninView.setVisibility(View.GONE);
                Intent intent = null;
                intent = new Intent(AlbumDetailsActivity.this, Register.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("publicstream", true);
                bundle.putInt(ALBUM_ID, mAlbumID);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        // A listener that does nothing still makes the bar clickable, so taps on it are not passed
        // to the list underneath.
        mSigninView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mLoginView = (TextView)findViewById(R.id.details_signin);
        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSigninView.setVisibility(View.GONE);
                Intent intent = null;
                intent = new Intent(AlbumDetailsActivity.this, SignIn.class);
                Bundle bundle = new Bundle();
                bundle.putInt(ALBUM_ID, mAlbumID);

                intent.putExtras(bundle);
                startActivity(intent);

                FlurryAgent.logEvent("Login with Whip Account");
            }
        });

        // Builds the two-line labels of the sign-in and sign-up links.
        initSignInText();
        initRegisterText();

        mSinaTencent = (RelativeLayout)findViewById(R.id.switch_sina_tencent);
        mSinaSign = (Button)findViewById(R.id.sina_sign);
        mTencentSign = (Button)findViewById(R.id.tencent_sign);

        mSinaSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSigninView.setVisibility(View.GONE);
                onSinaSign();
            }
        });

        mTencentSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSigninView.setVisibility(View.GONE);
                onTencentSign();
            }
        });

        mFacebookTwitter = (RelativeLayout)findViewById(R.id.switch_facebook_twitter);
        mFacebookButton = (Button)findViewById(R.id.facebook_sign);
        mTwitterButton = (Button)findViewById(R.id.twitter_sign);

        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSigninView.setVisibility(View.GONE);
                onFacebookSign();
            }
        });

        // Twitter login also clears the share helper's cancel flag, which cancelling the loading
        // dialog sets.
        mTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSigninView.setVisibility(View.GONE);
                mShare.setCancel(false);
                onTwitterSign();
            }
        });

        // The close button slides the bar away through hideSigninArea rather than hiding it at
        // once.
        mSigninCancel = (ImageButton)findViewById(R.id.details_signin_bar_cancel);
        mSigninCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSigninArea();
            }
        });
    }

    @Override
    protected void onPause() {
        // Always stops the sensor and marks the screen paused. Everything else runs only when the
        // pause does not follow a WeChat timeline share.
        super.onPause();
        // Clearing this means the tilt gesture needs a fresh upright reading after resume.
        isPortrait = false;
        SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
        sm.unregisterListener(this);
        mPaused = true;
        if(!mbfriend) {
            // All pending requests are cancelled so that no reply is applied while paused. The
            // stored ids keep their values; onRefresh cancels again before replacing them.
            if(mFollowRequestId != 0) {
                mSNSAlbumContext.cancelRequest(mFollowRequestId);
            }

            if(mLikeRequestId != 0) {
                mSNSAlbumContext.cancelRequest(mLikeRequestId);
            }

            if(mGetAlbumInfoRequestId != 0) {
                mSNSAlbumContext.cancelRequest(mGetAlbumInfoRequestId);
            }

            if(mGetCommentsRequestId != 0) {
                mSNSAlbumContext.cancelRequest(mGetCommentsRequestId);
            }

            if(mPrivateRequestId != 0) {
                mSNSAlbumContext.cancelRequest(mPrivateRequestId);
            }

            for (int i = 0; i < mCommentRequestList.size(); i++) {
                Integer requestID = mCommentRequestList.get(i);
                if(requestID != null) {
                    mSNSAlbumContext.cancelRequest(requestID);
                }
            }

            // Forgetting in-flight file names and cancelling every load lets the next resume
            // request covers and avatars again.
            if(mLoadCache != null && mLoadCache.size() > 0) {
                mLoadCache.clear();
            }

            mLoadHelper.cancelAll();

            // Bitmaps are recycled to release memory while hidden. onResume and getView load them
            // again.
            if(mAvatarBmp != null) {
                mAvatarBmp.recycle();
                mAvatarBmp = null;
            }

            if(mAlbumCoverBmp != null) {
                mAlbumCoverBmp.recycle();
                mAlbumCoverBmp = null;
            }

            // Each cached comment avatar is recycled, then removed through the iterator, which is
            // the way to remove entries while iterating the map.
            if(mCommentAuthorAvatars != null) {
                Iterator<Map.Entry<Integer, Bitmap>> it = mCommentAuthorAvatars.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, Bitmap> entry = it.next();
                    Bitmap bitmap = entry.getValue();
                    if(bitmap != null) {
                        bitmap.recycle();
                    }
                    it.remove();
                }
            }

            // With the bitmaps gone, the list is paused and asked to rebind so rows stop drawing
            // them. With mPaused set, getView also skips the loading indicator and placeholder
            // avatars.
            mDetailsListView.setBackgroundResource(R.color.background);
            mDetailsListView.setPause(true);
            if(mDetailsAdapter != null) {
                mDetailsAdapter.notifyDataSetChanged();
            }

            if(moreMenu != null) {
                if(moreMenu.isShowing()) {
                    moreMenu.dismiss();
                }
            }

            // removeDialog also discards the managed dialog instances, so onCreateDialog builds
            // them fresh the next time they are shown.
            removeDialog(DLG_WAITING);
            removeDialog(DIALOG_COMMENT);
            removeDialog(DIALOG_DELETE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from a WeChat timeline share: onPause released only the sensor, so only the
        // sensor and the pause flag, below, are restored.
        if(mbfriend) {
            mbfriend = false;
        } else {

            // Re-applies the language and un-pauses the list before refilling the screen.
            Common.setLanguage(this);
            mDetailsListView.setPause(false);

            // Signed-in users get the toolbar back unless the comment editor still occupies its
            // place.
            if(mSNSAlbumContext.isLogin()) {
                if(mToolBar != null) {
                    if(mToolBar.getVisibility() != View.VISIBLE) {
                        if(mCommentEditBar == null || mCommentEditBar != null
                                && mCommentEditBar.getVisibility() != View.VISIBLE) {
                            mToolBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Author info and media come from the full record when present, otherwise from the
            // summary.
            AuthorInfo authorInfo = null;
            if(mAlbumInfo != null) {
                authorInfo = mAlbumInfo.getAuthorinfo();
                mMusicUrl = mAlbumInfo.getMusic();
                mSoundList = mAlbumInfo.getSoundlist();
            } else if(mAlbumSimpleInfo != null) {
                authorInfo = mAlbumSimpleInfo.getAuthorinfo();
                mMusicUrl = mAlbumSimpleInfo.getMusic();
                mSoundList = mAlbumSimpleInfo.getSoundlist();
            }

            // Runs only after a real pause. onPause emptied the bitmaps, so the author avatar and
            // the comment avatars near the screen are requested again and the rows rebound. The
            // first resume after onCreate skips this because mPaused starts false.
            if(mPaused) {
                if(mAuthorId == mSNSAlbumContext.getUserId()) {
                    mGender = mSNSAlbumContext.getUserInfo().mSex;
                }

                if(mAvatarBmp == null && authorInfo != null && authorInfo.getIconurl() != null
                        && !"".equals(authorInfo.getIconurl())) {
                    getAvatar(mAuthorId, authorInfo.getIconurl(), false);
                }

                prepareAvatars();
                if(mDetailsAdapter != null) {
                    mDetailsAdapter.notifyDataSetChanged();
                }
            }

            // A full reload runs while the full record or its author info is missing. This always
            // happens on the first resume: right after onCreate mAlbumInfo is null, so onRefresh
            // fetches album info and the first comment page.
            if(mAlbumInfo == null || authorInfo == null) {
                onRefresh();
            }
        }

        // The accelerometer is registered on every resume, pairing with the unregister in onPause.
        // mPaused is cleared last so the work above can still see that a pause happened.
        SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        mPaused = false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the preview's OK result updates the music switch. Every result, whatever its code,
        // is then forwarded to the share helper for its OAuth flows.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GET_PREVIEW_RESULT: {
                    if(data != null) {
                        mNeedMusic = data.getBooleanExtra("NEED_MUSIC", false);
                    }
                }
            }
        }
        if(mShare != null) {
            mShare.handleResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Analytics session start and end follow onStart and onStop.
        FlurryAgent.onStartSession(this, getFlurryAppKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An open comment editor is closed on stop, so the toolbar is back when the user returns.
        if(mCommentEditBar.getVisibility() == View.VISIBLE) {
            mCommentEditBar.setVisibility(View.GONE);
            mToolBar.setVisibility(View.VISIBLE);
        }
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onHome(final View v) {
        super.onHome(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tears down what onCreate and the login flows set up: the WeChat registration, the reply
        // receiver, the share helper's dialog and, only if QQ login was started, its QQ receivers.
        if(wxApi != null) {
            wxApi.unregisterApp();
        }

        mSNSAlbumContext.unregisterReceiver(this);
        if(mShare != null) {

            mShare.fbDialogDismiss();
            if(mIsQQRegister) {
                mShare.unregisterKongJianReceivers();
            }

        }

        removeDialog(DLG_WAITING);
        removeDialog(DIALOG_COMMENT);
        removeDialog(DIALOG_DELETE);
    }

    /**
     * Send button. Its drawable level is 1 while the editor holds text and 0 while it is empty.
     */
    private ImageView mSendCommentBtn;

    private void initToolBar() {
        // Wires the toolbar in one of two ways. Signed in, every button works. Signed out, only
        // like works, tracked locally, while comment, share and more open the sign-in bar.
        mToolBar = (LinearLayout)findViewById(R.id.details_toolbar);
        commentBtn = (ImageButton)findViewById(R.id.comment_btn);
        likeBtn = (ImageButton)findViewById(R.id.like_btn);
        shareBtn = (ImageButton)findViewById(R.id.share_btn);
        moreBtn = (ImageButton)findViewById(R.id.more_btn);
        mCommentEditBar = (FrameLayout)findViewById(R.id.comment_edit_bar);
        mCommentEdit = (EditText)findViewById(R.id.comment_edit);
        mSendCommentBtn = (ImageView)findViewById(R.id.send_comment);

        if(mSNSAlbumContext.isLogin()) {
            // Likes show at once: the button and count flip before the server answers. Any earlier
            // like request is cancelled, so only the reply to the newest one matches
            // mLikeRequestId.
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mIsUnavailable) {
                        if(NetworkUtils.isNetworkConnect(AlbumDetailsActivity.this)) {
                            if(likeBtn.isSelected()) {
                                likeBtn.setSelected(false);
                                decLikeNum();
                                if(mLikeRequestId != 0) {
                                    mSNSAlbumContext.cancelRequest(mLikeRequestId);
                                }
                                mLikeRequestId =
                                        mSNSAlbumContext.requestUnlike(mAlbumID,
                                                CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                                Config.Instance().getGMID());
                            } else {
                                FlurryAgent.logEvent("Like");
                                likeBtn.setSelected(true);
                                incLikeNum();
                                if(mLikeRequestId != 0) {
                                    mSNSAlbumContext.cancelRequest(mLikeRequestId);
                                }
                                mLikeRequestId =
                                        mSNSAlbumContext.requestLike(mAlbumID,
                                                CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                                Config.Instance().getGMID());
                            }
                        } else {
                            // Without a connection the button keeps its state, any pending like
                            // request is cancelled, and an error is shown.
                            if(mLikeRequestId != 0) {
                                mSNSAlbumContext.cancelRequest(mLikeRequestId);
                            }

                            TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                    getString(R.string.err_network_connect));
                        }
                    } else {
                        TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                getString(R.string.err_whip_not_exist));
                    }

                }
            });

            // Opens the editor for a top-level comment. mParentCommentId is zeroed so an earlier
            // reply target is not reused.
            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("Comment");
                    if(!mIsUnavailable) {
                        String hint =
                                getResources().getString(R.string.comment_edit_hint);
                        mCommentEdit.setHint(hint);
                        mToolBar.setVisibility(View.INVISIBLE);
                        mCommentEditBar.setVisibility(View.VISIBLE);
                        mCommentEdit.requestFocus();
                        mParentCommentId = 0;
                        mDisplayHeight = mMainLayout.getHeight();
                    } else {
                        TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                getString(R.string.err_whip_not_exist));
                    }

                }
            });

            // Sharing is refused once the album is known to be gone; otherwise the share-target
            // dialog opens.
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("Share_whipview");
                    if(!mIsUnavailable) {
                        showShareDialog();
                    } else {
                        TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                getString(R.string.err_whip_not_exist));
                    }

                }
            });

            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu(v);
                }
            });
            // The keyboard manager is fetched only on this signed-in path.
            mInputMethodManager =
                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            mCommentEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any text sets the send icon to level 1 and an empty field sets it back to 0.
                    // Whitespace-only text also counts here, though submitComment rejects it after
                    // trimming.
                    if(s.length() > 0) {
                        mSendCommentBtn.getDrawable().setLevel(1);
                    } else if(s.length() == 0) {
                        mSendCommentBtn.getDrawable().setLevel(0);
                    }

                }
            });

            // Focus drives the keyboard: gaining focus shows the soft input and losing it hides
            // it. A failing hide call is only logged.
            mCommentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(v.isFocused()) {
                        if(mInputMethodManager != null) {
                            mInputMethodManager.showSoftInput(v, 0);
                        }
                    } else {
                        if(mInputMethodManager != null && v != null) {
                            try {
                                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            // Sending goes through submitComment, which starts the word check instead of posting
            // directly.
            mSendCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumDetailsActivity.this.submitComment();
                }
            });
        } else {
            // Signed-out likes are remembered locally per album id string, and the button's
            // starting state comes from that record.
            boolean isLiked = Config.Instance().isAlbumLiked(Integer.toString(mAlbumID));
            if(isLiked) {
                likeBtn.setSelected(true);
            } else {
                likeBtn.setSelected(false);
            }

            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mIsUnavailable) {
                        if(NetworkUtils.isNetworkConnect(AlbumDetailsActivity.this)) {
                            if(likeBtn.isSelected()) {
                                // Unliking removes the local record first, then updates the
                                // button, the count and the server as the signed-in path does.
                                Config.Instance().removeAlbumLike(Integer.toString(mAlbumID));
                                likeBtn.setSelected(false);
                                decLikeNum();
                                if(mLikeRequestId != 0) {
                                    mSNSAlbumContext.cancelRequest(mLikeRequestId);
                                }
                                mLikeRequestId =
                                        mSNSAlbumContext.requestUnlike(mAlbumID,
                                                CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                                Config.Instance().getGMID());
                            } else {
                                // When setAlbumLike returns false nothing changes: no count change
                                // and no request.
                                if(Config.Instance().setAlbumLike(Integer.toString(mAlbumID))) {
                                    FlurryAgent.logEvent("Like");
                                    likeBtn.setSelected(true);
                                    incLikeNum();
                                    if(mLikeRequestId != 0) {
                                        mSNSAlbumContext.cancelRequest(mLikeRequestId);
                                    }
                                    mLikeRequestId =
                                            mSNSAlbumContext.requestLike(mAlbumID,
                                                    CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                                    Config.Instance().getGMID());
                                }

                            }
                        } else {
                            if(mLikeRequestId != 0) {
                                mSNSAlbumContext.cancelRequest(mLikeRequestId);
                            }

                            TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                    getString(R.string.err_network_connect));
                        }
                    } else {
                        TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                getString(R.string.err_whip_not_exist));
                    }
                }
            });

            // Signed-out users never see the editor, so the toolbar is forced visible.
            mToolBar.setVisibility(View.VISIBLE);
            mCommentEditBar.setVisibility(View.GONE);

            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showSigninArea();
                }
            });

            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showSigninArea();

                }
            });

            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showSigninArea();
                }
            });
        }
    }

    /**
     * Posting takes two steps. The trimmed text first goes to the server's word check. Only the
     * check's success reply in onMessage sends the comment, and it re-reads the edit field at that
     * moment. Whitespace-only text gives a tip and sends nothing.
     */
    private void submitComment() {
        String comment = mCommentEdit.getText().toString().trim();
        if(!comment.equals("")) {
            SNSAlbumContext context = AlbumDetailsActivity.this.getAlbumContext();
            mCheckRequestId =
                    context.requestCheckWord(comment, CommonUtils.getVersionName(this),
                            Config.Instance().getGMID());
            showDialog(DLG_WAITING);
        } else {
            TipUtils.showTipInfo(this, getString(R.string.err_comment_empty));
        }
    }

    /**
     * Builds "title   content" with the title drawn at 1.3 times size, preferring the full record.
     * Title "Trip" and content "Day one" give "Trip   Day one" with the span over 0 to 4. A null
     * title still prints as "null" under an empty span. The result is null when no album data
     * exists.
     */
    public SpannableString getAlbumDescription() {
        SpannableString spannable = null;
        if(mAlbumInfo != null) {
            int start = 0;
            int end = 0;
            if(mAlbumInfo.getTitle() != null) {
                end = mAlbumInfo.getTitle().length();
            }
            spannable = new SpannableString(mAlbumInfo.getTitle() + "   " + mAlbumInfo.getContent());
            spannable.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if(mAlbumSimpleInfo != null) {
            int start = 0;
            int end = 0;
            if(mAlbumSimpleInfo.getTitle() != null) {
                end = mAlbumSimpleInfo.getTitle().length();
            }
            spannable =
                    new SpannableString(mAlbumSimpleInfo.getTitle() + "   "
                            + mAlbumSimpleInfo.getContent());
            spannable.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Opens the full-screen preview with every flag it needs. Its result comes back through
     * onActivityResult under GET_PREVIEW_RESULT.
     */
    private void preview(int shareId) {
        if(!mIsUnavailable) {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra(ALBUM_ID, shareId);
            intent.putExtra(BUTTERFLY_FLAG, mIsButterfly);
            intent.putExtra(RATIO_32_FLAG, mIsRatio32);
            intent.putExtra(MUTE_STATUS, mNeedMusic);
            intent.putExtra(IS_HAVE_AUDIO, mIsHaveAudio);
            intent.putExtra(VIDEO_URL, mVideoUrl);
            intent.putExtra(VIDEO_INFO_URL, mVideoInfoUrl);
            startActivityForResult(intent, GET_PREVIEW_RESULT);
        } else {
            TipUtils.showErrorInfo(this, getString(R.string.err_whip_not_exist));
        }
    }

    /**
     * Starts avatar loads for comments near the screen. The window centres the visible rows within
     * AVATAR_CACHE_SIZE entries. With one header view, first visible 3 and last visible 8, six
     * rows show and (30 - 6) / 2 = 12. Indexes then run from max(0, 1 - 12) = 0 to 6 + 12 = 18,
     * clipped to the list's last index. Authors already cached or already loading are skipped.
     */
    private void prepareAvatars() {
        if(mCommentList != null) {
            int count = mCommentList.size();
            int headerCount = mDetailsListView.getHeaderViewsCount();
            int firstItemIndex = mDetailsListView.getFirstVisiblePosition();
            int lastItemIndex = mDetailsListView.getLastVisiblePosition();

            int visibleCount = lastItemIndex - firstItemIndex + 1;

            int firstIndex = (firstItemIndex - headerCount - 1) - (AVATAR_CACHE_SIZE - visibleCount) / 2;
            if(firstIndex < 0) {
                firstIndex = 0;
            }

            int lastIndex = (lastItemIndex - headerCount - 1) + (AVATAR_CACHE_SIZE - visibleCount) / 2;
            if(lastIndex >= count) {
                lastIndex = count - 1;
            }

            for (int i = firstIndex; i <= lastIndex; i++) {
                CommentInfo comment = mCommentList.get(i);
                if(comment != null) {
                    if(!mCommentAuthorAvatars.containsKey(comment.getIntAuthorid())) {
                        if(!mLoadingUserIdList.contains(comment.getIntAuthorid())) {
                            getAvatar(comment.getIntAuthorid(), comment.getIconurl(), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads one avatar through the page loader, keyed by its cache file name. isCommentAuthor
     * selects where the result goes: the comment avatar cache, or the header's mAvatarBmp.
     */
    private void getAvatar(int userID, String avatarUrl, boolean isCommentAuthor) {
        if(avatarUrl != null) {
            String fileName = null;
            boolean isSnsAvatar = false;

            // URLs containing either marker use the SNS file-name helper; all others use the
            // regular one.
            if(avatarUrl.contains("qlogo") || avatarUrl.contains("sinaimg")) {
                isSnsAvatar = true;
            }

            if(isSnsAvatar) {
                fileName = Common.getSnsAvatarFilename(avatarUrl);
            } else {
                fileName = Common.getAvatarFilename(avatarUrl);
            }

            // No load starts without a file name and a URL, or after a decode error has been
            // reported.
            if(fileName != null && !"".equals(fileName) && avatarUrl != null && !"".equals(avatarUrl)
                    && mLoadCache != null && !mbDecodeError) {
                // A file already in flight is not requested again. Its key is removed in the
                // callback, on the main thread.
                if(!mLoadCache.containsKey(fileName)) {

                    final String cacheKey = fileName;

                    PageLoadHelper.OnLoadedListener loadedlistener =
                            new PageLoadHelper.OnLoadedListener() {
                                @Override
                                public void onLoaded(int result, final Bitmap bitmap, boolean clear) {
                                    // result 100 means the bitmap could not be decoded
                                    if(result == 100) {
                                        mbDecodeError = true;
                                    }
                                    // Results are posted to mHandler, so the cache, the bitmaps
                                    // and the adapter are changed on the main thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLoadCache.remove(cacheKey);

                                            if(isCommentAuthor) {
                                                updateCommentAvatar(userID, bitmap);
                                            } else {
                                                // The header keeps the first avatar it receives;
                                                // later copies are recycled.
                                                if(mAvatarBmp == null) {
                                                    mAvatarBmp = bitmap;
                                                } else {
                                                    if(bitmap != null) {
                                                        bitmap.recycle();
                                                    }
                                                }

                                                // Rebinds only when the list is not scrolling, as
                                                // updateCommentAvatar does.
                                                if(mDetailsAdapter != null && !mScrolling) {
                                                    mDetailsAdapter.notifyDataSetChanged();
                                                }
                                            }

                                        }

                                    });

                                }
                            };

                    // The author is marked as loading before the load starts, so prepareAvatars
                    // cannot start a second load for the same author.
                    if(isCommentAuthor) {
                        mLoadingUserIdList.add(userID);
                    }

                    mLoadCache.put(fileName, null);
                    mLoadHelper.loadBitmap(fileName, avatarUrl, loadedlistener);
                }

            }

        }

    }

    /**
     * Stores a finished comment-avatar load. If the author is also the album author and the header
     * has no avatar yet, the same bitmap is shared as mAvatarBmp. For that reason the eviction
     * below never recycles mAvatarBmp.
     */
    public void updateCommentAvatar(int authorId, Bitmap bitmap) {
        if(bitmap != null) {
            if(authorId == mAuthorId && mAuthorId != 0 && mAvatarBmp == null) {
                mAvatarBmp = bitmap;
            }

            if(!mCommentAuthorAvatars.containsKey(authorId)) {
                // Above AVATAR_CACHE_SIZE entries, authors with no comment in the current prefetch
                // window are recycled and evicted until the size is back to the cap or the entries
                // run out. Authors still in range are kept, even if the map stays above the cap.
                if(mCommentAuthorAvatars.size() > AVATAR_CACHE_SIZE) {
                    Iterator<Map.Entry<Integer, Bitmap>> it = mCommentAuthorAvatars.entrySet().iterator();

                    while (it.hasNext() && mCommentAuthorAvatars.size() > AVATAR_CACHE_SIZE) {
                        Map.Entry<Integer, Bitmap> entry = it.next();
                        int userID = entry.getKey();
                        if(isOutOfRange(userID)) {
                            Bitmap bmp = entry.getValue();
                            if(bmp != null && bmp != mAvatarBmp) {
                                bmp.recycle();
                            }
                            it.remove();
                        }
                    }
                }

                // The new avatar is cached, and rows are rebound unless the list is scrolling.
                mCommentAuthorAvatars.put(authorId, bitmap);
                if(mDetailsAdapter != null && !mScrolling) {
                    mDetailsAdapter.notifyDataSetChanged();
                }
            } else {
                // A bitmap for an author who is already cached is recycled instead of stored.
                bitmap.recycle();
            }
        }

        // Integer.valueOf makes this remove(Object), which removes the author id rather than the
        // element at that index. It runs even for a null bitmap, so a failed load can be started
        // again.
        mLoadingUserIdList.remove(Integer.valueOf(authorId));
    }

    /**
     * Recomputes the same window as prepareAvatars and returns true when no comment in that window
     * was written by userID.
     */
    private boolean isOutOfRange(int userID) {
        boolean isOutOfRange = true;
        int headerCount = mDetailsListView.getHeaderViewsCount();
        int firstItemIndex = mDetailsListView.getFirstVisiblePosition();
        int lastItemIndex = mDetailsListView.getLastVisiblePosition();

        int visibleCount = lastItemIndex - firstItemIndex + 1;

        int firstIndex = (firstItemIndex - headerCount - 1) - (AVATAR_CACHE_SIZE - visibleCount) / 2;
        if(firstIndex < 0) {
            firstIndex = 0;
        }

        int lastIndex = (lastItemIndex - headerCount - 1) + (AVATAR_CACHE_SIZE - visibleCount) / 2;
        if(lastIndex >= mCommentList.size()) {
            lastIndex = mCommentList.size() - 1;
        }

        for (int i = firstIndex; i <= lastIndex; i++) {
            CommentInfo comment = mCommentList.get(i);
            if(comment != null) {
                if(comment.getIntAuthorid() == userID) {
                    isOutOfRange = false;
                    break;
                }
            }
        }

        return isOutOfRange;
    }

    /**
     * Chooses how to get a cover and returns whether a load is under way; getView shows its
     * spinner from this result. A valid cached thumbnail or any connection takes the thumbnail
     * path. Offline without a valid thumbnail, the stored hero image is shown once. Once it is
     * showing, the result is false and the spinner is hidden.
     */
    private boolean getAlbumCover() {
        boolean result = true;

        String[] thumbnail = null;
        if(mAlbumInfo != null) {
            thumbnail = Common.getThumbnail(mAlbumInfo, ALBUM_COVER_SIZE);
        } else if(mAlbumSimpleInfo != null) {
            thumbnail = Common.getThumbnail(mAlbumSimpleInfo, ALBUM_COVER_SIZE);
        }

        if((thumbnail != null && thumbnail[1] != null && Utils.isValidImage(thumbnail[1]))
                || NetworkUtils.isNetworkConnect(this)) {
            getAlbumCover(thumbnail);
        } else {
            if(!mDisplayHeroImage) {
                String heroImage = Common.getValidHeroImage(mAlbumID);
                if(Utils.isValidImage(heroImage)) {
                    getHeroImage(heroImage);
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Loads the cover from the thumbnail pair. Index 1 is the cache file checked by isValidImage,
     * and index 0 is the source handed to the loader with it.
     */
    private void getAlbumCover(String[] thumbnail) {
        // While the cache file is missing or invalid, the hero image is shown first, so something
        // appears before the network cover.
        if(!mDisplayHeroImage) {
            if(thumbnail == null || (thumbnail != null && thumbnail[1] == null)
                    || (thumbnail != null && thumbnail[1] != null && !Utils.isValidImage(thumbnail[1]))) {
                String heroImage = Common.getValidHeroImage(mAlbumID);
                if(Utils.isValidImage(heroImage)) {
                    getHeroImage(heroImage);
                }
            }
        }

        if(thumbnail != null && thumbnail[0] != null && thumbnail[1] != null) {
            if(mLoadCache != null) {
                // The cover load is deduplicated by cache file name, as the avatar loads are.
                if(!mLoadCache.containsKey(thumbnail[1])) {
                    final String fileName = thumbnail[1];
                    mLoadCache.put(thumbnail[1], null);
                    mLoadHelper.getPage(thumbnail[1], thumbnail[0], ALBUM_COVER_SIZE, true,
                            new PageLoadHelper.OnLoadedListener() {
                                @Override
                                public void onLoaded(int result, final Bitmap bitmap, boolean clear) {

                                    mHandler.post(new Runnable() {
                                        @SuppressWarnings("static-access")
                                        @Override
                                        public void run() {
                                            // A result that arrives while paused is recycled.
                                            // Otherwise it becomes the cover when none is set, or
                                            // replaces the current one when the loader reports
                                            // clear. The hero flag is then cleared and the rows
                                            // rebound.
                                            if(!mPaused) {
                                                if(mAlbumCoverBmp == null) {
                                                    mAlbumCoverBmp = bitmap;
                                                } else if(bitmap != null && clear) {
                                                    mAlbumCoverBmp.recycle();
                                                    mAlbumCoverBmp = bitmap;
                                                }

                                                if(mDetailsAdapter != null) {
                                                    mDisplayHeroImage = false;
                                                    mDetailsAdapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                if(bitmap != null) {
                                                    bitmap.recycle();
                                                }
                                            }

                                            mLoadCache.remove(fileName);
                                        }
                                    });
                                }
                            });
                }
            }
        } else {
            // Without a usable thumbnail pair, the method checks again after 2000 ms on the main
            // thread. If an album-info request is still pending it does nothing. Otherwise it
            // requests album info when the pair is still incomplete, or loads the cover if the
            // pair has since arrived.
            Message msg = new Message();
            msg.arg1 = 1;
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if(mGetAlbumInfoRequestId == 0) {
                        if(msg.arg1 == 1) {
                            String[] thumbnail = null;
                            if(mAlbumInfo != null) {
                                thumbnail = Common.getThumbnail(mAlbumInfo, ALBUM_COVER_SIZE);
                            } else if(mAlbumSimpleInfo != null) {
                                thumbnail = Common.getThumbnail(mAlbumSimpleInfo, ALBUM_COVER_SIZE);
                            }

                            if(thumbnail == null || (thumbnail != null && thumbnail[0] == null)
                                    || (thumbnail != null && thumbnail[1] == null)) {
                                mGetAlbumInfoRequestId =
                                        mSNSAlbumContext.requestShareInfo4Size("1,2,3,4", mAlbumID,
                                                CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                                Config.Instance().getGMID());
                            } else {
                                getAlbumCover(thumbnail);
                            }

                        }
                    }
                }
            }.sendMessageDelayed(msg, 2000);
        }

    }

    /**
     * Decodes the hero image file off the main thread and binds it on the main thread. It never
     * replaces an existing cover but still sets mDisplayHeroImage. A result that arrives while
     * paused is recycled.
     */
    private void getHeroImage(final String fileName) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bmp = null;
                if(Utils.isValidImage(fileName)) {
                    bmp = Utils.loadBitmap(fileName, ALBUM_COVER_SIZE);
                }

                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                if(!mPaused) {
                    if(mAlbumCoverBmp == null) {
                        mAlbumCoverBmp = bmp;
                    }

                    if(mDetailsAdapter != null) {
                        mDisplayHeroImage = true;
                        mDetailsAdapter.notifyDataSetChanged();
                    }
                } else {
                    if(bmp != null) {
                        bmp.recycle();
                    }
                }
            }
        }.execute(fileName);
    }

    @Override
    public void onBackPressed() {

        // Back first closes the comment editor, discarding its text, then closes the sign-in bar,
        // and only then leaves the screen with the slide animation.
        if(mCommentEditBar.getVisibility() == View.VISIBLE) {
            mCommentEditBar.setVisibility(View.INVISIBLE);
            mCommentEdit.setText(null);
            mToolBar.setVisibility(View.VISIBLE);
        } else if(mSigninView.getVisibility() == View.VISIBLE) {
            hideSigninArea();
        } else {
            // An IllegalStateException from the default back handling is logged instead of thrown,
            // and the exit animation still runs.
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        }
    }

    @SuppressWarnings("unused")
    private void hideCommentSoftInput() {
        // Closes the editor as the back key does and also hides the keyboard for the edit field's
        // window.
        if(mCommentEditBar.getVisibility() == View.VISIBLE) {
            mCommentEditBar.setVisibility(View.INVISIBLE);
            mCommentEdit.setText(null);
            mToolBar.setVisibility(View.VISIBLE);
        }

        if(mInputMethodManager != null && mCommentEdit != null) {
            try {
                mInputMethodManager.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads album info and the first comment page, resetting the cursor to 0. Each earlier
     * request is cancelled first, so only replies to the new ids match in onMessage.
     */
    public void onRefresh() {
        mRefreshFlag = true;
        mPreCommentID = 0;

        if(mGetAlbumInfoRequestId != 0) {
            mSNSAlbumContext.cancelRequest(mGetAlbumInfoRequestId);
        }
        mGetAlbumInfoRequestId =
                mSNSAlbumContext.requestShareInfo4Size("1,2,3,4", mAlbumID,
                        CommonUtils.getVersionName(this), Config.Instance().getGMID());

        if(mGetCommentsRequestId != 0) {
            mSNSAlbumContext.cancelRequest(mGetCommentsRequestId);
        }
        mGetCommentsRequestId =
                mSNSAlbumContext.requestComments(mAlbumID, mPreCommentID, GET_COMMENTS_COUNT, false,
                        CommonUtils.getVersionName(this), Config.Instance().getGMID());

    }

    /**
     * Tells the list its pull-to-refresh has finished, but only when a refresh was pending. The
     * comment-list reply calls this.
     */
    public void onRefreshComplete() {
        if(mRefreshFlag) {
            mRefreshFlag = false;
            mDetailsListView.onRefreshComplete();
        }
    }

    /**
     * Fetches the page after mPreCommentID. An unfinished comment fetch is cancelled, so its reply
     * is dropped.
     */
    public void onLoadMore() {
        mLoadMoreFlag = true;

        if(mGetCommentsRequestId != 0) {
            mSNSAlbumContext.cancelRequest(mGetCommentsRequestId);
        }
        mGetCommentsRequestId =
                mSNSAlbumContext.requestComments(mAlbumID, mPreCommentID, GET_COMMENTS_COUNT, false,
                        CommonUtils.getVersionName(this), Config.Instance().getGMID());

    }

    /**
     * Counterpart of onRefreshComplete for the load-more indicator.
     */
    public void onLoadMoreComplete() {
        if(mLoadMoreFlag) {
            mLoadMoreFlag = false;
            mDetailsListView.onLoadMoreComplete();
        }
    }

    /**
     * Hides the keyboard for whichever view holds focus. Nothing happens when no view has focus or
     * the manager was never fetched.
     */
    public void hideInputMethod() {
        View view = getCurrentFocus();
        if(mInputMethodManager != null && view != null) {
            try {
                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the user's page by id. Id 0 shows error -213 through TipUtils instead.
     */
    private void onShowUser(int userID, boolean fromComment) {
        if(userID != 0) {
            Intent intent = new Intent(AlbumDetailsActivity.this, TabMyFollow.class);

            Bundle bundle = new Bundle();
            bundle.putInt("UserId", userID);

            intent.putExtras(bundle);

            AlbumDetailsActivity.this.startActivity(intent);
        } else {
            TipUtils.showError(this, -213);
        }
    }

    /**
     * Shows the five share targets in a dialog. Each choice dismisses the dialog before starting
     * its share. The SMS choice and its divider are hidden when the SIM is not usable.
     */
    private void showShareDialog() {
        boolean isSimCardUseable = CommonUtils.isSimCardUseable(AlbumDetailsActivity.this);
        LayoutInflater inflater =
                (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.detail_share_content, null);
        TextView friendBtn = (TextView)contentView.findViewById(R.id.share_friend_btn);
        TextView weixinBtn = (TextView)contentView.findViewById(R.id.share_weixin_btn);
        TextView snsBtn = (TextView)contentView.findViewById(R.id.share_sns_btn);
        TextView messageBtn = (TextView)contentView.findViewById(R.id.share_message_btn);
        TextView emailBtn = (TextView)contentView.findViewById(R.id.share_email_btn);

        @SuppressWarnings("unused")
        View friendLine = contentView.findViewById(R.id.weixin_line);
        @SuppressWarnings("unused")
        View weiXinLin = contentView.findViewById(R.id.sns_line);
        View messageLine = contentView.findViewById(R.id.message_line);

        AlertDialog.Builder builder = new AlertDialog.Builder(AlbumDetailsActivity.this);
        builder.setTitle(getString(R.string.share_btn));
        builder.setView(contentView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Both WeChat choices call onWeixinShare: true posts to the timeline, false sends to a
        // chat.
        friendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onWeixinShare(true);
            }
        });

        weixinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onWeixinShare(false);
            }
        });

        snsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSNSShare();

            }
        });

        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSMSShare();
            }
        });

        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onEmailShare();
            }
        });

        if(!isSimCardUseable) {
            messageLine.setVisibility(View.GONE);
            messageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the SMS composer with a message and the album URL; the message text differs for one's
     * own album. When no app handles smsto, the exception is only logged.
     */
    private void onSMSShare() {
        try {
            Uri smsToUri = Uri.parse("smsto:");
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            String shareUrl = "";

            if(mAlbumInfo != null) {
                shareUrl = mAlbumInfo.getUrl();
            } else if(mAlbumSimpleInfo != null) {
                shareUrl = mAlbumSimpleInfo.getUrl();
            }

            String content = "";
            if(mAuthorId == mSNSAlbumContext.getUserId()) {
                content = getString(R.string.sms_share_me) + "\n" + shareUrl;
            } else {
                content = getString(R.string.sms_share_other) + "\n" + shareUrl;
            }

            mIntent.putExtra("sms_body", content);
            startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the email screen the album URL, title, author nickname, the sender's first name and
     * the ratio flag. It also passes whether the user made the album, and the cover source from
     * the thumbnail pair when one exists.
     */
    private void onEmailShare() {
        Intent intent = new Intent(AlbumDetailsActivity.this, ShareEmailActivity.class);

        @SuppressWarnings("unused")
        int albumID = 0;
        String albumUrl = "";
        String albumName = "";
        String albumAuthor = "";
        String sender = "";
        int authorId = 0;

        if(mAlbumInfo != null) {
            albumID = Integer.parseInt(mAlbumInfo.getShareid());
            albumUrl = mAlbumInfo.getUrl();
            albumName = mAlbumInfo.getTitle();
            albumAuthor = mAlbumInfo.getAuthorinfo().getNickname();
            authorId = mAlbumInfo.getAuthorinfo().getIntUserid();
            sender = mSNSAlbumContext.getUserInfo().mFirstName;
        } else if(mAlbumSimpleInfo != null) {
            albumID = Integer.parseInt(mAlbumSimpleInfo.getShareid());
            albumUrl = mAlbumSimpleInfo.getUrl();
            albumName = mAlbumSimpleInfo.getTitle();
            albumAuthor = mAlbumSimpleInfo.getAuthorinfo().getNickname();
            authorId = mAlbumSimpleInfo.getAuthorinfo().getIntUserid();
            sender = mSNSAlbumContext.getUserInfo().mFirstName;
        }

        Bundle b = new Bundle();
        b.putSerializable("albumurl", albumUrl);
        b.putSerializable("albumname", albumName);
        b.putSerializable("author", albumAuthor);
        b.putSerializable("sender", sender);
        b.putBoolean("sizeratio", mIsRatio32);

        // iscreated is true only when the album's author is the signed-in user.
        if(authorId == mSNSAlbumContext.getUserId()) {
            b.putBoolean("iscreated", true);
        } else {
            b.putBoolean("iscreated", false);
        }

        String[] thumbnail = null;
        if(mAlbumInfo != null) {
            thumbnail = Common.getThumbnail(mAlbumInfo, ALBUM_COVER_SIZE);
        } else if(mAlbumSimpleInfo != null) {
            thumbnail = Common.getThumbnail(mAlbumSimpleInfo, ALBUM_COVER_SIZE);
        }

        if(thumbnail != null && thumbnail[0] != null) {
            b.putSerializable("coverurl", thumbnail[0]);
        }

        intent.putExtras(b);

        startActivity(intent);
    }

    /**
     * Hands the SNS share screen the share id, URL, title, author and ownership flag. It adds the
     * current cover as bytes when loaded, the cover source, and a cached cover file path.
     */
    private void onSNSShare() {
        Intent intent = new Intent(AlbumDetailsActivity.this, ShareSnsActivity.class);

        String albumUrl = "";
        String albumName = "";
        String albumAuthor = "";
        int authorId = 0;
        int shareId = 0;

        if(mAlbumInfo != null) {
            albumUrl = mAlbumInfo.getUrl();
            albumName = mAlbumInfo.getTitle();
            albumAuthor = mAlbumInfo.getAuthorinfo().getNickname();
            authorId = mAlbumInfo.getAuthorinfo().getIntUserid();
            shareId = Integer.parseInt(mAlbumInfo.getShareid());

        } else if(mAlbumSimpleInfo != null) {
            albumUrl = mAlbumSimpleInfo.getUrl();
            albumName = mAlbumSimpleInfo.getTitle();
            albumAuthor = mAlbumSimpleInfo.getAuthorinfo().getNickname();
            authorId = mAlbumSimpleInfo.getAuthorinfo().getIntUserid();
            shareId = Integer.parseInt(mAlbumSimpleInfo.getShareid());

        }

        Bundle b = new Bundle();
        b.putInt("albumid", shareId);
        b.putSerializable("albumurl", albumUrl);
        b.putSerializable("albumname", albumName);
        b.putSerializable("author", albumAuthor);

        if(authorId == mSNSAlbumContext.getUserId()) {
            b.putBoolean("iscreated", true);
        } else {
            b.putBoolean("iscreated", false);
        }

        if(mAlbumCoverBmp != null) {

            byte[] pic = ShareConfigUtils.Bitmap2Bytes(mAlbumCoverBmp);
            b.putByteArray("coverbyte", pic);
        }

        String[] thumbnail = null;
        if(mAlbumInfo != null) {
            thumbnail = Common.getThumbnail(mAlbumInfo, ALBUM_COVER_SIZE);
        } else if(mAlbumSimpleInfo != null) {
            thumbnail = Common.getThumbnail(mAlbumSimpleInfo, ALBUM_COVER_SIZE);
        }

        if(thumbnail != null && thumbnail[0] != null) {
            b.putSerializable("coverurl", thumbnail[0]);
        }

        // The smallest cached thumbnail is preferred: lowest, then low, normal, medium and high.
        // With none cached, no path is sent.
        if(shareId != 0) {
            String pathHigh = Common.getThumnail(shareId, Common.HIGH_RESOLUTION_CACHE_SIZE);
            String pathMedium = Common.getThumnail(shareId, Common.MEDIUM_RESOLUTION_CACHE_SIZE);
            String pathNormal = Common.getThumnail(shareId, Common.NORMAL_RESOLUTION_CACHE_SIZE);
            String pathLow = Common.getThumnail(shareId, Common.LOW_RESOLUTION_CACHE_SIZE);
            String pathLowest = Common.getThumnail(shareId, Common.LOWEST_RESOLUTION_CACHE_SIZE);

            if(pathLowest != null) {
                b.putSerializable("coverpath", pathLowest);
            } else if(pathLow != null) {
                b.putSerializable("coverpath", pathLow);
            } else if(pathNormal != null) {
                b.putSerializable("coverpath", pathNormal);
            } else if(pathMedium != null) {
                b.putSerializable("coverpath", pathMedium);
            } else if(pathHigh != null) {
                b.putSerializable("coverpath", pathHigh);
            }
        }

        intent.putExtras(b);

        startActivity(intent);

    }

    /**
     * Confirming sets deleting, which blocks the tilt preview, then sends the delete request and
     * shows the non-cancelable deleting spinner. The delete reply in onMessage closes the spinner.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_delete_album))
                .setPositiveButton(getString(R.string.alert_dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                deleting = true;
                                mShareCancelRequestId =
                                        mSNSAlbumContext.requestShareCancel(mAlbumID,
                                                mSNSAlbumContext.getUserId(),
                                                CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                                Config.Instance().getGMID());
                                initDeletingDialog();
                            }
                        })
                .setNegativeButton(getString(R.string.alert_dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                if(dialog != null) {
                                    dialog.cancel();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * showDialog is skipped once the activity is finishing.
     */
    private void initDeletingDialog() {
        if(!isFinishing()) {
            showDialog(DIALOG_DELETE);
        }
    }

    /**
     * Exceptions from removeDialog are swallowed; unInitCommentDialog does the same for the
     * comment dialog.
     */
    private void unInitDeletingDialog() {
        try {
            removeDialog(DIALOG_DELETE);
        } catch (Exception e) {

        }
    }

    private void initCommentDialog() {
        if(!isFinishing()) {
            showDialog(DIALOG_COMMENT);
        }
    }

    private void unInitCommentDialog() {
        try {
            removeDialog(DIALOG_COMMENT);
        } catch (Exception e) {

        }
    }

    /**
     * Adds one, clamped to at least 1. The adapter rebinds only when list position 1 is on screen:
     * first 0 and last 5 rebinds, first 2 skips it.
     */
    private void incLikeNum() {
        mLikeNum++;
        if(mLikeNum < 1) {
            mLikeNum = 1;
        }

        if(mDetailsAdapter != null && mDetailsListView.getFirstVisiblePosition() <= 1
                && mDetailsListView.getLastVisiblePosition() >= 1) {
            mDetailsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Subtracts one, never going below 0, so 0 stays 0. It rebinds under the same condition as
     * incLikeNum.
     */
    private void decLikeNum() {
        mLikeNum--;
        if(mLikeNum < 0) {
            mLikeNum = 0;
        }

        if(mDetailsAdapter != null && mDetailsListView.getFirstVisiblePosition() <= 1
                && mDetailsListView.getLastVisiblePosition() >= 1) {
            mDetailsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pending set-public request id, zero when none. sendPrivateMessage replaces it and the
     * set-public reply clears it.
     */
    private int mPrivateRequestId = 0;

    /**
     * Handles every server reply. msg.what selects the kind, and arg1 holds the result, with 1
     * meaning success and other values an error code. arg2 carries an extra flag in the login
     * case, and obj carries the payload. The data bundle holds the request id plus ids such as the
     * album or friend.
     */
    @SuppressLint({
            "NewApi", "NewApi", "NewApi", "NewApi"
    })
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 8: { // SNS login result
                // A missing id reads as 1. A login reply counts only when it matches the pending
                // login request.
                int requestId = msg.getData().getInt("id", 1);

                if(mSNSLoginRequestID == requestId) {
                    mSNSLoginRequestID = -1;
                    // Login proceeds only on success with no cancel recorded; everything else goes
                    // to the error branch.
                    if(msg.arg1 == 1 && !mSNSLoginCanceled) {
                        SNSAlbumContext context = AlbumDetailsActivity.this.getAlbumContext();

                        // The reply's user id replaces the shared profile's id, which every login
                        // start sets to 0. mSource, set at the same time, selects which SNS value
                        // from getSnsUser becomes the first name.
                        String arcsoftid = ((SNSLoginRes)msg.obj).getArcsoftuserid();

                        UserInfo info = context.getUserInfo();
                        info.mUserID = Integer.parseInt(arcsoftid);
                        if(info.mSource == 2) {
                            info.mFirstName =
                                    mShare.getSnsUser("facebook");
                        } else if(info.mSource == 3) {
                            info.mFirstName =
                                    mShare.getSnsUser("twitter");
                        } else if(info.mSource == 5) {
                            info.mFirstName =
                                    mShare.getSnsUser("kongjian");
                        } else if(info.mSource == 6) {
                            info.mFirstName =
                                    mShare.getSnsUser("sinaweibo");
                        }

                        // The updated profile is persisted and the application is flagged as
                        // logged in through SNS.
                        Config.Instance().setUserInfo(info);

                        SNSAlbumApplication app = (SNSAlbumApplication)getApplication();

                        app.setSnsLogin(true);

                        // A first Sina Weibo login also has the share helper update Sina Weibo,
                        // once.
                        if(info.mSource == 6) {
                            if(app.isSinaFirstLogin()) {
                                app.setSinaFirstLogin(false);
                                if(mShare != null) {
                                    mShare.updateSinaWeibo(this);
                                }
                            }
                        }

                        int mTagged = ((SNSLoginRes)msg.obj).getIntTagged();

                        MessageService.onLoginStateChanged(true);

                        Map<String, String> map = new HashMap<String, String>();
                        // arg2 1, or arg2 0 with the reply's tagged value 0, counts as a login and
                        // opens the tag chooser. Anything else counts as a launch and opens the
                        // main screen with the album id, so arg2 0 with tagged 1 opens the main
                        // screen.
                        if(msg.arg2 == 1 || (msg.arg2 == 0 && mTagged == 0)) {
                            map.put("At", "login");
                        } else {
                            map.put("At", "launch");
                        }

                        if(info.mSource == 5) {
                            map.put("Account", "QQ");
                        } else if(info.mSource == 6) {
                            map.put("Account", "Sinaweibo");
                        }

                        // The reply's user id is stored in the share helper under the SNS name
                        // that matches the source.
                        if(info.mSource == 2) {
                            mShare.storeArcsoftid("facebook", arcsoftid);
                        } else if(info.mSource == 3) {
                            mShare.storeArcsoftid("twitter", arcsoftid);
                        } else if(info.mSource == 5) {
                            mShare.storeArcsoftid("kongjian", arcsoftid);
                        } else if(info.mSource == 6) {
                            mShare.storeArcsoftid("sinaweibo", arcsoftid);
                        }

                        if(msg.arg2 == 1) {
                        }

                        if(msg.arg2 == 1 || (msg.arg2 == 0 && mTagged == 0)) {
                            FlurryAgent.logEvent("Login successfully", map);
                            Intent mTagIntent = new Intent(this, TagChooseActivity.class);
                            startActivity(mTagIntent);
                        } else {
                            FlurryAgent.logEvent("Launches the app successfully", map);
                            Intent mMainIntent = new Intent(this, MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(ALBUM_ID, mAlbumID);
                            mMainIntent.putExtras(bundle);
                            startActivity(mMainIntent);
                        }

                        // The loading dialog is closed and the start-activity list is finished
                        // after the next screen has been started.
                        hideWaitDialog();
                        finishStartActivitys();

                    } else {
                        // Failure, or success after a cancel, closes the loading dialog and shows
                        // arg1 as an error.
                        hideWaitDialog();
                        TipUtils.showError(this, msg.arg1);
                    }
                }
                break;
            }
            case 112: { // album info result
                if(msg.getData() != null) {
                    int requestId = msg.getData().getInt("id", 1);
                    // Only the pending album-info request's reply is applied. Its id is cleared
                    // first, which lets the cover retry send a new request later.
                    if(mGetAlbumInfoRequestId == requestId) {
                        mGetAlbumInfoRequestId = 0;
                        if(msg.arg1 == 1) {
                            mAlbumInfo = (GetSNSAlbumInfo4SizeRes)msg.obj;
                            // A record for a different album is discarded, and the summary stays
                            // in use.
                            if(mAlbumInfo != null && mAlbumInfo.getIntShareid() == mAlbumID) {
                                mIsButterfly = mAlbumInfo.getBooleanButterfly();
                                if(mAlbumInfo.getRatio() == null
                                        || !mAlbumInfo.getRatio().equals("2")) {
                                    mIsRatio32 = true;
                                } else {
                                    mIsRatio32 = false;
                                }

                                mTags = mAlbumInfo.getTags();
                                mIsLiked = mAlbumInfo.getBooleanLiked();

                                // The like count and button are reloaded only when no like request
                                // is pending, so an optimistic tap is not overwritten by older
                                // server data.
                                if(mLikeRequestId == 0) {
                                    mLikeNum = mAlbumInfo.getIntLikeNum();
                                    if(mLikeNum < 0) {
                                        mLikeNum = 0;
                                    }

                                    if(mSNSAlbumContext.isLogin()) {
                                        if(mIsLiked) {
                                            likeBtn.setSelected(true);
                                            if(mLikeNum < 1)
                                                mLikeNum = 1;
                                        } else {
                                            likeBtn.setSelected(false);
                                        }
                                    }
                                }

                                mCommentNum = mAlbumInfo.getIntCommentNum();
                                mViewNum = mAlbumInfo.getIntViewNum();

                                // Author id and gender come from the record's author info when it
                                // is present.
                                if(mAlbumInfo.getAuthorinfo() != null) {
                                    mAuthorId = mAlbumInfo.getAuthorinfo().getIntUserid();
                                    mGender = mAlbumInfo.getAuthorinfo().getSex();

                                    if(mGender == null) {
                                        mGender = "M";
                                    }
                                }

                                String sound = mAlbumInfo.getSound();
                                String music = mAlbumInfo.getMusic();
                                // For the owner's album, mWithSound can only turn on here. For
                                // other albums it follows the record both ways.
                                if(mAuthorId == mSNSAlbumContext.getUserId()) {
                                    if(sound != null && !sound.isEmpty() || music != null
                                            && !music.isEmpty()) {
                                        mWithSound = true;
                                    }
                                } else {
                                    if(sound != null && !sound.isEmpty() || music != null
                                            && !music.isEmpty()) {
                                        mWithSound = true;
                                    } else {
                                        mWithSound = false;
                                    }
                                }

                                // Follow state is taken from the record only for a signed-in
                                // viewer of someone else's album with no follow request pending.
                                if(mSNSAlbumContext.isLogin() && mAuthorId != 0
                                        && mSNSAlbumContext.getUserId() != mAuthorId
                                        && mFollowRequestId == 0) {
                                    mIsFollowing = mAlbumInfo.getBooleanFollowed();
                                }

                                if(mTitle != null)
                                    mTitle.setText(mAlbumInfo.getTitle());

                                // The public flag, music, sounds and video URLs are replaced from
                                // the record unconditionally.
                                mLastPrivatestatus = mAlbumInfo.getBooleanPublic();
                                mMusicUrl = mAlbumInfo.getMusic();
                                mSoundList = mAlbumInfo.getSoundlist();

                                mVideoUrl = mAlbumInfo.getVideo();
                                mVideoInfoUrl = mAlbumInfo.getVideoinfo();

                            } else {
                                mAlbumInfo = null;
                            }

                            if(mDetailsAdapter != null) {

                                mDetailsAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // -211 marks the album as gone; other codes show a generic error.
                            if(msg.arg1 == -211) {
                                mIsUnavailable = true;
                                TipUtils.showErrorInfo(this, getString(R.string.err_whip_not_exist));
                            } else {
                                TipUtils.showError(this, msg.arg1);
                            }
                        }
                    }
                }

                break;
            }
            case 150: { // add comment result
                // Every add-comment reply closes the sending dialog and drops its id from the
                // pending list, whichever request it answers.
                unInitCommentDialog();

                Integer requestId = Integer.valueOf(msg.getData().getInt("id", 1));
                mCommentRequestList.remove(requestId);

                // On success the count rises and the comment list is fetched again from the top as
                // a refresh, and the list scrolls to its first row.
                if(msg.arg1 == 1) {
                    mRefreshFlag = true;
                    mCommentNum++;
                    mPreCommentID = 0;
                    if(mGetCommentsRequestId != 0) {
                        mSNSAlbumContext.cancelRequest(mGetCommentsRequestId);
                    }
                    mGetCommentsRequestId =
                            mSNSAlbumContext.requestComments(mAlbumID, mPreCommentID, GET_COMMENTS_COUNT,
                                    false, CommonUtils.getVersionName(this), Config.Instance()
                                            .getGMID());

                    mDetailsListView.setSelection(0);
                } else {
                    if(msg.arg1 == -211) {
                        mIsUnavailable = true;
                        TipUtils.showErrorInfo(this, getString(R.string.err_whip_not_exist));
                    } else {
                        TipUtils.showError(this, msg.arg1);
                    }
                }

                break;
            }
            case 151: { // comment list result
                // Comment page reply. Only the pending fetch's reply is used, and only when it is
                // for this album.
                int requestId = msg.getData().getInt("id", 1);

                if(mGetCommentsRequestId == requestId) {
                    mGetCommentsRequestId = 0;
                    if(msg.arg1 == 1) {
                        int shareId = msg.getData().getInt("shareId", 1);
                        if(shareId == mAlbumID) {
                            List<CommentInfo> commentList = (List<CommentInfo>)msg.obj;
                            if(commentList != null) {
                                int count = commentList.size();
                                if(count > 0) {
                                    // A refresh replaces the list, which also prefetches avatars.
                                    // A load-more appends the page.
                                    if(mRefreshFlag) {
                                        mDetailsAdapter.resetCommentList(commentList);
                                        List<CommentSimpleInfo> comments =
                                                new ArrayList<CommentSimpleInfo>();
                                        for (int i = 0; i < 4 && i < count; i++) {
                                            comments.add(i, commentList.get(i));
                                        }
                                    } else if(mLoadMoreFlag) {
                                        mDetailsAdapter.setCommentList(commentList);
                                    }

                                    // The cursor moves to the last comment of the page, so the
                                    // next load-more continues after it.
                                    CommentInfo commentInfo = commentList.get(count - 1);

                                    if(commentInfo != null) {
                                        mPreCommentID = commentInfo.getIntCommentid();
                                    }

                                    if(mDetailsAdapter != null) {
                                        mDetailsAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // An empty page during load-more shows the no-more-comments
                                    // tip. An empty refresh only rebinds and keeps the old list.
                                    if(mLoadMoreFlag) {
                                        TipUtils.showErrorInfo(this,
                                                getString(R.string.msg_no_more_comment));
                                    } else {
                                        if(mDetailsAdapter != null) {
                                            mDetailsAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if(msg.arg1 == -211) {
                            mIsUnavailable = true;
                            TipUtils.showErrorInfo(this, getString(R.string.err_whip_not_exist));
                        } else {
                            TipUtils.showError(this, msg.arg1);
                        }
                    }

                    // Completion callbacks run after every matched reply, success or failure, so
                    // the list's refresh and load-more indicators stop.
                    if(mRefreshFlag) {
                        onRefreshComplete();
                    }

                    if(mLoadMoreFlag) {
                        onLoadMoreComplete();
                    }

                }
                break;
            }
            case 154: { // delete comment result
                // Comment delete reply. The row was already removed locally when the user
                // confirmed. Success lowers the count and reloads the first page, as an added
                // comment does.
                if(msg.getData() != null) {
                    int requestId = msg.getData().getInt("id", 1);

                    if(mDeleteCommentRequestId == requestId) {
                        mDeleteCommentRequestId = 0;
                        if(msg.arg1 == 1) {
                            mRefreshFlag = true;
                            mCommentNum--;
                            mPreCommentID = 0;
                            if(mGetCommentsRequestId != 0) {
                                mSNSAlbumContext.cancelRequest(mGetCommentsRequestId);
                            }
                            mGetCommentsRequestId =
                                    mSNSAlbumContext.requestComments(mAlbumID, mPreCommentID,
                                            GET_COMMENTS_COUNT, false,
                                            CommonUtils.getVersionName(this), Config.Instance()
                                                    .getGMID());

                            mDetailsListView.setSelection(0);
                        } else {
                            TipUtils.showError(this, msg.arg1);
                        }
                    }
                }
                break;
            }

            case 203: { // like result
                if(msg.getData() != null) {
                    // Like reply, matched by album and request id. Success updates the shared
                    // album cache. Only -211 is reported; other failures leave the optimistic
                    // button and count as they are.
                    if(mAlbumID == msg.getData().getInt("shareId", 1)
                            && mLikeRequestId == msg.getData().getInt("id", 1)) {
                        mLikeRequestId = 0;
                        if(msg.arg1 == 1) {
                            mSNSAlbumContext.updateCacheData(2, mAlbumID,
                                    true, null);
                        } else {
                            if(msg.arg1 == -211) {
                                mIsUnavailable = true;
                                TipUtils.showErrorInfo(this, getString(R.string.err_whip_not_exist));
                            }
                        }
                    }
                }
                break;
            }
            case 204: { // unlike result
                if(msg.getData() != null) {
                    // Unlike reply, handled like the like reply but with the cached flag set to
                    // false.
                    if(mAlbumID == msg.getData().getInt("shareId", 1)
                            && mLikeRequestId == msg.getData().getInt("id", 1)) {
                        mLikeRequestId = 0;
                        if(msg.arg1 == 1) {
                            mSNSAlbumContext.updateCacheData(2, mAlbumID,
                                    false, null);
                        } else {
                            if(msg.arg1 == -211) {
                                mIsUnavailable = true;
                                TipUtils.showErrorInfo(this, getString(R.string.err_whip_not_exist));
                            }
                        }
                    }
                }
                break;
            }
            case 207: // add follow result

                // Follow reply, matched by friend id. The pending id is cleared only when it
                // belongs to this request.
                if(msg.getData() != null) {
                    if(mAuthorId == msg.getData().getInt("friendId", 1)) {
                        int requestId = msg.getData().getInt("id", 1);
                        if(mFollowRequestId == requestId) {
                            mFollowRequestId = 0;
                        }

                        if(mSNSAlbumContext.isLogin()) {
                            // arg1 0 leaves the state unchanged. 1 records following and updates
                            // the album cache, and -211 reports a missing user.
                            if(msg.arg1 != 0) {
                                if(msg.arg1 == 1) {
                                    mIsFollowing = true;
                                    mSNSAlbumContext.updateCacheData(4,
                                            mAlbumID, 1, mAlbumInfo);
                                } else {
                                    if(msg.arg1 == -211) {
                                        TipUtils.showErrorInfo(this,
                                                getString(R.string.err_user_not_exist));
                                    } else {
                                        TipUtils.showError(this, msg.arg1);
                                    }
                                }
                            }
                        }

                        // The header is rebound either way; getView re-enables the follow button
                        // after its "updating" state.
                        if(mDetailsAdapter != null) {
                            mDetailsAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 208: // remove follow result

                // Unfollow reply, mirroring the follow case, except that the rebind here happens
                // only while signed in.
                if(msg.getData() != null) {
                    if(mAuthorId == msg.getData().getInt("friendId", 1)) {
                        int requestId = msg.getData().getInt("id", 1);
                        if(mFollowRequestId == requestId) {
                            mFollowRequestId = 0;
                        }

                        if(mSNSAlbumContext.isLogin()) {
                            if(msg.arg1 != 0) {
                                if(msg.arg1 == 1) {
                                    mIsFollowing = false;
                                    mSNSAlbumContext.updateCacheData(4,
                                            mAlbumID, 0, mAlbumInfo);
                                } else {
                                    if(msg.arg1 == -211) {
                                        TipUtils.showErrorInfo(this,
                                                getString(R.string.err_user_not_exist));
                                    } else {
                                        TipUtils.showError(this, msg.arg1);
                                    }
                                }
                            }

                            if(mDetailsAdapter != null) {
                                mDetailsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

            case 401: { // delete album result
                // Album delete reply, matched by request and album id. Success, or -211 when the
                // album is already gone, closes the screen. Any other result shows the error and
                // allows the tilt preview again.
                if(msg.getData() != null) {
                    int requestId = msg.getData().getInt("id", 0);
                    if(mShareCancelRequestId == requestId
                            && mAlbumID == msg.getData().getInt("shareId", 0)) {
                        mShareCancelRequestId = 0;
                        unInitDeletingDialog();
                        if(msg.arg1 == 1 || msg.arg1 == -211) {
                            finish();
                            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
                        } else {
                            TipUtils.showError(this, msg.arg1);
                        }

                        deleting = false;
                    }
                }
                break;
            }
            case 411: // set public/private result
                // Set-public reply for this album. Success records the returned flag. A failure
                // other than -211 shows an error only for the pending request and only when the
                // requested state differs from the last known one. For example, last known public
                // with a failed request for 0 shows it.
                if(msg.getData() != null && mAlbumID == msg.getData().getInt("shareId", 1)) {
                    if(msg.arg1 == 1) {
                        int ispublic = msg.getData().getInt("public", 1);
                        mLastPrivatestatus = ispublic == 0 ? false : true;
                    } else {
                        if(msg.arg1 == -211) {
                            TipUtils.showErrorInfo(this, getString(R.string.err_whip_not_exist));
                        } else {
                            if(mPrivateRequestId != 0) {
                                if(mPrivateRequestId == msg.getData().getInt("id", 0)) {
                                    int ispublic = msg.getData().getInt("public", 1);
                                    boolean isPublic = ispublic == 0 ? false : true;
                                    if(mLastPrivatestatus != isPublic) {
                                        TipUtils.showError(this, msg.arg1);
                                    }
                                }

                            }

                        }
                    }

                    // The pending request is cleared, and the album cache receives the last known
                    // state whether or not the request succeeded.
                    if(mPrivateRequestId != 0 && msg.getData() != null
                            && mPrivateRequestId == msg.getData().getInt("id", 0)) {
                        mPrivateRequestId = 0;

                        mSNSAlbumContext.updateCacheData(5,
                                mAlbumID, mLastPrivatestatus ? 1 : 0, null);
                    }
                    mDetailsAdapter.notifyDataSetChanged();
                }
                break;

            case 511: // sensitive word check result
                // Word-check reply for the pending check. Success builds the comment from the edit
                // field's current trimmed text and sends it, with the parent id only for a reply.
                // It then closes the editor and keyboard and shows the sending dialog.
                if(msg.getData() != null) {
                    int requestId = msg.getData().getInt("id", 1);
                    if(mCheckRequestId == requestId) {
                        mCheckRequestId = 0;
                        if(msg.arg1 == 1) {
                            String comment = mCommentEdit.getText().toString().trim();
                            CommentParam commentParam = new CommentParam();
                            commentParam.setUserid(mSNSAlbumContext.getUserId());
                            commentParam.setShareid(mAlbumID);
                            commentParam.setComment(comment);

                            // only reply will add the parent ID
                            if(mParentCommentId != 0) {
                                commentParam.setParentcommentid(mParentCommentId);
                            }
                            int requestID =
                                    mSNSAlbumContext.requestAddComment(commentParam,
                                            CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                            Config.Instance().getGMID());
                            mCommentRequestList.add(Integer.valueOf(requestID));

                            hideInputMethod();
                            mCommentEditBar.setVisibility(View.INVISIBLE);
                            mCommentEdit.setText(null);
                            mToolBar.setVisibility(View.VISIBLE);

                            initCommentDialog();
                        } else {
                            // On failure the text stays in the open editor, which is focused
                            // again, and a tip is shown: -231 gives the sensitive-word message and
                            // other codes a long error.
                            removeDialog(DLG_WAITING);
                            mCommentEdit.requestFocus();
                            if(msg.arg1 == -231) {
                                TipUtils.showErrorInfo(this, getString(R.string.comment_sensitive));
                            } else {
                                TipUtils.showErrorLong(this, msg.arg1);
                            }
                        }

                    }
                }
            // The word-check case has no break and falls through to here, which only breaks.
            default:
                break;
        }
    }

    /**
     * Sets the album public (1) or private (0). Any pending request is cancelled first, so only
     * the newest reply is matched.
     */
    public void sendPrivateMessage(boolean isPub) {
        if(mPrivateRequestId != 0) {
            mSNSAlbumContext.cancelRequest(mPrivateRequestId);
            mPrivateRequestId = 0;
        }
        if(mSNSAlbumContext != null) {
            if(isPub) {
                mPrivateRequestId =
                        mSNSAlbumContext.requestSetPrivate(mAlbumID, mAuthorId, 1,
                                CommonUtils.getVersionName(this), Config.Instance().getGMID());
            } else {
                mPrivateRequestId =
                        mSNSAlbumContext.requestSetPrivate(mAlbumID, mAuthorId, 0,
                                CommonUtils.getVersionName(this), Config.Instance().getGMID());
            }
        }
    }

    /**
     * Shares the album page to WeChat. bFriends true posts to the timeline and false sends to a
     * chat.
     */
    private void onWeixinShare(boolean bFriends) {
        if(!NetworkUtils.isNetworkConnect(this)) {
            TipUtils.showErrorInfo(this, getString(R.string.submit_failure_internet_error));
        }

        // Without WeChat installed, only a tip is shown.
        mbWXInstalled = wxApi.isWXAppInstalled();
        if(!mbWXInstalled) {

            TipUtils.showErrorInfo(this, getString(R.string.weixin_install));
        } else {

            WXWebpageObject webpage = new WXWebpageObject();

            WXMediaMessage msg = new WXMediaMessage(webpage);

            // With the full record, a timeline post gets the share_friend_me title and no
            // description. A chat share uses the plain title and a description that depends on
            // ownership, adding the album text when there is any.
            if(mAlbumInfo != null) {
                if(!bFriends) {
                    msg.title = mAlbumInfo.getTitle();
                } else {
                    String title = mAlbumInfo.getTitle();
                    msg.title = getString(R.string.share_friend_me, title);
                }

                if(mAuthorId == mSNSAlbumContext.getUserId()) {
                    if(!bFriends) {
                        if(mAlbumInfo.getContent() != null && !mAlbumInfo.getContent().isEmpty()) {
                            msg.description =
                                    getString(R.string.share_weixin_me)
                                            + getString(R.string.share_weixin_description,
                                                    mAlbumInfo.getContent());
                        } else {
                            msg.description = getString(R.string.share_weixin_me);
                        }
                    }
                } else {
                    if(!bFriends) {
                        if(mAlbumInfo.getContent() != null && !mAlbumInfo.getContent().isEmpty()) {
                            msg.description =
                                    getString(R.string.share_weixin_other)
                                            + getString(R.string.share_weixin_description,
                                                    mAlbumInfo.getContent());
                        } else {
                            msg.description = getString(R.string.share_weixin_other);
                        }
                    }
                }

                webpage.webpageUrl = mAlbumInfo.getUrl();

            } else if(mAlbumSimpleInfo != null) {
                // With only the summary, the plain title is used for both targets; the description
                // rules are the same.
                msg.title = mAlbumSimpleInfo.getTitle();

                if(mAuthorId == mSNSAlbumContext.getUserId()) {
                    if(!bFriends) {
                        if(mAlbumSimpleInfo.getContent() != null
                                && !mAlbumSimpleInfo.getContent().isEmpty()) {
                            msg.description =
                                    getString(R.string.share_weixin_me)
                                            + getString(R.string.share_weixin_description,
                                                    mAlbumSimpleInfo.getContent());
                        } else {
                            msg.description = getString(R.string.share_weixin_me);
                        }
                    }
                } else {
                    if(!bFriends) {
                        if(mAlbumSimpleInfo.getContent() != null
                                && !mAlbumSimpleInfo.getContent().isEmpty()) {
                            msg.description =
                                    getString(R.string.share_weixin_other)
                                            + getString(R.string.share_weixin_description,
                                                    mAlbumSimpleInfo.getContent());
                        } else {
                            msg.description = getString(R.string.share_weixin_other);
                        }
                    }
                }

                webpage.webpageUrl = mAlbumSimpleInfo.getUrl();

            }

            // A loaded cover is scaled to a 100x100 thumbnail, or to 90x120 for a 3:2 album. The
            // scaled copy is converted to bytes and then recycled.
            if(mAlbumCoverBmp != null) {
                Bitmap thumb = null;
                if(!mIsRatio32) {
                    thumb =
                            BitmapUtils.getScaleBitmap(mAlbumCoverBmp, 100, 100,
                                    Bitmap.Config.ARGB_8888);
                } else {
                    thumb =
                            BitmapUtils.getScaleBitmap(mAlbumCoverBmp, 90, 120,
                                    Bitmap.Config.ARGB_8888);
                }
                msg.thumbData = ShareConfigUtils.Bitmap2Bytes(thumb);
                thumb.recycle();
            }

            SendMessageToWX.Req resq = new SendMessageToWX.Req();
            resq.transaction = buildTransaction("webpage");
            resq.message = msg;
            // Timeline shares set mbfriend, so the onPause that follows leaves requests and
            // bitmaps alone.
            if(bFriends) {
                resq.scene = resq.WXSceneTimeline;
                mbfriend = true;
            } else {
                resq.scene = resq.WXSceneSession;
            }

            // The send result is logged to analytics under a separate key for each target.
            boolean bRetValue = wxApi.sendReq(resq);

            Map<String, String> map = new HashMap<String, String>();
            if(bFriends) {
                if(bRetValue) {
                    map.put("Share with weixinfriend", "YES");
                } else {
                    map.put("Share with weixinfriend", "NO");
                }
            } else {
                if(bRetValue) {
                    map.put("Share with weixin", "YES");
                } else {
                    map.put("Share with weixin", "NO");
                }
            }
            FlurryAgent.logEvent("publish others' whip", map);
        }
    }

    /**
     * Transaction tag made of the type followed by the current time in milliseconds, such as
     * "webpage" plus those digits. A null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Turns comma-separated tags into hashtags: "a,b,,c" becomes "#a, #b, #c". Empty entries
     * before the last are skipped, and the last entry gets no trailing separator. Null, empty or
     * the text "null" give null, and setText then shows nothing.
     */
    public String FormatTag(String tagStr) {
        String mFormatTag = null;

        if(tagStr != null && !tagStr.isEmpty() && !tagStr.equalsIgnoreCase("null") == true) {
            mFormatTag = "";
            String mTagLists[] = tagStr.split(",");
            for (int i = 0; i < mTagLists.length; i++) {
                if(i < mTagLists.length - 1) {
                    if(mTagLists[i] != null && !mTagLists[i].isEmpty()) {
                        mFormatTag = mFormatTag.concat("#" + mTagLists[i] + ", ");
                    }
                } else {
                    mFormatTag = mFormatTag.concat("#" + mTagLists[i]);
                }

            }
        }
        return mFormatTag;
    }

    /**
     * Slides the bar up from below over 500 ms, showing the first login-button row. It does
     * nothing while the bar is already shown.
     */
    private void showSigninArea() {
        if(!mSigninView.isShown()) {
            mSinaTencent.setVisibility(View.VISIBLE);
            mFacebookTwitter.setVisibility(View.GONE);
            mSigninView.setVisibility(View.VISIBLE);

            mSigninView.clearAnimation();
            TranslateAnimation animation =
                    new TranslateAnimation(0, 0, mSigninView.getHeight(), 0);
            animation.setDuration(500);
            mSigninView.startAnimation(animation);
        }
    }

    /**
     * Slides the bar down over 500 ms. It sets GONE only when the animation ends, so the slide
     * stays visible.
     */
    private void hideSigninArea() {
        if(mSigninView.isShown()) {
            mSigninView.clearAnimation();
            TranslateAnimation animation =
                    new TranslateAnimation(0, 0, 0, mSigninView.getHeight());
            animation.setDuration(500);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSigninView.setVisibility(View.GONE);
                }
            });
            mSigninView.startAnimation(animation);
        }
    }

    /**
     * Two-line label: the 16 dp title, a line break, then the tip at 11 dp in the tip colour.
     */
    private void initRegisterText() {
        SpannableString spanSignup = new SpannableString(getString(R.string.sign_up));
        spanSignup.setSpan(new AbsoluteSizeSpan(16, true), 0, spanSignup.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mSignupView.append(spanSignup);

        SpannableString spanSignupTip = new SpannableString(getString(R.string.sign_up_tip));

        spanSignupTip.setSpan(new AbsoluteSizeSpan(11, true), 0, spanSignupTip.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanSignupTip.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.drawable.sign_tips_color)), 0, spanSignupTip.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mSignupView.append("\n");
        mSignupView.append(spanSignupTip);
    }

    /**
     * Same layout as the sign-up label, for the sign-in link.
     */
    private void initSignInText() {
        SpannableString spanSignin = new SpannableString(getString(R.string.sign_in));
        spanSignin.setSpan(new AbsoluteSizeSpan(16, true), 0, spanSignin.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mLoginView.append(spanSignin);

        SpannableString spanSigninTip = new SpannableString(getString(R.string.sign_in_tip));

        spanSigninTip.setSpan(new AbsoluteSizeSpan(11, true), 0, spanSigninTip.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanSigninTip.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.drawable.sign_tips_color)), 0, spanSigninTip.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mLoginView.append("\n");
        mLoginView.append(spanSigninTip);
    }

    /**
     * Shows SNS login problems as toasts on the main thread, since OAuth callbacks post here. A
     * timeout also removes the loading dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler mSnsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_TIME_OUT: {
                    removeDialog(65535);
                    Toast.makeText(AlbumDetailsActivity.this,
                            getString(R.string.err_connection_timeout), Toast.LENGTH_LONG).show();
                    break;
                }
                case SNS_CONNECT_ERR: {
                    Toast.makeText(AlbumDetailsActivity.this,
                            getString(R.string.err_network_connect), Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the same two codes in the same way as mSnsHandler.
     */
    @SuppressLint("HandlerLeak")
    Handler mSNSLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_TIME_OUT: {
                    removeDialog(65535);
                    Toast.makeText(AlbumDetailsActivity.this,
                            getString(R.string.err_connection_timeout), Toast.LENGTH_LONG).show();
                    break;
                }
                case SNS_CONNECT_ERR: {
                    Toast.makeText(AlbumDetailsActivity.this,
                            getString(R.string.err_network_connect), Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Starts QQ login. It clears the cancel flag and marks QQ as started, so onDestroy unregisters
     * its receivers. Without a connection it posts SNS_CONNECT_ERR; with one it opens the OAuth
     * binding.
     */
    protected void onTencentSign() {
        mSNSLoginCanceled = false;
        FlurryAgent.logEvent("Login with QQ");
        mIsQQRegister = true;
        if(!NetworkUtils.isNetworkConnect(this)) {
            Message message = new Message();
            message.what = SNS_CONNECT_ERR;
            mSnsHandler.sendMessage(message);
        } else {

        // All WebView cookies are removed before binding, so the OAuth page starts without cookies
        // from earlier sessions.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        mShare.snsBind(this, "kongjian", new ShareOauthListener() {

            @Override
            public void onOauthError(String mTag, String mError) {

                Message message = new Message();
                message.what = CONNECT_TIME_OUT;
                mSnsHandler.sendMessage(message);
            }

            @Override
            public void onOauthComplete(String tag, final Bundle values) {

                SNSAlbumApplication app = (SNSAlbumApplication)getApplication();

                // Only the first QQ login posts a share through the Tencent API, on a separate
                // thread. Its result callbacks do nothing, and exceptions are only logged.
                if(app.isQQFirstLogin()) {
                    app.setQQFirstLogin(false);
                    new Thread() {
                        @Override
                        public void run() {
                            String access_token = values.getString("token");
                            String appid = "YOUR_QQ_APP_ID";
                            String openid = values.getString("secret");

                            Bundle parameters = new Bundle();
                            parameters.putString("title", getString(R.string.content));
                            parameters.putString("url", "http://share.example");
                            parameters.putString("site", getString(R.string.site));
                            parameters.putString("frowurl", "http://share.example");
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

                // Copies each OAuth value that is present into the login parameters. A sex of
                // "male" maps to "M" and any other value to "F".
                SNSLoginParam param = new SNSLoginParam();
                if(values.getString("token") != null) {
                    param.setToken(values.getString("token"));
                }

                if(values.getString("uid") != null) {
                    param.setUserid(values.getString("uid"));
                }

                if(values.getString("name") != null) {
                    param.setFirstname(values.getString("name"));
                }

                if(values.getString("email") != null) {
                    param.setEmail(values.getString("email"));
                }

                if(values.getString("title") != null) {
                    param.setTitle(values.getString("title"));
                }

                if(values.getString("myimage") != null) {
                    param.setMyimage(values.getString("myimage"));
                }

                if(values.getString("sex") != null) {
                    if(values.getString("sex").equals("male")) {
                        param.setSex("M");
                    } else {
                        param.setSex("F");
                    }
                }

                param.setSource("5"); // 2Facebook 3Twitter 5qq 6sina
                if(values.getString("secret") != null) {
                    param.setTokenSecret(values.getString("secret"));
                }
                // The shared profile's id is zeroed and its source set before the request, so the
                // login reply knows which SNS value to use.
                UserInfo info = mSNSAlbumContext.getUserInfo();
                info.mUserID = 0;
                info.mSource = 5;

                mSNSLoginRequestID =
                        mSNSAlbumContext.SNSLogin(param, CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                Config.Instance().getGMID());
            }

            // A cancelled QQ binding unregisters the share helper's QQ receivers.
            @Override
            public void onOauthCancel(String mTag, Bundle mValues) {
                if(mShare != null) {
                    mShare.unregisterKongJianReceivers();
                }
            }
        });
        }

    }

    /**
     * Sina Weibo login: the same flow as QQ with source 6, but without the first-login share or a
     * token secret.
     */
    protected void onSinaSign() {
        mSNSLoginCanceled = false;
        FlurryAgent.logEvent("Login with Sinaweibo");
        if(!NetworkUtils.isNetworkConnect(this)) {
            Message message = new Message();
            message.what = SNS_CONNECT_ERR;
            mSnsHandler.sendMessage(message);
        } else {

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        mShare.snsBind(this, "sinaweibo", new ShareOauthListener() {

            @Override
            public void onOauthError(String mTag, String mError) {
                Message message = new Message();
                message.what = CONNECT_TIME_OUT;
                mSnsHandler.sendMessage(message);
            }

            @Override
            public void onOauthComplete(String tag, Bundle values) {
                SNSLoginParam param = new SNSLoginParam();
                if(values.getString("token") != null) {
                    param.setToken(values.getString("token"));
                }

                if(values.getString("uid") != null) {
                    param.setUserid(values.getString("uid"));
                }

                if(values.getString("name") != null) {
                    param.setFirstname(values.getString("name"));
                }

                if(values.getString("email") != null) {
                    param.setEmail(values.getString("email"));
                }

                if(values.getString("title") != null) {
                    param.setTitle(values.getString("title"));
                }

                if(values.getString("myimage") != null) {
                    param.setMyimage(values.getString("myimage"));
                }

                if(values.getString("sex") != null) {
                    if(values.getString("sex").equals("male")) {
                        param.setSex("M");
                    } else {
                        param.setSex("F");
                    }
                }

                param.setSource("6"); // 2Facebook 3Twitter 5qq 6sina
                UserInfo info = mSNSAlbumContext.getUserInfo();
                info.mUserID = 0;
                info.mSource = 6;

                mSNSLoginRequestID =
                        mSNSAlbumContext.SNSLogin(param, CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                Config.Instance().getGMID());
            }

            @Override
            public void onOauthCancel(String mTag, Bundle mValues) {

            }
        });
        }
    }

    /**
     * Facebook login: the same flow with source 2; it logs no analytics event.
     */
    protected void onFacebookSign() {
        mSNSLoginCanceled = false;

        if(!NetworkUtils.isNetworkConnect(this)) {
            mSnsHandler.sendMessage(mSnsHandler.obtainMessage(SNS_CONNECT_ERR));
        } else {

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        mShare.snsBind(this, "facebook", new ShareOauthListener() {

            @Override
            public void onOauthError(String mTag, String mError) {
                mSnsHandler.sendMessage(mSnsHandler.obtainMessage(CONNECT_TIME_OUT));
            }

            @Override
            public void onOauthComplete(String tag, Bundle values) {
                SNSLoginParam param = new SNSLoginParam();
                if(values.getString("token") != null) {
                    param.setToken(values.getString("token"));
                }

                if(values.getString("uid") != null) {
                    param.setUserid(values.getString("uid"));
                }

                if(values.getString("name") != null) {
                    param.setFirstname(values.getString("name"));
                }

                if(values.getString("email") != null) {
                    param.setEmail(values.getString("email"));
                }

                if(values.getString("title") != null) {
                    param.setTitle(values.getString("title"));
                }

                if(values.getString("myimage") != null) {
                    param.setMyimage(values.getString("myimage"));
                }

                if(values.getString("sex") != null) {
                    if(values.getString("sex").equals("male")) {
                        param.setSex("M");
                    } else {
                        param.setSex("F");
                    }
                }

                param.setSource("2"); // 2Facebook 3Twitter 5qq 6sina

                SNSAlbumContext context = AlbumDetailsActivity.this.getAlbumContext();

                UserInfo info = context.getUserInfo();
                info.mUserID = 0;
                info.mSource = 2;

                mSNSLoginRequestID =
                        context.SNSLogin(param, CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                Config.Instance().getGMID());

            }

            @Override
            public void onOauthCancel(String mTag, Bundle mValues) {
            }
        });
        }
    }

    /**
     * Twitter login with source 3. The token secret is set even when the OAuth values hold none.
     */
    protected void onTwitterSign() {
        mSNSLoginCanceled = false;
        if(!NetworkUtils.isNetworkConnect(this)) {
            mSnsHandler.sendMessage(mSnsHandler.obtainMessage(SNS_CONNECT_ERR));
        } else {

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        mShare.snsBind(this, "twitter", new ShareOauthListener() {
            @Override
            public void onOauthError(String tag, String error) {
                mSnsHandler.sendMessage(mSnsHandler.obtainMessage(CONNECT_TIME_OUT));
            }

            @Override
            public void onOauthComplete(String tag, Bundle values) {
                SNSLoginParam param = new SNSLoginParam();
                if(values.getString("token") != null) {
                    param.setToken(values.getString("token"));
                }

                if(values.getString("uid") != null) {
                    param.setUserid(values.getString("uid"));
                }

                if(values.getString("name") != null) {
                    param.setFirstname(values.getString("name"));
                }

                if(values.getString("email") != null) {
                    param.setEmail(values.getString("email"));
                }

                if(values.getString("title") != null) {
                    param.setTitle(values.getString("title"));
                }

                if(values.getString("myimage") != null) {
                    param.setMyimage(values.getString("myimage"));
                }

                if(values.getString("sex") != null) {
                    if(values.getString("sex").equals("male")) {
                        param.setSex("M");
                    } else {
                        param.setSex("F");
                    }
                }

                param.setSource("3");
                param.setTokenSecret(values.getString("secret"));
                SNSAlbumContext context = AlbumDetailsActivity.this.getAlbumContext();
                UserInfo info = context.getUserInfo();
                info.mUserID = 0;
                info.mSource = 3;
                mSNSLoginRequestID =
                        context.SNSLogin(param, CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                Config.Instance().getGMID());
            }

            @Override
            public void onOauthCancel(String tag, Bundle values) {
            }
        });
        }
    }

    /**
     * Removes the SNS login loading dialog, ignoring any exception.
     */
    void hideWaitDialog() {
        try {
            removeDialog(65535);
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the pending SNS login, sets its id to -1 and records the cancel for the login reply.
     */
    void cancel() {
        SNSAlbumContext context = AlbumDetailsActivity.this.getAlbumContext();
        context.cancelRequest(mSNSLoginRequestID);
        mSNSLoginRequestID = -1;
        mSNSLoginCanceled = true;
    }

    /**
     * Builds the more-menu popup. The album owner gets copy link, delete and public/private;
     * everyone else gets flag and copy link.
     */
    private void showMoreMenu(View v) {
        View contentView;
        LayoutInflater inflater =
                (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(mSNSAlbumContext.isLogin() && mAuthorId != 0
                && mSNSAlbumContext.getUserId() == mAuthorId) {
            contentView = inflater.inflate(R.layout.mine_more_content, null);
            TextView delBtn = (TextView)contentView.findViewById(R.id.del_btn);
            final TextView lockBtn = (TextView)contentView.findViewById(R.id.lock_btn);
            // The lock label is chosen from the current public flag before the flag is reloaded
            // from the summary below. With no summary, the flag becomes false.
            if(mLastPrivatestatus) {
                lockBtn.setText(getString(R.string.btn_set_private));
            } else {
                lockBtn.setText(getString(R.string.btn_set_public));
            }

            TextView copyBtn = (TextView)contentView.findViewById(R.id.copy_btn);
            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(!mIsUnavailable) {
                        // Copies the album URL, full record first, then closes the menu and shows
                        // a confirmation.
                        ClipboardManager clipboard =
                                (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        if(mAlbumInfo != null) {
                            clipboard.setText(mAlbumInfo.getUrl());
                        } else {
                            if(mAlbumSimpleInfo != null) {
                                clipboard.setText(mAlbumSimpleInfo.getUrl());
                            }
                        }

                        if(moreMenu != null) {
                            moreMenu.dismiss();
                        }

                        TipUtils
                                .showErrorInfo(AlbumDetailsActivity.this, getString(R.string.copy_success));
                    } else {
                        TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                getString(R.string.err_whip_not_exist));
                    }
                }
            });

            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(moreMenu != null) {
                        moreMenu.dismiss();
                    }
                    showDeleteDialog();
                }
            });

            if(mAlbumSimpleInfo != null) {
                mLastPrivatestatus = mAlbumSimpleInfo.getBooleanPublic();
            } else {
                mLastPrivatestatus = false;
            }
            lockBtn.setSelected(mLastPrivatestatus);
            lockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(moreMenu != null) {
                        moreMenu.dismiss();
                    }

                    // Selected means public, so a tap asks for private, and the reverse. The
                    // button flips at once without waiting for the reply.
                    if(lockBtn.isSelected()) {
                        sendPrivateMessage(false);
                        lockBtn.setSelected(false);
                    } else {
                        sendPrivateMessage(true);
                        lockBtn.setSelected(true);
                    }
                }
            });

        } else {
            // Non-owners can report the album through FlagActivity.
            contentView = inflater.inflate(R.layout.friend_more_content_btn, null);
            TextView flagBtn = (TextView)contentView.findViewById(R.id.flag_btn);
            flagBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(!mIsUnavailable) {
                        Intent flagIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt(ALBUM_ID, mAlbumID);
                        flagIntent.putExtras(bundle);
                        flagIntent.setClass(AlbumDetailsActivity.this, FlagActivity.class);
                        startActivity(flagIntent);
                    } else {
                        TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                getString(R.string.err_whip_not_exist));
                    }
                }
            });

            TextView copyBtn = (TextView)contentView.findViewById(R.id.copy_btn);
            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(!mIsUnavailable) {
                        ClipboardManager clipboard =
                                (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        if(mAlbumInfo != null) {
                            clipboard.setText(mAlbumInfo.getUrl());
                        } else {
                            if(mAlbumSimpleInfo != null) {
                                clipboard.setText(mAlbumSimpleInfo.getUrl());
                            }
                        }

                        if(moreMenu != null) {
                            moreMenu.dismiss();
                        }

                        TipUtils
                                .showErrorInfo(AlbumDetailsActivity.this, getString(R.string.copy_success));
                    } else {
                        TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                getString(R.string.err_whip_not_exist));
                    }
                }
            });

        }

        // Focusable and outside-touchable with a background, so a tap outside closes it. It is
        // shown at the bottom right of the button's grandparent, raised by the toolbar height.
        moreMenu = new PopupWindow(this);
        moreMenu.setContentView(contentView);
        moreMenu.setOutsideTouchable(true);
        moreMenu.setFocusable(true);
        moreMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenu.setAnimationStyle(R.anim.show_more_popup_menu);
        moreMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_more_menu));
        moreMenu.showAtLocation((View)v.getParent().getParent(), Gravity.BOTTOM | Gravity.RIGHT,
                5, mToolBar.getHeight());

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Tilt gesture on the accelerometer. A reading where x exceeds twice y and its size exceeds
     * 4.5 counts as sideways. For example x 6, y 1 opens the preview if the gesture is armed and
     * album data is loaded, then disarms it. Any other reading, such as x 1, y 9, arms it again.
     * Readings are ignored while an album delete is pending.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if(Sensor.TYPE_ACCELEROMETER == event.sensor.getType() && !deleting) {
            float[] values = event.values;
            float ax = values[0];
            float ay = values[1];
            if(ax > 2 * ay && Math.abs(ax) > 4.5) {
                if(isPortrait && (mAlbumSimpleInfo != null || mAlbumInfo != null)) {
                    preview(mAlbumID);
                    isPortrait = false;
                }
            } else {
                isPortrait = true;
            }
        }
    }

    /**
     * Saves the music switch state, which onCreate restores.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("NEED_MUSIC", mNeedMusic);
    }

    /**
     * Adapter for the list. Position 0 is the album header row. Every later position n is comment
     * n - 1 of mCommentList, or of mSimpleComments while that list is null.
     */
    private class DetailsAdapter extends BaseAdapter {
        private static final int TYPE_1 = 0;
        private static final int TYPE_2 = 1;

        private LayoutInflater mInflater = null;

        public DetailsAdapter(Context context) {
            mInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            // One extra row for the header, so with no comments the count is 1, the header alone.
            if(mCommentList != null) {
                return mCommentList.size() + 1;
            }

            if(mSimpleComments != null) {
                return mSimpleComments.size() + 1;
            }

            return 1;
        }

        @Override
        public Object getItem(final int position) {
            // Looks the position up directly as a list index, comments first, then the fallback
            // list. It returns null outside both.
            if(position >= 0 && position < mCommentList.size()) {
                return mCommentList.get(position);
            }

            if(position >= 0 && position < mSimpleComments.size()) {
                return mSimpleComments.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Binds the header for TYPE_1 and a comment row otherwise, reusing each row's holder
            // through the view tag.
            int type = getItemViewType(position);
            if(type == TYPE_1) {
                AlbumDetailsViewHolder detailsHolder;
                final int id = mAlbumID;
                if(convertView == null) {
                    detailsHolder = new AlbumDetailsViewHolder();
                    convertView = mInflater.inflate(R.layout.album_details_item, null);

                    detailsHolder.mAvatar = (ImageView)convertView.findViewById(R.id.avatar);
                    detailsHolder.mAuthor = (TextView)convertView.findViewById(R.id.album_author);
                    detailsHolder.mFollow = (TextView)convertView.findViewById(R.id.follow_button);
                    detailsHolder.mTitleView = (TextView)convertView.findViewById(R.id.album_title);
                    detailsHolder.mAlbumDescription =
                            (TextView)convertView.findViewById(R.id.album_description);
                    detailsHolder.mAlbumCover =
                            (AlbumCoverLargeView)convertView.findViewById(R.id.album_cover);
                    detailsHolder.mTags = (TextView)convertView.findViewById(R.id.album_tags);
                    detailsHolder.mCommentNum = (TextView)convertView.findViewById(R.id.comment_num);
                    detailsHolder.mLikeNumText = (TextView)convertView.findViewById(R.id.like_num);
                    detailsHolder.mAlbumTime = (TextView)convertView.findViewById(R.id.publish_time);

                    detailsHolder.mCommentIcon =
                            (ImageView)convertView.findViewById(R.id.comment_num_icon);
                    detailsHolder.mLikeIcon = (ImageView)convertView.findViewById(R.id.like_num_icon);
                    detailsHolder.mLoadProgressBar =
                            (ProgressBar)convertView.findViewById(R.id.details_load_progress);
                    detailsHolder.mLoadBg = (ImageView)convertView.findViewById(R.id.bg_details_load);
                    detailsHolder.mViewNumText = (TextView)convertView.findViewById(R.id.view_num);
                    detailsHolder.mPrivateFlag =
                            (ImageView)convertView.findViewById(R.id.details_private_flag);
                    detailsHolder.mMuteButton = (ImageButton)convertView.findViewById(R.id.music_switch);
                    detailsHolder.mTipNoComment =
                            (TextView)convertView.findViewById(R.id.details_tip_no_comment);

                    convertView.setTag(detailsHolder);
                } else {
                    detailsHolder = (AlbumDetailsViewHolder)convertView.getTag();
                }

                // The 3:2 cover shape is used only for a server cover; the hero image is shown
                // without it.
                if(mIsRatio32 && !mDisplayHeroImage) {
                    detailsHolder.mAlbumCover.setRatio(true);
                } else {
                    detailsHolder.mAlbumCover.setRatio(false);
                }

                // Listeners are attached again on every bind, so they read the current author id.
                if(mSNSAlbumContext.isLogin()) {
                    detailsHolder.mAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            onShowUser(mAuthorId, false);
                        }
                    });

                    detailsHolder.mAuthor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            onShowUser(mAuthorId, false);
                        }
                    });

                    // The follow button is disabled with an "updating" label until the follow
                    // reply rebinds the header. Selected means following, so a tap unfollows;
                    // otherwise it follows. Any earlier follow request is cancelled first.
                    detailsHolder.mFollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if(v.isEnabled()) {
                                if(NetworkUtils.isNetworkConnect(AlbumDetailsActivity.this)) {
                                    v.setEnabled(false);
                                    ((TextView)v).setText(R.string.updating);
                                    if(v.isSelected()) {
                                        if(mFollowRequestId != 0) {
                                            mSNSAlbumContext.cancelRequest(mFollowRequestId);
                                        }
                                        mFollowRequestId =
                                                mSNSAlbumContext.requestRemoveFollow(mAuthorId,
                                                        CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                                        Config.Instance().getGMID());
                                    } else {
                                        if(mFollowRequestId != 0) {
                                            mSNSAlbumContext.cancelRequest(mFollowRequestId);
                                        }
                                        mFollowRequestId =
                                                mSNSAlbumContext.requestAddFollow(mAuthorId,
                                                        CommonUtils.getVersionName(AlbumDetailsActivity.this),
                                                        Config.Instance().getGMID());
                                    }
                                } else {
                                    TipUtils.showErrorInfo(AlbumDetailsActivity.this,
                                            getString(R.string.err_network_connect));
                                }
                            }
                        }
                    });
                } else {
                    detailsHolder.mAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSigninArea();
                        }
                    });
                }

                // Turning music off always works. Turning it on needs Wi-Fi; on other connections,
                // or with none, only a toast is shown.
                detailsHolder.mMuteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.isSelected()) {
                            v.setSelected(false);
                            mNeedMusic = false;
                        } else {
                            if(NetworkUtils.isWifiConnected(AlbumDetailsActivity.this)) {
                                v.setSelected(true);
                                mNeedMusic = true;
                            } else if(NetworkUtils.isNetworkConnect(AlbumDetailsActivity.this)) {
                                Toast.makeText(AlbumDetailsActivity.this, R.string.no_wifi_network,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AlbumDetailsActivity.this, R.string.err_network_connect,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // Without a cover, the cover and the music switch are hidden. While paused no
                // loading is shown. Otherwise the placeholder shows and getAlbumCover starts a
                // load, and the spinner appears only when it reports a load under way. mLoadCache
                // keeps repeated binds from repeating a load in flight.
                if(mAlbumCoverBmp == null) {
                    detailsHolder.mAlbumCover.setImageBitmap(null);
                    detailsHolder.mAlbumCover.setVisibility(View.INVISIBLE);
                    detailsHolder.mMuteButton.setVisibility(View.INVISIBLE);
                    if(mPaused) {
                        detailsHolder.mLoadProgressBar.setVisibility(View.GONE);
                        detailsHolder.mLoadBg.setVisibility(View.GONE);
                    } else {
                        detailsHolder.mLoadBg.setVisibility(View.VISIBLE);
                        if(getAlbumCover()) {
                            detailsHolder.mLoadProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            detailsHolder.mLoadProgressBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    detailsHolder.mLoadProgressBar.setVisibility(View.GONE);
                    detailsHolder.mLoadBg.setVisibility(View.GONE);
                    detailsHolder.mAlbumCover.setImageBitmap(mAlbumCoverBmp);
                    if(detailsHolder.mAlbumCover.getVisibility() != View.VISIBLE) {
                        detailsHolder.mAlbumCover.setVisibility(View.VISIBLE);
                    }

                    // The music switch becomes visible once music or sounds exist, which also sets
                    // mIsHaveAudio for the preview. Its selection mirrors mNeedMusic.
                    if(detailsHolder.mMuteButton.getVisibility() != View.VISIBLE) {
                        if(mMusicUrl != null && !mMusicUrl.isEmpty() || mSoundList != null
                                && mSoundList.size() != 0) {
                            detailsHolder.mMuteButton.setVisibility(View.VISIBLE);
                            mIsHaveAudio = true;
                            if(mNeedMusic) {
                                detailsHolder.mMuteButton.setSelected(true);
                            } else {
                                detailsHolder.mMuteButton.setSelected(false);
                            }

                        }
                    }

                    // While the hero image stands in, each bind with a connection tries the
                    // network cover again.
                    if(mDisplayHeroImage) {
                        if(NetworkUtils.isNetworkConnect(AlbumDetailsActivity.this)) {
                            getAlbumCover();
                        }
                    }
                }

                detailsHolder.mAlbumCover.setHaveMusic(mWithSound);

                // Header text comes from the full record, otherwise from the summary, with the
                // same fields. Only the full-record branch shows the no-comment tip.
                if(mAlbumInfo != null) {
                    String albumDesc = mAlbumInfo.getContent();
                    CharSequence time =
                            Common.getTimeSpan(AlbumDetailsActivity.this, mAlbumInfo.getDate(), true,
                                    true);

                    detailsHolder.mTitleView.setText(mAlbumInfo.getTitle());

                    if(albumDesc != null && !albumDesc.isEmpty()) {
                        detailsHolder.mAlbumDescription.setVisibility(View.VISIBLE);
                        detailsHolder.mAlbumDescription.setText(albumDesc);
                    } else {
                        detailsHolder.mAlbumDescription.setVisibility(View.GONE);
                    }

                    detailsHolder.mTags.setText(FormatTag(mTags));
                    detailsHolder.mCommentNum.setText(Integer.toString(mCommentNum));
                    detailsHolder.mLikeNumText.setText(Integer.toString(mLikeNum));
                    detailsHolder.mViewNumText.setText(Integer.toString(mViewNum));

                    detailsHolder.mAlbumTime.setText(time);

                    // With a known author, the avatar shows mAvatarBmp, or requests it and shows a
                    // gender placeholder meanwhile. The follow button appears only for a signed-in
                    // viewer of someone else's album, and its state is read from the album data on
                    // every bind.
                    if(mAuthorId != 0) {
                        if(detailsHolder.mAvatar != null) {
                            if(mAvatarBmp != null) {
                                detailsHolder.mAvatar.setImageBitmap(mAvatarBmp);
                            } else {

                                getAvatar(mAuthorId, mAlbumInfo.getAuthorinfo().getIconurl(), false);
                                detailsHolder.mAvatar.setImageBitmap(null);
                                if(mGender != null && mGender.equalsIgnoreCase("F")) {
                                    detailsHolder.mAvatar.setImageResource(R.drawable.avatar_female);
                                } else {
                                    detailsHolder.mAvatar.setImageResource(R.drawable.avatar_male);
                                }
                            }
                        }

                        if(detailsHolder.mAuthor != null) {
                            detailsHolder.mAuthor.setText(mAlbumInfo.getAuthorinfo().getNickname());
                        }

                        if(mSNSAlbumContext.isLogin()
                                && mSNSAlbumContext.getUserId() != mAuthorId) {
                            detailsHolder.mFollow.setEnabled(true);
                            mIsFollowing = mAlbumInfo.getBooleanFollowed();
                            if(mIsFollowing) {
                                detailsHolder.mFollow.setSelected(true);
                                detailsHolder.mFollow.setText(R.string.following);
                            } else {
                                detailsHolder.mFollow.setSelected(false);
                                detailsHolder.mFollow.setText(R.string.follow);
                            }

                            detailsHolder.mFollow.setVisibility(View.VISIBLE);
                        } else {
                            detailsHolder.mFollow.setVisibility(View.GONE);
                        }
                    } else {
                        if(detailsHolder.mAvatar != null) {
                            detailsHolder.mAvatar.setImageResource(R.drawable.avatar_male);
                        }
                    }

                    // The no-comment tip shows only when the record counts no comments and none
                    // are loaded.
                    if(!(mAlbumInfo.getIntCommentNum() > 0)
                            && (mCommentList == null || mCommentList != null && mCommentList.size() <= 0)) {
                        detailsHolder.mTipNoComment.setVisibility(View.VISIBLE);
                    } else {
                        detailsHolder.mTipNoComment.setVisibility(View.GONE);
                    }

                } else if(mAlbumSimpleInfo != null) {
                    String albumDesc = mAlbumSimpleInfo.getContent();
                    CharSequence time =
                            Common.getTimeSpan(AlbumDetailsActivity.this,
                                    mAlbumSimpleInfo.getDate(), true, true);

                    detailsHolder.mTitleView.setText(mAlbumSimpleInfo.getTitle());

                    if(albumDesc != null && !albumDesc.isEmpty()) {
                        detailsHolder.mAlbumDescription.setVisibility(View.VISIBLE);
                        detailsHolder.mAlbumDescription.setText(albumDesc);
                    } else {
                        detailsHolder.mAlbumDescription.setVisibility(View.GONE);
                    }

                    detailsHolder.mTags.setText(FormatTag(mTags));
                    detailsHolder.mCommentNum.setText(Integer.toString(mCommentNum));
                    detailsHolder.mLikeNumText.setText(Integer.toString(mLikeNum));
                    detailsHolder.mViewNumText.setText(Integer.toString(mViewNum));

                    detailsHolder.mAlbumTime.setText(time);

                    if(mAuthorId != 0) {
                        if(detailsHolder.mAvatar != null) {
                            if(mAvatarBmp != null) {
                                detailsHolder.mAvatar.setImageBitmap(mAvatarBmp);
                            } else {

                                getAvatar(mAuthorId, mAlbumSimpleInfo.getAuthorinfo().getIconurl(),
                                        false);
                                detailsHolder.mAvatar.setImageBitmap(null);
                                if(mGender != null && mGender.equalsIgnoreCase("F")) {
                                    detailsHolder.mAvatar.setImageResource(R.drawable.avatar_female);
                                } else {
                                    detailsHolder.mAvatar.setImageResource(R.drawable.avatar_male);
                                }
                            }
                        }

                        if(detailsHolder.mAuthor != null) {
                            detailsHolder.mAuthor.setText(mAlbumSimpleInfo.getAuthorinfo()
                                    .getNickname());
                        }

                        if(mSNSAlbumContext.isLogin()
                                && mSNSAlbumContext.getUserId() != mAuthorId) {
                            detailsHolder.mFollow.setEnabled(true);
                            mIsFollowing = mAlbumSimpleInfo.getAuthorinfo().getIntFollowed() != 0;
                            if(mIsFollowing) {
                                detailsHolder.mFollow.setSelected(true);
                                detailsHolder.mFollow.setText(R.string.following);
                            } else {
                                detailsHolder.mFollow.setSelected(false);
                                detailsHolder.mFollow.setText(R.string.follow);
                            }

                            detailsHolder.mFollow.setVisibility(View.VISIBLE);
                        } else {
                            detailsHolder.mFollow.setVisibility(View.GONE);
                        }
                    } else {
                        if(detailsHolder.mAvatar != null) {
                            detailsHolder.mAvatar.setImageResource(R.drawable.avatar_male);
                        }
                    }
                }

                // Tapping the cover or its placeholder hides the sign-in bar and opens the preview
                // for the album id captured at bind time.
                detailsHolder.mAlbumCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mSigninView.isShown()) {
                            mSigninView.setVisibility(View.GONE);
                        }

                        preview(id);
                    }
                });

                detailsHolder.mLoadBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mSigninView.isShown()) {
                            mSigninView.setVisibility(View.GONE);
                        }
                        preview(id);
                    }
                });

                // The private flag shows when the album is not public.
                if(!mLastPrivatestatus) {
                    detailsHolder.mPrivateFlag.setVisibility(View.VISIBLE);
                } else {
                    detailsHolder.mPrivateFlag.setVisibility(View.GONE);
                }
            }

            else {
                CommentViewHolder commentHolder;
                if (convertView == null) {
                    commentHolder = new CommentViewHolder();
                    convertView = mInflater.inflate(R.layout.comment_item, null);

                    commentHolder.mCommentAuthorAvatar = (ImageView)convertView.findViewById(R.id.comment_avatar);
                    commentHolder.mCommentAuthor = (TextView)convertView.findViewById(R.id.comment_author);

                    commentHolder.mCommentTime = (TextView)convertView.findViewById(R.id.publish_time);
                    commentHolder.mCommentDel = (ImageView)convertView.findViewById(R.id.delete);
                    commentHolder.mCommentContent = (TextView)convertView.findViewById(R.id.comment_text);
                    commentHolder.mCommentReply = (ImageView)convertView.findViewById(R.id.btn_reply_comment);
                    commentHolder.mDivider = convertView.findViewById(R.id.details_comment_divider);
                    convertView.setTag(commentHolder);
                } else {
                    commentHolder = (CommentViewHolder)convertView.getTag();
                }
                // The reply button is hidden on every bind, although it still gets a listener when
                // signed in.
                commentHolder.mCommentReply.setVisibility(View.INVISIBLE);
                // Row position maps to index position - 1, and the divider is hidden on the last
                // row. With 3 comments, rows 1 and 2 have a divider and row 3 does not.
                if(mCommentList != null) {
                    if(position < mCommentList.size()) {
                        commentHolder.mDivider.setVisibility(View.VISIBLE);
                    } else {
                        commentHolder.mDivider.setVisibility(View.INVISIBLE);
                    }

                    if(position <= mCommentList.size()) {
                        final CommentInfo comment = mCommentList.get(position - 1);

                        CharSequence time =
                                Common.getTimeSpan(AlbumDetailsActivity.this, comment.getDate(),
                                        true, true);
                        String gender = comment.getSex();
                        if(comment.getIntAuthorid() == mSNSAlbumContext.getUserId()) {
                            gender = mSNSAlbumContext.getUserInfo().mSex;
                        }

                        if(gender == null) {
                            gender = "M";
                        }

                        // Avatar order: the cached comment avatar, then the header avatar when the
                        // commenter is the album author, then a gender placeholder, which is
                        // skipped while paused.
                        Bitmap bitmap = mCommentAuthorAvatars.get(Integer.valueOf(comment.getAuthorid()));
                        if(bitmap == null) {
                            if(mAuthorId != 0 && Integer.valueOf(comment.getAuthorid()) == mAuthorId) {
                                if(mAvatarBmp != null) {
                                    bitmap = mAvatarBmp;
                                }
                            }
                        }

                        if(bitmap != null) {
                            commentHolder.mCommentAuthorAvatar.setImageBitmap(bitmap);
                        } else {
                            commentHolder.mCommentAuthorAvatar.setImageBitmap(null);
                            if(!mPaused) {
                                if(gender != null && gender.equalsIgnoreCase("F")) {
                                    commentHolder.mCommentAuthorAvatar.setImageResource(R.drawable.avatar_female);
                                } else {
                                    commentHolder.mCommentAuthorAvatar.setImageResource(R.drawable.avatar_male);
                                }
                            }
                        }

                        // The comment id is kept on the holder so the delete dialog can tell which
                        // comment a tapped icon belongs to.
                        commentHolder.mCommentId = comment.getIntCommentid();

                        commentHolder.mCommentAuthor.setText(comment.getAuthorname());

                        commentHolder.mCommentTime.setText(time);

                        // A reply shows the reply hint, the target's name and a colon before its
                        // text.
                        if(comment.getIntParentid() != 0) {
                            String showComment =
                                    AlbumDetailsActivity.this.getResources().getString(
                                            R.string.comment_answer_hint)
                                            + comment.getTargetname() + ":" + comment.getContent();
                            commentHolder.mCommentContent.setText(showComment);
                        } else {
                            commentHolder.mCommentContent.setText(comment.getContent());
                        }

                        // The delete icon shows to the album owner for every comment, and to each
                        // commenter for their own comments.
                        if(mAuthorId != mSNSAlbumContext.getUserId()
                                && comment.getIntAuthorid() != mSNSAlbumContext.getUserId()) {
                            commentHolder.mCommentDel.setVisibility(View.INVISIBLE);
                        } else {
                            commentHolder.mCommentDel.setVisibility(View.VISIBLE);
                        }

                        // Signed in, the avatar opens the commenter's page, and both the delete
                        // icon and the time open the delete dialog. Signed out, the avatar and the
                        // delete icon open the sign-in bar.
                        if(mSNSAlbumContext.isLogin()) {
                            commentHolder.mCommentAuthorAvatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    onShowUser(comment.getIntAuthorid(), true);
                                }
                            });

                            commentHolder.mCommentDel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    popupDeleteCommentDlg(v);
                                }
                            });
                            commentHolder.mCommentTime.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    popupDeleteCommentDlg(v);
                                }
                            });
                            commentHolder.mCommentReply.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    mToolBar.setVisibility(View.INVISIBLE);
                                    mCommentEditBar.setVisibility(View.VISIBLE);
                                    mCommentEdit.requestFocus();
                                    mParentCommentId = comment.getIntCommentid();
                                    mDisplayHeight = mMainLayout.getHeight();
                                }
                            });
                        } else {
                            commentHolder.mCommentAuthorAvatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showSigninArea();
                                }
                            });

                            commentHolder.mCommentDel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showSigninArea();
                                }
                            });
                        }
                    }
                } else if(mSimpleComments != null) {
                    // Same binding for the fallback list, without reply prefixes or a listener on
                    // the time.
                    if(position < mSimpleComments.size()) {
                        commentHolder.mDivider.setVisibility(View.VISIBLE);
                    } else {
                        commentHolder.mDivider.setVisibility(View.INVISIBLE);
                    }

                    if(position <= mSimpleComments.size()) {
                        final CommentSimpleInfo comment = mSimpleComments.get(position - 1);

                        CharSequence time =
                                Common.getTimeSpan(AlbumDetailsActivity.this, comment.getDate(),
                                        true, true);
                        String gender = comment.getSex();
                        if(comment.getIntAuthorid() == mSNSAlbumContext.getUserId()) {
                            gender = mSNSAlbumContext.getUserInfo().mSex;
                        }

                        if(gender == null) {
                            gender = "M";
                        }

                        Bitmap bitmap = mCommentAuthorAvatars.get(Integer.valueOf(comment.getAuthorid()));
                        if(bitmap == null) {
                            if(mAuthorId != 0 && Integer.valueOf(comment.getAuthorid()) == mAuthorId) {
                                if(mAvatarBmp != null) {
                                    bitmap = mAvatarBmp;
                                }
                            }
                        }

                        if(bitmap != null) {
                            commentHolder.mCommentAuthorAvatar.setImageBitmap(bitmap);
                        } else {
                            commentHolder.mCommentAuthorAvatar.setImageBitmap(null);
                            if(!mPaused) {
                                if(gender != null && gender.equalsIgnoreCase("F")) {
                                    commentHolder.mCommentAuthorAvatar.setImageResource(R.drawable.avatar_female);
                                } else {
                                    commentHolder.mCommentAuthorAvatar.setImageResource(R.drawable.avatar_male);
                                }
                            }
                        }

                        commentHolder.mCommentAuthor.setText(comment.getAuthorname());

                        commentHolder.mCommentTime.setText(time);

                        commentHolder.mCommentContent.setText(comment.getContent());

                        if(mAuthorId != mSNSAlbumContext.getUserId()
                                && comment.getIntAuthorid() != mSNSAlbumContext.getUserId()) {
                            commentHolder.mCommentDel.setVisibility(View.INVISIBLE);
                        } else {
                            commentHolder.mCommentDel.setVisibility(View.VISIBLE);
                        }

                        if(mSNSAlbumContext.isLogin()) {
                            commentHolder.mCommentAuthorAvatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    onShowUser(comment.getIntAuthorid(), true);
                                }
                            });

                            commentHolder.mCommentDel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    popupDeleteCommentDlg(v);
                                }
                            });

                            commentHolder.mCommentReply.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    mToolBar.setVisibility(View.INVISIBLE);
                                    mCommentEditBar.setVisibility(View.VISIBLE);
                                    mCommentEdit.requestFocus();
                                    mParentCommentId = comment.getIntCommentid();
                                    mDisplayHeight = mMainLayout.getHeight();
                                }
                            });
                        } else {
                            commentHolder.mCommentAuthorAvatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showSigninArea();
                                }
                            });

                            commentHolder.mCommentDel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showSigninArea();
                                }
                            });
                        }
                    }
                }

                // Every bound comment holder is appended, so this list grows with each bind and
                // one holder can appear more than once.
                mCommentViewHolderList.add(commentHolder);
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header and every other position is a comment.
            if(0 == position) {
                return TYPE_1;
            } else {
                return TYPE_2;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Replaces the comment list and prefetches avatars for the visible window.
         */
        public void resetCommentList(List<CommentInfo> commentList) {
            mCommentList = commentList;

            prepareAvatars();
        }

        public void resetSimpleCommentList(List<CommentSimpleInfo> simpleComments) {
            mSimpleComments = simpleComments;
        }

        /**
         * Appends a page to the current list, or replaces the list when there is none yet.
         */
        public void setCommentList(List<CommentInfo> commentList) {
            if(mCommentList != null) {
                mCommentList.addAll(commentList);
            } else {
                resetCommentList(commentList);
            }
        }

        /**
         * Finds the holder whose delete icon is v and takes its comment id. It then looks the
         * comment up in mCommentList, storing it in mCommentInfo. The dialog opens only for the
         * comment's author or the album's author.
         */
        public void popupDeleteCommentDlg(View v) {

            for (int i = 0; i < mCommentViewHolderList.size(); i++) {
                CommentViewHolder viewHolder = mCommentViewHolderList.get(i);
                if(viewHolder != null) {
                    if(viewHolder.mCommentDel == v) {
                        int currentCommentID = viewHolder.mCommentId;

                        AuthorInfo authorInfo = null;
                        if(mAlbumInfo != null) {
                            authorInfo = mAlbumInfo.getAuthorinfo();
                        } else if(mAlbumSimpleInfo != null) {
                            authorInfo = mAlbumSimpleInfo.getAuthorinfo();
                        }
                        for (int j = 0; j < mCommentList.size(); j++) {
                            mCommentInfo = mCommentList.get(j);
                            if(mCommentInfo != null) {
                                if(mCommentInfo.getIntCommentid() == currentCommentID) {
                                    break;
                                }
                            }
                        }
                        if(mSNSAlbumContext.getUserId() == mCommentInfo.getIntAuthorid()
                                || (authorInfo != null && authorInfo.getIntUserid() == mSNSAlbumContext
                                        .getUserId())) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(AlbumDetailsActivity.this);

                            builder.setMessage(R.string.delete_comment_tips);
                            builder.setCancelable(true);
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    if(dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Confirming removes the comment locally and rebinds before
                                    // sending the server request, so the row disappears at once.
                                    // The reply then reloads the first page.
                                    deleteComment(mCommentInfo);
                                    notifyDataSetChanged();

                                    mDeleteCommentRequestId =
                                            mSNSAlbumContext.requestDeleteComment(
                                                    mCommentInfo.getIntCommentid(),
                                                    mCommentInfo.getIntAuthorid());
                                }
                            });

                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                        break;
                    }
                }
            }
        }

        /**
         * Removes the comment with the same id from the list the adapter uses, mCommentList first.
         */
        public void deleteComment(CommentSimpleInfo commentInfo) {
            if(commentInfo != null) {
                int index = -1;
                if(mCommentList != null) {
                    for (int i = 0; i < mCommentList.size(); i++) {
                        CommentInfo info = mCommentList.get(i);
                        if(info != null) {
                            if(info.getIntCommentid() == commentInfo.getIntCommentid()) {
                                index = i;
                                break;
                            }
                        }
                    }

                    mCommentList.remove(index);
                } else if(mSimpleComments != null) {
                    for (int i = 0; i < mSimpleComments.size(); i++) {
                        CommentSimpleInfo info = mSimpleComments.get(i);
                        if(info != null) {
                            if(info.getIntCommentid() == commentInfo.getIntCommentid()) {
                                index = i;
                                break;
                            }
                        }
                    }
                    mSimpleComments.remove(index);
                }
            }

        }

    }

    /**
     * Views of one comment row, plus the id of the comment the row currently shows.
     */
    public final class CommentViewHolder {
        public ImageView mCommentAuthorAvatar;
        public TextView mCommentAuthor;

        public TextView mCommentTime;
        public ImageView mCommentDel;
        public TextView mCommentContent;
        public int mCommentId;
        public ImageView mCommentReply;
        public View mDivider;
    }

    /**
     * Views of the album header row, found once per inflated row and reused through the view tag.
     */
    public final class AlbumDetailsViewHolder {
        private ImageView mAvatar;
        private TextView mAuthor;
        private TextView mFollow;
        private TextView mTitleView;
        public TextView mAlbumDescription;
        public TextView mTags;
        public TextView mCommentNum;
        public TextView mLikeNumText;

        public ImageView mLikeIcon;
        public ImageView mCommentIcon;
        public TextView mAlbumTime;
        public ImageView mLoadBg;
        public ProgressBar mLoadProgressBar;
        public AlbumCoverLargeView mAlbumCover;
        public TextView mViewNumText;
        public ImageView mPrivateFlag;
        public TextView mTipNoComment;
        public ImageButton mMuteButton;
    }
}
