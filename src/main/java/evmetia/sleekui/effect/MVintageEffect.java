/*
 * Vintage effect in the LomoMagic family: origin and radius come from the base class, and the type
 * code comes from this constructor.
 */
package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

/*! \brief vintage效果模块类 */
public class MVintageEffect extends MLomoMagicEffectBase {

    /************************* 以下为非开放接口 **********************/
    /*! 构造函数，封装sdk中创建vintage效果模块的实现 */
    /*!
     * \param cnt
     *            模块上下文信息
     */
    MVintageEffect(MContext cnt) {
        super(cnt, MEffectBase.AMUI_EFFECT_VINTAGE);
    }

}
