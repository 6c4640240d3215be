package evmetia.sleekui;

public abstract class MAnimationBase {
	protected MWidget 	mOwner;
	public final MWidget getOwner() {
		return mOwner;
	}
	protected int		mID;
	public int getID() { return mID; }
	
	public MAnimationBase(int id)
	{
		// An id of 0 returns early and leaves mID at its default of 0, so the result matches
		// assigning it.
		if (0 == id)
			return;
		
		mID = id;
	}

	/**
	* \brief Start the animation
	*	
	* \return the result
	*/
    public abstract boolean	start();

    /**
	* \brief Start the animation
	*	
	* \param startframe the start frame
	* \param endframe the end frame
	* \return the result
	*/
    public abstract boolean start(int startframe, int endframe);

	/**
	* \brief Stop the animation
	* \return the result
	*/
	public abstract boolean stop(); 
	
	/**
	* \brief Pause the animation
	* \return the result
	*/
	public abstract boolean pause();
	
	/**
	* \brief Resume the animation
	* \return the result
	*/
	public abstract boolean resume();
	
	/**
	* \brief Cancel the animation
	* \return the result
	*/
	public abstract boolean cancel();
	
	/**
	* \brief Reverse the animation
	* \return the result
	*/
	public abstract boolean reverse();
	
	/**
	* \brief Seek the animation to a frame
	* \param frame the frame seek to
	* \return the result
	*/
	public abstract boolean seek(int frame);
	
	/**
	* \brief Get the animation duration
	* \return the animation duration
	*/
	public abstract int getDuration();
	
    /*types of the animation information */
	protected static final int ANIM_LOOPSTATE = 1;
	/**
	 * These info type values are not contiguous: 2 and 5 are not defined here.
	 */
	protected static final int ANIM_DURATION = 3;
	protected static final int ANIM_TOTALFRAME = 4;
	protected static final int ANIM_PLAYTIME = 6;
	protected static final int ANIM_STATUS = 7;

    /*animation control flag*/
    protected static final int AMUI_ANIMATION_START    = 1;
    /**
     * Control flag 2 is not defined here. The values run 1 and then 3 to 8.
     */
    protected static final int AMUI_ANIMATION_PAUSE    = 3;
    protected static final int AMUI_ANIMATION_STOP = 4;
    protected static final int AMUI_ANIMATION_RESUME   = 5;
    protected static final int AMUI_ANIMATION_CANCEL  = 6;
    protected static final int AMUI_ANIMATION_SEEK    = 7;
    protected static final int AMUI_ANIMATION_REVERSE = 8;

    /*animation loop mode*/
	//once
	public static final int AMUI_LOOP_MODE_ONCE = 0;
	//repeat
	public static final int AMUI_LOOP_MODE_REPEAT = 1;
	
	/*the status of the animation*/
	public static final int NONE = 0;
	/**
	 * The status values run from 0 to 3, and NONE is 0.
	 */
	public static final int PLAYING = 1;
	public static final int PAUSED = 2;
	public static final int STOP = 3;

	/*the type of the animation*/
	public static final int AMUI_ANIM_TYPE_NORMAL = 0xFE0000;
	/**
	 * Each animation type has 0xFE in its top byte. Only the low bits differ between types.
	 */
	public static final int AMUI_ANIM_TYPE_MOVEMENT = 0xFE1009;
	public static final int AMUI_ANIM_TYPE_UVSLIEDE = 0xFE100B;
	public static final int AMUI_ANIM_TYPE_MOVE = 0xFE100C;

	/**
	 * This starts at NONE (0), which matches none of the AMUI_ANIM_TYPE_* values, so it holds no
	 * valid type until assigned.
	 */
	protected int m_AnimType = NONE;
	
	/** the event type of the receiver */
	// notify by timer
	public static final int AMUI_EVENTTYPE_TIME = 1;
	// notify by frame
	public static final int AMUI_EVENTTYPE_FRAME = 2;
	
	/** the sub event type */
	public static final int AMUI_NOTIFY_USER = 0x020000;
	
	// The player notify the event that the animtion is started
	static final int AMUI_ANIMATION_NTF_START = 0x010009;

	// The player notify the event that the animtion is ended
	static final int AMUI_ANIMATION_NTF_END = 0x010001;
	
	// The player notify the event that the animtion is stoped
	static final int AMUI_ANIMATION_NTF_CANCEL = 0x010004;
	
	// The player notify the event that the animtion is paused
	static final int AMUI_ANIMATION_NTF_PAUSE = 0x010005;

	// The player notify the event that the animtion is resumed 
	static final int AMUI_ANIMATION_NTF_RESUME = 0x010007;
	// Specifies the slide direction for the UV-slide animation
    public static final int AMUI_UVSLIDE_UP              = 1;
    /**
     * The slide directions run from 1 to 4, and no direction uses 0.
     */
    public static final int AMUI_UVSLIDE_DOWN            = 2;
    public static final int AMUI_UVSLIDE_LEFT            = 3;
    public static final int AMUI_UVSLIDE_RIGHT           = 4;
    
    /**
     * This is 0 until a subclass records a failure.
     */
    protected int 		m_nErrorCode = 0;

	
	
	/**
	 * This returns the last code stored in m_nErrorCode, which is 0 by default.
	 */
	public int getError() { return m_nErrorCode; }
};
