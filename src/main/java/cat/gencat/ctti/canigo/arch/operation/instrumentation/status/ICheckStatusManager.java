package cat.gencat.ctti.canigo.arch.operation.instrumentation.status;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the application's named checks.
 */
public interface ICheckStatusManager {

	/**
	 * Runs every check.
	 * 
	 * @return by check name: "elapsed" (Long, the ms it took) and "status" (Boolean, true when
	 *         the check failed)
	 */
	Map<String, HashMap<String, Object>> getData();
}
