package examples;

import static org.junit.Assert.*;

import android.app.Application;
import com.garsario.support.DeviceInfo;
import com.garsario.support.LocalizedStrings;
import com.garsario.support.PluginManager;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each job of the device support library on Robolectric's device and prints what it found. */
@RunWith(RobolectricTestRunner.class)
public class DeviceExample {
	@Test
	public void runEachJob() {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("network connected: " + DeviceInfo.isNetworkConnected(app));
		System.out.println("device id: '" + DeviceInfo.readDeviceId(app) + "'");
		System.out.println("user id: '" + DeviceInfo.getUserId(app) + "'");
		System.out.println("game id (cha.pro): " + DeviceInfo.getGameId(app));
		System.out.println("supported SIM operator: " + DeviceInfo.hasSupportedSim(app));
		System.out.println("no_network text: " + LocalizedStrings.getString(app.getResources(), "no_network"));

		// Install comes first because the plugin path, its class loader and its size are printed
		// from the installed file.
		PluginManager.installPlugin(app);
		File plugin = new File(PluginManager.getPluginFilePath(app));
		System.out.println("files folder: " + PluginManager.getFilesDirPath(app));
		System.out.println("plugin installed: " + plugin + " (" + plugin.length() + " bytes)");
		System.out.println("plugin class loader: " + PluginManager.createPluginClassLoader(app));
		// Stays -1 unless com.apk in the files folder has archive info.
		System.out.println("com.apk version code: " + PluginManager.getComVersionCode(app));
		assertEquals("1001", DeviceInfo.getGameId(app));
		assertTrue(plugin.isFile());
	}
}
