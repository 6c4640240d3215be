/*
 * Gradient effect whose one extra property, the gradient width in pixel levels, is stored as a
 * boxed Integer under the gradient property id.
 */
package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

/*! \brief 渐变效果模块类 */
public class MGradientEffect extends MEffectBase {

    /*! 渐变特效属性设置同UIObject中borderWidth属性 */
    /*!
     * \param nGradient
     *            类型int，表示渐变像素级数
     * \return
     */
    public int setGradient(int nGradient) {
        Integer value = Integer.valueOf(nGradient);
        if (value == null) {
            return -1;
        }
        return setProperty(MEffectBase.AMUI_EFFECT_PROP_GRADIENT, value);
    }

    /*! 获取渐变特效属性同UIObject中borderWidth属性 */
    /*!
     * \return 类型int， 表示渐变像素级数
     */
    public int getGradient() {
        // The native getter returns an Object, and a null result raises a RuntimeException instead
        // of failing on unboxing.
        Integer gradient = (Integer)getProperty(MEffectBase.AMUI_EFFECT_PROP_GRADIENT);
        if (gradient == null) {
            throw new RuntimeException("Get gradient failed!");
        }
        return gradient;
    }

    /************************* 以下为非开放接口 **********************/

    /*! 构造函数，封装sdk中创建渐变效果模块的实现 */
    /*!
     * \param cnt
     *            模块上下文信息
     */
    MGradientEffect(MContext cnt) {
        // Package-private, so instances come from MEffectFactory or from this package.
        super(cnt, MEffectBase.AMUI_EFFECT_GRADIENT);
    }
}
