/*
 * Mirror effect with no properties of its own; only the shared full-view and sub-rectangle
 * settings from MEffectBase apply.
 */
package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

/*! \brief 镜报效果模块类 */
public class MMirrorEffect extends MEffectBase {

    /************************* 以下为非开放接口 **********************/
    /*! 构造函数，封装sdk中创建镜报效果模块的实现 */
    /*!
     * \param cnt
     *            模块上下文信息
     */
    MMirrorEffect(MContext cnt) {
        super(cnt, MEffectBase.AMUI_EFFECT_MIRROR);
    }

}
