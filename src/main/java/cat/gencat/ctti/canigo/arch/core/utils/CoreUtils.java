package cat.gencat.ctti.canigo.arch.core.utils;

/**
 * Utilities shared by the architecture's modules.
 */
public final class CoreUtils {

	/**
	 * The JVM system property that names this server instance.
	 */
	public static final String INSTANCE_NAME_PROPERTY = "instance.name";

	private CoreUtils() {
	}

	/**
	 * @return the name of this server instance, or an empty string when the system property
	 *         {@value #INSTANCE_NAME_PROPERTY} is not set
	 */
	public static String getInstanceName() {
		return System.getProperty(INSTANCE_NAME_PROPERTY, "");
	}
}
