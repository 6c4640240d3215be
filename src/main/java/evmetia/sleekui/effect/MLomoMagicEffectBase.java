package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

/*! \brief lomomagic系列效果的组合效果类，含lomomagic,softlomomagic,vintage及以后的同类特效 */
public abstract class MLomoMagicEffectBase extends MEffectBase {

    /*! 效果中心 */
    public static class MEffectOriginRatio {
        /**
         * Fields default to 0.0f, so a new instance points at the top-left corner, not the 0.5
         * centre. Set both fields before passing it in.
         */
        public float originRatioX; /*!< effect origin ratio float [0.0,1.0]:
        1. [0, 0] -> 原图左上角*
        2. [1.0, 1.0] -> 原图右下角*
        3. [0.5, 0.5]（默认） ->原图中心*/
        public float originRatioY; /*!< effect origin ratio float [0.0, 1.0] 意义如上 */
    }

    /*! 效果半径 */
    public static class MEffectRadiusRatio {
        /**
         * For example, radiusRatioW 0.5 is a radius of half the screen width.
         */
        public float radiusRatioW; /*!< 屏幕宽设置为1的相对比例 */
        public float radiusRatioH; /*!< 屏幕高设置为1的相对比例 */
    }

    /*! 设置特效属性效果中心,详细属性取值参见MEffectOriginRatio */
    /*!
     * \param originRatio
     *            效果中心
     * \return
     */
    public int setOriginRatio(MEffectOriginRatio originRatio) {
        // A null argument returns -1 without reaching the native side.
        if (originRatio == null) {
            return -1;
        }
        return setProperty(MEffectBase.AMUI_LOMO_MAGIC_PARAM_ORIGIN, originRatio);
    }

    /*! 获取特效属性效果中心,详细属性取值参见MEffectOriginRatio */
    /*!
     * \return 类型MEffectOriginRatio，工程底层自行封装的效果中心属性
     */
    public MEffectOriginRatio getOriginRatio() {
        // This may return null, since the result is not checked before it is returned.
        return (MEffectOriginRatio)getProperty(MEffectBase.AMUI_LOMO_MAGIC_PARAM_ORIGIN);
    }

    /*! 设置特效属性效果半径,详细属性参见MEffectRadiusRatio */
    /*!
     * \param radiusRatio
     *            类型MEffectRadiusRatio，用于设置效果半径
     * \return
     */
    public int setRadiusRatio(MEffectRadiusRatio radiusRatio) {
        // A null argument returns -1 here too, without a native call.
        if (radiusRatio == null) {
            return -1;
        }
        return setProperty(MEffectBase.AMUI_LOMO_MAGIC_PARAM_RADIUS, radiusRatio);
    }

    /*! 获取特效属性效果半径,详细属性取值参见MEffectRadiusRatio */
    /*!
     * \return 类型MEffectRadiusRatio，用于描述效果半径
     */
    public MEffectRadiusRatio getRadiusRatio() {
        // This is unchecked; callers must handle null.
        return (MEffectRadiusRatio)getProperty(MEffectBase.AMUI_LOMO_MAGIC_PARAM_RADIUS);
    }

    /************************* 以下为非开放接口 **********************/
    /*! 构造函数，封装sdk中创建特效模块的功能 */
    /*!
     * \param cnt
     *            模块上下文信息
     * \param nEffectType
     *            特效类型
     */
    MLomoMagicEffectBase(MContext cnt, int nEffectType) {
        // The type id decides which native effect is created; subclasses pass their own constant.
        super(cnt, nEffectType);
    }

}
