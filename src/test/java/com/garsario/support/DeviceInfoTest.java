package com.garsario.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.garsario.Settings;
import java.io.File;
import java.io.FileWriter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String defaultPath = Settings.userIdFilePath;

	/**
	 * Settings is static and shared by every test in the run, so the file switch and path are put
	 * back after each test. Otherwise a later test would read the user id from a file left here.
	 */
	@After
	public void restoreSettings() {
		Settings.userIdFileEnabled = false;
		Settings.userIdFilePath = defaultPath;
	}

	@Test
	public void networkCountsOnlyWhenActiveAndConnected() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The application starts with a connected active network, so this is true before any
		// change.
		assertTrue(DeviceInfo.isNetworkConnected(app));
		// An active network that is only connecting does not count as connected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
		assertFalse(DeviceInfo.isNetworkConnected(app));
		// With no active network at all the answer is false, not an exception.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(DeviceInfo.isNetworkConnected(app));
	}

	@Test
	public void deviceIdIsTheTelephonyIdAndNeverNull() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("861234567890123");
		assertEquals("861234567890123", DeviceInfo.readDeviceId(app));
		// A null telephony id comes back as an empty string, never null.
		shadowOf(tm).setDeviceId(null);
		assertEquals("", DeviceInfo.readDeviceId(app));
	}

	@Test
	public void userIdComesFromTheFileWhenEnabled() throws Exception {
		savePreferenceUserId("pref-7");
		Settings.userIdFilePath = writeUserIdFile("file-42");
		Settings.userIdFileEnabled = true;
		// When the switch is on, the file's value wins over the saved preference.
		assertEquals("file-42", DeviceInfo.getUserId(app));
	}

	@Test
	public void userIdFallsBackToPreferencesWhenFileDisabledMissingOrBlank() throws Exception {
		app.getApplicationInfo().targetSdkVersion = 24; // from 24 on, world-writable preferences are refused
		// With the file disabled and nothing saved, the user id is empty.
		assertEquals("", DeviceInfo.getUserId(app));
		savePreferenceUserId("pref-7");
		Settings.userIdFilePath = writeUserIdFile("file-42");
		// The file exists but the switch is off, so the preference is used.
		assertEquals("pref-7", DeviceInfo.getUserId(app));
		Settings.userIdFileEnabled = true;
		// An enabled file whose user id is blank falls back to the preference, and so does a path
		// to a file that does not exist.
		Settings.userIdFilePath = writeUserIdFile("");
		assertEquals("pref-7", DeviceInfo.getUserId(app));
		Settings.userIdFilePath = new File(app.getCacheDir(), "none.pro").getPath();
		assertEquals("pref-7", DeviceInfo.getUserId(app));
	}

	@Test
	public void gameIdIsReadFromTheAsset() {
		assertEquals("1001", DeviceInfo.getGameId(app));
	}

	@Test
	public void onlyTheThreeChineseOperatorsAreSupported() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		for (String operator : new String[] { "46000", "46002", "46001", "46003" }) {
			shadowOf(tm).setSimOperator(operator);
			assertTrue(operator, DeviceInfo.hasSupportedSim(app));
		}
		for (String operator : new String[] { "46011", "31026", "" }) {
			shadowOf(tm).setSimOperator(operator);
			assertFalse(operator, DeviceInfo.hasSupportedSim(app));
		}
	}

	private void savePreferenceUserId(String userId) {
		app.getSharedPreferences("joy_share", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
	}

	/**
	 * Writes the single line userId=<id> and returns the path. Every call overwrites the same
	 * cache file.
	 */
	private String writeUserIdFile(String userId) throws Exception {
		File file = new File(app.getCacheDir(), "userid.pro");
		try (FileWriter out = new FileWriter(file)) {
			out.write("userId=" + userId + "\n");
		}
		return file.getPath();
	}
}
