/*
 * Computes MD5 digests and returns them as 32-character lowercase hex strings. All methods share
 * one static MessageDigest created in the static block: each resets it, feeds it data and turns
 * the 16-byte digest into hex through bufferToHex. getFileMD5 maps the whole file into memory.
 * getLargeFileMD5 reads the file in 8192-byte chunks and returns null on failure. getMD5 hashes a
 * byte array.
 */
package com.arcsoft.snsalbum.engine;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMD5 {
	private static final String TAG = "FileMD5";
	protected static final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * This field stays null when the MD5 algorithm cannot be obtained.
	 */
	protected static MessageDigest messageDigest = null;

	static {
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "MessageDigest init failed");
			e.printStackTrace();
		}
	}

	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// Masking first drops the sign extension. For example, byte -89 (0xA7) gives high nibble
		// 10 and low nibble 7, so 'a' then '7'.
		char c0 = hexDigits[(bt & 0xf0) >> 4];
		char c1 = hexDigits[bt & 0xf];
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	/**
	 * m is the start index and n the byte count, so the result has 2n characters.
	 */
	private static String bufferToHex(byte bytes[], int m, int n) {
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bytes[l], stringbuffer);
		}
		return stringbuffer.toString();
	}

	public static String getFileMD5(File file) throws IOException {
		messageDigest.reset();
		FileInputStream in = new FileInputStream(file);
		MappedByteBuffer byteBuffer = in.getChannel().map(
				FileChannel.MapMode.READ_ONLY, 0, file.length());
		messageDigest.update(byteBuffer);
		Utils.closeSilently(in);
		return bufferToHex(messageDigest.digest());
	}

	public static String getFileMD5(String filename) throws IOException {
		messageDigest.reset();
		// This reset is done again by the File overload.
		return getFileMD5(new File(filename));
	}

	public static String getLargeFileMD5(File f) {
		String ret = null;
		messageDigest.reset();  
	        FileInputStream in = null;  
	        byte buffer[] = new byte[8192];  
	        int len;  
	        try {  
	            in = new FileInputStream(f);  
	            while ((len = in.read(buffer)) != -1) {  
	                messageDigest.update(buffer, 0, len);  
	            }  
	            ret = bufferToHex(messageDigest.digest());  
	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        } finally {  
	        	Utils.closeSilently(in);
	        }    
		return ret;
	}
	
	public static String getMD5(byte[] data) {
		messageDigest.reset();
		messageDigest.update(data);
		return bufferToHex(messageDigest.digest());
	}
}
