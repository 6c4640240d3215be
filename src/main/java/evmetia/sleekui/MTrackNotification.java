/*
 * Carries a track notification: its kind (begin, end or traverse), old and new indices, and a
 * handle that the owning context resolves back to its MTrackAnimation.
 */
package evmetia.sleekui;

public class MTrackNotification
{
	public static final int TRACK_NOTIFICATION_BEGIN = 	1;
	public static final int TRACK_NOTIFICATION_END = 	2;
	public static final int TRACK_NOTIFICATION_TRAVERSE =3;
	
	private int mNotification;
	private int mNewIndex;
	private int mOldIndex;
	private int mTrackAnimation;
	MContext mContext;
	
	public int getNotification()
	{
		return mNotification;
	}
	
	public int getNewIndex(){
		return mNewIndex;
	}
	
	public int getOldIndex(){
		return mOldIndex;
	}
	
	public MTrackAnimation getTrackAnimation(){
		return (mContext==null)? null:mContext.getTrackAnimation(mTrackAnimation);
	}
}
