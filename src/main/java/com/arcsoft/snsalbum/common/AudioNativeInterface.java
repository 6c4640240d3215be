/*
 * Wraps a native routine that clips an MP3 file between a start and end time into a new file,
 * loading its library once when the class initializes.
 */
package com.arcsoft.snsalbum.common;

public class AudioNativeInterface {
	public final static String TAG = "AudioNativeInterface";

	public int ClipMp3File(String strSrcFileName, String strDstFileName, long lStartTime, long lEndTime)
	{
		int ret = -1;
		ret = native_clipMp3File(strSrcFileName, strDstFileName, lStartTime, lEndTime);

		return ret;
	}

	public native int native_clipMp3File(String strSrcFileName, String strDstFileName, long lStartTime, long lEndTime); //clip file


	static {
		// A failed load only prints a warning, so the class still initializes and the native call
		// itself fails later.
		try {
			System.loadLibrary("clipmap3");
		} catch (UnsatisfiedLinkError e) {
			  System.err.println("WARNING: Could not load library!!!");
		}
	}

}
