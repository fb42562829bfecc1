/*
 * Exposes a native fingerprint liveness library through static JNI methods, loading that library
 * once when the class is first initialized.
 */
package org.zz.jni;

import android.content.Context;

public class FingerLiveApi {

	static {
		// If the library cannot be found, this throws UnsatisfiedLinkError during class
		// initialization.
		System.loadLibrary("FingerLiveApi");
	}
	
	public static native String getAlgVersion();		
	public static native int    authAlg(Context context,String key);    	
	public static native int    initAlg(Context context,String key);	
	public static native int    freeAlg();
	
	/**
	 * Java has no out-parameters, so the int array lets native code hand back a score.
	 */
	public static native int fingerLiveWithScore(byte[] img, int imgLen, int iLiveThreshold, int[] nScore);
	public static native int fingerLiveWithLevel(byte[] img, int imgLen, int iSameTime, int iFramesCount, int[] pnMaxScore);
	public static native int fingerLiveWithLevelQuality(byte[] img, int imgLen, int iSameTime, int iFramesCount, int iQuality, int[] pnMaxScore);
}
