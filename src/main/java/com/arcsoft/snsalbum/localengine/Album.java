/*
 * Wraps a native page-turning album engine for use from Java. A static block loads the native
 * libraries and calls nativeInit, and the constructor passes the engine a WeakReference to this
 * object; most public methods then forward straight to native calls. The engine reports events
 * through postEventFromNative, which posts them to mHandler so that every listener runs on the
 * handler's thread. The handler also drives auto-play by posting the next MSG_PLAY_NEXT after each
 * finished turn while mAutoPlay is set. Per-page voice recordings are kept in albumIntros, keyed
 * by a spread number from translateCurIndex, and their files live under mPageIntroDir, which
 * generatePageVoiceDir must set before any file path is built.
 */
package com.arcsoft.snsalbum.localengine;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import com.arcsoft.provider.FaceList;
import com.arcsoft.snsalbum.AlbumDataHelper;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.data.StyleInfo;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.database.StyleDBAdapter;
import com.arcsoft.snsalbum.utils.GalleryUtils;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Album {
    
    static {
        // Loaded in this fixed order before nativeInit runs; if any library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialise, so no
        // Album can be created.
        System.loadLibrary("arcplatform");
        System.loadLibrary("arcimgutilsbase");
        System.loadLibrary("arcimgutils");
        System.loadLibrary("attextengine");
        System.loadLibrary("sns_album");
        // Runs once per class load, after every library is in place. Because it is static it sees
        // no instance; per-object native setup happens later in nativeSetup, called from the
        // constructor.
        nativeInit();
    }
    
    /**
     * Values for the shareSize argument of createShareFile, passed unchanged to
     * nativeCreateShareFile.
     */
    public static final int SHARE_SIZE_LARGE = 0;
    public static final int SHARE_SIZE_MEDIUM = 1;
    public static final int SHARE_SIZE_SMALL = 2;
    private static final String LOG_TAG = Album.class.getSimpleName();
    /**
     * Message codes handled by mHandler's switch. The native side posts most of them through
     * postEventFromNative, while play posts MSG_PLAY_NEXT itself. Codes are grouped into blocks
     * (0x1000, 0x2000, 0x3000 and so on), and each must stay distinct because the handler matches
     * exact values.
     */
    private static final int MSG_PLAY_NEXT = 1;
    private static final int MSG_PLAY_PREVIOUS = 2;
    /**
     * MSG_TURN_PAGE_START itself has no case in mHandler; only the codes at +1 (a turn in
     * progress) and +2 (a turn finished) are handled.
     */
    private static final int MSG_TURN_PAGE_START = 0x2000;
    private static final int MSG_TURN_PAGE = MSG_TURN_PAGE_START + 1;
    private static final int MSG_TURN_PAGE_END = MSG_TURN_PAGE_START + 2;
    private static final int MSG_ENTRY_MULTIPAGE_END = 0x4000;
    private static final int MSG_EXIT_MULTIPAGE_END = MSG_ENTRY_MULTIPAGE_END + 1;
    private static final int MSG_EXIT_MULTIPAGE_START = MSG_ENTRY_MULTIPAGE_END + 2;
    private static final int MSG_MULTIPAGE_DRAGUP = MSG_ENTRY_MULTIPAGE_END + 3;
    private static final int MSG_MULTIPAGE_ORDER_CHANGED = MSG_ENTRY_MULTIPAGE_END + 4;
    private static final int MSG_BUFFER_PREPARED = 0x3000;
    private static final int MSG_DATA_DIRTY = MSG_BUFFER_PREPARED + 1;
    private static final int MSG_PROCESS_SHARE_FILE = MSG_BUFFER_PREPARED + 2;
    private static final int MSG_REQUEST_RENDER = 0x1000;
    private static final int MSG_EDIT_TEXT = 0x5000;
    private static final int MSG_DELETE_BUTTON_SHOW = MSG_EDIT_TEXT + 1;
    private static final int MSG_DELETE_BUTTON_HIDE = MSG_EDIT_TEXT + 2;
    private static final int MSG_EXIT_GL_FINISH = 0x6000;
    private static final int MSG_ENTRY_EDIT = MSG_EXIT_GL_FINISH + 1;
    private static final int MSG_EXIT_EDIT = MSG_EXIT_GL_FINISH + 2;
    private static final int MSG_RECREATE_WHIP = MSG_EXIT_GL_FINISH + 3;
    private static final int MSG_DISPLAY_RECT = MSG_EXIT_GL_FINISH + 4;

    /**
     * TURN_PAGE_INTERVAL is the default value sent to nativeSetTurnPageTime. TURN_PAGE_DURATION is
     * the default delay between auto-play steps, and the handler and play() restore it after use.
     */
    private static final int TURN_PAGE_INTERVAL = 800; // ms
    private static final int TURN_PAGE_DURATION = 3000; // ms
    private String mAlbumName;
    private String mAlbumTitle;
    private String mAuthor;
    private String mContactInfo;
    private String mCreateDate;
    private String mBackCover;
    private String mGUID;
    private String mToken;
    private String mShareUrl;
    private String mThumbnailUrl;
    private String mShareTag;
    private boolean mNeedUpload;
    private int mPageNum;
    private int mProductID;
    private String mHost;
    private Context mContext;
    private TemplateInfo mTemplate;
    private StyleInfo mStyle;
    private String[] mTGuids;
    private String mThemeName;
    private String mDescription;
    private int mUsedPhotoNum;
    private int mMID;
    private String mIntro;
    private String mMusic;
    private String mVideo;
    /**
     * Voice recordings, one entry per spread number as stored by addAlbumIntro. findAlbumIntro may
     * add zero-length entries for spreads that have no file yet, so an entry does not prove that a
     * file exists on disk.
     */
    private List<AlbumIntroInfo> albumIntros = new ArrayList<Album.AlbumIntroInfo>();
    /**
     * Directory set by generatePageVoiceDir. It ends with "/", so file names are appended
     * directly; it stays null until that method runs.
     */
    private String mPageIntroDir; 
    /**
     * Parallel arrays built by getSoundPagesAndFileNames from albumIntros and passed to
     * nativeCreateShareFile. They are null until that method first runs on a non-empty list, and
     * they are a snapshot that later changes to albumIntros do not update.
     */
    private String[] mSoundFileNames = null;
    private int[] mSoundPages = null;
    private int[] mSoundLens = null;
    /**
     * Set through setDisplay and used only to request renders; while it is null, render requests
     * from the handler are dropped.
     */
    private GLSurfaceView mSurfaceView = null;
    /**
     * True from play() until pause(), a two-page end of play, or a turn-end event with a nonzero
     * flag. While it is set, every seek method refuses to move.
     */
    private boolean mAutoPlay = false;
    private int mTurnPageInterval = TURN_PAGE_INTERVAL;
    private int mTurnPageDuration = TURN_PAGE_DURATION;
    /**
     * Also written into the Config singleton by setSupportPhotos. getSupportPhotos reads Config,
     * not this field.
     */
    private int mSupportPhotos = 12;
    /**
     * Decided once in the constructor; when it is false, detectFaces returns null for every image.
     */
    private boolean mSupportPerson = false;
    private OnPlayCompleteListener mOnPlayCompleteListener;
    private OnPreparedListener mOnPreparedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnPageUpdateListener mOnPageUpdateListener;
    private OnTurnPageListener mOnTurnPageListener;
    private OnEnterMultiPagesListener mOnEnterMultiPagesListener;
    private OnExitMultiPagesListener mOnExitMultiPagesListener;
    private OnCreateShareFileListener mOnCreateShareFileListener;
    private OnMultiPagesDragUpListener mOnMultiPagesDragUpListener;
    private OnEditTextListener mOnEditTextListener;
    private OnExitGLListener mOnExitGLListener;
    private OnEntryEditListener mOnEntryEditListener;
    private OnExitEditListener mOnExitEditListener;
    private OnShowDeleteButtonListener mOnShowDeleteButtonListener;
    private OnReCreateWhipListener mOnReCreateWhipListener;
    private OnDrawWhipThicknessListener mOnDrawWhipThicknessListener;
	private OnShowThicknessListener mOnShowThicknessListener;
	private OnStopMusicListener mOnStopMusicListener;
	private OnPageRecordListener mOnPageRecordListener;
	private OnPlayIntroListener mOnPlayIntroListener;
    private int mNativeContext;

    public interface OnPlayCompleteListener {
        void onPlayComplete(Album book);
    }

    public interface OnPreparedListener {
        void onPrepared(Album book);
    }

    public interface OnStopMusicListener {
        void onStopBkgMusic();
    }

    /**
     * Only onExchangeIntroInfo is invoked by the handler shown here.
     */
    public interface OnPageRecordListener {
    	boolean onShowPageRecord(boolean bRecord, int pageIndex, String text);
    	
        /**
         * Called on MSG_MULTIPAGE_ORDER_CHANGED with the engine's arg1 and arg2 as the two page
         * indices. exchangeIntrosInfo takes a pair of indices of the same form.
         */
        void onExchangeIntroInfo(int curPageIndex, int movePageIndex);
    }
    
    public interface OnPlayIntroListener {
    	void onPlayIntro(boolean bplay);
    }
    
	/**
	 * Interface definition of a callback to be invoked indicating the
	 * completion of a turn-page operation
	 */
    public interface OnSeekCompleteListener {
        /**
         * pageIndex is arg1 of MSG_TURN_PAGE_END. It is called only when the turn ended with arg2
         * == 0 and auto-play is off.
         */
        void onSeekComplete(Album book, int pageIndex);
    }

	/**
	 * Interface definition of a callback to be invoked indicating the page has
	 * been updated.
	 */
    public interface OnPageUpdateListener {
        void onPageUpdate(Album book, int pageIndex);
    }

	/**
	 * Interface definition of a callback to be invoked when the page is being
	 * turned
	 */
    public interface OnTurnPageListener {
        /**
         * pageIndex comes from arg2 of MSG_TURN_PAGE, not arg1. The call happens before the
         * surface is asked to render.
         */
        void onTurnPage(Album book, int pageIndex);
    }
    
    public interface OnEnterMultiPagesListener {
        void onEnterMultiPages(Album book);
    }
    
    public interface OnExitMultiPagesListener {
        /**
         * bAnimationFinish is false for MSG_EXIT_MULTIPAGE_START and true for
         * MSG_EXIT_MULTIPAGE_END, so a listener can see two calls for one exit.
         */
        void onExitMultiPages(Album book, boolean bAnimationFinish);
    }
    
    public interface OnMultiPagesDragUpListener {
        void OnMultiPagesDragUp(Album book);
    }
    
    public interface OnCreateShareFileListener {
        /**
         * progress and err are arg1 and arg2 of MSG_PROCESS_SHARE_FILE, passed on unchanged.
         */
        void onCreateShareFile(Album book, int progress, int err);
    }
    
	/**
	 * Interface definition of a callback to be invoked when the user click on a
	 * text area and need to input new text. The new text is passed to the album
	 * through {@link Album#setText(String) setText()}.
	 */
    public interface OnEditTextListener {
        /**
         * propSet is msg.obj cast to String and len is msg.arg1; the answer goes back through
         * setText.
         */
        void onEditText(Album book, String propSet, int len);
    }
    
	/**
	 * Interface definition of a callback to be invoked when the OpenGL runtime
	 * environment is about to exit.
	 */
    public interface OnExitGLListener {
        void OnExitGL(Album book);
    }

	/**
	 * Interface definition of a callback to be invoked when the user entry edit
	 * pattern by clicking the edit button.
	 */
    public interface OnEntryEditListener {
        void onEntryEdit(Album book);
    }

	/**
	 * Interface definition of a callback to be invoked when the user exit edit
	 * pattern by clicking the edit button.
	 */
    public interface OnExitEditListener {
        void onExitEdit(Album book);
    }

	/**
	 * Interface definition of a callback to be invoked when there is user text
	 * or photo can be deleted.
	 */
	public interface OnShowDeleteButtonListener {
		/**
		 * type is arg1 and pageIndex is arg2. rc is a fresh copy of the engine's Rect, or an
		 * all-zero Rect when the message carried none.
		 */
		void onShowDeleteButton(Album book, int type, int pageIndex, Rect rc);

		void onHideDeleteButton(Album book);
	}

	/**
	 * Interface definition of a callback to be invoked when the user change the
	 * 3D scene.
	 */
	public interface OnReCreateWhipListener {
		void OnReCreateWhip(Album book);
	}

	/**
	 * Interface definition of a callback to be invoked when the user change
	 * thickness of whip.
	 */
	public interface OnDrawWhipThicknessListener {
		void OnDrawWhipThickness(Album book, Rect rc);
	}
	
	public interface OnShowThicknessListener {
		/**
		 * Seek steps from the handler pass 0 for fIsAnimFinished; a finished turn passes arg2 of
		 * MSG_TURN_PAGE_END.
		 */
		void OnShowThickness (Album book, int pageIndex, int fIsAnimFinished);
	}

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the Album. Every listener call below runs on that thread. Constructing an Album
     * on a thread without a Looper throws from this initializer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // One auto-play step. getPageNum also refreshes the cached mPageNum that play() reads.
            // With more than two pages it turns forward; with two or fewer, playback ends at once:
            // music stops, completion fires and mAutoPlay is cleared.
            case MSG_PLAY_NEXT: {
            	final int pagenum = getPageNum();
    			int pos = getCurrentPageIndex();
                if (pagenum > 2) {
                	if (mOnShowThicknessListener != null) {
                		mOnShowThicknessListener.OnShowThickness(Album.this, pos, 0);
                	}
                	// In butterfly mode the last page wraps back to page 0, so auto-play loops.
                	// For example, with pagenum 10 and pos 9 it seeks to 0; on any other page it
                	// calls nativeSeekToNext.
                	if (isButterfly() && pos == pagenum - 1) {
                		nativeSeekTo(0);
                    } else {
                    	nativeSeekToNext();
                    }
                } else {
                	if (mOnStopMusicListener != null) {
                		mOnStopMusicListener.onStopBkgMusic();
                	}
                    if (mOnPlayCompleteListener != null)
                        mOnPlayCompleteListener.onPlayComplete(Album.this);
                    mAutoPlay = false;
                }
                break;
            }
            case MSG_PLAY_PREVIOUS: {
            	if (mOnShowThicknessListener != null) {
            		mOnShowThicknessListener.OnShowThickness(Album.this, getCurrentPageIndex(), 0);
            	}
                nativeSeekToPrevious();
                break;
            }
            case MSG_TURN_PAGE_END: {
            	// A zero arg2 counts as a normal finish. The duration is reset to 3000 ms, so a
            	// custom value from setTurnPageDuration lasts only until the next finished turn.
            	// During auto-play the next MSG_PLAY_NEXT is queued after that delay, which is
            	// what chains the playback loop.
            	if (msg.arg2 == 0) {
                    setTurnPageDuration(TURN_PAGE_DURATION);
                    boolean isExitRecord = false;
                    if (mAutoPlay) {
                        Message m = obtainMessage(MSG_PLAY_NEXT, 0, 0, null);
                        sendMessageDelayed(m, mTurnPageDuration);
                    } else if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(Album.this, msg.arg1);
                    }
                    if (isExitRecord && mOnPlayIntroListener != null) {
                        mOnPlayIntroListener.onPlayIntro(false);
                    }
            	} else {
            		// Any nonzero arg2 is handled as the end of playback: completion fires and
            		// auto-play stops, so no further step is scheduled.
            		boolean isExitRecord = false;
            		if (isExitRecord && mOnPlayIntroListener != null) {
                		mOnPlayIntroListener.onPlayIntro(true);
                	}
                	if (mOnPlayCompleteListener != null)
                        mOnPlayCompleteListener.onPlayComplete(Album.this);
                	mAutoPlay = false;
            	}
            	// Runs for both outcomes, with the page from arg1 and the arg2 flag.
            	if (mOnShowThicknessListener != null) {
            		mOnShowThicknessListener.OnShowThickness(Album.this, msg.arg1, msg.arg2);
            	}
                break;
            }

            // Fired while a page is turning. The listener gets arg2 as the page, then the surface
            // is asked for a frame.
            case MSG_TURN_PAGE: {
            	if (mOnTurnPageListener != null)
            		mOnTurnPageListener.onTurnPage(Album.this, msg.arg2);
                if (mSurfaceView != null)
                    mSurfaceView.requestRender();
                break;
            }

            // The prepared listener runs before the first render request, so it can adjust state
            // before that frame is drawn.
            case MSG_BUFFER_PREPARED: {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(Album.this);
                }
                if (mSurfaceView != null) {
                    mSurfaceView.requestRender();
                }
                break;
            }
            
            case MSG_PROCESS_SHARE_FILE: {
            	if (mOnCreateShareFileListener != null)
            		mOnCreateShareFileListener.onCreateShareFile(Album.this, msg.arg1, msg.arg2);
            	break;
            }
            
            case MSG_ENTRY_MULTIPAGE_END: {
            	if (mOnEnterMultiPagesListener != null)
            		mOnEnterMultiPagesListener.onEnterMultiPages(Album.this);
            	break;
            }
            
            // MSG_EXIT_MULTIPAGE_END and MSG_EXIT_MULTIPAGE_START share one listener and differ
            // only in the boolean.
            case MSG_EXIT_MULTIPAGE_END: {
            	if (mOnExitMultiPagesListener != null)
            		mOnExitMultiPagesListener.onExitMultiPages(Album.this, true);
            	break;
            }
            
            case MSG_EXIT_MULTIPAGE_START: {
            	if (mOnExitMultiPagesListener != null)
            		mOnExitMultiPagesListener.onExitMultiPages(Album.this, false);
            	break;
            }
            
            case MSG_REQUEST_RENDER: {
                if (mSurfaceView != null)
                    mSurfaceView.requestRender();
            	break;
            }
            
            case MSG_MULTIPAGE_DRAGUP: {
            	if (mOnMultiPagesDragUpListener != null)
            		mOnMultiPagesDragUpListener.OnMultiPagesDragUp(Album.this);
            	break;
            }
            
            // Page order changed in the multi-page view; arg1 and arg2 are handed on as the
            // current and moved page indices.
            case MSG_MULTIPAGE_ORDER_CHANGED: {
            	if (mOnPageRecordListener != null)
                    mOnPageRecordListener.onExchangeIntroInfo(msg.arg1, msg.arg2);
                break;
            }

            case MSG_EDIT_TEXT: {
                if (mOnEditTextListener != null)
                    mOnEditTextListener.onEditText(Album.this, (String)msg.obj, msg.arg1);
                break;
            }

            // The Rect is copied field by field into a new object, so the listener owns its own
            // instance. A null obj leaves the copy at 0,0,0,0.
            case MSG_DELETE_BUTTON_SHOW: {
                if (mOnShowDeleteButtonListener != null) {
                	Rect rt = new Rect();
                	if (msg.obj != null) {
                		rt.left = ((Rect)msg.obj).left;
                		rt.top = ((Rect)msg.obj).top;
                		rt.right = ((Rect)msg.obj).right;
                		rt.bottom = ((Rect)msg.obj).bottom;
                	}
                    mOnShowDeleteButtonListener.onShowDeleteButton(Album.this, msg.arg1, msg.arg2, rt);
                }
                break;
            }

            case MSG_DELETE_BUTTON_HIDE: {
                if (mOnShowDeleteButtonListener != null)
                    mOnShowDeleteButtonListener.onHideDeleteButton(Album.this);
                break;
            }
            
            case MSG_EXIT_GL_FINISH: {
                if (mOnExitGLListener != null)
                    mOnExitGLListener.OnExitGL(Album.this);
                break;
            }
            case MSG_ENTRY_EDIT: {
                if (mOnEntryEditListener != null)
                    mOnEntryEditListener.onEntryEdit(Album.this);
                break;
            }
            case MSG_EXIT_EDIT: {
                if (mOnExitEditListener != null)
                    mOnExitEditListener.onExitEdit(Album.this);
                break;
            }
            case MSG_RECREATE_WHIP: {
            	if (mOnReCreateWhipListener != null)
            		mOnReCreateWhipListener.OnReCreateWhip(Album.this);
            	break;
            }
            case MSG_DISPLAY_RECT: {
            	if (mOnDrawWhipThicknessListener != null) {

            		Rect rt = new Rect();
                	if (msg.obj != null) {
                		rt.left = ((Rect)msg.obj).left;
                		rt.top = ((Rect)msg.obj).top;
                		rt.right = ((Rect)msg.obj).right;
                		rt.bottom = ((Rect)msg.obj).bottom;
                	}
            	}
            	break;
            }
            default:
                break;
            }
        }
    };

    // --------------------------------------------------------------------
    // Methods for JNI use

    private static void postEventFromNative(Object album_ref, int what, int arg1, int arg2, Object obj) {
        // Entry point for native events. album_ref is the WeakReference given to nativeSetup, so
        // events for a collected Album are dropped silently. The message is only queued, never
        // handled inline, so the native caller returns at once and listeners run later on
        // mHandler's thread in posting order.
        Album album = (Album)((WeakReference)album_ref).get();
        if (album == null) {
            return;
        }

        if (album.mHandler != null) {
            Message m = album.mHandler.obtainMessage(what, arg1, arg2, obj);
            album.mHandler.sendMessage(m);
        }
    }

    /*
     * Static so that the JNI side can reach an object that may already have
     * been garbage collected; returns null if the object is gone.
     */
    private static Object DetectFaces(Object album_ref, String imagepath) {
        // Unlike postEventFromNative, this runs detectFaces synchronously on the calling thread,
        // because the engine needs the returned array. That thread therefore performs the
        // content-resolver queries.
        Album album = (Album)((WeakReference)album_ref).get();
        return album == null ? null : album.detectFaces(imagepath);
    }

    public Album(Context context, String host, String catelog, String module, String material, String contents) {
        // The context is kept for content-resolver access in getTGUID and detectFaces. Face
        // support is queried once here, before native setup.
        mContext = context;
        mSupportPerson = GalleryUtils.isPickByPersonSupported(mContext.getContentResolver());
        mHost = host;
        // The engine receives only a WeakReference, so it does not keep the Album reachable. The
        // last argument is the contentPrj flag, fixed to true.
        nativeSetup(new WeakReference<Album>(this), catelog, module, material, contents, true);
    }

    /**
     * Maps an engine page index to the spread number stored in AlbumIntroInfo.mPageIndex: integer
     * division by two, plus one. Indices 0 and 1 give 1, 2 and 3 give 2, 4 and 5 give 3. Odd
     * indices of the form i*2+1 give i+1.
     */
    public int translateCurIndex(int curIndex) {
    	return (curIndex / 2) + 1;
    }
    
    /**
     * Copies albumIntros into the three arrays read by createShareFile. Call it after the last
     * change to the recordings and before createShareFile. An empty list returns early and leaves
     * any earlier arrays in place. A null list entry leaves null, 0 and 0 at its slot.
     */
    public void getSoundPagesAndFileNames() {
    	if (albumIntros.size() == 0) {
    		return;
    	}
    	
    	int count = albumIntros.size();
    	String[] fileNames = new String[count];
    	int[] pages = new int[count];
    	int[] introLens = new int[count];
    	
		AlbumIntroInfo info;
		for (int i = 0; i < count; i++) {
			info = albumIntros.get(i);
			if (info != null) {
				fileNames[i] = info.mIntro;
				pages[i] = info.mPageIndex;
				introLens[i] = info.mIntroLen;
			}
		}
		
		mSoundFileNames = fileNames;
		mSoundPages = pages;
		mSoundLens = introLens;
    }
    
    /**
     * Takes an engine page index, converts it with translateCurIndex, and returns the first
     * matching length, or 0 when no entry matches. For example, indices 4 and 5 both look up
     * spread 3.
     */
    public int getDurationForPage(int pageIndex) {
    	int duration = 0;
    	AlbumIntroInfo albumIntroInfo;
    	for (int i = 0; i < albumIntros.size(); i++) {
    		albumIntroInfo = albumIntros.get(i);
    		if (albumIntroInfo == null) {
    			continue;
    		}
    		
    		if (albumIntroInfo.mPageIndex == translateCurIndex(pageIndex)) {
    			duration = albumIntroInfo.mIntroLen;
    			break;
    		}
    	}
    	return duration;
    }
    
    /**
     * pageIndex is compared directly with mPageIndex, without translateCurIndex, so callers pass
     * the spread number. getDurationForPage and getIntroForPage, by contrast, take engine indices.
     * For an existing spread only the length changes; the stored path is kept and intro is
     * ignored.
     */
    public void addAlbumIntro(int pageIndex, int duration, String intro) {
    	AlbumIntroInfo info;
    	
    	for (int i = 0; i < albumIntros.size(); i++) {
    		info = albumIntros.get(i);
    		if (info == null) {
    			continue;
    		}
    		
    		if (info.mPageIndex == pageIndex) {
    			info.mIntroLen = duration;
    			return;
    		}
    	}
    	
    	AlbumIntroInfo albumIntro = new AlbumIntroInfo();
    	albumIntro.mPageIndex = pageIndex;
    	albumIntro.mIntroLen = duration;
    	albumIntro.mIntro = intro;
    	albumIntros.add(albumIntro);
    }
    
    /**
     * Takes a spread number and removes only the first matching entry. Its file stays on disk;
     * deletePageRecordInfo is the method that deletes files.
     */
    public void deleteAlbumIntro(int pageIndex) {
    	AlbumIntroInfo albumIntro;
    	
    	for (int i = 0; i < albumIntros.size(); i++) {
    		albumIntro = albumIntros.get(i);
    		if (albumIntro == null) {
    			continue;
    		}
    		
    		if (albumIntro.mPageIndex == pageIndex) {
    			albumIntros.remove(i);
    			break;
    		}
    	}
    }
    
    /**
     * Engine page index in, recording path out, or null when the spread has no entry.
     */
    public String getIntroForPage(int pageIndex) {
    	String intro = null;
    	AlbumIntroInfo albumIntro;
    	
    	for (int i = 0; i < albumIntros.size(); i++) {
    		albumIntro = albumIntros.get(i);
    		if (albumIntro == null) {
    			continue;
    		}
    		
    		if (albumIntro.mPageIndex == translateCurIndex(pageIndex)) {
    			intro = albumIntro.mIntro;
    			break;
    		}
    	}
    	
    	return intro;
    }
    
    /**
     * Returns false for a null path, a missing file, or a failed delete; true only when
     * File.delete succeeds.
     */
    private boolean deleteFile(String filePath) {
		if (filePath != null) {
			final File file = new File(filePath);
			if (file.exists()) {
				return file.delete();
			}
		}
		return false;
	}
    
    /**
     * Deletes every recorded file and then empties the list. Failed deletions are ignored, and the
     * sound arrays built earlier are left as they were.
     */
    public void deletePageRecordInfo() {
    	AlbumIntroInfo albumIntro;
        for (int i = 0; i < albumIntros.size(); i++) {
        	albumIntro = albumIntros.get(i);
        	if (albumIntro == null) {
        		continue;
        	}
        	
        	String filePath = albumIntro.mIntro;
        	if (filePath == null) {
        		continue;
        	}
        	
        	deleteFile(filePath);
        }
        albumIntros.clear();
    }
    
    /**
     * Empties the list but leaves the recorded files on disk.
     */
    public void deleteAlbumIntros() {
    	albumIntros.clear();
	}
    
	/**
	 * Moves the recording of page curIndex to replaceIndex and shifts every recording in between
	 * one step toward curIndex, following a page move. Page positions are turned into odd engine
	 * indices i*2+1, which map to spread i+1. Example with curIndex 1 and replaceIndex 3: spread
	 * 2's file goes to the temporary path, spread 3's file moves to spread 2, spread 4's moves to
	 * spread 3, and the temporary file lands on spread 4.
	 */
	public void exchangeIntrosInfo(int curIndex, int replaceIndex) {
		// The temporary file is record_0.aac. findAlbumIntro names files only with the odd indices
		// used here, so this name does not clash with them. The moving file must be parked first,
		// or the first shift would overwrite it.
		String tempFilePath = getPageVoiceFilePath(0, ".aac");
		AlbumIntroInfo curIntroInfo = findAlbumIntro(curIndex * 2 + 1);
		AlbumIntroInfo tempIntroInfo = new AlbumIntroInfo();
		// findAlbumIntro creates an entry when none exists, so this branch runs every time. When
		// the source file is missing, the rename fails and tempIntroInfo keeps a null path, so the
		// final rename below does nothing.
		if (curIntroInfo != null) {
			if (renameFileName(curIntroInfo.mIntro, tempFilePath)) {
				tempIntroInfo.mIntro = tempFilePath;
				tempIntroInfo.mIntroLen = curIntroInfo.mIntroLen;
				tempIntroInfo.mPageIndex = curIntroInfo.mPageIndex;
				curIntroInfo.mIntroLen = 0;
			}
		}
		
		// Moving toward the front shifts entries back one step from curIndex down to replaceIndex;
		// moving toward the end shifts them forward. In each case every file moves into a slot
		// that was already emptied.
		if (curIndex > replaceIndex) {
			for (int i = curIndex; i > replaceIndex; i--) {
				replaceAlbumIntro(i * 2 + 1, (i - 1) * 2 + 1);
			}
		} else {
			for (int i = curIndex; i < replaceIndex; i++) {
				replaceAlbumIntro(i * 2 + 1, (i + 1) * 2 + 1);
			}
		}
		
		// The target spread's slot was vacated by the last shift. The parked file is renamed onto
		// its path and its length is carried across.
		AlbumIntroInfo replaceIntroInfo = findAlbumIntro(replaceIndex * 2 + 1);
		if (replaceIntroInfo == null) {
			replaceIntroInfo = new AlbumIntroInfo();
			
			replaceIntroInfo.mIntroLen = tempIntroInfo.mIntroLen;
			replaceIntroInfo.mPageIndex = translateCurIndex(replaceIndex * 2 + 1);
			replaceIntroInfo.mIntro = getPageVoiceFilePath(replaceIndex * 2 + 1, ".aac");
			tempIntroInfo.mIntroLen = 0;
			if (renameFileName(tempIntroInfo.mIntro, replaceIntroInfo.mIntro)) {
				albumIntros.add(replaceIntroInfo);
			}
		} else {
			if (renameFileName(tempIntroInfo.mIntro, replaceIntroInfo.mIntro)) {
				replaceIntroInfo.mIntroLen = tempIntroInfo.mIntroLen;
				tempIntroInfo.mIntroLen = 0;
			}
		}
	}
	
	/**
	 * Takes an engine page index and returns the entry for its spread. When none exists, it
	 * creates a zero-length entry, adds it to albumIntros and returns it, with the path
	 * record_<pageIndex>.aac. That path is null when getPageVoiceFilePath cannot create the
	 * directory, and later renames of such an entry then return false.
	 */
	private AlbumIntroInfo findAlbumIntro(int pageIndex) {
		AlbumIntroInfo introInfo = null;
		
		for (int i = 0; i < albumIntros.size(); i++) {
			if (albumIntros.get(i).mPageIndex == translateCurIndex(pageIndex)) {
				introInfo = albumIntros.get(i);
				break;	
			}
		}
		
		if (introInfo == null) {
			introInfo = new AlbumIntroInfo();
			introInfo.mIntro = getPageVoiceFilePath(pageIndex, ".aac");
			introInfo.mIntroLen = 0;
			introInfo.mPageIndex = translateCurIndex(pageIndex);
			albumIntros.add(introInfo);
		}
		
		return introInfo;
	}
    
	/**
	 * Renames replaceIndex's file onto curIndex's path and moves the length with it, zeroing the
	 * source. If the rename fails, for example because there is no source file, both entries are
	 * left unchanged.
	 */
	private void replaceAlbumIntro(int curIndex, int replaceIndex) {
		AlbumIntroInfo curInfo = findAlbumIntro(curIndex);
		AlbumIntroInfo replaceInfo = findAlbumIntro(replaceIndex);
		
		if (curInfo != null && replaceInfo != null) {
			if (renameFileName(replaceInfo.mIntro, curInfo.mIntro)) {
				curInfo.mIntroLen = replaceInfo.mIntroLen;
				replaceInfo.mIntroLen = 0;
			}
		}
	}
	
	/**
	 * Returns false without touching the disk for null or empty paths, or when the source does not
	 * exist. An existing destination is deleted before File.renameTo. Its old content is therefore
	 * gone even if the rename then returns false.
	 */
	private boolean renameFileName(String oldFilePath, String newFilePath) {
		boolean bRet = false;
		if (oldFilePath == null || newFilePath == null || oldFilePath.length() == 0 || newFilePath.length() == 0) {
			return bRet;
		}
		
		File file = new File(oldFilePath);
		if (file.exists()) {
			File newFileNmae = new File(newFilePath);
			if (newFileNmae.exists()) {		//文件已存在，先删除		
				newFileNmae.delete();
			}
			bRet = file.renameTo(new File(newFilePath));
		}
		return bRet;
	}

    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        nativeFinalize();
    }

    /**
     * Releases resources associated with this Album object. Call this method
     * when you're done using the Album; the registered play, prepare, seek and
     * page-update listeners are cleared as well.
     */
    public void release() {
        // Only these four listeners are cleared. The others stay registered, and messages already
        // queued in mHandler are not removed, so they may still be delivered after release.
        mOnPlayCompleteListener = null;
        mOnPreparedListener = null;
        mOnSeekCompleteListener = null;
        mOnPageUpdateListener = null;
        nativeRelease();
    }

    /**
     * Book Reset
     */
    public void reset() {
        nativeReset();
    }

    public void changeTemplate() {
        nativeChangeTemplate();
    }
    
    /**
     * Creates mPageIntroDir, and its parent if needed, one level at a time with mkdir. It returns
     * a path only when the directory already existed or was created; otherwise it returns null.
     * For index 5 and ".aac" the result is mPageIntroDir + "record_5.aac". mPageIntroDir must be
     * set first, since new File(null) throws NullPointerException.
     */
    public String getPageVoiceFilePath(int pageIndex, String suffix) {
    	String filePath = null;
    	File file = new File(mPageIntroDir);
    	boolean bValue;
    	if (!file.exists()) {
    		File fileParent= file.getParentFile();
    		if (!fileParent.exists()) {
    			bValue = fileParent.mkdir();
        		if (bValue) {
        			bValue = file.mkdir();
        		}
    		} else {
    			bValue = file.mkdir();
    		}
    		
    	} else {
    		bValue = true;
    	}
    	if (bValue) {
    		filePath = mPageIntroDir + "record_" + Integer.toString(pageIndex) + suffix;
    	}
    	
    	return filePath;
    }
    
    public void generatePageVoiceDir() {
    	// Builds the folder name from the current token. createBook and reloadBook clear mToken,
    	// so call this again after them, or recordings will go to the previous token's folder.
    	mPageIntroDir = Common.SHARE_CACHE_DIR + "/" + getToken() + "/";
    }

    /**
     * Same directory creation as getPageVoiceFilePath, but the directory is built from the token
     * rather than from mPageIntroDir. Returns intro.mp3 inside it, or null when the directory
     * cannot be made.
     */
    public String getIntroFileName() {
    	File file = new File(Common.SHARE_CACHE_DIR + "/" + getToken() + "/");
    	boolean bValue;
    	if (!file.exists()) {
    		File fileParent = file.getParentFile();
    		if (!fileParent.exists()) {
    			bValue = fileParent.mkdir();
        		if (bValue) {
        			bValue = file.mkdir();
        		}
    		} else {
    			bValue = file.mkdir();
    		}
    	} else {
    		bValue = true;
    	}
    	
    	String filePath = null;
    	if (bValue) {
    		filePath = Common.SHARE_CACHE_DIR + "/" + getToken() + "/" + "intro.mp3";
    	}
    	
    	return filePath;
    }

    /**
     * Same token folder as the recordings, but this method does not create the directory.
     */
    public String getMusicFileName() {
        return Common.SHARE_CACHE_DIR + "/" + getToken() + "/" + "music.mp3";
    }

    public String getVideoFileName() {
        return null;
    }

    /**
     * Stored beside the token folder, not inside it; a new token after createBook gives a new
     * name.
     */
    public String getThumbnailFileName() {
        return Common.SHARE_CACHE_DIR + "/" + getToken() + "_cover.jpg";
    }

    public String getShareFileName() {
        return Common.SHARE_CACHE_DIR + "/" + getToken() + "_share.jpg";
    }

    public String getTempPath() {
        // Unique only to the millisecond; two calls within the same millisecond return the same
        // path.
        return Common.SHARE_CACHE_DIR + "/temp_" + System.currentTimeMillis();
    }

    public String getTempSavedPath() {
        return  Common.ALBUM_SAVE_DIR + "/" + "temp.prj";
    }

    public String getButterfly() {
    	// Encodes the native butterfly flag as "1" or "0".
    	final boolean isButterfly = nativeGetButterflyFlag();
        return Integer.toString(isButterfly ? 1 : 0);
    }
    
    public boolean isButterfly() {
    	return nativeGetButterflyFlag();
    }
    
    public String getPrjUID() {
        // Requires setCurTemplate to have been called; a null mTemplate throws
        // NullPointerException.
        return mTemplate.getGuid();
    }

    /**
     * Reads every style row stored for the current template's GUID. Read errors are logged, the
     * rows gathered so far are still used, and the cursor is always closed in finally.
     */
    public String getTGUID() {
        String strTGuid = null;
        
        java.util.ArrayList<StyleInfo> styles = new java.util.ArrayList<StyleInfo>();
        Cursor cursor = AlbumDataHelper.fetchStyleByTemplateGuid(mContext.getContentResolver(), mTemplate.getGuid());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    StyleInfo style = StyleDBAdapter.formatStyleInfo(cursor);
                    styles.add(style);
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }
        
        StyleInfo style;
        // Each non-null style overwrites the result, so it is the getTsGuid value of the last
        // style in cursor order, or null when there are no rows.
        for (int i = 0; i < styles.size(); i++) {
        	style = styles.get(i);
            if (style != null) {
                strTGuid = style.getTsGuid();
            }
        }
        return strTGuid;
    }

    public String getGUID() {
        // Created on first use and kept until createBook or reloadBook sets it back to null.
        if (mGUID == null) {
            mGUID = Common.makeGuid();
        }
        return mGUID;
    }

    public String getToken() {
        // An 8-character token from Common.makeToken, cached like the GUID. File paths and the
        // default share URL are derived from it, so they change once it is cleared.
        if (mToken == null) {
            mToken = Common.makeToken(8);
        }
        return mToken;
    }

    public int getPageNum() {
        // Also refreshes mPageNum, which play() reads without asking the engine.
        mPageNum = nativeGetPageNum();
        return mPageNum;
    }
    
    public int getInnerPageNum() {
    	mPageNum = nativeGetPageNum();
    	// Non-butterfly albums leave out four pages from the engine's count; for example, 24 pages
    	// give 20.
    	return isButterfly() ? mPageNum : (mPageNum - 4);
    }

    public int getProductID() {          	
        return nativeGetProductId();
    }

    public boolean isNeedUploadShareFile() {
        return mNeedUpload;
    }

    public void uploadShareFileComplete() {
        // Clears the flag that createBook and reloadBook set.
        mNeedUpload = false;
    }

    public void setShareUrl(String url) {
        mShareUrl = url;
    }

    public String getHost() {
        return mHost;
    }

    public String getShareUrl() {
        // Built lazily as host + "/" + token and then cached. A token change after that does not
        // alter it until createBook or reloadBook clears the URL.
        if (mShareUrl == null) {
            mShareUrl = mHost + "/" + getToken();
        }
        return mShareUrl;
    }

    public void setThumbnailUrl(String url) {
        mThumbnailUrl = url;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setDisplay(GLSurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

	/**
	 * To set the interval when the book to turn page continually.
	 * 
	 * @param interval
	 *            Interval time between page turning, in ms, the minimum is
	 *            required to be 300 ms
	 */
    public void setTurnPageInterval(int interval) {
        // Values below 300 are raised to 300 (200 becomes 300) and sent to the engine at once.
        // surfaceCreated sends the stored value again.
        mTurnPageInterval = interval < 300 ? 300 : interval;
        nativeSetTurnPageTime(mTurnPageInterval);
    }

	/**
	 * To Set turning page duration.
	 * 
	 * @param duration
	 *            Duration in ms
	 */
    public void setTurnPageDuration(int duration) {
        // Negative values become 0. The value is only the delay before the next auto-play step,
        // and the handler and play() set it back to 3000.
        mTurnPageDuration = duration < 0 ? 0 : duration;
    }

	/**
	 * To get the duration of turn page operation.
	 * 
	 * @return Duration in ms
	 */
    public int getTurnPageDuration() {
        return mTurnPageDuration;
    }

	/**
	 * Set max support photo number, values not above 0 fall back to 12.
	 * 
	 * @param photos
	 *            the max photo number which supported by the album pattern
	 */
    public void setSupportPhotos(int photos) {
        // Stored in the shared Config singleton, so every Config reader sees the new limit. 0 and
        // negative values become 12.
        mSupportPhotos = photos <= 0 ? 12 : photos;
        Config.Instance().setMaxPhotosNum(mSupportPhotos);
    }

	/** Get support photo number setup by interface setSupportPhotos(). */
    public int getSupportPhotos() {
        return Config.Instance().getMaxPhotosNum();
    }

	/**
	 * Pass the photo file paths to the Album
	 * 
	 * @param files
	 *            Array of file paths of the photos
	 */
    public void setFiles(String[] files) {
        nativeSetFiles(files);
    }

	/**
	 * Pass the path of the resource content directory to the Album
	 * 
	 * @param contentPath
	 *            The resource content directory
	 */
    public void setContentPath(String contentPath) {
        nativeSetContentPath(contentPath);
    }

    public void setOnStopMusicListener(OnStopMusicListener l) {
    	mOnStopMusicListener = l;
    }
    
    public void setOnPlayIntroListener(OnPlayIntroListener l) {
    	mOnPlayIntroListener = l;
    }
    
    public void setOnShowPageRecordListener(OnPageRecordListener l) {
    	mOnPageRecordListener = l;
    }
    public void setOnPlayCompleteListener(OnPlayCompleteListener l) {
        mOnPlayCompleteListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnPageUpdateListener(OnPageUpdateListener l) {
        mOnPageUpdateListener = l;
    }

    public void setOnTurnPageListener(OnTurnPageListener l) {
        mOnTurnPageListener = l;
    }
    
    public void setOnEnterMultiPagesListener(OnEnterMultiPagesListener l) {
        mOnEnterMultiPagesListener = l;
    }

    public void setOnExitMultiPagesListener(OnExitMultiPagesListener l) {
        mOnExitMultiPagesListener = l;
    }

    public void setOnMultiPagesDragUpListener(OnMultiPagesDragUpListener l) {
        mOnMultiPagesDragUpListener = l;
    }

    public void setOnCreateShareFileListener(OnCreateShareFileListener l) {
        mOnCreateShareFileListener = l;
    }
    
	/**
	 * Register a callback to be invoked when the user click on a text area and
	 * need to input new text
	 * 
	 * @param l
	 *            the callback that will be run
	 * @see Album.OnEditTextListener#onEditText(Album, String, int)
	 */
    public void setOnEditTextListener(OnEditTextListener l) {
        mOnEditTextListener = l;
    }
    
	/**
	 * Register a callback to be invoked when the OpenGL runtime environment is
	 * about to exit
	 * 
	 * @param l
	 *            the callback that will be run
	 */
    public void setOnExitGLListener(OnExitGLListener l) {
        mOnExitGLListener = l;
    }
    
	/**
	 * Register a callback to be invoked when the user entry edit pattern by
	 * clicking the edit button
	 * 
	 * @param l
	 *            the callback that will be run
	 * @see #isEditState()
	 */
    public void setOnEntryEditListener(OnEntryEditListener l) {
        mOnEntryEditListener = l;
    }

	/**
	 * Register a callback to be invoked when the user exit edit pattern by
	 * clicking the edit button
	 * 
	 * @param l
	 *            the callback that will be run
	 * @see #isEditState()
	 */
    public void setOnExitEditListener(OnExitEditListener l) {
        mOnExitEditListener = l;
    }
    
	/**
	 * Register a callback to be invoked when there is user text or photo can be
	 * deleted
	 * 
	 * @param l
	 *            the callback that will be run
	 */
    public void setOnShowDeleteButtonListener(OnShowDeleteButtonListener l) {
        mOnShowDeleteButtonListener = l;
    }
    
	/**
	 * Register a callback to be invoked when the user change the 3D scene
	 * 
	 * @param l
	 *            the callback that will be run
	 */
    public void setOnReCreateWhipListener(OnReCreateWhipListener l) {
    	mOnReCreateWhipListener = l;
    }
    
	/**
	 * Register a callback to be invoked when the user change the thickness of whip
	 * 
	 * @param l
	 *            the callback that will be run
	 */
    public void setOnDrawWhipThicknessListener(OnDrawWhipThicknessListener l) {
    	mOnDrawWhipThicknessListener = l;
    }
  
    public void setOnShowThicknessListener(OnShowThicknessListener l) {
    	mOnShowThicknessListener = l;
    }
    
	/** Go to the first page of the album but do not play it */
    public boolean seekToFirst() {
        boolean bSeek = true;
        // Refused while auto-play runs: it returns false and nothing moves, so a seek cannot
        // collide with the queued MSG_PLAY_NEXT chain. Call pause first. The other seek methods
        // follow the same rule.
        if (mAutoPlay) {
            bSeek = false;
        } else {
            nativeSeekTo(0);
        }
        return bSeek;
    }

	/** Go to the previous page of the album but do not play it */
    public boolean seekToPrevious() {
        boolean bSeek = true;
        if (mAutoPlay) {
            bSeek = false;
        } else {
            nativeSeekToPrevious();
        }
        return bSeek;
    }

	/**
	 * Start or resume auto-playing the album
	 * 
	 * @return always true
	 */
    public boolean play() {
        // The first step uses the cached mPageNum, which is current only after getPageNum,
        // createBook or reloadBook. With more than two pages and not on the last page, it waits
        // mTurnPageDuration; on the last page it posts at once, and in butterfly mode that wraps
        // to page 0. With two pages or fewer, the step after the delay ends playback and fires
        // completion.
        if (!mAutoPlay) {
            Message m = mHandler.obtainMessage(MSG_PLAY_NEXT, 0, 0, null);
            if (mPageNum > 2) {
                if (getCurrentPageIndex() < mPageNum - 1) {
                    mHandler.sendMessageDelayed(m, mTurnPageDuration);
                } else {
                    mHandler.sendMessageDelayed(m, 0);
                }
            } else {
                mHandler.sendMessageDelayed(m, mTurnPageDuration);
            }
            // The delay above was already taken, so a duration set just before play applies only
            // to this first step. A second call while playing does nothing.
            mTurnPageDuration = TURN_PAGE_DURATION;
            mAutoPlay = true;
        }
        return true;
    }

	/**
	 * Pause auto-playing the album
	 * 
	 * @return always true
	 */
    public boolean pause() {
        // Removes the pending step. A turn already in progress still ends with MSG_TURN_PAGE_END,
        // which, with mAutoPlay now false, reports to the seek-complete listener instead of
        // scheduling another step.
        mHandler.removeMessages(MSG_PLAY_NEXT);
        mHandler.removeMessages(MSG_PLAY_PREVIOUS);
        mAutoPlay = false;
        return true;
    }

	/** Go to the next page of the album but do not play it */
    public boolean seekToNext() {
        boolean bSeek = true;
        if (mAutoPlay) {
            bSeek = false;
        } else {
            nativeSeekToNext();
        }
        return bSeek;
    }

	/** Go to the last page of the album but do not play it */
    public boolean seekToLast() {
        boolean bSeek = true;
        if (mAutoPlay) {
            bSeek = false;
        } else {
            nativeSeekTo(-1);
        }
        return bSeek;
    }

	/** Go to the specified page of the album but do not play it */
    public boolean seekTo(int page) {
        boolean bSeek = true;
        if (mAutoPlay) {
            bSeek = false;
        } else {
            nativeSeekTo(page);
        }
        return bSeek;
    }

    public boolean isAutoPlay() {
        return mAutoPlay;
    }

    public void surfaceCreated(GL10 gl, EGLConfig config) {
        nativeSurfaceCreated();
        // Resends the stored interval after the native surface exists, so a value set through
        // setTurnPageInterval before the surface was created still reaches the engine.
        nativeSetTurnPageTime(mTurnPageInterval);
    }

    public void surfaceChanged(GL10 gl, int width, int height) {
        nativeSurfaceChanged(width, height);
    }

    public void drawFrame(GL10 gl) {
        nativeDrawFrame();
    }

    public void surfaceDestroy() {
        nativeSurfaceDestroy();
    }

    public void setDisplayArea(int x, int y, int w, int h) {
        nativeSetDisplayArea(x, y, w, h);
    }

    public void setChineseVersion(boolean bCnVersion) {
        nativeSetChineseVersion(bCnVersion);
    }

    public void changeAlbumTitle(String newstr) {
        nativeChangeAlbumTitle(newstr);
    }

    public void setAlbumTitle(String str) {
        nativeSetAlbumTitle(str);
    }

    public void setAlbumText(String str) {
        nativeSetAlbumText(str);
    }

	/**
	 * Add logo to the album
	 * 
	 * @param imageFile
	 *            Logo image file name
	 * @param text
	 *            Logo text string
	 */
    public void setLogo(String imageFile, String text) {
        nativeSetLogo(imageFile, text);
    }

    public void loadTemplates(String strlogo) {
        nativeLoadTemplate(strlogo);
    }

    public TemplateInfo getCurTemplate() {
        return mTemplate;
    }

    public boolean createHeroCover() {
        return nativeCreateHeroCover();
    }

    public String getUserImageFilename(float x, float y) {
        return nativeGetUserImageFilename(x, y);
    }

    public String getCoverFilename() {
        return nativeGetCoverFilename();
    }

    public void resetCoverFile(String coverfile) {
        nativeResetCoverFile(coverfile);
    }

	/**
	 * To set current template
	 * 
	 * @param template
	 *            a {@link TemplateInfo Template Information} object
	 */
    public void setCurTemplate(TemplateInfo template) {
        mTemplate = template;
    }
	/**
	 * To set current style
	 * 
	 * @param style
	 *            a {@link StyleInfo Style Information} object
	 */
    public void setCurStyle(StyleInfo style) {
        mStyle = style;
        // A null style clears mStyle but keeps the previous mBackCover, which createShareFile
        // still sends.
        if (mStyle != null) {
            mBackCover = mStyle.getBackCover();
        }
    }

	/**
	 * To create a new album
	 * 
	 * @param description
	 *            The description of the album
	 */
    public int createBook(String description) {
        // Removes the previous cover file and clears the identity and share data, so a new GUID,
        // token and share URL are made on next use; upload is marked as needed. The title,
        // recordings and media paths are not cleared here. mTemplate must be set. The page count
        // is cached for play().
        File file = new File(Common.COVER_FILE);
        if (file.exists()) {
            file.delete();
        }
        mContactInfo = null;
        mAuthor = null;
        mAlbumName = null;
        mCreateDate = null;
        mGUID = null;
        mToken = null;
        mShareUrl = null;
        mThumbnailUrl = null;
        mNeedUpload = true;
        mPageNum = nativeCreateBook(mTemplate.getLocalPrj(), Common.COVER_FILE, description);
        return mPageNum;
    }

	/**
	 * To load a saved album
	 * 
	 * @param pePrj
	 *            The project file of the saved album
	 */
    public int reloadBook(String pePrj) {

        // Same reset as createBook, then the engine rebuilds the book from the template project
        // and the saved project pePrj. The returned page count is cached for play().
        File file = new File(Common.COVER_FILE);
        if (file.exists()) {
            file.delete();
        }
        mContactInfo = null;
        mAuthor = null;
        mAlbumName = null;
        mCreateDate = null;
        mGUID = null;
        mToken = null;
        mShareUrl = null;
        mThumbnailUrl = null;
        mNeedUpload = true;
        mPageNum = nativeReloadBook(mTemplate.getLocalPrj(), pePrj, Common.COVER_FILE);
        LogUtils.d(LOG_TAG, "PageNum: " + mPageNum);
        return mPageNum;
    }

    public void saveAs(String project) {
        nativeSaveAs(project);
    }

    public int getCurrentPageIndex() {
        return nativeGetPos();
    }

    public int getThemeCount() {
        return nativeGetThemeCount();
    }

    public String getThemeName(int themeID) {
        return nativeGetThemeName(themeID);
    }

    public int getThemeID(int themeIndex) {
        return nativeGetThemeID(themeIndex);
    }

    public String getRandTempPrj(int themeID, String srcFileName) {
        return nativeGetRandTempPrj(themeID, srcFileName);
    }

    public String getRandTempGuid(int themeID, String srcGuid) {
        return nativeGetRandTempGuid(themeID, srcGuid);
    }

    public String getTempPrjByGuid(String srcGuid) {
        return nativeGetTempPrjByGuid(srcGuid);
    }

    public int getRandMusicID(int themeID, int srcMusicID) {
        return nativeGetRandMusicID(themeID, srcMusicID);
    }

    public int getRandMusicCID(int themeID, int srcMusicCID) {
        return nativeGetRandMusicCID(themeID, srcMusicCID);
    }

    public boolean getBookCreatedFlag() {
        return nativeGetBookCreatedFlag();
    }

    public void deleteSmartMgr() {
        nativeDeleteSmartMgr();
    }

    public boolean updateTempStyle(String tempGuid, String tguid) {
        return nativeUpdateTempStyle(tempGuid, tguid);
    }

    public String[] getThemeTGuids(int themeID) {
        return nativeGetThemeTGuids(themeID);
    }

    public String getName() {
        // Falls back to the template name when no name is set or it is empty, and caches that
        // fallback, so a later template change does not update it. The result is never null; it is
        // "" when neither name exists.
        if (mAlbumName == null || "".equals(mAlbumName)) {
            if (mTemplate != null) {
                mAlbumName = mTemplate.getName();
            }
        }
        return mAlbumName == null ? "" : mAlbumName;
    }

    public void setName(String name) {
        // The engine is called only when the value differs from the cached one. A null name also
        // counts as different, since equals(null) is false, so null is stored and sent on.
        if (mAlbumName == null) {
            mAlbumName = "";
        }
        if (!mAlbumName.equals(name)) {
            mAlbumName = name;
            nativeSetName(name);
        }
    }

    public String getAuthor() {
        // Asks the engine again on each call while the cached value is null or empty, and returns
        // "" rather than null.
        if (mAuthor == null || "".equals(mAuthor)) {
            mAuthor = nativeGetAuthor();
        }
        return mAuthor == null ? "" : mAuthor;
    }

    public void setAuthor(String author) {
        if (mAuthor == null) {
            mAuthor = "";
        }
        // Like setName, this forwards only real changes to the engine.
        if (!mAuthor.equals(author)) {
            mAuthor = author;
            nativeSetAuthor(author);
        }
    }

    public String getContactInfo() {
        // Same caching as getAuthor: it asks the engine while the value is empty and never returns
        // null.
        if (mContactInfo == null || "".equals(mContactInfo)) {
            mContactInfo = nativeGetContactInfo();
        }
        return mContactInfo == null ? "" : mContactInfo;
    }

    public void setContactInfo(String contactInfo) {
        if (mContactInfo == null) {
            mContactInfo = "";
        }
        if (!mContactInfo.equals(contactInfo)) {
            mContactInfo = contactInfo;
            nativeSetContactInfo(contactInfo);
        }
    }

    public String getCreateDate() {
        // Only null triggers the native lookup, and the result may itself be null.
        if (mCreateDate == null) {
            mCreateDate = nativeGetCreateDate();
        }
        return mCreateDate;
    }

    public void setCreateDate(String createDate) {
        mCreateDate = createDate;
        nativeSetCreateDate(createDate);
    }

    public String getTitle() {
        // Java-side only. setTitle never reaches the engine; setAlbumTitle and changeAlbumTitle
        // are the calls that do.
        return mAlbumTitle == null ? "" : mAlbumTitle;
    }

    public void setTitle(String title) {
        if (mAlbumTitle == null) {
            mAlbumTitle = "";
        }
        if (!mAlbumTitle.equals(title)) {
            mAlbumTitle = title;
        }
    }

    public int getUsedPhotoNum() {
        return mUsedPhotoNum;
    }

    public void setUsedPhotoNum(int uPhotoNum) {
        mUsedPhotoNum = uPhotoNum;
    }

    public int getMID() {
        return mMID;
    }

    public void setMID(int mountid) {
        mMID = mountid;
    }

    public void setMediaFiles(String intro, String music, String video) {
        // These paths are stored and read only when createShareFile runs.
        mIntro = intro;
        mMusic = music;
        mVideo = video;
    }

    public void setIntroFile(String intro) {
        mIntro = intro;
    }

    public String[] getTGuids() {
        return mTGuids;
    }

    public void setTGuids(String[] tguids) {
        mTGuids = tguids;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public void setThemeName(String themeName) {
        mThemeName = themeName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getShareTag() {
        return mShareTag;
    }

    public void setShareTag(String shareTag) {
        mShareTag = shareTag;
    }

    public void saveThumbnail(String thumbFile) {
        nativeSaveThumbnail(thumbFile);
    }

    public int createShareFile(String shareFile, String thumbnail, int quality, int shareSize) {
        // Bundles the stored media paths and back cover with the sound arrays last built by
        // getSoundPagesAndFileNames; those arrays are null if it never ran. The handler forwards
        // MSG_PROCESS_SHARE_FILE events to OnCreateShareFileListener.
        return nativeCreateShareFile(shareFile, thumbnail, quality, shareSize, mIntro, mMusic, mVideo, mBackCover,
                mSoundFileNames, mSoundPages, mSoundLens);
    }

    private void resetShareInfo() {
        mGUID = null;
        mToken = null;
        mShareUrl = null;
        mThumbnailUrl = null;
        mNeedUpload = true;
    }

    private void deleteShareFile() {
        File file = new File(Common.SHARE_CACHE_DIR);
        if (file.exists()) {
            File[] subFiles = file.listFiles();
            for (int i = 0; i < subFiles.length; i++) {
                Common.deleteFile(subFiles[i]);
            }
        }
    }

    /**
     * Returns null when person support is off, the image has not been scanned, or no face
     * rectangles come back. Otherwise it returns four ints per face in the order left, right, top,
     * bottom, which differs from Rect's own field order; two faces give 8 ints.
     */
    private int[] detectFaces(String imagepath) {
        int[] resArray = null;
        ContentResolver cr = mContext.getContentResolver();
        if (mSupportPerson) {
            final boolean bScanned = FaceList.isImageScanned(cr, imagepath);
            if (bScanned) {
                Rect[] faceRc = FaceList.getFaceRectByPath(cr, imagepath);
                if (faceRc != null) {
                    resArray = new int[faceRc.length * 4];
                    final int size = faceRc.length;
                    for (int i = 0; i < size; i++) {
                        resArray[i * 4 + 0] = faceRc[i].left;
                        resArray[i * 4 + 1] = faceRc[i].right;
                        resArray[i * 4 + 2] = faceRc[i].top;
                        resArray[i * 4 + 3] = faceRc[i].bottom;
                    }
                }
            }
        }
        return resArray;
    }

    /**
     * The first argument is the WeakReference that later comes back as album_ref in
     * postEventFromNative and DetectFaces.
     */
    private final native void nativeSetup(Object arg0, String catelog, String module, String material, String shareUrl,
            boolean contentPrj);

    private final native void nativeFinalize();

    private native void nativeRelease();

    private native void nativeReset();

    private native void nativeChangeTemplate();

    private native int nativeSeekTo(int msec);

    private native int nativeSeekToPrevious();

    private native int nativeSeekToNext();

    private native void nativeSurfaceCreated();

    private native void nativeSurfaceChanged(int arg0, int arg1);

    private native void nativeDrawFrame();

    private native void nativeSurfaceDestroy();

    private native void nativeSetDisplayArea(int arg0, int arg1, int arg2, int arg3);

    private native void nativeSetTurnPageTime(int arg0);

    public native void nativeSetChineseVersion(boolean bCnVersion);

    private native void nativeChangeAlbumTitle(String newstr);

    private native void nativeSetAlbumTitle(String str);

    private native void nativeSetAlbumText(String str);

    private native void nativeSetLogo(String imageFile, String text);

    private native void nativeLoadTemplate(String strlogo);

    private native boolean nativeCreateHeroCover();

    private native String nativeGetUserImageFilename(float x, float y);

    private native String nativeGetCoverFilename();

    private native void nativeResetCoverFile(String coverfile);

    private native int nativeCreateBook(String tguid, String coverfile, String description);

    private native void nativeSaveAs(String project);

    private native int nativeGetPageNum();

    private native int nativeGetPos();
    
    private native boolean nativeGetButterflyFlag();
    
    private native int nativeGetProductId();

    private native int nativeReloadBook(String tguid, String project, String coverfile);

    private native void nativeSetFiles(String[] files);

    private native void nativeSetContentPath(String contentPath);

    private native int nativeGetThemeCount();

    private native String nativeGetThemeName(int id);

    private native int nativeGetThemeID(int idx);

    private native String nativeGetRandTempPrj(int themeID, String oldTempPrj);

    private native String nativeGetRandTempGuid(int themeID, String oldTempGuid);

    private native String nativeGetTempPrjByGuid(String oldTempGuid);

    private native int nativeGetRandMusicID(int themeID, int oldMusicID);

    private native int nativeGetRandMusicCID(int themeID, int oldMusicCID);

    private native boolean nativeGetBookCreatedFlag();

    private native void nativeDeleteSmartMgr();

    private native boolean nativeUpdateTempStyle(String tguid, String stylefile);

    private native String[] nativeGetThemeTGuids(int themeID);

    private native void nativeSetName(String name);

    private native String nativeGetName();

    private native void nativeSetAuthor(String author);

    private native String nativeGetAuthor();

    private native void nativeSetContactInfo(String contactInfo);

    private native String nativeGetContactInfo();

    private native void nativeSetCreateDate(String createDate);

    private native String nativeGetCreateDate();

    private native void nativeSaveThumbnail(String thumbFile);

    private native int nativeCreateShareFile(String shareFile, String thumbnail, int quality, int shareSize,
            String intro, String music, String video, String backCover, String[] SoundFileNames, int[] SoundPages,
            int[] SoundLens);

    public native int getUserPhotoCount();

    public native int getUserTextCount();

    public native void setText(String text);

    public native boolean changeImage(String imageFile, int x, int y);

    public native boolean useCreatedAlbum();

    public native boolean onShowPress(float x, float y);

    public native boolean onClick(float x, float y);
    
    public native boolean isEditState();
    
    public native boolean isAnimation();
    
    public native void nativeEntryEdit();
    
    public native void nativeExitEdit();
    
    public native boolean deleteUserImage(float x, float y);
    
    public native boolean onDoubleClick(float x, float y);

    public native boolean onScroll(int multiTouchs, float x0, float y0, float x1, float y1, float vx, float vy);

    public native boolean onDrag(int touchCount, float x, float y);
    
    public native void onDragDrop(String strFile, int pageIndex, int insertPage);

    public native int onDragOver(int pageIndex, int insertPage);
    
    public native boolean onFling(float vx, float vy);
    
    public native void setPadding(int left, int top, int right, int bottom);

    public native void setSpacing(int vSpacing, int hSacing);

    public native boolean enterMultiPage();

    public native boolean exitMultiPage();
    
    public native boolean insertBlankPage(int index);
    
    public native boolean removePage(int index);
    
    public native void setCellX(int cellx);
    
    public native void setCellY(int celly);

    public native boolean onMultiTouchBegin(int x0, int y0, int x1, int y1);
    
    public native boolean onMultiTouchMove(int x0, int y0, int x1, int y1, float spacing, double angle);
    
    public native void onMultiTouchEnd(int x0, int y0, int x1, int y1, float spacing, double angle);
    
    public native void nativeSetViewHW(int h, int w);
    
    public native void setPreserveEGLContextOnPause(boolean v);
    
    public native void doExitGL();
    
    private static final native void nativeInit();
    
    /**
     * One page's voice recording. mIntro is the file path, mIntroLen is the length sent in
     * mSoundLens, and mPageIndex is the spread number from translateCurIndex. As a non-static
     * inner class, each entry holds a reference to its Album.
     */
    private class AlbumIntroInfo {
    	String mIntro;
    	int mIntroLen;
    	int mPageIndex;
    }
}
