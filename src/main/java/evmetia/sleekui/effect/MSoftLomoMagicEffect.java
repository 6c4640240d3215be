/*
 * SoftLomoMagic effect; it adds nothing to MLomoMagicEffectBase except passing its own type code
 * to native creation.
 */
package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

/*! \brief SoftLomoMagic效果模块类 */
public class MSoftLomoMagicEffect extends MLomoMagicEffectBase {

    /************************* 以下为非开放接口 **********************/
    /*! 构造函数，封装sdk中创建SoftLomoMagic效果模块的实现 */
    /*!
     * \param cnt
     *            模块上下文信息
     */
    MSoftLomoMagicEffect(MContext cnt) {
        super(cnt, MEffectBase.AMUI_EFFECT_SOFTLOMOMAGIC);
    }

}
