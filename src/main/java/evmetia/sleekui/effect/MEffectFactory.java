/*
 * Maps an effect type code to the matching effect subclass, whose constructor creates the native
 * effect, so this call can throw if native creation fails.
 */
package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

/*! \brief 组合效果模块创建类 */
public class MEffectFactory {

    /*! 创建组合效果模块static函数 */
    /*!
     * \param cnt
     *            模块上下文信息
     * \param nEffectType
     *            组合效果类型
     * \return 组合效果模块对象*
     */
    public static MEffectBase createEffect(MContext cnt, int nEffectType) {
        // Stays null for any type without a case, such as fisheye, vivid, kaleidoscope, miniature,
        // 3D grid or sunny, so callers must check the result.
        MEffectBase effect = null;

        switch (nEffectType) {
            case MEffectBase.AMUI_EFFECT_SOFTLOMOMAGIC:
                effect = new MSoftLomoMagicEffect(cnt);
                break;
            // The nostalgic type yields an MLomoMagicEffectBase subclass, so it also accepts
            // origin and radius settings.
            case MEffectBase.AMUI_EFFECT_NOSTALGIC:
                effect = new MNostalgicEffect(cnt);
                break;
            case MEffectBase.AMUI_EFFECT_VINTAGE:
                effect = new MVintageEffect(cnt);
                break;
            case MEffectBase.AMUI_EFFECT_LOMOMAGIC:
                effect = new MLomoMagicEffect(cnt);
                break;
            case MEffectBase.AMUI_EFFECT_DEEPBLACKWHITE:
                effect = new MDeepBlackWhiteEffect(cnt);
                break;
            case MEffectBase.AMUI_EFFECT_MIRROR:
                effect = new MMirrorEffect(cnt);
                break;
            case MEffectBase.AMUI_EFFECT_GRAY:
                effect = new MGrayEffect(cnt);
                break;
            case MEffectBase.AMUI_EFFECT_GRADIENT:
                effect = new MGradientEffect(cnt);
                break;
            case MEffectBase.AMUI_EFFECT_COLORFILTER:
                // Control continues into the default branch, which only breaks, so this case still
                // returns the color filter effect.
                effect = new MColorFilterEffect(cnt);
            default:
                break;
        }
        return effect;
    }

}
