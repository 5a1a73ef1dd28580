/*
 * On each getData call, runs every configured check in turn and reports, per check name, how long
 * it took and whether it threw. A throwing check is logged and marked failed, and the remaining
 * checks still run. Results keep the iteration order of the checks map.
 */
package cat.gencat.ctti.canigo.arch.operation.instrumentation.status;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the named checks that the application gives it. A check fails when it throws.
 */
public class CheckStatusManager implements ICheckStatusManager {

	private static final Log LOGGER = LogFactory.getLog(CheckStatusManager.class);
	private Map<String, Callable<?>> checks = new LinkedHashMap<String, Callable<?>>();

	/**
	 * @param checks
	 *            the checks by name
	 */
	public void setChecks(Map<String, Callable<?>> checks) {
		this.checks = checks;
	}

	@Override
	public Map<String, HashMap<String, Object>> getData() {
		final Map<String, HashMap<String, Object>> data = new LinkedHashMap<String, HashMap<String, Object>>();
		for (final Map.Entry<String, Callable<?>> check : this.checks.entrySet()) {
			// status is true for a failure, so a check that returns normally reports false
			// whatever it returns.
			boolean failed = false;
			final long start = System.currentTimeMillis();
			try {
				check.getValue().call();
			} catch (Exception e) {
				CheckStatusManager.LOGGER.warn("Check " + check.getKey() + " failed", e);
				failed = true;
			}
			final HashMap<String, Object> result = new HashMap<String, Object>();
			// Elapsed time also covers a check that threw, measured up to its exception.
			result.put("elapsed", System.currentTimeMillis() - start);
			result.put("status", failed);
			data.put(check.getKey(), result);
		}
		return data;
	}
}
