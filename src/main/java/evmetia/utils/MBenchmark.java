/*
 * Stores benchmark settings given at construction and passes all of them, in a fixed order, to a
 * native method in a single call, printing and returning its integer result.
 */
package evmetia.utils;

public final class MBenchmark {
	
	private String  inSrcJpgFile = "";//source jpg file path and filename
	private String  inTestFolder = "";//test output folder path
	private int     indwQuality = 0;//image quality
	private int     inlDstWidth = 0;//destination image pixel width
	private int     inlDstHeight = 0;//destination image pixel height
	private int     indwDstPixelFormat = 0;
	private String  inLogFile = "";//log file name
	private int     indwLoopCount = 0;//loop count
		
	/**
	 * Copies each argument as given, with no checks, so null paths or zero sizes and counts reach
	 * the native code unchanged.
	 */
	public MBenchmark(String pSrcFile,
					  String pTestOutFile,
					  int  dwQuality,
					  int  lDstWidth,
					  int  lDstHeight,
					  int  dwDstPixelFormat,
					  String  pLogFile,
					  int  dwLoopCount){
		
		inSrcJpgFile = pSrcFile;
		inTestFolder = pTestOutFile;
		indwQuality = dwQuality;
		inlDstWidth = lDstWidth;
		inlDstHeight = lDstHeight;
		indwDstPixelFormat = dwDstPixelFormat;
		inLogFile = pLogFile;
		indwLoopCount = dwLoopCount;
	}
	
	public int StartBenchmark(){
		int res = native_Benchmark(inSrcJpgFile,inTestFolder,indwQuality,inlDstWidth,inlDstHeight,indwDstPixelFormat,inLogFile,indwLoopCount);
		// No separator is added, so a result of 0 prints as "Benchmark0".
		System.out.println("Benchmark"+ res);
		return res;
	}
	
	/**
	 * A loaded native library must bind this method before StartBenchmark runs, or Java throws
	 * UnsatisfiedLinkError.
	 */
	private native int native_Benchmark(
			String  pSrcFile,
			String  pTestOutFile,
			int dwQuality,	
			int lDstWidth,
			int lDstHeight,
			int dwDstPixelFormat,
			String  pLogFile,
			int dwLoopCount
			);
}
