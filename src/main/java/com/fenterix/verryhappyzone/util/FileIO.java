package com.fenterix.verryhappyzone.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;

/**
 * Holds the context that adapters load resources through, and reads text files.
 */
public class FileIO {
	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Returns the file's text in UTF-8, or "" when it cannot be read.
	 */
	public static String readFileData(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.d("readFileData " + path + " failed: " + e);
			return "";
		}
	}
}
