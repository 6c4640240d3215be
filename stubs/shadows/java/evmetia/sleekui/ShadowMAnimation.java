package evmetia.sleekui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for MAnimation's arcplatform natives (not available here): the play position of each
 * animation of a widget, DURATION frames long. Nothing plays by itself: start runs to its end
 * frame at once, and callers move the position with seek.
 */
@Implements(value = MAnimation.class, isInAndroidSdk = false)
public class ShadowMAnimation {

	static final int DURATION = 400;

	/** (widget handle, animation id) -> play position */
	private static final Map<Long, Integer> PLAY_TIMES = new ConcurrentHashMap<Long, Integer>();

	private static long key(int widgetHandle, int animId) {
		return ((long) widgetHandle << 32) | (animId & 0xffffffffL);
	}

	@Implementation
	protected int jni_AnimationOperate(int widgetHandle, int animId, int operation, int startVal, int endVal) {
		if (ShadowMUIObject.node(widgetHandle) == null)
			return 13;
		long k = key(widgetHandle, animId);
		int time = PLAY_TIMES.getOrDefault(k, 0);
		switch (operation) {
		case MAnimationBase.AMUI_ANIMATION_START:
			time = (startVal == endVal) ? DURATION : endVal;
			break;
		case MAnimationBase.AMUI_ANIMATION_SEEK:
			time = startVal;
			break;
		case MAnimationBase.AMUI_ANIMATION_STOP:
		case MAnimationBase.AMUI_ANIMATION_CANCEL:
			time = 0;
			break;
		case MAnimationBase.AMUI_ANIMATION_REVERSE:
			time = DURATION - time;
			break;
		default:
			break;
		}
		PLAY_TIMES.put(k, Math.max(0, Math.min(time, DURATION)));
		return 0;
	}

	@Implementation
	protected int jni_GetAnimProp(int widgetHandle, int animId, int propId) {
		switch (propId) {
		case MAnimationBase.ANIM_DURATION:
		case MAnimationBase.ANIM_TOTALFRAME:
			return DURATION;
		case MAnimationBase.ANIM_PLAYTIME:
			return PLAY_TIMES.getOrDefault(key(widgetHandle, animId), 0);
		default:
			return 0;
		}
	}
}
