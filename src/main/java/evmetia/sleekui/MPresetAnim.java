/*
 * Wraps a native preset animation of one of three kinds (move, UV slide, movement) behind the
 * MAnimationBase control interface. create checks its arguments, asks native code for an animation
 * handle and builds the wrapper. Each later method passes that handle (mID) and the context handle
 * to a native call, stores the returned status in m_nErrorCode and returns true only for 0. Each
 * operation first checks that the handle and context are still set, so a wrapper that failed its
 * checks or was destroyed reports code 13 without calling native code.
 */
package evmetia.sleekui;

import evmetia.sleekui.utils.MMatrix;

public class MPresetAnim extends MAnimationBase{

	/**
	 * Null means the wrapper is unusable: it stays null when the constructor's checks fail and
	 * destroy clears it, which sends every operation to the code-13 branch.
	 */
	private MContext m_context = null;
	
	/**
	 * When any check below fails, the constructor returns early with m_context still null, so the
	 * object exists but every later call fails and getDuration returns 0.
	 */
	public MPresetAnim(MContext context, int hAnim, int nAnimType)
	{
		super(hAnim);
		
		if (context == null || context.getHandle() == 0)
			return;
		
		if (hAnim == 0)
			return;
		
		// only the supported preset animation types are accepted
		if (nAnimType != AMUI_ANIM_TYPE_MOVE &&
			nAnimType != AMUI_ANIM_TYPE_UVSLIEDE &&
			nAnimType != AMUI_ANIM_TYPE_MOVEMENT
			)
			return;

		m_context   = context;
		m_AnimType  = nAnimType;
	}
	
	/**
	 * Example: create(ctx, AMUI_ANIM_TYPE_MOVE, 1, 30f) returns null because a preset animation
	 * needs at least two frames; a frame rate of 0 or below is also refused, as is a native handle
	 * of 0.
	 */
	public static MPresetAnim create(MContext context, int nAnimType, int nFrmNum, float fFps)
	{
		if (context == null || context.getHandle() == 0)
			return null;
		
		if (nAnimType != AMUI_ANIM_TYPE_MOVE &&
			nAnimType != AMUI_ANIM_TYPE_UVSLIEDE &&
			nAnimType != AMUI_ANIM_TYPE_MOVEMENT
			)
			return null;
		
		if (nFrmNum < 2 || fFps <= 0)
			return null;
		
		int hAnim = jni_CreatePresetAnimation(context.getHandle(), nAnimType, nFrmNum, fFps);
		if (hAnim == 0)
			return null;
		
		return new MPresetAnim(context, hAnim, nAnimType);
	}

	@Override
	final public int getDuration()
	{
		if (m_context != null)
		{
			// The duration comes from the native property query, not from the frame count and rate
			// given to create.
			return jni_GetPresetAnimProp(m_context.getHandle(), mID, ANIM_DURATION);
		}
		return 0;
	}
	
	/**
	 * The owner is stored and handed this animation whatever the native call returns, so
	 * m_nErrorCode is the only sign that registering the listener failed; a null owner or context
	 * stops before either step.
	 */
	public void setListener(MWidget owner)
	{
		if (owner == null || m_context == null) 
		{
			m_nErrorCode = 13;
			return;
		}
		
		m_nErrorCode = jni_PresetAnimationListener(m_context.getHandle(), mID, owner.getHandle());
		mOwner = owner;
		mOwner.addAnimationToList(this);
	}
	
	public boolean destroy()
	{
		if (m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			// A nonzero native result throws instead of returning false, so false comes back only
			// when the wrapper was already destroyed or never valid; a second destroy therefore
			// gives false with code 13.
			m_nErrorCode = jni_DestroyPresetAnimation(m_context.getHandle(), mID);
			if (m_nErrorCode != 0)
				throw new RuntimeException("Failed to destory preset animation. code="+m_nErrorCode);
			// Clearing the handle and context makes every later call take the guard branch instead
			// of passing a released handle to native code.
			mID = 0;
			m_context = null;
		}
		
		return (m_nErrorCode == 0);
	}
	
	@Override
	public boolean start()
	{
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			// All playback controls share one native entry point, chosen by the operation
			// constant; the two frame arguments are 0 when the operation uses none.
			m_nErrorCode = jni_PresetAnimationOperate(m_context.getHandle(), mID, 
				AMUI_ANIMATION_START, 0, 0);
		}
		
		return (m_nErrorCode == 0);
	}
	
	@Override
	public boolean start(int nStartFrame, int nEndFrame) 
	{
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else if (nStartFrame == nEndFrame)
		{
			m_nErrorCode = 5;
		}
		else
		{
			m_nErrorCode = jni_PresetAnimationOperate(m_context.getHandle(), mID, 
					AMUI_ANIMATION_START, nStartFrame, nEndFrame);
		}
		
		return (m_nErrorCode == 0);
	}
	
	@Override
	public boolean seek(int nFrame)	
	{
		boolean ret = false;
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			// The target frame goes in the start slot of the shared operate call.
			m_nErrorCode = jni_PresetAnimationOperate(m_context.getHandle(), mID,
					AMUI_ANIMATION_SEEK, nFrame, 0);
			
			ret = (m_nErrorCode == 0);
		}
		
		return ret;
	}

	@Override
	public boolean stop() 
	{
		boolean ret = false;
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			m_nErrorCode = jni_PresetAnimationOperate(m_context.getHandle(), mID,
					AMUI_ANIMATION_STOP, 0, 0);
			
			ret = (m_nErrorCode == 0);
		}
		
		return ret;
	}

	@Override
	public boolean pause() 
	{
		boolean ret = false;
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			m_nErrorCode = jni_PresetAnimationOperate(m_context.getHandle(), mID,
					AMUI_ANIMATION_PAUSE, 0, 0);
			
			ret = (m_nErrorCode == 0);
		}
		
		return ret;
	}

	@Override
	public boolean resume() 
	{
		boolean ret = false;
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			m_nErrorCode = jni_PresetAnimationOperate(m_context.getHandle(), mID,
					AMUI_ANIMATION_RESUME, 0, 0);
			
			ret = (m_nErrorCode == 0);
		}
		
		return ret;
	}

	@Override
	public boolean reverse() 
	{
		boolean ret = false;
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			m_nErrorCode = jni_PresetAnimationOperate(m_context.getHandle(), mID,
					AMUI_ANIMATION_REVERSE, 0, 0);
			
			ret = (m_nErrorCode == 0);
		}
		
		return ret;
	}

	@Override
	public boolean cancel() 
	{
		boolean ret = false;
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			m_nErrorCode = jni_PresetAnimationOperate(m_context.getHandle(), mID,
					AMUI_ANIMATION_CANCEL, 0, 0);
			
			ret = (m_nErrorCode == 0);
		}
		
		return ret;
	}

	/**
	 * Attaches the animation to a UI object's handle; a null object gives code 7, and unbind below
	 * applies the same checks.
	 */
	public boolean bind(MUIObject obj)
	{
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			if (obj == null)
			{
				m_nErrorCode = 7;
			}
			else
			{
				m_nErrorCode = jni_PresetAnimationBind(m_context.getHandle(), mID, obj.getHandle());
			}
		}
		
		return (m_nErrorCode == 0);
	}

	public boolean unbind(MUIObject obj)
	{
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			if (obj == null)
			{
				m_nErrorCode = 7;
			}
			else
			{
				m_nErrorCode = jni_PresetAnimationUnbind(m_context.getHandle(), mID, obj.getHandle());
			}
		}
		
		return (m_nErrorCode == 0);
	}

	/*
	Set loop mode: 0 or 1.
	*/
	public boolean loopMode(int nLoopMode)
	{
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			// Any value other than the two loop constants gives code 5 without a native call.
			if ((nLoopMode == AMUI_LOOP_MODE_ONCE) ||
				(nLoopMode == AMUI_LOOP_MODE_REPEAT))
			{
				m_nErrorCode =  jni_PresetAnimationLoopMode(m_context.getHandle(), mID,  nLoopMode);
			}
			else
			{
				m_nErrorCode = 5;
			}
		}
		
		return (m_nErrorCode == 0);
	}
	
	/*
	Set notification for the given event position.
	*/
	public boolean notification(int nEventID, int nEventType, int nEventPos)
	{
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			// event ids below the user range are rejected
			if (nEventID < AMUI_NOTIFY_USER)
			{
				m_nErrorCode = 13;
			}
			else
			{
				// nEventPos is passed on unchecked; only the event type is limited to frame or
				// time positions, and any other type gives code 5.
				if (nEventType == AMUI_EVENTTYPE_FRAME ||
					nEventType == AMUI_EVENTTYPE_TIME)
				{
					m_nErrorCode = jni_PresetAnimationNotification(m_context.getHandle(), mID, nEventID, nEventType, nEventPos);
				}
				else
				{
					m_nErrorCode = 5;
				}
			}
		}
		
		return (m_nErrorCode == 0);
	}
	
	/*
	Set animation key point position.
	Only available for animation type AMUI_ANIM_TYPE_MOVEMENT.
	*/
	public boolean setKeyPos(MUIObject obj, int nKeyFrame, int nKeyPositionID)
	{
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			// The argument checks run before the type check, so on a non-movement animation a null
			// object still reports 7 rather than 12. Key frame 0 is allowed; position IDs start at
			// 1.
			if (obj == null || nKeyFrame < 0 || nKeyPositionID < 1)
			{
				m_nErrorCode = 7;
			}
			else
			{
				if (m_AnimType != AMUI_ANIM_TYPE_MOVEMENT)
				{
					m_nErrorCode = 12;
				}
				else
				{
					m_nErrorCode = jni_PresetAnimationKeyPos(m_context.getHandle(), mID, 
						obj.getHandle(), nKeyFrame, nKeyPositionID);
				}
			}
		}
		
		return (m_nErrorCode == 0);
	}
	
	/*
	Set the alpha value of a key frame, from 0.0 to 1.0.
	Only available for animation type AMUI_ANIM_TYPE_MOVEMENT.
	*/
	public boolean setKeyAlpha(MUIObject obj, int nKeyFrame, float fKeyAlpha)
	{
		
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			// Both alpha bounds are inclusive: 0.0 and 1.0 pass, while 1.01 gives code 7.
			if (obj == null || nKeyFrame < 0 || fKeyAlpha < 0 || fKeyAlpha > 1)
			{
				m_nErrorCode = 7;
			}
			else
			{
				if (m_AnimType != AMUI_ANIM_TYPE_MOVEMENT)
				{
					m_nErrorCode = 12;
				}
				else
				{
					m_nErrorCode = jni_PresetAnimationKeyAlpha(m_context.getHandle(), mID, obj.getHandle(), nKeyFrame, fKeyAlpha);
				}
			}
		}
		
		return (m_nErrorCode == 0);
	}
	
	/*
	Set the UV slide direction (1 to 4).
	Only available for animation type AMUI_ANIM_TYPE_UVSLIEDE.
	*/
	public boolean setUVSlideDirection(int nDirection)
	{
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			// Unlike the key-frame setters, the type check comes first here, so a wrong-type
			// animation reports 12 even when the direction is also invalid.
			if (m_AnimType != AMUI_ANIM_TYPE_UVSLIEDE)
			{
				m_nErrorCode = 12;
			}
			else if ((nDirection != AMUI_UVSLIDE_UP) &&
					 (nDirection != AMUI_UVSLIDE_DOWN) &&
					 (nDirection != AMUI_UVSLIDE_LEFT) &&
					 (nDirection != AMUI_UVSLIDE_RIGHT))
			{
				m_nErrorCode = 5;
			}
			else
			{
				m_nErrorCode = jni_PresetAnimationUVSlideDir(m_context.getHandle(), mID, nDirection);
			}
		}
		
		return (m_nErrorCode == 0);
	}
	
	/*
	Set animation start position.
	Only available for animation type AMUI_ANIM_TYPE_MOVE.
	 */
	public boolean setMoveStart(MUIObject obj, float fScaleX, float fScaleY, float fScaleZ,
			float fRotateX, float fRotateY, float fRotateZ, 
			float fMoveX, float fMoveY, float fMoveZ)
	{
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			if (m_AnimType != AMUI_ANIM_TYPE_MOVE)
			{
				m_nErrorCode = 12;
			}
			else
			{
				// The nine transform values are packed into one MMatrix for the native call; the 0
				// after the object handle selects the start pose, where setMoveEnd sends 1 for the
				// end pose.
				MMatrix matrix = new MMatrix();
				matrix.fRotateX = fRotateX;
				matrix.fRotateY = fRotateY;
				matrix.fRotateZ = fRotateZ;
				matrix.fScaleX  = fScaleX;
				matrix.fScaleY  = fScaleY;
				matrix.fScaleZ  = fScaleZ;
				matrix.fTranslateX = fMoveX;
				matrix.fTranslateY = fMoveY;
				matrix.fTranslateZ = fMoveZ;
				m_nErrorCode = jni_PresetAnimationMove(m_context.getHandle(), mID, 
					obj.getHandle(), 0, matrix);
			}
		}
		
		return (m_nErrorCode == 0);
	}
	
	/*
	Set animation end position.
	Only available for animation type AMUI_ANIM_TYPE_MOVE.
	 */
	public boolean setMoveEnd(MUIObject obj, float fScaleX, float fScaleY, float fScaleZ,
			float fRotateX, float fRotateY, float fRotateZ, 
			float fMoveX, float fMoveY, float fMoveZ)
	{
		if (mID == 0 || m_context == null)
		{
			m_nErrorCode = 13;
		}
		else
		{
			if (m_AnimType != AMUI_ANIM_TYPE_MOVE)
			{
				m_nErrorCode = 12;
			}
			else
			{
				MMatrix matrix = new MMatrix();
				matrix.fRotateX = fRotateX;
				matrix.fRotateY = fRotateY;
				matrix.fRotateZ = fRotateZ;
				matrix.fScaleX  = fScaleX;
				matrix.fScaleY  = fScaleY;
				matrix.fScaleZ  = fScaleZ;
				matrix.fTranslateX = fMoveX;
				matrix.fTranslateY = fMoveY;
				matrix.fTranslateZ = fMoveZ;
				m_nErrorCode = jni_PresetAnimationMove(m_context.getHandle(), mID, 
						obj.getHandle(), 1, matrix);
			}
		}
		
		return (m_nErrorCode == 0);
	}
	
	/**
	 * Static because it runs before any wrapper exists; it returns the new animation handle, 0 on
	 * failure, while the instance natives return a status with 0 for success, except
	 * jni_GetPresetAnimProp, which returns the property value.
	 */
	private native static int jni_CreatePresetAnimation(int contextHandle, int nAnimType, int nFrmNum, float fFps);
	private native int jni_DestroyPresetAnimation(int contextHandle, int hAnim);
	private native int jni_PresetAnimationListener(int contextHandle, int hAnim, int hThis);
	private native int jni_GetPresetAnimProp(int contextHandle, int hAnim, int nPropID);
	private native int jni_PresetAnimationOperate(int contextHandle, int hAnim, int operation, int startVal, int endVal);
	private native int jni_PresetAnimationBind(int contextHandle, int hAnim, int hObj);
	private native int jni_PresetAnimationUnbind(int contextHandle, int hAnim, int hObj);
	private native int jni_PresetAnimationLoopMode(int contextHandle, int hAnim, int nLoopMode);
	private native int jni_PresetAnimationNotification(int contextHandle, int hAnim, int nEventID, int nEventType, int nEventPos);
	private native int jni_PresetAnimationKeyPos(int contextHandle, int hAnim, int hObj, int nKeyFrame, int nKeyPositionID);
	private native int jni_PresetAnimationKeyAlpha(int contextHandle, int hAnim, int hObj, int nKeyFrame, float fKeyAlpha);
	private native int jni_PresetAnimationUVSlideDir(int contextHandle, int hAnim, int nDirection);
	private native int jni_PresetAnimationMove(int contextHandle, int hAnim, int hObj, int nMoveTpye, MMatrix mat);

}
