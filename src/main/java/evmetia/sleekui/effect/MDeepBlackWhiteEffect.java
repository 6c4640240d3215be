/*
 * Creates a deep black-and-white effect, which inherits the origin and radius properties of the
 * LomoMagic family.
 */
package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

/*! \brief 深黑白效果模块类 */
public class MDeepBlackWhiteEffect extends MLomoMagicEffectBase {

    /*! 构造函数，封装sdk中创建深黑白效果模块的实现 */
    /*!
     * \param cnt
     *            模块上下文信息
     */
    MDeepBlackWhiteEffect(MContext cnt) {
        super(cnt, MEffectBase.AMUI_EFFECT_DEEPBLACKWHITE);
    }

}
