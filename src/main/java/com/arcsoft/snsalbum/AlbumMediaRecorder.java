/*
 * Records microphone audio to a file, keeping one MediaRecorder at a time together with the file
 * it writes and a simple state value. startRecord deletes the previous file, creates the new one,
 * configures and starts the recorder, and moves the state to RECORDING only if prepare and start
 * succeed. stopRecord stops and releases the recorder and always returns the state to IDLE. When
 * the 60-second limit is hit, the registered listener is told one second later through the
 * handler. The file helpers act only on the file of the last recording.
 */
package com.arcsoft.snsalbum;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class AlbumMediaRecorder {
	
	public static final int IDLE = 0x1;	// Idle
	public static final int RECORDING = 0x2;	// Recording
	public static final int PLAYING = 0x3;	// Playing
	
	Context mContext;
	/**
	 * Bound to the Looper of the thread that builds this object, so the delayed listener call runs
	 * on that thread; construction therefore needs a thread with a Looper.
	 */
	private Handler mHandler = new Handler();
	private MediaRecorder mRecorder;
	/**
	 * Only IDLE and RECORDING are set inside this class; setState lets callers store other values
	 * such as PLAYING.
	 */
	private int mState;
	private File mRecordFile;
	/**
	 * Path from the last startRecord; the file checks compare mRecordFile's absolute path against
	 * it.
	 */
	private String mFilePath;
	private AlbumMediaRecorderListener mListener;
	
	private static final int MAX_DURATION = 60000;   // the maximum time of record, in milliseconds

	public AlbumMediaRecorder(Context context) {
		mContext = context;
		mState = IDLE;
	}
	
	public void setOnAlbumMediaRecorderListener(AlbumMediaRecorderListener lister) {
		mListener = lister;
	}
	
	public MediaRecorder getRecorder() {
		return mRecorder;
	}

	public void setRecorder(MediaRecorder recorder) {
		mRecorder = recorder;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}
	
	/**
	 * Start record
	 * @param filePath
	 */
	public void startRecord(String filePath) {
		// Does nothing while a recorder exists or the path is null or empty, so stopRecord must
		// run before another recording can start.
		if (mRecorder == null && filePath != null && !filePath.equals("")) {
			boolean exception = false;
			mFilePath = filePath;
			// Removes the previous recording's file before the new file is created at filePath.
			deleteRecFile();
			createRecordFile(filePath);
			mRecorder = new MediaRecorder();
			mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					switch (what) {
						case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
							// Notify the listener one second after the maximum duration is reached
							mHandler.postDelayed(new Runnable() {
								 
								@Override
								public void run() {
									if (mListener != null) {
										mListener.OnFinishRecord();
									}
								}}, 1000);
							break;

						default:
							break;
					}
				}
			});
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(filePath);
			// 60000 ms; reaching it makes the recorder send
			// MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the info listener set above.
			mRecorder.setMaxDuration(MAX_DURATION);
			try {
				exception = false;
				mRecorder.prepare();
				mRecorder.start();
			} catch (IllegalStateException e) {
				exception = true;
				e.printStackTrace();
				Toast.makeText(mContext, R.string.record_IllegalState, Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				exception = true;
				e.printStackTrace();
			} catch (RuntimeException e) {
				exception = true;
				Toast.makeText(mContext, R.string.record_exception, Toast.LENGTH_SHORT).show();
			} finally {
				// Any failure releases the recorder and deletes the new file, and the state stays
				// as it was, so a later startRecord can try again.
				if (exception) {
					deleteMediaRecoder();
					deleteRecFile();
				}
			}
			
			if (!exception)
				mState = RECORDING;
		}

	}
	
	/**
	 * Stop record
	 */
	public void stopRecord() {
		if (mRecorder != null) {
			try {
				// stop can throw; the recorder is still released and nulled in finally, and the
				// state becomes IDLE either way.
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mRecorder.release();
				mRecorder = null;
			}
		}
		
		mState = IDLE;
	}
	
	/**
	 * Delete the record
	 * @return
	 */
	public boolean deleteRecordFile() {
		boolean bResult = false;
		// With no file tracked the result is true. Otherwise the file is deleted only if its
		// absolute path equals mFilePath and it exists; with a relative path such as rec.m4a the
		// absolute path differs, so nothing is deleted and false is returned.
		if (mRecordFile != null) {
			String filePath = mRecordFile.getAbsolutePath();
			if (filePath != null && filePath.equals(mFilePath) && mRecordFile != null && mRecordFile.exists()) {
				bResult = mRecordFile.delete();
				mRecordFile = null;
			}
		} else
			bResult = true;
		
		return bResult;
	}
	
	public boolean isExistRecordFile() {
		String filePath = null;
		if (mRecordFile != null) {
			filePath = mRecordFile.getAbsolutePath();
		}
		
		return (filePath != null && filePath.equals(mFilePath) && mRecordFile != null && mRecordFile.exists());
	}
	
	/**
	 * Delete MediaRecoder
	 */
	private void deleteMediaRecoder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	/**
	 * Create record file
	 * @param filePath
	 */
	private void createRecordFile(String filePath) {
		if (filePath != null && !filePath.equals("")) {
			mRecordFile = new File(filePath);
			if (mRecordFile != null) {
				try {
					mRecordFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Delete the record
	 */
	private void deleteRecFile() {
		if (mRecordFile != null) {
			mRecordFile.delete();
			mRecordFile = null;
		}
	}
	
	public interface AlbumMediaRecorderListener {
		public void OnFinishRecord();
	};

}
