/*
 * Creates a native effect with the color-filter type code but offers no filter-type accessors of
 * its own.
 */
package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

public class MSingleColorEffect extends MEffectBase
{

    /*! 构造函数，封装sdk中创建单色效果模块的实现 */
    /*!
     * \param cnt
     *            模块上下文信息
     */
    public MSingleColorEffect(MContext cnt)
	{
		super(cnt, MEffectBase.AMUI_EFFECT_COLORFILTER);
	}
	
}
