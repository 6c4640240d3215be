package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

/*! \brief 灰色效果模块类 */
public class MGrayEffect extends MEffectBase {

    /************************* 以下为非开放接口 **********************/
    /*! 构造函数，封装sdk中创建灰色效果模块的实现 */
    /*!
     * \param cnt
     *            模块上下文信息
     */
    MGrayEffect(MContext cnt) {
        // The gray effect adds no properties; only the shared full and subrect properties apply to
        // it.
        super(cnt, MEffectBase.AMUI_EFFECT_GRAY);
    }

}
