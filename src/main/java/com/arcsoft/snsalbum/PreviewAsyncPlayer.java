package com.arcsoft.snsalbum;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Plays one audio URL at a time on a worker thread. Commands are queued and handled in order;
 * prepare runs asynchronously and playback starts in onPrepared.
 */
public class PreviewAsyncPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {

	private static final boolean mDebug = false;
	private static final int PLAY = 1;
	private static final int STOP = 2;
	private static final int STOP_FADE = 3;

	private static boolean mPlaying = false;

	private PreviewAsyncPlayerListener mListener;
	private MediaPlayer mPlayer;
	private int mCurrentPlayPos = 0;
	private Thread mThread;
	private float mVolume = 0f;
	Handler mVolumeHandler = new Handler();
	/**
	 * Fades in from the current mVolume in 0.05 steps every 200 ms, so it takes about 20 steps, or
	 * roughly 4 seconds, to go from 0 to 1.
	 */
	Runnable increaseVol = new Runnable() {
		public void run() {
			if (mPlayer != null)
				mPlayer.setVolume(mVolume, mVolume);
			if (mVolume < 1.0) {
				mVolume += 0.05f;
				mVolumeHandler.postDelayed(increaseVol, 200);
			}
		}
	};
	/**
	 * Fades out in 0.05 steps every 150 ms, about 3 seconds from full volume. The player is
	 * released once the volume is no longer above 0.
	 */
	Runnable decreaseVol = new Runnable() {
		public void run() {
			mPlayer.setVolume(mVolume, mVolume);
			if (mVolume > 0.0) {
				mVolume -= 0.05f;
				mVolumeHandler.postDelayed(decreaseVol, 150);
			} else {
				if (mPlayer != null) {
					mPlayer.reset();
					mPlayer.release();
					mPlayer = null;
				}
			}
		}
	};
	private String mTag;
	private LinkedList<Command> mCmdQueue = new LinkedList<Command>();
	/**
	 * Written under the mCmdQueue lock by play, stop and stopFade. It records the last request,
	 * not the player's actual state.
	 */
	private int mState = STOP;

	/**
	 * Interface definition for a callback to be invoked when playing sound has
	 * completed.
	 */
	public interface PreviewAsyncPlayerListener {
		/**
		 * Called when playing sound has completed.
		 */
		void onCompletion();

		/**
		 * MediaPlayer prepare succeeded
		 */
		void onPrepared();

		/**
		 * Called on error
		 */
		void onError();
	}

	private static final class Command {
		int code;
		Context context;
		String url; // data source for PLAY
		boolean looping; // For PLAY, is the sound looping or single shot?
		int currentPos; // For PLAY
		long requestTime; // for all commands
	}

	public PreviewAsyncPlayer(String tag) {
		if (tag != null) {
			mTag = tag;
		} else {
			mTag = "PreviewAsyncPlayer";
		}
	}

	/**
	 * Set the volume.
	 */
	public synchronized void setVolume(float volume) {
		if (mPlayer != null) {
			mPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * Worker thread that processes queued commands in order and clears
	 * mThread once the queue is empty.
	 */
	private final class Thread extends java.lang.Thread {
		/**
		 * Inside this class, "Thread" means this inner class, not java.lang.Thread.
		 */
		Thread() {
			super("AsyncPlayer-" + mTag);
		}

		public void run() {
			while (true) {
				Command cmd = null;

				synchronized (mCmdQueue) {
					// The queue is never empty here: the thread is started only after a command is
					// added, and it exits only under this same lock when the queue is empty.
					cmd = mCmdQueue.removeFirst();
				}

				synchronized (PreviewAsyncPlayer.this) {
				switch (cmd.code) {
				case PLAY:
					startSound(cmd);
					break;
				case STOP:
				case STOP_FADE:
					if (mPlayer != null) {
						// Time between the stop request and its handling, for example 1500 ms
						// triggers the warning below.
						long delay = SystemClock.uptimeMillis() - cmd.requestTime;
						if (delay > 1000) {
							Log.w(mTag, "Notification stop delayed by " + delay + "msecs");
						}

						if (cmd.code == STOP_FADE) {
							if (mPlayer != null) {
								// a playing sound is left running here
								if (!mPlaying) {
									mPlayer.reset();
									mPlayer.release();
									mPlayer = null;
								}

								mPlaying = false;
							}
						} else {
							mPlayer.reset();
							mPlayer.release();
							mPlayer = null;
							mPlaying = false;
						}
					} else {
						Log.w(mTag, "STOP command without a player");
					}
					break;
				}
				}

				synchronized (mCmdQueue) {
					// The check and the clearing of mThread share the lock with enqueueLocked, so
					// a command added at this moment is either picked up by this loop or starts a
					// new thread.
					if (mCmdQueue.size() == 0) {
						// nothing left to do, stop the thread, we'll start it
						// again if we need to
						mThread = null;
						return;
					}
				}
			}
		}
	}

	private void startSound(Command cmd) {
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		// Any failure below is only logged, and the player is left unprepared, so onPrepared is
		// not called for this command.
		mPlayer = new MediaPlayer();
		if (mPlayer == null) {
			return;
		}

		mPlayer.setLooping(cmd.looping);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnPreparedListener(this);

		try {
			mPlayer.setDataSource(cmd.url);

			mPlayer.prepareAsync();
			mCurrentPlayPos = cmd.currentPos;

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

	public void onCompletion(MediaPlayer mp) {
		if (mListener != null)
			mListener.onCompletion();
	}

	public synchronized void onPrepared(MediaPlayer mp) {

		// A stop requested while preparing suppresses playback of the now prepared player.
		if (mState != STOP) {
			if (mPlayer != null) {
				mPlayer.start();
				// Resumes at the position saved from the PLAY command; mVolume is reset to 0 for a
				// fade in.
				mPlayer.seekTo(mCurrentPlayPos);
				mPlaying = true;
				mVolume = 0f;
			}
			if (mListener != null)
				mListener.onPrepared();
		}

	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer also call onCompletion after an error.
		return false;
	}

	/**
	 * Start playing the sound. It will actually start playing at some point in
	 * the future. There are no guarantees about latency here. Calling this
	 * before another audio file is done playing will stop that one and start the
	 * new one.
	 * 
	 * @param context
	 *            Your application's context.
	 * @param url
	 *            The path to the audio file
	 * @param looping
	 *            Whether the audio file should loop repeatedly
	 * @param curPos
	 *            Last play current position
	 * @param listener
	 *            A listener that will be called when playing has completed
	 */
	public void play(Context context, String url, boolean looping, int curPos,
			PreviewAsyncPlayerListener listener) {
		Command cmd = new Command();
		cmd.requestTime = SystemClock.uptimeMillis();
		cmd.code = PLAY;
		cmd.context = context;
		cmd.url = url;
		cmd.looping = looping;
		cmd.currentPos = curPos;
		mListener = listener;

		synchronized (mCmdQueue) {
			enqueueLocked(cmd);
			// Set under the lock so stop and stopFade see the new state before deciding whether to
			// queue.
			mState = PLAY;
		}
	}

	/**
	 * Stop a previously played sound. It can't be played again or unpaused at
	 * this point.
	 */
	public void stop() {
		synchronized (mCmdQueue) {
			// A repeated stop is dropped. A stop after stopFade is still queued.
			if (mState != STOP) {
				Command cmd = new Command();
				cmd.requestTime = SystemClock.uptimeMillis();
				cmd.code = STOP;
				enqueueLocked(cmd);
				mState = STOP;
			}
		}
	}

	/**
	 * Request a fade stop. The player is released only if it is not playing.
	 */
	public void stopFade() {
		synchronized (mCmdQueue) {
			if (mState != STOP && mState != STOP_FADE) {
				Command cmd = new Command();
				cmd.requestTime = SystemClock.uptimeMillis();
				cmd.code = STOP_FADE;
				enqueueLocked(cmd);
				mState = STOP_FADE;
			}
		}
	}

	/**
	 * get the duration of the current media source.
	 * 
	 * @return the duration in milliseconds.
	 */
	public synchronized int getDuration() {
		// Returns 0 when there is no player, including after a stop has released it.
		if (mPlayer != null) {
			return mPlayer.getDuration();
		} else {
			return 0;
		}
	}

	/**
	 * get the play position of the current sound.
	 * 
	 * @return the current play position in milliseconds.
	 */
	public synchronized int getCurrentPosition() {
		if (mPlayer != null) {
			return mPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	private void enqueueLocked(Command cmd) {
		mCmdQueue.add(cmd);
		if (mThread == null) {
			mThread = new Thread();
			mThread.start();
		}
	}
}
