/*
 * Nostalgic effect built on MLomoMagicEffectBase, so origin and radius ratios can be set even
 * though only its type code differs.
 */
package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

/*! \brief nostalgic效果模块类 */
public class MNostalgicEffect extends MLomoMagicEffectBase {

    /************************* 以下为非开放接口 **********************/
    /*! 构造函数，封装sdk中创建nostalgic效果模块的实现 */
    /*!
     * \param cnt
     *            模块上下文信息
     */
    MNostalgicEffect(MContext cnt) {
        super(cnt, MEffectBase.AMUI_EFFECT_NOSTALGIC);
    }

}
