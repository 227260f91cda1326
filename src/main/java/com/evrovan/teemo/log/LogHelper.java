/*
 * Static front end over TmLog: init or initWithDir copy logTag into TmLog and set up its file
 * output, and the level methods pass messages straight through, with an empty tag unless one is
 * given.
 */
package com.evrovan.teemo.log;

import android.content.Context;
import android.util.Log;

import com.evrovan.teemo.log.bean.TmLog;

public class LogHelper {
	 /**
	  * Read only in initWithDir, so it must be set before init to take effect.
	  */
	 public static String logTag = "";

	 public static String version = "V1.0";
	
	 public static void debug(String string) {
		 TmLog.d("", string);
	}
	 public static void info(String string) {
		 TmLog.i("", string);
	}
	 public static void infoWithTag(String tag,String string) {
		 TmLog.i(tag, string);
	}
	 public static void error(String string) {
		 TmLog.e("", string);
	}
	 public static void errorWithTag(String tag, String string) {
		 TmLog.e(tag, string);
	}
	 public static void logThrowable(Throwable e) {
		 // Concatenating with "" turns a null message into the text "null".
		 TmLog.e("", "" + e.getMessage(), e);
	}
	 public static void errorWithTagAndThrowable(String tag, String string, Throwable e) {
		 TmLog.e(tag, string, e);
	}
	 
	 public static void init(Context ctx) {
		 // A null dir is passed on unchanged to TmLog.initFile.
		 initWithDir(ctx, null);
	 }


	 public static void initWithDir(Context ctx, String dir) {
		 Log.i("Logu", "version=" + version);
		 TmLog.LOG_TAG = logTag;
		 TmLog.initFile(ctx, dir);
	 }
	 
	 public static void setLogPrefix(String pre) {
		 TmLog.setLogPre(pre);
	 }
	 
	 public static void flush() {
		 TmLog.flush();
	 }
}
