/*
 * Every call reaches the native scene through the owner widget's handle together with this
 * animation's id. Playback calls share operate(), which checks for a missing id, owner or owner
 * handle before calling native code. The property getters share getProp(), which returns 0 in that
 * case and sets no error code. After a false result, m_nErrorCode holds the cause.
 */
package evmetia.sleekui;

/**
 * An animation of a widget's scene, named by its resource id. The play state lives in the native
 * scene of the owner, so several MAnimation objects with one id share it. Each operation stores
 * its native result in m_nErrorCode and returns true only when that code is 0; code 13 is set
 * when there is no owner or id.
 */
public class MAnimation extends MAnimationBase {

	public MAnimation(int id, MWidget owner) {
		super(id);
		mOwner = owner;
	}

	private boolean operate(int operation, int startVal, int endVal) {
		// Checked on every call rather than once, so an owner whose handle becomes 0 later is
		// caught too.
		if (mID == 0 || mOwner == null || mOwner.getHandle() == 0) {
			m_nErrorCode = 13;
		} else {
			m_nErrorCode = jni_AnimationOperate(mOwner.getHandle(), mID, operation, startVal, endVal);
		}
		return (m_nErrorCode == 0);
	}

	private int getProp(int propId) {
		if (mID == 0 || mOwner == null || mOwner.getHandle() == 0)
			return 0;
		return jni_GetAnimProp(mOwner.getHandle(), mID, propId);
	}

	@Override
	public boolean start() {
		return operate(AMUI_ANIMATION_START, 0, 0);
	}

	@Override
	public boolean start(int startframe, int endframe) {
		// startframe and endframe go to native code as the range, while start() with no arguments
		// sends 0 and 0.
		return operate(AMUI_ANIMATION_START, startframe, endframe);
	}

	@Override
	public boolean stop() {
		return operate(AMUI_ANIMATION_STOP, 0, 0);
	}

	@Override
	public boolean pause() {
		return operate(AMUI_ANIMATION_PAUSE, 0, 0);
	}

	@Override
	public boolean resume() {
		return operate(AMUI_ANIMATION_RESUME, 0, 0);
	}

	@Override
	public boolean cancel() {
		return operate(AMUI_ANIMATION_CANCEL, 0, 0);
	}

	@Override
	public boolean reverse() {
		return operate(AMUI_ANIMATION_REVERSE, 0, 0);
	}

	@Override
	public boolean seek(int frame) {
		// The frame travels as startVal, with endVal 0.
		return operate(AMUI_ANIMATION_SEEK, frame, 0);
	}

	/**
	 * Returns 0 when there is no owner or id.
	 */
	@Override
	public int getDuration() {
		return getProp(ANIM_DURATION);
	}

	/**
	 * The current play position, between 0 and getDuration(); 0 when there is no owner or id.
	 */
	public int getPlayTime() {
		return getProp(ANIM_PLAYTIME);
	}

	/**
	 * Operation codes are the AMUI_ANIMATION_* flags of MAnimationBase. The last two arguments
	 * carry a frame range or a seek frame, and are otherwise 0.
	 */
	private native int jni_AnimationOperate(int widgetHandle, int animId, int operation, int startVal, int endVal);
	private native int jni_GetAnimProp(int widgetHandle, int animId, int propId);
}
