/*
 * Plain LomoMagic effect: all of its behavior, including the origin and radius properties, comes
 * from MLomoMagicEffectBase and the native effect type.
 */
package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

/*! \brief LomoMagic效果模块类 */
public class MLomoMagicEffect extends MLomoMagicEffectBase {

    /************************* 以下为非开放接口 **********************/
    /*! 构造函数，封装sdk中创建LomoMagic效果模块的实现 */
    /*!
     * \param cnt
     *            模块上下文信息
     */
    MLomoMagicEffect(MContext cnt) {
        super(cnt, MEffectBase.AMUI_EFFECT_LOMOMAGIC);
    }

}
