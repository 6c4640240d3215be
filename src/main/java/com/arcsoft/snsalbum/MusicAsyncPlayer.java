/*
 * Plays one audio URL at a time on a MediaPlayer, with the public play, pause, resume, stop and
 * stopFade calls only queueing commands that a worker thread later carries out in order. Each
 * accepted request updates mState straight away, while the worker thread updates mPlaying and
 * mPausing only when it actually applies a command. Playback starts in onPrepared after
 * asynchronous preparation, with a volume ramp run on mVolumeHandler. A fade stop lowers the
 * volume step by step before releasing the player. The worker thread and the fade-out runnable
 * both lock the outer object, and player events are passed to a MusicAsyncPlayerListener.
 */
package com.arcsoft.snsalbum;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

public class MusicAsyncPlayer implements 
								MediaPlayer.OnCompletionListener, 
								MediaPlayer.OnPreparedListener,
								MediaPlayer.OnErrorListener {
	private static final boolean	mDebug = false;
	
	/**
	 * Command codes; the same values are kept in mState to record the last request accepted, not
	 * the one already carried out.
	 */
	private static final int PLAY = 1;
    private static final int STOP = 2;
    private static final int STOP_FADE = 3;
    private static final int PAUSE = 4;
    private static final int RESUME = 5;
    /**
     * These are static, so every instance of the class shares them; they are set only when a
     * command or the prepared callback actually takes effect.
     */
    private static boolean mPlaying = false;
    private static boolean mPausing = false;
    
    private MusicAsyncPlayerListener mListener;
    
    /**
     * One queued request; only PLAY fills context, url and looping, and requestTime lets the
     * worker measure how long a stop waited.
     */
    private static final class Command {
        Context context;
        String url;
        boolean looping;
        long requestTime;
        int code;    	
    }
    
    private String mTag;
    /**
     * Current player volume, moved between 0 and 1 by the fade runnables.
     */
    private float mVolume = 0;
    /**
     * Created with the constructing thread's Looper, so increaseVol and decreaseVol run on that
     * thread and not on the worker.
     */
    Handler mVolumeHandler = new Handler();
    /**
     * Starts at STOP, so pause, resume and stopFade are ignored until play has been called.
     */
    private int		mState = STOP;

    /**
     * Guarded by its own monitor; every add and remove happens inside synchronized (mCmdQueue).
     */
    private LinkedList<Command> mCmdQueue = new LinkedList<Command>();

    private Thread mThread;
    private MediaPlayer mPlayer;
    
    /**
     * Construct a MusicAsyncPlayer object.
     *
     * @param tag a string to use for debugging
     */
    public MusicAsyncPlayer(String tag)
    {
        if (tag != null) {
            mTag = tag;
        } else {
            mTag = "MusicAsyncPlayer";
        }
    }

    // =================================================
    // Implementation of MediaPlayer.OnCompletionListener
    // =================================================
    public void onCompletion(MediaPlayer mp) {
    	// Forwards end of playback; with looping set, MediaPlayer does not report completion.
    	if (mListener != null)
    	{
    		mListener.onCompletion();
    	}
    }

	// =================================================
    // Implementation of MediaPlayer.onPrepared
    // =================================================
    public void onPrepared(MediaPlayer mp) {
    	// mState holds the most recent request, so a stop issued while preparing drops the start,
    	// and a resume issued while preparing falls through and starts playback.
    	if (mState == STOP)
    		return;
    	
    	if (mPlayer != null && mState == PAUSE)
    	{
    		// Pause was requested while preparing: record it so a later resume starts playback.
    		mPausing = true;
    	}
    	else if (mPlayer != null)
    	{
			mPlayer.start();
    		mPlaying = true;
    		
    		mVolumeHandler.removeCallbacks(increaseVol);
    		// Fade-in starts at 0.2 and increaseVol raises it by 0.1 every 200 ms, reaching about
    		// full volume after eight steps, roughly 1.6 seconds.
    		mVolume = 0.2f;
    		mVolumeHandler.post(increaseVol);
    	}
    	if (mListener != null)
    	{
    		mListener.onPrepared();
    	}
    }
    
    // =================================================
    // Implementation of MediaPlayer.onError
    // =================================================
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	if (mListener != null)
    	{
    		mListener.onError();
    	}
		// Returning false tells MediaPlayer the error was not handled, so it then also calls
		// onCompletion and the listener receives both callbacks.
		return false;
	}
    
    
    /**
     * Runs on the worker thread while it holds the outer lock; any pending fade-out is cancelled
     * and the old player released before a new one is built, so only one player exists at a time.
     */
    private void startSound(Command cmd) {
            mVolumeHandler.removeCallbacks(decreaseVol);
            if (mPlayer != null) {
            	mPlayer.reset();
            	mPlayer.release();
                mPlayer = null;
            }

            mPlayer = new MediaPlayer();
            if (mPlayer != null) {
                mPlayer.setLooping(cmd.looping);
                mPlayer.setOnCompletionListener(this);
                mPlayer.setOnErrorListener(this);
                mPlayer.setOnPreparedListener(this);
                
                // If setDataSource or prepareAsync throws, the trace is printed and no onPrepared
                // follows, leaving an unprepared player in mPlayer.
                try {
					mPlayer.setDataSource(cmd.url);
					mPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
    }

    /**
     * Start playing the sound.  It will actually start playing at the
     * next scheduled interval.
     *
     * @param context the application's context
     * @param url the URL to play (see {@link android.media.MediaPlayer#setDataSource(String)})
     * @param looping whether the URL should be played in a loop
     * @param mAsyncPlayerListener listener notified of player events
     */
    public void play(Context context, String url, boolean looping, MusicAsyncPlayerListener mAsyncPlayerListener)
    {
        Command cmd = new Command();
        cmd.requestTime = SystemClock.uptimeMillis();
        cmd.code = PLAY;
        cmd.context = context;
        cmd.url = url;
        cmd.looping = looping;
        // The listener is replaced on every play call and stays in use for later events.
        mListener = mAsyncPlayerListener;
        
        // The command is queued and mState set under the same lock, so the state checks in pause,
        // resume and stop see a consistent order.
        synchronized (mCmdQueue) {
            enqueueLocked(cmd);
            mState = PLAY;
        }
    }

    /**
     * Pause the sound.  It will actually pause at the
     * next scheduled interval.
     */
    public void pause()
    {
        
        // Accepted only after play or resume, so repeated pause calls queue a single PAUSE.
        synchronized (mCmdQueue) {
        	if (mState == PLAY || mState == RESUME)
        	{
	        	Command cmd = new Command();
	        	cmd.requestTime = SystemClock.uptimeMillis();
	        	cmd.code = PAUSE;
	        	enqueueLocked(cmd);
	        	mState = PAUSE;
        	}
        }
    }

    /**
     * Resume  playing sound.  It will actually resume at the
     * next scheduled interval.
     */
    public void resume()
    {
        // Accepted only right after a pause request.
        synchronized (mCmdQueue) {
        	if (mState == PAUSE)
        	{
        		Command cmd = new Command();
	            cmd.requestTime = SystemClock.uptimeMillis();
	            cmd.code = RESUME;
	            enqueueLocked(cmd);
	            mState = RESUME;
        	}
        }
        
    }

    /**
     * Stop playing the sound.  It will actually Stop playing at the
     * next scheduled interval.
     */
    public void stop()
    {
    	
        synchronized (mCmdQueue) {
        	// Also accepted during a fade stop, which lets stop cut a fade short.
        	if (mState != STOP)
        	{
        		
	        	Command cmd = new Command();
	            cmd.requestTime = SystemClock.uptimeMillis();
	            cmd.code = STOP;
	            enqueueLocked(cmd);
	            mState = STOP;
        	}
        }
    }
    
    /**
     * Stop playing the sound with a fade-out.  It will actually Stop playing at the
     * next scheduled interval.
     */
    public void stopFade()
    {
    	
        synchronized (mCmdQueue) {
        	// Ignored while a plain or fading stop is already the latest request.
        	if (mState != STOP && mState != STOP_FADE)
        	{
        		
	        	Command cmd = new Command();
	            cmd.requestTime = SystemClock.uptimeMillis();
	            cmd.code = STOP_FADE;
	            enqueueLocked(cmd);
	            mState = STOP_FADE;
        	}
        }
    }
    
    /**
     * Returns 0 when no player exists, as after STOP or a finished fade.
     */
    public int getDuration()
    {
    	int nDuration = 0;
    	if (mPlayer != null)
    		nDuration = mPlayer.getDuration();
    	return nDuration;
    }
    
    public int getCurrentPosition()
    {
    	int nPos = 0;
    	if (mPlayer != null)
    		nPos = mPlayer.getCurrentPosition();
    	return nPos;
    }
    
    /**
     * Reflects only what the worker thread has applied, so it can lag behind a just-requested play
     * or stop.
     */
    public boolean isPlaying()
    {
    	return mPlaying;
    }
    
    public boolean isPausing()
    {
    	return mPausing;
    }
    
    /**
     * Callers must hold the mCmdQueue lock; a worker is started only when none is running, and the
     * running one drains everything queued.
     */
    private void enqueueLocked(Command cmd) {
        mCmdQueue.add(cmd);
        if (mThread == null) {
            mThread = new Thread();
            mThread.start();
        }
    }

    /**
     * Runs on the handler's thread; it reschedules itself until mVolume reaches 1.0.
     */
    Runnable increaseVol = new Runnable()
    {
    	@Override
    	public void run()
    	{
    		if (mPlayer != null)
    		{
    			mPlayer.setVolume(mVolume, mVolume);
    		}
			if (mVolume < 1.0f)
			{
				mVolume += 0.1f;
				mVolumeHandler.postDelayed(increaseVol, 200);
			}
    	}
    };
    
    /**
     * Steps the volume down by 0.05 every 150 ms, about 20 steps or 3 seconds from full volume,
     * and releases the player once the volume is no longer above zero.
     */
    Runnable decreaseVol = new Runnable()
    {
    	@Override
    	public void run()
    	{
    		// Uses the same lock as the worker thread so the player cannot be released or replaced
    		// between the null check and setVolume.
    		synchronized (MusicAsyncPlayer.this)
    		{
    		if (mPlayer == null)
    			return;
    		mPlayer.setVolume(mVolume, mVolume);
    		if (mVolume > 0.0f)
    		{
    			mVolume -= 0.05f;
    		
    			mVolumeHandler.postDelayed(decreaseVol, 150);
    		}
    		else if (mPlayer != null)
	    	{
	    		mPlayer.reset();
	    		mPlayer.release();
	    		mPlayer = null;
	    	}
    		}
    		
    	}
    };
    
    /**
     * Named from mTag; it processes queued commands one at a time under the outer lock and ends
     * itself when the queue is empty.
     */
    private final class Thread extends java.lang.Thread {
        Thread() {
            super("AsyncPlayer-"+mTag);
        }

        public void run() {
            while (true) {
                Command cmd = null;
                
                synchronized(mCmdQueue) {
                    cmd = mCmdQueue.removeFirst();
                }

                synchronized (MusicAsyncPlayer.this) {
                switch (cmd.code) {
                case PLAY:
                    startSound(cmd);
                    break;
                case STOP:
                	if (mPlayer != null)
                	{
                		// Time from request to execution; for example, a stop queued behind a slow
                		// PLAY that took 1500 ms is logged as a warning.
                		long delay = SystemClock.uptimeMillis() - cmd.requestTime;
	                    if (delay > 1000) {
	                        Log.w(mTag, "Notification stop delayed by " + delay + "msecs");
	                    }
	                    mVolumeHandler.removeCallbacks(increaseVol);
	                    mVolumeHandler.removeCallbacks(decreaseVol);
                		mPlayer.reset();
                		mPlayer.release();
                		mPlayer = null;
                		mPlaying = false;
                		mPausing = false;
                	}
                	else
                	{
                		Log.w(mTag, "STOP command without a player");
                	}
                	break;
                case STOP_FADE:
                	if (mPlayer != null)
                	{
                		long delay = SystemClock.uptimeMillis() - cmd.requestTime;
	                    if (delay > 1000) {
	                        Log.w(mTag, "Notification stop delayed by " + delay + "msecs");
	                    }
	                    if (mPlayer != null)
	                    {
	                    	// A playing track fades out and decreaseVol releases it later; a
	                    	// paused or still-preparing player is released at once.
	                    	if (mPlaying)
	                    	{
		                    	mVolumeHandler.removeCallbacks(increaseVol);
		                    	mVolumeHandler.post(decreaseVol);
	                    	}
	                    	else
	                    	{
		                    	mVolumeHandler.removeCallbacks(increaseVol);
		                    	mVolumeHandler.removeCallbacks(decreaseVol);
		                    	mPlayer.reset();
		                		mPlayer.release();
		                		mPlayer = null;
	                    	}
	                    	mPlaying = false;
	                		mPausing = false;
	                    }
                	}
                	else
                	{
                		Log.w(mTag, "STOP command without a player");
                	}
                	break;
                case PAUSE:
                	if (mPlayer != null)
                	{
                		// A player that is still preparing is not yet playing, so nothing happens
                		// here and onPrepared handles the pause instead.
                		if (mPlaying)
                		{
                			mPlayer.pause();
                			mPlaying = false;
                			mPausing = true;
                		}
                	}
                	break;
                case RESUME:
                	if (mPlayer != null)
                	{
                		// Resumes either after a real pause or after onPrepared set mPausing for a
                		// pause requested during preparation.
                		if (mPausing)
                		{
                			mPlayer.start();
                			mPlaying = true;
                			mPausing = false;
                		}
                	}
                	break;
                }
                
                }
                synchronized (mCmdQueue) {
                    if (mCmdQueue.size() == 0) {
                        // nothing left to do, quit
                        // doing this check after we're done prevents the case where they
                        // added it during the operation from spawning two threads and
                        // trying to do them in parallel.
                        mThread = null;
                        return;
                    }
                }
            }
        }
    };
    
    
    
    /**
     * Callbacks forwarded from the MediaPlayer listeners; onPrepared is also called when a pause
     * during preparation held playback back.
     */
    public interface MusicAsyncPlayerListener {
    	void onPrepared(); 
    	void onCompletion();
    	void onError();
    }


}
