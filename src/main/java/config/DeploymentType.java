package config;

/**
 * The deployment named by the deployment.type setting.
 */
public enum DeploymentType {
	/**
	 * The only value. It is matched by name against the deployment.type setting.
	 */
	DEVELOPMENT
}
