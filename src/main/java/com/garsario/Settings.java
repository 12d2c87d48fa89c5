package com.garsario;

import android.os.Environment;

public final class Settings
{
	public static boolean userIdFileEnabled = false;
	/**
	 * Resolved once, when the class loads.
	 */
	public static String userIdFilePath = Environment.getExternalStorageDirectory() + "/userid.pro";
}
