/*
 * Builds a top bar whose left, middle and right slots hold views found in the bar's own inflated
 * layout, plus a left section inflated at finish-inflate time that carries the back button and
 * subtitle. Callers add tool buttons by integer code through addTool. Each non-empty add method
 * inflates a button into the middle or right group, tags it with that code, and forwards its click
 * to the matching listener, passing the bar itself. removeTool, enableTool and selectTool find a
 * button again by scanning a group's children for that tag. Showing and hiding go through a
 * BarAnimation anchored at the top, which setVisibility keeps in step.
 */
package com.arcsoft.snsalbum.creator.bar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

public class TitleBar extends RelativeLayout {
    private static final String LOG_TAG = TitleBar.class.getSimpleName();

    
    /**
     * Every click handler below passes TitleBar.this as v, not the button that was tapped. The
     * boolean in onSelectAll and onLayout is the button's selected state after the click has
     * toggled it.
     */
    public interface OnOpenWorksListener{
        public void onOpenWorks(View v);
    }

    public interface OnBackListener {
        public void onBack(View v);
    }
    
    public interface OnHomeListener {
        public void onHome(View v);
    }

    public interface OnCameraListener {
        public void onCamera(View v);
    }
    
    public interface OnOKListener {
        public void onOK(View v);
    }
    
    public interface OnNextListener {
        public void onNext(View v);
    }

    public interface OnSelectedListener {
        public void onSelected(View v);
    }

    public interface OnSelectAllListener {
        public void onSelectAll(View v, boolean bSelectAll);
    }

    public interface OnDeleteListener {
        public void onDelete(View v);
    }
    
    public interface OnClearAllListener {
        public void onClearAll(View v);
    }
    
    public interface OnUpdateListener {
        public void onUpdate(View v);
    }
    
    public interface OnEditListener {
        public void onEdit(View v);
    }

    public interface OnShareListener {
        public void onShare(View v);
    }
    
    public interface OnFinishListener {
        public void onFinish(View v);
    }
    
    public interface OnLayoutListener {
        public void onLayout(View v, boolean selected);
    }

    public interface OnPageMgrListener {
        public void onPageMgr(View v);
    }
    
    public interface OnPhotoMgrListener {
        public void onPhotoMgr(View v, boolean selected);
    }
    
    public interface OnAddPageListener {
        public void onAddPage(View v);
    }

    public interface OnConfirmListener {
        public void onConfirm(View v);
    }
    public interface OnAlbumPlayListener{
        public void onPlay(View v);
    }
    public interface OnSelectMusicListener{
        public void onSelectMusic(View v);
    }
    
    /**
     * Each value is both the code passed to addTool and the tag stored on the button it creates,
     * so the lookups in removeTool, enableTool and selectTool depend on the values being distinct.
     * They are not contiguous: TOOL_CLEAR_ALL is 16 and TOOL_FINISH is 21. TOOL_OPEN_WORKS has no
     * case in addTool, so passing it adds nothing.
     */
    public static final int TOOL_OPEN_WORKS                 = 1;
    public static final int TOOL_CAMERA                     = 2;
    public static final int TOOL_NEXT                       = 3;
    public static final int TOOL_SELECTED                   = 4;
    public static final int TOOL_SELECT_ALL                 = 5;
    public static final int TOOL_DELETE                     = 6;
    public static final int TOOL_CLEAR_ALL                  = 16;
    public static final int TOOL_UPDATE                     = 8;
    public static final int TOOL_EDIT                       = 9;
    public static final int TOOL_SHARE                      = 10;
    public static final int TOOL_FINISH                     = 21;
    public static final int TOOL_LAYOUT                     = 11;
    public static final int TOOL_PAGE_MGR                   = 12;
    public static final int TOOL_PHOTO_MGR                  = 13;
    public static final int TOOL_ADD_PAGE                   = 14;
    public static final int TOOL_OK                         = 17;
    public static final int TOOL_CONFIRM                    = 18;
    public static final int TOOL_PLAY_ALBUM                 = 19;
    public static final int TOOL_Select_MUSIC               = 20;

    /**
     * Protected so TitleBarEx can assign it in its own onFinishInflate. Most tools are added to
     * this group, and removeTool and selectTool search only this group.
     */
    protected ViewGroup             mGroupMiddle;
    private ViewGroup               mGroupLeft;
    private ViewGroup               mGroupRight;
    
    /**
     * All listeners start null, and every click handler checks for null first, so a tap with no
     * listener set does nothing. Each setter replaces the previous listener, so one listener is
     * held per kind.
     */
    private OnSelectMusicListener   mOnSelectMusicListener  = null;
    private OnAlbumPlayListener     mOnAlbumPlayListener    = null;
    private OnConfirmListener       mOnConfirmListener      = null;
    private OnOpenWorksListener     mOnOpenWorksListener    = null;
    private OnBackListener          mOnBackListener         = null;
    protected OnHomeListener        mOnHomeListener         = null;
    private OnCameraListener        mOnCameraListener       = null;
    protected OnOKListener          mOnOKListener           = null;
    private OnNextListener          mOnNextListener         = null;
    private OnSelectedListener      mOnSelectedListener     = null;
    private OnSelectAllListener     mOnSelectAllListener    = null;
    private OnDeleteListener        mOnDeleteListener       = null;
    private OnClearAllListener      mOnClearAllListener     = null;
    private OnUpdateListener        mOnUpdateListener       = null;
    private OnEditListener          mOnEditListener         = null;
    private OnShareListener         mOnShareListener        = null;
    private OnFinishListener        mOnFinishListener       = null;
    private OnLayoutListener        mOnLayoutListener       = null;
    private OnPageMgrListener       mOnPageMgrListener      = null;
    private OnPhotoMgrListener      mOnPhotoMgrListener     = null;
    private OnAddPageListener       mOnAddPageListener      = null;
    
    protected TextView              mTextTitle;
    private TextView                mTextSubTitle;
    /**
     * These two are non-null only while a Selected tool has been added and not yet removed.
     * addSelected assigns them, and removeTool(TOOL_SELECTED) clears them.
     */
    private TextView                mTextPhotoNum           = null;
    private ImageView               mTextFrame              = null;
    private ImageView               mPhotoMgr;
    private ImageView               mAlbumPlay;
    private ImageView               mSelectMusic;
    private ImageView               mViewConfirm;
    
    /**
     * Read once from the auto_hide XML attribute, default false. The bar only reports it through
     * isAutoHide and does not act on it itself.
     */
    private boolean                 mAutoHide;
    private BarAnimation            mAnimation              = null;
    
    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default style attribute and resource are both 0, so only values written on the
        // element or in its style attribute are read.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ContentBar, 0, 0);

        // index of the auto-hide attribute in ContentBar
        mAutoHide = a.getBoolean(R.styleable.ContentBar_auto_hide, false);
        // The TypedArray must be recycled after use, so the boolean is read first.
        a.recycle();
        
        // Created last in the constructor, so setVisibility's null check covers any call made
        // before this point.
        mAnimation = new BarAnimation(this, BarAnimation.TOP, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        try {
            mTextTitle = (TextView) findViewById(R.id.title);
            mGroupLeft = (ViewGroup) findViewById(R.id.title_bar_left);
            mGroupRight = (ViewGroup) findViewById(R.id.title_bar_right);
            mGroupMiddle = (ViewGroup) findViewById(R.id.title_bar_middle);

            // The section is inflated with no parent, so layout params from its root XML are not
            // applied. That is why explicit MATCH_PARENT params are given when it is added to the
            // left group.
            View v = LayoutInflater.from(getContext()).inflate(
                    R.layout.title_bar_left, null);
            View back = v.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBackListener != null) {
                        mOnBackListener.onBack(TitleBar.this);
                    }
                }
            });
            
            // This is looked up on the bar itself, not in v, and v is not attached yet, so the
            // home view must come from the bar's own layout.
            View home = this.findViewById(R.id.home);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnHomeListener != null) {
                        mOnHomeListener.onHome(TitleBar.this);
                    }
                }
            });


            // The subtitle lives in the inflated left section. setSubTitle therefore needs this
            // method to have completed.
            mTextSubTitle = (TextView) v.findViewById(R.id.subtitle);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mGroupLeft.addView(v, params);

        } catch (Resources.NotFoundException ex) {
            LogUtils.e(LOG_TAG,
                    "Can't find necessary layout elements for TitleBar");
        }
    }

    public void setOnSelectMusicListener(OnSelectMusicListener listener ){
        mOnSelectMusicListener = listener;
    }
    
    public void setOnAlbumPlayListener(OnAlbumPlayListener listener){
        mOnAlbumPlayListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener){
        mOnConfirmListener = listener;
    }
    
    public void setOnOpenWorksListener(OnOpenWorksListener listener ){
        mOnOpenWorksListener = listener;
    }
    public void setOnBackListener(OnBackListener listener) {
        mOnBackListener = listener;
    }
    
    public void setOnHomeListener(OnHomeListener listener) {
        mOnHomeListener = listener;
    }

    public void setOnCameraListener(OnCameraListener listener) {
        mOnCameraListener = listener;
    }
    
    public void setOnOKListener(OnOKListener listener) {
        mOnOKListener = listener;
    }
    
    public void setOnNextListener(OnNextListener listener) {
        mOnNextListener = listener;
    }
    
    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    public void setOnSelectAllListener(OnSelectAllListener listener) {
        mOnSelectAllListener = listener;
    }
    
    public void setOnDeleteListener(OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }
    
    public void setOnClearAllListener(OnClearAllListener listener) {
        mOnClearAllListener = listener;
    }
    
    public void setOnUpdateListener(OnUpdateListener listener) {
        mOnUpdateListener = listener;
    }
    
    public void setOnEditListener(OnEditListener listener) {
        mOnEditListener = listener;
    }
    
    public void setOnShareListener(OnShareListener listener) {
        mOnShareListener = listener;
    }
    
    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        mOnLayoutListener = listener;
    }

    public void setOnPageMgrListener(OnPageMgrListener listener) {
        mOnPageMgrListener = listener;
    }

    public void setOnAddPageListener(OnAddPageListener listener) {
        mOnAddPageListener = listener;
    }

    public void setOnPhotoMgrListener(OnPhotoMgrListener listener) {
        mOnPhotoMgrListener = listener;
    }
    
    /**
     * mTextTitle is assigned in onFinishInflate, so the title setters work only after inflation
     * finishes.
     */
    public void setTitle(int resId) {
        mTextTitle.setText(resId);
    }

    public void setTitle(String title) {
        mTextTitle.setText(title);
    }

    public void setSubTitle(int resId) {
        mTextSubTitle.setText(resId);
    }

    public void setSubTitle(String title) {
        mTextSubTitle.setText(title);
    }
    
    /**
     * This does nothing unless the Selected tool is present. For example, setSelectedPhotoNum(3)
     * after addTool(TOOL_SELECTED) shows "3", and the same call after removeTool(TOOL_SELECTED) is
     * ignored.
     */
    public void setSelectedPhotoNum(int num) {
        if (mTextPhotoNum != null) {
            mTextPhotoNum.setText(Integer.toString(num));
        }
    }

    /**
     * Codes without a case, and codes whose add method is empty, leave the bar unchanged. Calling
     * this twice with the same code adds two buttons with equal tags.
     */
    public void addTool(int nTool) {
        switch (nTool) {
        case TOOL_CAMERA:
            addCamera();
            break;
        case TOOL_NEXT:
            addNext();
            break;
        case TOOL_SELECTED:
            addSelected();
            break;
        case TOOL_SELECT_ALL:
            addSelectAll();
            break;
        case TOOL_DELETE:
            addDelete();
            break;
        case TOOL_UPDATE:
            addUpdate();
            break;
        case TOOL_EDIT:
            addEdit();
            break;
        case TOOL_SHARE:
            addShare();
            break;
        case TOOL_FINISH:
            addFinish();
            break;
        case TOOL_LAYOUT:
            addLayout();
            break;
        case TOOL_PAGE_MGR:
            addPageMgr();
            break;
        case TOOL_PHOTO_MGR:
            addPhotoMgr();
            break;
        case TOOL_ADD_PAGE:
            addAddPage();
            break;        
        case TOOL_OK:
            addOK();
            break;        
        case TOOL_CONFIRM:
            addConfirm();
            break;      
        case TOOL_PLAY_ALBUM:
            addPlay();
            break;
        case TOOL_Select_MUSIC:
            addSelectMusic();
            break;
        case TOOL_CLEAR_ALL:
            addClearAll();
        default:
            break;
        }
    }
    
    /**
     * Clearing the Selected references first makes setSelectedPhotoNum and the Selected branch of
     * enableTool ignore the removed view.
     */
    public void removeTool(int nTool) {

        if (nTool == TOOL_SELECTED) {
            mTextPhotoNum = null;
            mTextFrame = null;
        }
        
        int count = mGroupMiddle.getChildCount();
        // The loop breaks after the first removal, so only one of several buttons with the same
        // tag is removed. That break also keeps the loop from reading past the shrunken child
        // count.
        for (int i = 0; i < count; i++) {
            View v = mGroupMiddle.getChildAt(i);
            // The tag is unboxed for comparison, so buttons match by numeric value.
            Integer id = (Integer) v.getTag();
            if (id == nTool) {
                mGroupMiddle.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * For TOOL_SELECTED the inner count text and frame image are toggled as well as the button, so
     * all three share one enabled state.
     */
    public void enableTool(int nTool, boolean enable) {
        if (nTool == TOOL_SELECTED) {
            if (mTextPhotoNum != null) {
                mTextPhotoNum.setEnabled(enable);
            }
            if (mTextFrame != null) {
                mTextFrame.setEnabled(enable);
            }
        }
        // Only the first matching button is changed. The search checks the middle group and then
        // the right group, which returns at once on a match. For example, enableTool(TOOL_NEXT,
        // false) finds no tag 3 in the middle, then disables the Next button on the right.
        int count = mGroupMiddle.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mGroupMiddle.getChildAt(i);
            Integer id = (Integer) v.getTag();
            if (id == nTool) {
                v.setEnabled(enable);
                return;
            }
            
        }
       count = mGroupRight.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mGroupRight.getChildAt(i);
            Integer id = (Integer) v.getTag();
            if (id == nTool) {
                v.setEnabled(enable);
                return;
            }
            
        }

    }
    
    /**
     * Only the middle group is searched, and only the first button whose tag matches is changed.
     */
    public void selectTool(int nTool, boolean select) {
        int count = mGroupMiddle.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mGroupMiddle.getChildAt(i);
            Integer id = (Integer) v.getTag();
            if (id == nTool) {
                v.setSelected(select);
                break;
            }
        }
    }

    private void addCamera() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating against the target group with attachToRoot false resolves the root's layout
        // params for that group without adding it. The button is then tagged and added explicitly.
        // The other add methods follow the same pattern.
        View v = inflater.inflate(R.layout.btn_camera, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnCameraListener != null) {
                    mOnCameraListener.onCamera(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_CAMERA);
        mGroupMiddle.addView(v);
    }

    private void addNext() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Next and Share go into the right group, so enableTool reaches them but removeTool and
        // selectTool do not.
        View v = inflater.inflate(R.layout.btn_next, mGroupRight, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnNextListener != null) {
                    mOnNextListener.onNext(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_NEXT);
        mGroupRight.addView(v);
    }

    private void addOK() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_ok, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnOKListener != null) {
                    mOnOKListener.onOK(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_OK);
        mGroupMiddle.addView(v);
    }

    private void addSelected() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_selected, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.onSelected(TitleBar.this);
                }
            }
        });
        // Both inner views are cached so setSelectedPhotoNum and enableTool can update them later
        // without searching.
        mTextPhotoNum = (TextView) v.findViewById(R.id.selected_photo_num);
        mTextFrame = (ImageView) v.findViewById(R.id.selected);
        v.setTag(TOOL_SELECTED);
        mGroupMiddle.addView(v);
    }

    private void addSelectAll() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_select_all, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The state is flipped before the listener runs, so the listener receives the new
                // state. For example, tapping an unselected button selects it and calls
                // onSelectAll(bar, true).
                boolean select = !(v.isSelected());
                v.setSelected(select);
                
                if (mOnSelectAllListener != null) {
                    mOnSelectAllListener.onSelectAll(TitleBar.this, select);
                }
            }
        });
        v.setTag(TOOL_SELECT_ALL);
        mGroupMiddle.addView(v);
    }

    private void addDelete() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_delete, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnDeleteListener != null) {
                    mOnDeleteListener.onDelete(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_DELETE);
        mGroupMiddle.addView(v);
    }
    
    private void addClearAll() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_clear_all, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnClearAllListener != null) {
                    mOnClearAllListener.onClearAll(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_CLEAR_ALL);
        mGroupMiddle.addView(v);
    }
    private void addUpdate() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_update, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnUpdateListener != null) {
                    mOnUpdateListener.onUpdate(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_UPDATE);
        mGroupMiddle.addView(v);
    }

    private void addEdit() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_edit, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnEditListener != null) {
                    mOnEditListener.onEdit(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_EDIT);
        mGroupMiddle.addView(v);
    }

    private void addShare() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_share, mGroupRight, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnShareListener != null) {
                    mOnShareListener.onShare(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_SHARE);
        mGroupRight.addView(v);
    }
    
    private void addFinish() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_finish, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnFinishListener != null) {
                    mOnFinishListener.onFinish(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_FINISH);
        mGroupMiddle.addView(v);
    }
    

    private void addLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_layout, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This toggles the same way as Select All: the listener gets the state after the
                // flip.
                boolean select = !(v.isSelected());
                v.setSelected(select);
                
                if (mOnLayoutListener != null) {
                    mOnLayoutListener.onLayout(TitleBar.this, select);
                }
            }
        });
        v.setTag(TOOL_LAYOUT);
        mGroupMiddle.addView(v);
    }

    private void addPageMgr() {
    }
    private void addAddPage()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_add_page, mGroupMiddle, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnAddPageListener != null) {
                    mOnAddPageListener.onAddPage(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_ADD_PAGE);
        mGroupMiddle.addView(v);
    }
    
    private void addConfirm()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.btn_confirm, mGroupMiddle, false);
        // The cast requires the root of btn_confirm to be an ImageView. Keeping the reference lets
        // setConfirmEnable reach this button without a tag search.
        mViewConfirm = (ImageView)v;
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm(TitleBar.this);
                }
            }
        });
        v.setTag(TOOL_CONFIRM);
        // The button starts disabled and stays so until setConfirmEnable(true) or
        // enableTool(TOOL_CONFIRM, true) is called.
        v.setEnabled(false);
        mGroupMiddle.addView(v);
    }
    private void addPhotoMgr() {
    }
    private void addPlay(){
    }
    private void addSelectMusic(){
    }
    /**
     * This needs addTool(TOOL_CONFIRM) to have run first, because mViewConfirm is assigned only
     * there.
     */
    public void setConfirmEnable(boolean run)
    {
        mViewConfirm.setEnabled(run);
    }
    
    public void setAlbumPlayStatus(boolean run){
    }
    public void setSelectMusicStatus(boolean enable){
    }

    /**
     * This flips the selected state of mPhotoMgr when that view exists, and otherwise does
     * nothing.
     */
    public void setSelectPhotoMgr(){
        if (mPhotoMgr != null) {
            boolean bSelect = mPhotoMgr.isSelected();
            mPhotoMgr.setSelected(!bSelect);
        }
    }

    /**
     * Returns false whenever mPhotoMgr is null.
     */
    public boolean getSelectPhotoMgr(){
        return mPhotoMgr != null && mPhotoMgr.isSelected();
    }

    /**
     * The base visibility is set first, then the animation's show flag is synced without
     * animating. VISIBLE marks the bar shown, and both INVISIBLE and GONE mark it hidden.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mAnimation != null) {
            if (visibility == View.VISIBLE) {
                mAnimation.setShow(true);
            } else {
                mAnimation.setShow(false);
            }
        }
    }
    
    public void show() {
        mAnimation.show();
    }
    
    /**
     * Both arguments are passed straight to BarAnimation.show, which decides whether and when to
     * hide again. The bar's own mAutoHide is not consulted here.
     */
    public void show(boolean autoHide, int autoHideDelay) {
        mAnimation.show(autoHide, autoHideDelay);
    }
    
    public void hide() {
        mAnimation.hide();
    }
    
    public boolean isAutoHide() {
        return mAutoHide;
    }
    
    public boolean isShow() {
        return mAnimation.isShow();
    }
    
    public void setShow(boolean show) {
        mAnimation.setShow(show);
    }
}
