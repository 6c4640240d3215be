/*
 * Wraps a natively created UI widget and mirrors its native child tree as Java objects. Static
 * create instantiates a class by name through reflection and calls init. init asks native code to
 * build the widget, registers it with its parent or the context, then walks the native sub-widgets
 * in createTree to build matching Java wrappers. messageProcess maps each message id to a
 * protected hook, and each hook forwards to whichever listener is set. findWidget and getParent
 * find wrappers again by climbing native parent handles and descending through each widget's
 * mWidgetList.
 */
package evmetia.sleekui;

import java.util.ArrayList;

import evmetia.utils.MBitmap;
import evmetia.utils.MColorSpace;
import evmetia.utils.MRect;

/**
 * mHandle and mContext come from MUIObject; they are set either by init or directly by a parent's
 * createTree, and every native call here depends on them.
 */
public class MWidget extends MUIObject{

	//静态常量定义
	protected static final int AMUI_MSG_INIT = 0x1000;
	protected static final int AMUI_MSG_DESTROY = 0x1001;
	/**
	 * CAPTURE, RELEASECAPTURE, ACTIVE and COMMAND have no case in messageProcess, so they reach
	 * onDefaultMessage like any unknown id.
	 */
	protected static final int AMUI_MSG_CAPTURE = 0x1005;
	protected static final int AMUI_MSG_RELEASECAPTURE = 0x1006;

	protected static final int AMUI_MSG_ACTIVE = 0x1007;
	protected static final int AMUI_MSG_COMMAND = 0x1008;
	
	protected static final int AMUI_MSG_TOUCHEVENT = 0x1400;
	
	protected static final int AMUI_MSG_SETFOCUS = 0x1003;
	protected static final int AMUI_MSG_KILLFOCUS = 0x1004;

	protected static final int AMUI_MSG_ANIMATION = 0x1010;
	
	protected static final int AMUI_MSG_KEYFRAME = 0x1030;
	
	protected static final int AMUI_MSG_GESTUREEVENT = 0x1401;
	
	public static final int PROP_TYPE_INTEGER = 1;
	public static final int PROP_TYPE_BOOLEAN = 2;
	public static final int PROP_TYPE_STRING = 3;

	/**
	 * All four touch-animation notifications go through OnTouchBind, which calls the
	 * OnTouchBindListener method matching the id.
	 */
	protected static final int AMUI_NTF_TOUCHANIM_PHASECHANGE = 0xb000;
	protected static final int AMUI_NTF_TOUCHANIM_END = 0xb002;	
	protected static final int AMUI_NTF_TOUCHANIM_BEGIN = 0xb003;
	protected static final int AMUI_NTF_TOUCHANIM_TRAVERSE = 0xb008;
	
	/**
	 * messageProcess expects the MTrackNotification for this id in param2 and passes it to
	 * mOnTrackListener.
	 */
	protected static final int AMUI_NTF_TRACK = 0xb00b;
	
	/**
	 * These are the values getTrackState is documented to return.
	 */
	public static final int TRACK_STATE_STATIC = 0x00;					/*静态状态（支持待机和被拖动）*/
	public static final int TRACK_STATE_DRAG = 0x01;					/*拖动状态*/
	public static final int TRACK_STATE_FRICTION = 0x02;				/*摩擦移动状态*/
	public static final int TRACK_STATE_ELASTIC = 0x03;				/*弹性移动状态*/
	public static final int TRACK_STATE_UNIFORM = 0x04;				/*匀速移动状态*/
	public static final int TRACK_STATE_DRAGEND = 0x05;				/*拖动结束状态*/
	public static final int TRACK_STATE_CLIP = 0x06;					/*剪切状态*/
	public static final int TRACK_STATE_TURNPAGE = 0x07;				/*翻页状态*/
	public static final int TRACK_STATE_STOP = 0x08;                  /*中途停止状态*/
	public static final int TRACK_STATE_BOUNDFRIC = 0x09;				/*边缘摩擦移动状态*/

	public static final int TRACK_STATE_BOUNDFRIC_TRIGGER = 0x10;		/*边缘摩擦移动状态触发状态*/
	public static final int TRACK_STATE_ELASTIC_TRIGGER = 0x11;		/*边缘弹性移动状态触发状态*/

	private MTrackNotification mTrackNotification = new MTrackNotification();	
	
	/**
	 * These are the allowed values for setDragStyle.
	 */
	public static final int AMUW_DRAGSTYLE_NONE = 0;
	public static final int AMUW_DRAGSTYLE_HORIZONTAL = 1;
	public static final int AMUW_DRAGSTYLE_VERTICAL = 2;
	public static final int AMUW_DRAGSTYLE_FOLLOW = 3;
	
	/**
	 * Resource ids from the top widget down to this one; each child's path is its parent's path
	 * plus one id, e.g. a parent with {5, 12} and create("X", 7) gives {5, 12, 7}.
	 */
	private int[] mResIDPath;
	
	private OnMessageListener mOnMessageListener;
	private OnTouchBindListener mOnTouchAnimListener;
	private OnTouchListener mOnTouchListener;
	private OnGestureListener mOnGestureListener;
	private OnKeyListener mOnKeyListener;
	private OnFocusChangeListener mOnFocusChangeListener;
	private OnAnimationListener mOnAnimationListener;
	
	/**
	 * While null, track notifications are received and dropped.
	 */
	private OnTrackListener mOnTrackListener = null;
	
	/**滑动参数**/
	public static class MTrackParam {
		/**滑动轴：X轴**/
		public static final int AMUW_TRACKTYPE_X = 0x00000001;

		/**滑动轴：Y轴**/
		public static final int AMUW_TRACKTYPE_Y = 0x00000002;  //move on Y axis

		/**滑动方向可取值：{AMUW_TRACKTYPE_X,AMUW_TRACKTYPE_Y}**/
		public int trackType;

        /**动态滑动边界：trackMin**/
        public int trackMin;

        /**动态滑动边界：trackMax**/
        public int trackMax;

        /**最大移动速度**/
        public int maxSpeed;

        /**静态移动边界：boundMin**/
        public int boundMin;

        /**静态移动边界：boundMax**/
        public int boundMax;
    }

    /**
     * Reflection in create and newObject needs this public no-arg constructor; the handle stays
     * zero until createTree assigns a real one for child wrappers.
     */
    public MWidget() {
    	super(0);
    }

    /**创建部件**/
    public static MWidget create(MContext context, String classname, MComDef.GUID guid, int res_id) {
    	// A top-level widget gets a one-element path and a null parent, so init registers it
    	// through context.addTopWidget; a res_id of 0 is rejected here, but the array overload
    	// does not check element values.
    	if (context == null) {
    		throw new RuntimeException("Failed to create widget. context cannot be null!");
    	}
    	if (guid == null || res_id == 0) {
    		throw new RuntimeException("Failed to create widget! uid and res_id cannot be empty");
    	}
 		return create(context, classname, null, guid, new int[] {res_id});
    }
    
    /**创建部件**/
	public static MWidget create(MContext context, String classname, MWidget parent, MComDef.GUID guid, int[] res_id_path) {
		// Bad arguments throw, while a reflection failure (unknown class, no public no-arg
		// constructor, or a class that is not an MWidget, which causes a ClassCastException) is
		// printed and yields null.
		if (context == null || res_id_path == null || res_id_path.length == 0) {
			throw new RuntimeException("Failed to create widget! invalid parameter.");
		}
		if (guid == null) {
			throw new RuntimeException("Failed to create widget! uid cannot be empty");
		}
		MWidget tmp = null;
		try{			
			// A null classname falls back to the plain MWidget.
			tmp = (MWidget) Class.forName((classname == null ? "evmetia.sleekui.MWidget" : classname)).newInstance(); 
		} catch (Exception e) {
			e.printStackTrace();    
			return null;
		}
		if (tmp != null) {
			// init sits outside the try, so its RuntimeException on native failure reaches the
			// caller, and its false return for a bad context or path is ignored here.
			tmp.init(context, parent, guid, res_id_path);
		}
		return tmp;
	}
    
	/**
	 * Steps run in this order: store the context, create the native widget, register the wrapper,
	 * copy the path, build the subtree, then call onCreated. createTree reads mResIDPath, so the
	 * copy must come before it. A null uid throws a NullPointerException when its fields are read.
	 */
	public boolean init(MContext context, MWidget parent, MComDef.GUID uid, int[] res_id_path) {
		if (context == null || res_id_path == null || res_id_path.length == 0) {
			return false;
		}
		mContext = context;
		// Passing 0 as the parent handle asks for a top-level native widget.
		int nRet = nativeCreate(context.getHandle(), (parent == null ? 0 : parent.getHandle()), uid.mData1, uid.mData2, uid.mData3, uid.mData4, res_id_path);
		if (nRet != 0) throw new RuntimeException("Failed to create widget! error code= 0x" + Integer.toHexString(nRet));	
		// The wrapper is registered before createTree runs, so findWidget can already reach this
		// widget while its children are being built.
		if (parent == null) {
			context.addTopWidget(this);
		}
		else {
			parent.mWidgetList.add(this);
		}
		// The path is copied so later edits to the caller's array cannot change this widget's
		// path.
		mResIDPath = new int[res_id_path.length];
		for (int i = 0; i < res_id_path.length; i++) {
			mResIDPath[i] = res_id_path[i];
		}
		//创建内部控件
		nRet = createTree();
		if (nRet != 0) throw new RuntimeException("Failed to create widget tree! error code=0x" + Integer.toHexString(nRet));
		// onCreated runs only after the whole Java subtree exists, so overrides can look up
		// children.
		onCreated();
		return true;
	}
	/**
	 * 在当前控件下创建子控件
	* @param classname 指定类名
	* @param guid 部件的GUID
	* @param res_id_path 资源数据
	 * @return 子控件
	 */
	public final MWidget create(String classname, MComDef.GUID guid, int[] res_id_path) {
		// The child is created under this widget with this widget's context and the caller's GUID
		// and full path.
		return create(mContext, classname, this, guid, res_id_path);
	}
	/**
	 * 在当前控件下创建子控件
	 * 子控件的GUID属性和当前控件一致
	 * @param classname 指定类名
	* @param res_id 指定ID值
	 * @return 子控件
	 */
	public final MWidget create(String classname, int res_id) {
		// The new path is this widget's path plus res_id, and the GUID is read fresh from native
		// code, e.g. {5} and 9 give {5, 9}.
		int size = mResIDPath.length;
		int[] res_scene_node = new int[size + 1];
		int i = 0;
		for (; i < size; i++) {
			res_scene_node[i] = mResIDPath[i];
		}
		res_scene_node[i] = res_id;
		return create(mContext, classname, this, getGUID(), res_scene_node);
	}
    
	/**
	 * The native parent handle is resolved to its wrapper through findWidget; the result is null
	 * if there is no native parent or no wrapper is found for it.
	 */
	public MWidget getParent() {
		int nativeHandle = _getParent(mHandle);
		return nativeHandle == 0 ? null : findWidget(mContext, nativeHandle);
	}
	/**
	 * 获取部件指针的上下文
	 * @return 上下文
	 */
	public final MContext getContext() {
		return mContext;
	}
	/**
	 * 获取部件指针的GUID属性
	 * @return 返回部件指针的GUID
	 */
	public final MComDef.GUID getGUID() {
		// Each call builds a new GUID object from the four ints returned by native code.
		int[] nUid = _getGUID(mHandle); 
		MComDef.GUID uid = new MComDef.GUID();
		uid.mData1 = nUid[0];
		uid.mData2 = nUid[1];
		uid.mData3 = nUid[2];
		uid.mData4 = nUid[3];		
		return uid;
	}
	/**
	 * 获取部件所对应的资源ID值
	 * @return 资源ID值-树节点
	 */
	public final int[] getResourceSceneNode() {
		// Returns a copy, so callers cannot change the stored path.
		int size = mResIDPath.length;
		int[] ret = new int[size];
		for (int i = 0; i < size; i++) {
			ret[i] = mResIDPath[i];
		}
		return ret;
	}
    
	public void addSubWidgetToList(MWidget subwidget, boolean toTail) {
		// Null widgets and widgets that already have a native parent are skipped. The Java list
		// changes first and the native tree second; toTail chooses between appending and inserting
		// at index 0.
		if (subwidget == null || subwidget.getParent() != null) return;
		if (toTail) {
			mWidgetList.add(subwidget);
		}
		else {
			mWidgetList.add(0, subwidget);
		}
		_addSubWidget(subwidget.getHandle(), toTail);
	}
	
	/**
	 * Matches by identity and removes only the first match, from both the native tree and the Java
	 * list; a widget not in the list is ignored.
	 */
	public void removeSubWidgetFromList(MWidget subwidget) {
		for (int i = 0; i < mWidgetList.size(); i++) {
			if (mWidgetList.get(i) == subwidget) {
				_removeSubWidget(mWidgetList.get(i).getHandle());
				mWidgetList.remove(i); break;
			}
		}
	}
	
	/**
	 * Unlike removeSubWidgetFromList, this changes only the Java list; a child's onDestroy calls
	 * it on its parent.
	 */
	protected void removeSubWidget(MWidget subwidget) {
		for (int i = 0; i < mWidgetList.size(); i++) {
			if (mWidgetList.get(i) == subwidget) {
				mWidgetList.remove(i); break;
			}
		}
	}
	
	public final OnMessageListener getOnMessageListener() {
		return mOnMessageListener;
	}
	/**
	 * 设置消息监听器
	 * @param l
	 */
	public final void setOnMessageListener(OnMessageListener l) {
		mOnMessageListener = l;
	}
	/**
	 * 获取触摸消息监听器
	 * @return
	 */
	public final OnTouchListener getOnTouchListener() {
		return mOnTouchListener;
	}
	/**
	 * 设置触摸消息监听器
	 * @param l
	 */
	public final void setOnTouchListener(OnTouchListener l) {
		mOnTouchListener = l;
	}
	
	public final OnGestureListener getOnGestureListener() {
		return mOnGestureListener;
	}
	/**
	 * 设置手势消息监听器
	 * @param l
	 */
	public final void setOnGestureListener(OnGestureListener l) {
		mOnGestureListener = l;
	}
	/**
	 * 获取键盘消息监听器
	 * @return
	 */
	public final OnKeyListener getOnKeyListener() {
		return mOnKeyListener;
	}
	
	public final void setOnAnimationListener(OnAnimationListener l) {
		mOnAnimationListener = l;
	}
	
	public final OnAnimationListener getOnAnimationListener() {
		return mOnAnimationListener;
	}
	/**
	 * 设置键盘消息监听器
	 * @param l
	 */
	public final void setOnKeyListener(OnKeyListener l) {
		mOnKeyListener = l;
	}
	/**
	 * 设置焦点改变监听器
	 * @param l
	 */
	public final void setOnFocusChangeListener(OnFocusChangeListener l) {
		mOnFocusChangeListener = l;
	}
	/**
	 * 获取焦点改变监听器
	 * @return
	 */
	public final OnFocusChangeListener getOnFocusChangeListener() {
		return mOnFocusChangeListener;
	}
	/**
	 * 把动画部件添加到动画列表中
	 * @param e
	 */
	final void addAnimationToList(MAnimationBase e) {
		// Duplicates are detected with contains, which uses equals.
		if (mAnimationList.contains(e)) return;
		mAnimationList.add(e);
	}
	/**
	 * 根据指定的资源ID，获得动画部件
	 * @param id：资源ID号
	 */
	public final MAnimationBase getAnimation(int id) {
		// Each call builds a new MAnimation and appends it without a duplicate check, so the list
		// grows by one per call, including calls from OnAnimationState and OnKeyFrame.
		MAnimation tmp = new MAnimation(id, this);
		mAnimationList.add(tmp);
		return tmp;
	}
    
	/**
	 * Collects the handle chain up to the root, then walks back down, e.g. H with parent P and
	 * top-level T gives [H, P, T]; it starts from context.getTopWidget(T), then finds P and then H
	 * as sub-widgets, and returns null if any step misses.
	 */
	public static MWidget findWidget(MContext context, int handle) {
		if (context == null) return null;
		int parent = 0;
		if ((parent = _getParent(handle)) != 0) {
			ArrayList<Integer> handle_list = new ArrayList<Integer>();
			handle_list.add(handle);
			while (parent != 0) {
				handle_list.add(parent);
				parent = _getParent(parent);
			}
			// The last entry is the top-level handle, so the descent starts there.
			int i = handle_list.size()-1;
			MWidget tmp = context.getTopWidget(handle_list.get(i));
			i--;
			for (; tmp != null && i >= 0; --i) {
				tmp = tmp.findSubWidget(handle_list.get(i));
			}
			return tmp;
		}
		return context.getTopWidget(handle);
	}
	/**
	 * 根据指定的资源ID获得子部件列表
	 * @param res_id 资源ID
	 * @return 子部件列表
	 */
	public ArrayList<MWidget> getSubWidget(int res_id) {
		// Searches only direct children, compares getResID, and returns a new list that may be
		// empty.
		ArrayList<MWidget> sub_widget_list = new ArrayList<MWidget>();
		for (int i = 0, size = mWidgetList.size(); i < size; i++) {
			MWidget tmp = mWidgetList.get(i);
			int nResID = tmp.getResID();			
			if (nResID == res_id) {
				sub_widget_list.add(tmp);
			}
		}		
		return sub_widget_list;
	}
	/**
	 * 根据指定的句柄，查找部件
	 * @param handle
	 */
	public final MWidget findSubWidget(int handle) {
		// Linear search over direct children only, comparing native handles.
		for (int i = 0; i < mWidgetList.size(); i++) {
			MWidget tmp = mWidgetList.get(i);
			if (handle == tmp.mHandle) {
				return tmp;
			}
		}
		return null;
	}
	/**
	 * 获取所有子部件列表
	 * @return
	 */
	public ArrayList<MWidget> getSubWidgetList() {
		// Returns the live list, so changes made by callers alter this widget's Java tree.
		return mWidgetList;
	}
	/**
	 * 获取所有子元素
	 * @return ArrayList<MElement>
	 */
	public ArrayList<MElement> getElementList() {
		// Builds new MElement wrappers on each call, all with id 0, using the native element count
		// and an index lookup.
		ArrayList<MElement> element_list = new ArrayList<MElement>();
		int size = nativeGetElementCount();
		for (int i = 0; i < size; ++i) {
			int nativeHandle = nativeGetElementByIndex(mHandle, i);
			element_list.add(new MElement(this, nativeHandle, 0));
		}
		return element_list;
	}
	/**
	 * 获取指定ID号的子元素
	 * @param id：资源ID号
	 * @return MElement
	 */
	private MElement getChildElement(int id) {
		// A native handle of 0 means no such element, so the result is null.
		int nativeHandle = nativeGetElement(mHandle, id);
		return nativeHandle == 0 ? null : new MElement(this, nativeHandle, id);
	}
	/**
	 * 获取指定ID号的子部件
	 * @param id：资源ID号
	 * @return MWidget
	 */
	private MWidget getChildWidget(int id) {
		// Returns the first direct child whose getID matches.
		for (MWidget tmp : mWidgetList) {
			if (tmp.getID() == id) {
				return tmp;
			}
		}
		return null;
	}
	/**
	 * 按指定的ID号，获得子部件
	 * @param id：资源ID号
	 * @param deep：是否向深层搜索
	 */
	public MUIObject getChild(int id, boolean deep) {
		// Deep search is depth-first and checks each child before its subtree. A child's recursive
		// getChild also falls back to that child's elements, so an element in an earlier subtree
		// wins over a widget in a later one. This widget's own elements are checked last.
		MUIObject child = null;
		if (deep) {
			for (MWidget tmp : mWidgetList) {
				if (tmp.getID() == id) {
					return tmp;
				}
				child = tmp.getChild(id, deep);
				if (child != null) break;
			}
		}
		else {
			child = getChildWidget(id);
		}
		return (child == null ? getChildElement(id) : child);
	}
	/**
	 * 获取子部件
	 * 
	 * @param idPath 子部件ID集合
	 * @return 最终子部件指针
	 */	
	public MUIObject getChild(int[] idPath) {
		// Every id except the last must name a direct child widget at its level; the last may name
		// a widget or an element, e.g. {3, 8, 20}. An empty array fails at index -1.
		MWidget parent = this;
		for (int i = 0; i < idPath.length-1; ++i) {
			parent = parent.getChildWidget(idPath[i]);
			if (parent == null) {
				throw new RuntimeException("Invalid id path. Cannot find widget(id=" + idPath[i] + ")!");
			}
		}
		return parent.getChild(idPath[idPath.length-1], false);
	}
    
	public MRect getDisplayCrop() {
		return getClippingRegion();
	}
	/**
	 * 设置显示区域
	 * @param display_crop 显示区域
	 */
	public void setDisplayCrop(MRect display_crop) {
		setClippingRegion(display_crop);
	}
	/**
	 * 将部件区域渲染到纹理（目前仅用于2d）
	 * @param renderRect 渲染区域
	 * @param bgRGBAColor 背景色
	 * @return 返回纹理
	 */
	public int renderToTexture(MRect renderRect, int[] bgRGBAColor) {
		// id is an out-parameter filled by native code. A failure is only printed, so callers get
		// id[0], which stays 0 unless native code wrote it.
		int[] id = new int[1];
		int res = nativeRenderToTexture(renderRect, bgRGBAColor, id);
		if (res != 0) {
			try {
				throw new Exception("Faile to render to texture. err=0x" + Integer.toHexString(res));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id[0];
	}
	
	/**
	 * 将部件区域渲染到纹理（目前仅用于2d）
	 * @param renderRect 渲染区域
	 * @param bgColor 背景色
	 * @return 纹理，失败时返回null
	 */	
	public MTexture renderToTexture(MRect renderRect, MComDef.RGBA bgColor) {
		// The color is flattened in r, g, b, a order to match the array overload; a zero id yields
		// null instead of a texture.
		int[] rgba = new int[] { bgColor.r, bgColor.g, bgColor.b, bgColor.a };
		int[] id = new int[1];
		int res = nativeRenderToTexture(renderRect, rgba, id);
		if (res != 0) {
			try {
				throw new Exception("Faile to render to texture. err=0x" + Integer.toHexString(res));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (id[0] == 0 ? null : new MTexture(id[0]));
	}
	
	/**
	 * 将部件区域渲染到MBitmap中（目前仅用于2d）
	 * @param renderRect 渲染区域
	 * @param bgRGBAColor 背景色
	 * @return 该MBitmap对象
	 */	
	public MBitmap renderToBuffer(MRect renderRect, int[] bgRGBAColor) {
		// The bitmap size comes from the rectangle, e.g. left 10, right 110, top 20, bottom 70
		// gives 100 by 50. The bitmap is returned even when rendering fails, because the error is
		// only printed.
		if (renderRect == null) return null;
		int width = renderRect.right-renderRect.left;
		int height = renderRect.bottom-renderRect.top;
		MBitmap bitmap = MContext.createBitmap(width, height, MColorSpace.MPAF_RGB32_B8G8R8A8);
		if (bitmap == null) return null;
		int res = _renderToBuffer(bitmap, renderRect, bgRGBAColor);
		if (res != 0) {
			try {
				throw new Exception("Faile to render to buffer. err=" + res);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * 将部件区域渲染到MBitmap中（目前仅用于2d）
	 * @param renderRect 渲染区域
	 * @param bgColor 背景色
	 * @return 该MBitmap对象
	 */	
	public MBitmap renderToBuffer(MRect renderRect, MComDef.RGBA bgColor) {
		// A null bgColor throws here before the array overload runs.
		int[] rgba = new int[] { bgColor.r, bgColor.g, bgColor.b, bgColor.a };
		return renderToBuffer(renderRect, rgba);
	}
	
	/**
	 * java部件处理外部消息的实现函数
	 * 通过该函数的重载，可以实现一些特别的消息处理
	 * @param msg_id 消息ID
	 * @param param1 第一个参数
	 * @param param2 第二个参数
	 * @return 如果该函数的重载能够完成上述一些特别的消息处理，则返回true, 否则返回false
	 */	
	protected boolean messageProcess(int msg_id, Object param1, Object param2) {
		// Touch, gesture, key and default messages return their handler's result; every other
		// handled id returns false. Each case casts param1 and param2 to the type it expects, so a
		// wrong type or a null Integer throws.
		switch(msg_id) {
			case AMUI_MSG_INIT:
				onInit();
				break;
			case AMUI_MSG_DESTROY:
				onDestroy();
				break;
			case AMUI_MSG_TOUCHEVENT:
				return onTouchEvent((MMotionEvent)param1);
			case AMUI_MSG_GESTUREEVENT:
				return onGestureEvent((MGestureMessage)param1);
			case MComDef.AMUI_MSG_KEYDOWN: // 按键按下
				return onKeyDown((Integer)param1);
			case MComDef.AMUI_MSG_KEYUP: // 按键抬起
				return onKeyUp((Integer)param1);
			case AMUI_MSG_ANIMATION:{
				// Animation notifications carry the state in param1 and the animation id in
				// param2.
				int state = (Integer)param1;
				int animid = (Integer)param2;
				OnAnimationState(state, animid);
				break;
			}
			case AMUI_MSG_KEYFRAME:{
				int eventId = (Integer)param1;
				int animid = (Integer)param2;
				OnKeyFrame(eventId, animid);
				break;
			}
			case AMUI_MSG_SETFOCUS:
				onFocus();
				break;
			case AMUI_MSG_KILLFOCUS:
				onFocusLost();
				break;
			case AMUI_NTF_TOUCHANIM_PHASECHANGE:
			case AMUI_NTF_TOUCHANIM_END:
			case AMUI_NTF_TOUCHANIM_BEGIN:
			case AMUI_NTF_TOUCHANIM_TRAVERSE:{
				MTouchBind touchBind = (MTouchBind)param1;
				OnTouchBind(msg_id, touchBind);
				break;
			}
			case AMUI_NTF_TRACK:{
				// The context is set on the notification before the listener sees it; the
				// listener's return value is ignored.
				MTrackNotification tn = (MTrackNotification)param2;
				tn.mContext = getContext();
				
				if (mOnTrackListener != null){
					mOnTrackListener.onTrack(tn);
				}
				break;
			}
			default:
				// Any unmatched id, including the message constants that have no case, goes to
				// onDefaultMessage.
				return onDefaultMessage(msg_id, param1, param2);
		}
		return false;
	}
	
	private void OnAnimationState(int state, int animid) {
		// The wrapper is rebuilt from animid through getAnimation, so the listener gets a new
		// object, not one returned by an earlier getAnimation call.
		MAnimationBase animation = getAnimation(animid);
		if (animation == null || mOnAnimationListener == null) return;
		// States not listed are ignored.
		switch (state) {
			case MAnimationBase.AMUI_ANIMATION_NTF_END: // 动画结束
				mOnAnimationListener.OnEnd(animation);
				break;
			case MAnimationBase.AMUI_ANIMATION_NTF_CANCEL: // 动画取消
				mOnAnimationListener.OnCancel(animation);
				break;
			case MAnimationBase.AMUI_ANIMATION_NTF_PAUSE: // 动画暂停
				mOnAnimationListener.OnPause(animation);
				break;
			case MAnimationBase.AMUI_ANIMATION_NTF_RESUME: // 动画恢复
				mOnAnimationListener.OnResume(animation);
				break;
			case MAnimationBase.AMUI_ANIMATION_NTF_START: // 动画开始
				mOnAnimationListener.OnStart(animation);
				break;
		}				
	}
    
	private void OnKeyFrame(int eventId, int animId) {
		MAnimationBase animation = getAnimation(animId);
		if (animation == null || mOnAnimationListener == null) return;
		mOnAnimationListener.OnKeyFrame(animation, eventId);
	}
            		
    protected boolean onTouchEvent(MMotionEvent event) {
    	// Without a listener the event is reported as not handled.
    	return (mOnTouchListener != null ? mOnTouchListener.onTouch(this, event) : false);
    }
    
    protected boolean onGestureEvent(MGestureMessage event) {
    	return (mOnGestureListener != null ? mOnGestureListener.onGestureEvent(this, event) : false);
    }
       
	protected void onInit() {
		if (mOnMessageListener != null) {
			mOnMessageListener.onInit();
		}
	}
	
	/**
	 * Empty hook that runs after the subtree is built, both from init and from a parent's
	 * createTree.
	 */
	protected void onCreated() {

	}

	protected void onDestroy() {
		// The listener runs first, while the widget is still linked; the wrapper is then unlinked
		// from its parent's list or from the context, and detach runs last.
		if (mOnMessageListener != null) {
			mOnMessageListener.onDestroy();
		}
		MWidget parent = getParent();
		if (parent != null) {
			parent.removeSubWidget(this);
		}
		else if (mContext != null) {
			mContext.removeTopWidget(this);
		}
		//终止化
		detach();
	}
	//默认消息处理
	protected boolean onDefaultMessage(int msg, Object param1, Object param2) {
		return (mOnMessageListener != null) ? mOnMessageListener.onDefaultMessage(msg, param1, param2) : false;
	}
	//焦点丢失
	protected void onFocusLost() {		
		if (mOnFocusChangeListener != null) {
			mOnFocusChangeListener.onFocusChange(this, false);
		}
	}
	//设置焦点
	protected void onFocus() {
		if (mOnFocusChangeListener != null) {
			mOnFocusChangeListener.onFocusChange(this, true);
		}
	}
	//键盘WM_KEYDOWN消息
	protected boolean onKeyDown(int keyCode) {
		return (mOnKeyListener != null ? mOnKeyListener.onKeyDown(this, keyCode) : false);
	}
	//键盘WM_KEYUP消息
	protected boolean onKeyUp(int keyCode) {
		return (mOnKeyListener != null ? mOnKeyListener.onKeyUp(this, keyCode) : false);
	}
    
	/**
	 * 根据指定的类名，动态生成部件
	 * @param szclassName
	 * @return 返回部件指针
	 */	
    protected MWidget newObject(String szclassName) {
    	// A failure prints only the message and returns null; createTree then falls back to a
    	// plain MWidget.
    	MWidget widget;
    	try{
    		widget = (MWidget) Class.forName(szclassName).newInstance(); 			
    	}catch (Exception e) {
    		System.err.println(e.getMessage());
    		widget = null;
    	}    	
    	return widget;
    }
    
	private int createTree() {
		// The companion is registered before the native children are listed.
		_setJavaCompanion(mHandle);
		int[] hWTs =_getAllSubWidget(getHandle());

		// 前半部分为子部件句柄，后半部分为对应的资源ID
		int nSize = hWTs.length/2;
		
		for (int nIndex=0; nIndex<nSize; nIndex++) {
			
			String szClassName = _getClassName(hWTs[nIndex]);
							
			MWidget wtChild = newObject(szClassName);
			
			if (wtChild == null) {
				wtChild = new MWidget();
			}		
			// Child wrappers skip init and nativeCreate; their handle, context and path are set
			// directly because the native child already exists.
			mWidgetList.add(wtChild);
			wtChild.mHandle = hWTs[nIndex];
			wtChild.mContext = mContext;
			wtChild.mResIDPath = new int[mResIDPath.length + 1];
			int ii;
			for (ii = 0; ii < mResIDPath.length; ii++) {
				wtChild.mResIDPath[ii] = mResIDPath[ii];
			}
			wtChild.mResIDPath[ii] = hWTs[nSize + nIndex];

			// The child's own subtree is built before its onCreated, matching the order in init.
			wtChild.createTree();
			wtChild.onCreated();
		}

		return 0;
	}
	/**
	 * 在当前部件中添加实时渲染效果的动画
	 * @param handler：动画为通知消息动画时为消息接收回调实例对象；动画为其他类型时，handle为null。
	 * @param animID：动画资源文件的ID。
	 * @return 创建的动画
	 */	
	public MTrackAnimation createTrackAnimation(MWidget handler, int animID) {
		// The widget and its context are passed to MTrackAnimation.create together with the
		// handler and animation id.
		return MTrackAnimation.create(getContext(),handler,this,animID);
	}
	
	/**
	 * The fields are package-private; code outside the package reads them only through these
	 * getters.
	 */
	public static class MTouchBind {
		int oldIndex;
		int newIndex;
		int animID;
		public int getNewIndex(){return newIndex;}
		public int getOldIndex(){return oldIndex;}
		public int getAnimId(){return animID;}
	}
	
	/**
	 * OnInit and onDestroy results are ignored by the hooks, while the onDefaultMessage result
	 * becomes the result of messageProcess.
	 */
	public interface OnMessageListener {
		boolean onInit();
		boolean onDestroy();
		boolean onDefaultMessage(int msg, Object param1, Object param2);
	}
	
	public interface OnTouchListener {
		boolean onTouch(MWidget widget, MMotionEvent event);
	}
	
	public interface OnGestureListener {
		boolean onGestureEvent(MWidget widget, MGestureMessage event);
	}

	/**
	 * OnTouchBind ignores these return values.
	 */
	public interface OnTouchBindListener {
		boolean OnTouchAnimPhaseChange(MTouchBind touchBind);
		boolean OnTouchAnimEnd(MTouchBind touchBind);		
		boolean OnTouchAnimBegin(MTouchBind touchBind);
		boolean OnTouchAnimTraverse(MTouchBind touchBind);
		}
	
	public interface OnKeyListener {
		boolean onKeyDown(MWidget widget, int keyCode);
		boolean onKeyUp(MWidget widget, int keyCode);
	}
	
	public interface OnFocusChangeListener {
		void onFocusChange(MWidget widget, boolean hasFocus);
	}
	
	/**
	 * The listener receives the animation wrapper that OnAnimationState or OnKeyFrame builds from
	 * the id.
	 */
	public interface OnAnimationListener {
		void OnEnd(MAnimationBase animation);
		void OnCancel(MAnimationBase animation);		
		void OnResume(MAnimationBase animation);
		void OnStart(MAnimationBase animation);
		void OnPause(MAnimationBase animation);
		void OnKeyFrame(MAnimationBase animation, int eventId);
	}
	
	public final OnTouchBindListener getOnTouchBindListener() {
		return mOnTouchAnimListener;
	}
	
	public final void setOnTouchBindListener(OnTouchBindListener l) {
		mOnTouchAnimListener = l;
	}
	
	public final void setOnTrackListener(OnTrackListener l){
		mOnTrackListener = l;
	}
	
	/**
	 * 滑动消息监听器
	 *
	 */
	public interface OnTrackListener{
		/**
		 * 通知消息回调
		 * 
		 * @param notification 滑动通知
		 */
		boolean onTrack(MTrackNotification notification);
	}
	
	/**
	 * Calls the listener method whose id matches and always returns false.
	 */
	private boolean OnTouchBind(int msgId, MTouchBind touchbind) {		
		if (mOnTouchAnimListener != null) {
			if (msgId == AMUI_NTF_TOUCHANIM_PHASECHANGE) {
				mOnTouchAnimListener.OnTouchAnimPhaseChange(touchbind);
			}
			else if (msgId == AMUI_NTF_TOUCHANIM_BEGIN) {
				mOnTouchAnimListener.OnTouchAnimBegin(touchbind);
			}
			else if (msgId==AMUI_NTF_TOUCHANIM_END) {
				mOnTouchAnimListener.OnTouchAnimEnd(touchbind);
			}
			else if (msgId == AMUI_NTF_TOUCHANIM_TRAVERSE) {
				mOnTouchAnimListener.OnTouchAnimTraverse(touchbind);
			}						
		}
		return false;
	}	
	/**
	 * 创建一个滑动集
	 * 
	 * @param param 必选，滑动参数指针
	 * @return 返回滑动集的ID，若创建失败，则返回0
	 */
	public int createTrack(MTrackParam param) {
		// A null param gives 0, the same value the method's documentation gives for a failed
		// creation.
		return (param == null) ? 0 : _createTrack(param);
	}
	/**
	 * 设置滑动边界
	 * 
	 * @param dragMin 最小滑动边界
	 * @param dragMax 最大滑动边界
	 * @param boundMin 最小有效边界
	 * @param boundMax 最大有效边界
	 * @return 调用成功，返回true; 否则返回false
	 */
	public boolean setTrackLimit(int dragMin, int dragMax, int boundMin, int boundMax) {
		// A native result of zero means success.
		int res = _setTrackLimit(dragMin, dragMax, boundMin, boundMax);
		return (res == 0);
	}
	
	/**
	 * Holds the Java wrappers for this widget's direct children; it is filled by createTree, a
	 * child's init, and addSubWidgetToList, and emptied by the remove methods.
	 */
	private ArrayList<MWidget> mWidgetList = new ArrayList<MWidget>();
	private ArrayList<MAnimationBase> mAnimationList = new ArrayList<MAnimationBase>(); 
	
	/**
	 * Handles are passed as ints, and 0 stands for no widget, e.g. no parent.
	 */
	private native int nativeCreate(int context, int parent, int data1, int data2, int data3, int data4, int[] res_id_path);
	private static native int _getParent(int handle);
	private native int nativeGetElement(int handle, int res_id);
	private native int nativeGetElementCount();
	private native int nativeGetElementByIndex(int handle, int index);
	/**
	 * The texture id comes back through the one-element res array, while the return value is the
	 * error code.
	 */
	private native int nativeRenderToTexture(MRect renderRect, int[] bgRGBAColor, int[] res);
	private native void _setJavaCompanion(int handle);
	private native int[] _getAllSubWidget(int handle);
	private native int[] _getGUID(int handle);
	private native String _getClassName(int handle);
	private native int _addSubWidget(int handle, boolean toTail);
	private native int _removeSubWidget(int handle);
	private native int _renderToBuffer(MBitmap bitmap, MRect renderRect, int[] bgRGBAColor);
	private native int _createTrack(Object param);
	private native int _setTrackLimit(int dragMin, int dragMax, int boundMin, int boundMax);
    
	/**
	 * 获取部件的剪裁区
	 * @return 返回剪裁区域
	 */	
	public native MRect getClippingRegion();
	/**
	 * 获取部件的某些可主动获取的属性
	 * @param param1: 属性范围
	 * @param param2: 属性类型
	 * @return 返回Object
	 */	
	public native Object getProperty(int param1, int param2);
	/**
	 * 获取滑动的状态
	 * @param trackId 滑动ID
	 * @return 滑动状态。包括以下取值：
		TRACK_STATE_STATIC         静态状态（支持待机和被拖动）
		TRACK_STATE_DRAG           拖动状态
		TRACK_STATE_FRICTION       摩擦移动状态
		TRACK_STATE_ELASTIC        弹性移动状态
		TRACK_STATE_UNIFORM        匀速移动状态
		TRACK_STATE_DRAGEND        拖动结束状态
		TRACK_STATE_CLIP           剪切状态
		TRACK_STATE_TURNPAGE       翻页状态
		TRACK_STATE_STOP           中途停止状态
		TRACK_STATE_BOUNDFRIC      边缘摩擦移动状态
	 */	
	public native int getTrackState(int trackId);	
	/**
	 * 获取滑动的位置
	 * @param trackId 滑动ID
	 * @return 当前坐标位置
	 */	
	public native int getTrackPosition(int trackId);	
	/**
	 * 指定方向匀速滑动该滑动集，须调用createTrack来创建滑动集
	 * @param trackId 滑动ID
	 * @param speed 滑动速度，必须大于0
	 * @param direction 滑动方向，可以取值：1、正向；-1、反向
	 * @return 调用成功，返回0; 否则返回非0
	 */	
	public native int uniformMoveTrack(int trackId, int speed, int direction);	
	/**
	 * 把滑动集移动到最大/最小边界处，须调用createTrack函数预先创建滑动集。若对象正在做动画，则本函数停止该动画并移动到指定边界
	 * @param trackId 滑动ID
	 * @param bound 边界是否位于滑动集的有效范围内，可以取值：1、边界必须位于滑动集的有效范围内（不包含boundMin和boundMax）；0、边界可以位于滑动集的有效范围外（在[boundMin, boundMax]之间）
	 * @return 调用成功，返回0; 否则返回非0
	 */	
	public native int triggerTrackBound(int trackId, int bound);	
	/**
	 * 强行把滑动集移动到指定的位置，须调用createTrack函数预先创建滑动集。若对象正在做动画，则本函数停止该动画并移动到指定位置
	 * @param trackId 滑动ID
	 * @param position 指定的位置
	 * @return 调用成功，返回0; 否则返回非0
	 */	
	public native int setTrackPosition(int trackId, int position);	
	/**
	 * 把滑动集移动指定的偏移量
	 * @param trackId 滑动ID
	 * @param offset 偏移量
	 * @return
	 */
	public native int moveTrackToOffset(int trackId, int offset);	
	/**
	 * 停止指定的滑动集
	 * @param trackId 滑动ID
	 * @return 调用成功，返回0; 否则返回非0
	 */	
	public native int stopTrack(int trackId);	
	/**
	 * 设置滑动轴和拖动时的移动比例（默认值为scale=95，表示移动95%）
	 * @param trackId: 滑动ID
	 * @param trackType: 有效值为MTrackParam.AMUW_TRACKTYPE_X和MTrackParam.AMUW_TRACKTYPE_Y
	 * @param scale: 缩放比
	 * @return 调用成功，返回0; 否则返回非0
	 */	
	public native int setTrackClip(int trackId, boolean trackType, int scale);	
	/**
	 * 判断焦点
	 * @return
	 */	
	public native boolean isFocus();	
	/**
	 * 设置裁剪区域
	 * @param clipRect 裁剪区域
	 */	
	public native void setClippingRegion(MRect clipRect);	
	/**
	 * 设置拖动时窗体的移动方向
	 * @param style: 取值为AMUW_DRAGSTYLE_*
	 */	
	private native int setDragStyle(int style);
	/**
	 * 发送消息
	 * @param id 消息ID号
	 * @param param1
	 * @param param2
	 * @return 调用成功，返回0; 否则返回非0
	 */	
	public native int postMessage(int id, int param1, int param2);	
	/**
	 * 设置是否使能
	 * @param able 
	 * @return 调用成功，返回0; 否则返回非0
	 */	
	public native int setEnable(boolean able);	
	/**
	 * 判断是否使能
	 * @return 调用成功，返回true; 否则返回false
	 */	
	public native boolean isEnable();	
	/**
	 * 设置焦点
	 * @return 成功设定部件为焦点返回true，无法设定部件为焦点返回false
	 */	
	public native boolean setFocus();	
}
