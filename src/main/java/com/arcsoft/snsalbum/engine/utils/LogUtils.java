/*
 * Static Android logging helpers that send every message to logcat under one shared tag. Each
 * message is prefixed with the caller's tag in brackets and, when the trace bit is set, ends with
 * the calling class, method, file and line. Each level method tests its own bit in LOG_LEVEL
 * before formatting anything. debugWriteFile separately appends raw text lines to named files in a
 * logs folder on external storage, serialized on one lock.
 */
package com.arcsoft.snsalbum.engine.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class LogUtils {
	private static final String LOG_TAG = LogUtils.class.getSimpleName();
	private static final String ENGINE_TAG = "SNSAlbumEngine";
	private static final int VERBOSE = 0x0001;
	private static final int DEBUG = 0x0002;
	private static final int INFO = 0x0004;
	private static final int WARN = 0x0008;
	private static final int ERROR = 0x0010;
	private static final int TRACE_INFO = 0x1000;
	/**
	 * Bit mask of enabled levels. 0x10FF sets the low byte, which covers VERBOSE through ERROR,
	 * plus 0x1000 for TRACE_INFO, so every level logs with caller info. Clearing only DEBUG, for
	 * example, gives 0x10FD and silences d() alone.
	 */
	private static int LOG_LEVEL = 0x10FF;
	/**
	 * Resolves to the external storage root followed by /.Album/SNSAlbumEngine/logs.
	 */
	private static final String LOG_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/.Album", ENGINE_TAG).getPath()
			+ "/logs";
	private static final Object LOCK = new Object();

	public static void d(String tag, String msg) {
		if ((LOG_LEVEL & DEBUG) == DEBUG) {
			if ((LOG_LEVEL & TRACE_INFO) == TRACE_INFO) {
				Log.d(ENGINE_TAG, getFormatMessage(tag, msg + getTraceInfo()));
			} else {
				Log.d(ENGINE_TAG, getFormatMessage(tag, msg));
			}
		}
	}

	public static void debugWriteFile(String fileName, String content) {
		// The lock keeps concurrent callers from interleaving lines in the same file. The
		// directory is created first because FileWriter cannot open a file whose parent folder is
		// missing.
		synchronized (LOCK) {
			File file = new File(LOG_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			try {
				File logFile = new File(LOG_PATH, fileName);
				// Opened in append mode, so each call adds one line after the existing content.
				FileWriter fw = new FileWriter(logFile, true);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(content);
				bw.newLine();
				bw.close();
				fw.close();
			} catch (Exception e) {
				LogUtils.e(LOG_TAG, e.toString());
			}
		}
	}

	public static void e(String tag, String msg) {
		if ((LOG_LEVEL & ERROR) == ERROR) {
			if ((LOG_LEVEL & TRACE_INFO) == TRACE_INFO) {
				Log.e(ENGINE_TAG, getFormatMessage(tag, msg + getTraceInfo()));
			} else {
				Log.e(ENGINE_TAG, getFormatMessage(tag, msg));
			}
		}
	}

	private static String getFormatMessage(String tag, String message) {
		StringBuffer sbBuffer = new StringBuffer();
		// Produces, for example, [Upload] then a tab then the message.
		sbBuffer.append("[").append(tag).append("]").append("\t").append(message);
		return sbBuffer.toString();
	}

	private static String getTraceInfo() {
		StringBuffer sbBuffer = new StringBuffer();
		// Index 0 of a fresh stack trace is this method and index 1 is the level method that
		// called it, so index 2 is the code that called the logger. A trace with two or fewer
		// frames yields an empty suffix.
		StackTraceElement[] elements = new Throwable().getStackTrace();
		if (elements.length <= 2) {
			return "";
		}
		sbBuffer.append("   {at ").append(elements[2].getClassName()).append(".").append(elements[2].getMethodName())
				.append("(").append(elements[2].getFileName()).append(":").append(elements[2].getLineNumber())
				.append(")}");

		return sbBuffer.toString();
	}

	public static void i(String tag, String msg) {
		if ((LOG_LEVEL & INFO) == INFO) {
			if ((LOG_LEVEL & TRACE_INFO) == TRACE_INFO) {
				Log.i(ENGINE_TAG, getFormatMessage(tag, msg + getTraceInfo()));
			} else {
				Log.i(ENGINE_TAG, getFormatMessage(tag, msg));
			}
		}
	}

	public static void v(String tag, String msg) {
		if ((LOG_LEVEL & VERBOSE) == VERBOSE) {
			if ((LOG_LEVEL & TRACE_INFO) == TRACE_INFO) {
				Log.v(ENGINE_TAG, getFormatMessage(tag, msg + getTraceInfo()));
			} else {
				Log.v(ENGINE_TAG, getFormatMessage(tag, msg));
			}
		}
	}

	public static void w(String tag, String msg) {
		if ((LOG_LEVEL & WARN) == WARN) {
			if ((LOG_LEVEL & TRACE_INFO) == TRACE_INFO) {
				Log.w(ENGINE_TAG, getFormatMessage(tag, msg + getTraceInfo()));
			} else {
				Log.w(ENGINE_TAG, getFormatMessage(tag, msg));
			}
		}
	}
}
