/*
 * Routes debug lines through d. setLogMode picks logcat, the file or both, and the save path must
 * be set before any line reaches the file. The settings are static and shared by every caller, and
 * file writes take the class lock.
 */
package com.mm.android.dahua.utility;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * App log: to logcat and, when on, appended to log.txt in the save path.
 */
public class LogHelper {
	private static String sSavePath;
	private static ArrayList<String> sFilterTags = new ArrayList<String>();
	private static boolean sPrint;
	private static boolean sSave;
	private static boolean sFilter;

	public static void setLogSavePath(String path) {
		sSavePath = path;
	}

	/** The tags that reach the file while filtering is on. */
	public static void setFilterTagList(ArrayList<String> tags) {
		sFilterTags = tags;
	}

	/**
	 * @param print write to logcat
	 * @param save append to the log file
	 * @param filter save only the lines whose tag is in the filter list
	 */
	public static void setLogMode(boolean print, boolean save, boolean filter) {
		sPrint = print;
		sSave = save;
		sFilter = filter;
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (sPrint) {
			Log.d(tag, msg, tr);
		}
		// With filtering on, only tags in the list are saved, while logcat still gets every line
		// when printing is on.
		if (sSave && sSavePath != null && (!sFilter || sFilterTags.contains(tag))) {
			save(tag, msg, tr);
		}
	}

	/**
	 * Synchronized so that lines written from several threads do not interleave within the file.
	 */
	private static synchronized void save(String tag, String msg, Throwable tr) {
		File dir = new File(sSavePath);
		// Creates the folder on first use; if that fails, the line is dropped without any error.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		// Opened in append mode and closed after each line, so earlier lines stay in the file.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "log.txt"), true))) {
			out.println(time + " " + tag + ": " + msg);
			if (tr != null) {
				tr.printStackTrace(out);
			}
		} catch (IOException e) {
			Log.w("LogHelper", "cannot write the log file", e);
		}
	}
}
