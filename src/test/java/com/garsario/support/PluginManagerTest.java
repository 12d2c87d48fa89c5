package com.garsario.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final File plugin = new File(PluginManager.getPluginFilePath(app));

	@Before
	public void emptyFilesFolder() {
		// File.delete only removes an empty folder, so the entries are deleted before the folder
		// itself.
		File dir = new File(PluginManager.getFilesDirPath(app));
		File[] files = dir.listFiles();
		if (files != null) for (File f : files) f.delete();
		dir.delete();
	}

	@Test
	public void installCopiesThePluginArchiveIntoTheFilesFolder() throws Exception {
		PluginManager.installPlugin(app);
		// The cha.so asset is installed under the name cha.apk.
		assertEquals(new File(PluginManager.getFilesDirPath(app), "cha.apk"), plugin);
		assertArrayEquals(asset("cha.so"), Files.readAllBytes(plugin.toPath()));
		assertTrue(PluginManager.createPluginClassLoader(app).toString().contains(plugin.getPath()));
	}

	@Test
	public void installReplacesAnUnsignedOrOlderPluginButKeepsACurrentOne() throws Exception {
		// cha.vp holds one name=number line, and the number after the '=' is the asset's version
		// code. For example, "v=12" gives 12.
		int verCode = Integer.parseInt(new String(asset("cha.vp"), StandardCharsets.ISO_8859_1).trim().split("=")[1]);
		// An archive with no package info, or one older than the asset, is replaced. An archive of
		// equal or newer version is kept.
		assertEquals("cha.so", installOver(null));
		assertEquals("cha.so", installOver(verCode - 1));
		assertEquals("installed", installOver(verCode));
		assertEquals("installed", installOver(verCode + 1));
	}

	@Test
	public void comVersionCodeIsTheArchiveVersionElseMinusOne() throws Exception {
		// The code is -1 both without the files folder and with the folder but no archive info for
		// com.apk.
		assertEquals(-1, PluginManager.getComVersionCode(app));
		new File(PluginManager.getFilesDirPath(app)).mkdirs();
		String com = PluginManager.getFilesDirPath(app) + "com.apk";
		assertEquals(-1, PluginManager.getComVersionCode(app));
		// The shadow matches on the exact path string, so this must be the path PluginManager asks
		// about.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(com, packageInfo(7));
		assertEquals(7, PluginManager.getComVersionCode(app));
	}

	/** Installs over a plugin whose archive has that version (null: unsigned); tells which file is left. */
	private String installOver(Integer versionCode) throws Exception {
		plugin.getParentFile().mkdirs();
		Files.write(plugin.toPath(), "installed".getBytes(StandardCharsets.ISO_8859_1));
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(plugin.getPath(), versionCode == null ? null : packageInfo(versionCode));
		PluginManager.installPlugin(app);
		byte[] left = Files.readAllBytes(plugin.toPath());
		// Gives "cha.so" when the asset overwrote the file, otherwise the file's own text, which
		// is "installed" when the file was kept.
		return java.util.Arrays.equals(asset("cha.so"), left) ? "cha.so" : new String(left, StandardCharsets.ISO_8859_1);
	}

	private static PackageInfo packageInfo(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.versionCode = versionCode;
		return info;
	}

	private byte[] asset(String name) throws Exception {
		try (InputStream in = app.getAssets().open(name)) {
			return in.readAllBytes();
		}
	}
}
