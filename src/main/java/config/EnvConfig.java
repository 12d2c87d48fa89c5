package config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import app.log.AppLog;

/**
 * Holds a single shared set of settings read from the bundled env.properties resource.
 */
public final class EnvConfig {
	
	/**
	 * Created eagerly when the class loads, so the file is read once, before the first getInstance
	 * call returns.
	 */
	private static final EnvConfig instance = new EnvConfig();
	private Properties properties = new Properties();

	private EnvConfig() {
		try {
			InputStream in = this.getClass().getResourceAsStream("/env.properties");
			this.properties.load(in);
			in.close();
		}
		catch (IOException e) {
			AppLog.warn("Configuration", "Failed to initialize properties file");
			AppLog.error("Configuration", e.toString());
		}
	}

	public static EnvConfig getInstance() {
		return instance;
	}

	public final boolean isDevelopment() {
		// Comparison ignores case. A missing deployment.type key gives null and throws here
		// instead of returning false.
		return properties.getProperty("deployment.type").equalsIgnoreCase(DeploymentType.DEVELOPMENT.toString());
	}

	public final String getWebcontentHost() {
		return properties.getProperty("webcontent.host");
	}

	public final String getWebcontentUsername() {
		return properties.getProperty("webcontent.username");
	}

	public final String getWebcontentPassword() {
		return properties.getProperty("webcontent.password");
	}

	public final String getPrepareUrl() {
		return properties.getProperty("url.prepare");
	}

	public final String getNetworkUrl() {
		return properties.getProperty("url.network");
	}

	public final String getDummyMoUrl() {
		return properties.getProperty("url.dummy.mo");
	}

	public final String getSdkVersion() {
		return properties.getProperty("sdk.version");
	}

	public final String getProgressUrl() {
		return properties.getProperty("url.progress");
	}
}
