package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;
import evmetia.sleekui.MUIObject;
import evmetia.utils.MRect;

/*! \brief 组合效果模块基类 */
public class MEffectBase {

    /*! 颜色过滤类型 */
    public static final int AMUI_COLOR_FILTER_TYPE_PURPLE = 1;
    /**
     * Colour filter values for setColorFilterType; they are not effect types or property ids.
     */
    public static final int AMUI_COLOR_FILTER_TYPE_GREEN = 2;
    public static final int AMUI_COLOR_FILTER_TYPE_BLUE = 3;
    public static final int AMUI_COLOR_FILTER_TYPE_BROWN = 4;

    /*! 所有组合效果共有属性枚举值，显示状态，全显或部分显示
    AMUI_EFFECT_PROP_FULL      Boolean:全显或部分显示
    */
    public static final int AMUI_EFFECT_PROP_FULL = 1; /*!< Boolean型PropertyValue */
    /*! 所有组合效果共有属性枚举值，要显示的区域
    AMUI_EFFECT_PROP_SUBRECT   MOB_RECT:显示的窗口区域
    */
    public static final int AMUI_EFFECT_PROP_SUBRECT = 2; /*!< MOB_RECT型PropertyValue */

    /*! 各效果专有属性枚举值 */
    public static final int AMUI_EFFECT_PROP_GRADIENT = 4;
    /**
     * Property ids and effect type ids are separate number sets that overlap: 4 is both
     * AMUI_EFFECT_PROP_GRADIENT and AMUI_EFFECT_GRADIENT, while vivid is property 9 but type 11.
     * Never pass one set where the other is expected.
     */
    public static final int AMUI_EFFECT_PROP_FISHEYE = 5;
    public static final int AMUI_EFFECT_PROP_3DGRID = 8;
    public static final int AMUI_EFFECT_PROP_VIVID = 9;
    public static final int AMUI_EFFECT_PROP_COLORFILTER = 11;
    public static final int AMUI_EFFECT_PROP_KALEIDOSCOPE = 12;
    public static final int AMUI_EFFECT_PROP_MINIATURE = 13;

    /*! LomoMagic组合效果全屏模式 */
    public static final int AMUI_EFFECT_LOMOMAGIC = 1;
    /*! SoftLomoMagic组合效果全屏模式 */
    public static final int AMUI_EFFECT_SOFTLOMOMAGIC = 2;
    /*! Vintage组合效果全屏模式 */
    public static final int AMUI_EFFECT_VINTAGE = 9;

    /*! 其他组合效果类型 */
    public static final int AMUI_EFFECT_MIRROR = 3;
    /**
     * Effect type ids go to the constructor and the factory; 9 is taken by AMUI_EFFECT_VINTAGE
     * above.
     */
    public static final int AMUI_EFFECT_GRADIENT = 4;
    public static final int AMUI_EFFECT_GRAY = 5;
    public static final int AMUI_EFFECT_FISHEYE = 6;
    public static final int AMUI_EFFECT_NOSTALGIC = 7;
    public static final int AMUI_EFFECT_SUNNY = 8;
    public static final int AMUI_EFFECT_3DGRID = 10;
    public static final int AMUI_EFFECT_VIVID = 11;
    public static final int AMUI_EFFECT_DEEPBLACKWHITE = 12;
    public static final int AMUI_EFFECT_COLORFILTER = 13;
    public static final int AMUI_EFFECT_KALEIDOSCOPE = 14;
    public static final int AMUI_EFFECT_MINIATURE = 15;

    /*! LomoMagic效果中心属性枚举值,类型MEffectOriginRatio
    AMUI_LOMO_MAGIC_PARAM_ORIGIN   效果中心点位置，取值[0.0,1.0]:
    [0,0]->原图左上角，[1.0,1.0]->原图右下角[0.5,0.5]（默认）->原图中心
    支持组合效果类型：LomoMagic,SoftLomoMagic,Vintage*/
    public static final int AMUI_LOMO_MAGIC_PARAM_ORIGIN = 0x1001;
    /*! LomoMagic效果半径属性枚举值,类型MEffectRadiusRatio
    AMUI_LOMO_MAGIC_PARAM_RADIUS	[Kx,Ky]控制效果半径
    支持组合效果类型：LomoMagic,SoftLomoMagic,Vintage*/
    public static final int AMUI_LOMO_MAGIC_PARAM_RADIUS = 0x1002;

    /* protected members */
    protected int mNativeHandle = 0; /*!< 实体句柄 */

    /* constructors */
    /*! 构造函数，实现sdk中创建特效模块的功能 */
    /*!
     * \param cnt
     *            模块上下文信息
     * \param nEffectType
     *            特效类型
     */
    protected MEffectBase(MContext cnt, int nEffectType) {
        // The context handle is read first, so a null cnt throws NullPointerException before any
        // native call.
        int nRet = nativeCreateEffect(cnt.getHandle(), nEffectType);
        // Any nonzero result aborts construction, so a caller never holds an effect whose native
        // creation failed.
        if (nRet != 0) {
            throw new RuntimeException("create effect failed with error:" + nRet);
        }
    }

    /* public methods */
    /*! 销毁模块实现 */
    /*!
     * \return
     */
    public int destroy() {
        // Nothing in this class calls destroy. The caller owns the native effect and must release
        // it here once it is unbound.
        return nativeDestroyEffect(mNativeHandle);
    }

    /*! 绑定到UIObject，绑定一次可重复使用 */
    /*!
     * \param obj
     *            被绑定模块
     * \return
     */
    public int bindObject(MUIObject obj) {
        // A null obj throws NullPointerException. The returned int is the native status and is not
        // checked here.
        return nativeBindObject(mNativeHandle, obj.getHandle());
    }

    /*! 解除绑定 */
    /*!
     * \param obj
     *            绑定模块
     * \return
     */
    public int unbindObject(MUIObject obj) {
        // Pass the same object that was bound; a null obj throws NullPointerException.
        return nativeUnbindObject(mNativeHandle, obj.getHandle());
    }

    /*! 设置模块效果为全显或部分显示 */
    /*!
     * \param bFullView
     *            true:全显,false:部分显示
     * \return
     */
    public int full(boolean bFullView) {
        Boolean value = Boolean.valueOf(bFullView);
        if (value == null) {
            throw new RuntimeException("Boolean value object is null!");
        }
        // The flag is sent boxed as a Boolean.
        return nativeSetProperty(mNativeHandle, AMUI_EFFECT_PROP_FULL, value);
    }

    /*! 判断当前模块显示模式 */
    /*!
     * \return true:全屏模式，false:部分显示模式
     */
    public boolean isFull() {
        // The cast and unboxing throw a ClassCastException or NullPointerException if the native
        // side returns something other than a non-null Boolean.
        return (Boolean)nativeGetProperty(mNativeHandle, AMUI_EFFECT_PROP_FULL);
    }

    /*! 设置效果模块部分显示属性 */
    /*!
     * \param rect
     *            模块显示区域，MOB_RECT结构
     * \return
     */
    public int setSubRect(MRect rect) {
        // The rect is passed to the native side as is, with no null check here.
        return nativeSetProperty(mNativeHandle, AMUI_EFFECT_PROP_SUBRECT, rect);
    }

    /*! 获取模块部分显示属性 */
    /*!
     * \return 效果模块显示区域，MOB_RECT结构*
     */
    public MRect getSubRect() {
        // This may be null when the native side returns nothing; the result is not checked.
        return (MRect)nativeGetProperty(mNativeHandle, AMUI_EFFECT_PROP_SUBRECT);
    }

    /* internal methods */
    /*! 获取具体某一属性值，基类实现同组合效果共有属性 */
    /*!
     * \param nPropID
     *            属性id
     * \return 该属性封装之后的object*
     */
    Object getProperty(int nPropID) {
        // This is package-private so that subclasses in this package can read their own property
        // ids; the caller casts the result.
        return nativeGetProperty(mNativeHandle, nPropID);
    }

    /*! 设置具体某一属性值 */
    /*!
     * \param nPropID
     *            属性id
     * \param obj
     *            封装后的属性值
     * \return
     */
    int setProperty(int nPropID, Object obj) {
        // This returns the native status unchanged; the value must already be the boxed type the
        // property expects.
        return nativeSetProperty(mNativeHandle, nPropID, obj);
    }

    /************************* 以下为非开放接口 **********************/

    /*! 创建组合效果模块 */
    /*!
     * \param contextHandle
     *            模块上下文信息
     * \param effectType
     *            特效类型
     * \return 组合效果实体句柄*
     */
    private native int nativeCreateEffect(int contextHandle, int effectType);

    /*! 销毁组合效果模块 */
    /*!
     * \param effectHandle
     *            组合效果实体句柄*
     * \return
     */
    private native int nativeDestroyEffect(int effectHandle);

    /*! 绑定到uiobject */
    /*!
     * \param effectHandle
     *            组合效果实体句柄*
     * \param objHandle
     *            被绑定对象实体句柄*
     * \return
     */
    private native int nativeBindObject(int effectHandle, int objHandle);

    /*! 取消绑定 */
    /*!
     * \param effectHandle
     *            组合效果实体句柄*
     * \param objHandle
     *            被绑定对象实体句柄*
     * \return
     */
    private native int nativeUnbindObject(int effectHandle, int objHandle);

    /*! 设置组合效果个属性值 */
    /*!
     * \param effectHandle
     *            组合效果实体句柄*
     * \param nPropID
     *            属性id
     * \param propValue
     *            封装后的属性值
     * \return
     */
    protected native int nativeSetProperty(int effectHandle, int nPropID, Object propValue);

    /*! 获取组合效果个属性值 */
    /*!
     * \param effectHandle
     *            组合效果实体句柄*
     * \param nPropID
     *            属性id
     * \return 根据属性值类型封装的object*
     */
    protected native Object nativeGetProperty(int effectHandle, int nPropID);

}
