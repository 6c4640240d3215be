/*
 * Wraps a color-filter effect. The constructor creates the native effect, and the filter type is
 * written and read back under the same color-filter property id.
 */
package evmetia.sleekui.effect;

import evmetia.sleekui.MContext;

public class MColorFilterEffect extends MEffectBase
{

	public MColorFilterEffect(MContext cnt) 
	{
		super(cnt, MEffectBase.AMUI_EFFECT_COLORFILTER);
	}
	
	//Set the color filter type
	public int setColorFilterType(int nColorFilterType)
	{
		return setProperty(MEffectBase.AMUI_EFFECT_PROP_COLORFILTER, nColorFilterType);
	}

	//Get the color filter type
	public int getColorFilterColor()
	{
		Integer ColorType = (Integer)getProperty(MEffectBase.AMUI_EFFECT_PROP_COLORFILTER);
		// A null from the native side is turned into an exception rather than being unboxed.
		if(ColorType == null)
		{
			throw new RuntimeException("Get filter color type failed!");
		}
		return ColorType;
	}
	
}
