package cat.gencat.ctti.canigo.arch.operation.instrumentation.live;

import java.util.HashMap;
import java.util.List;

/**
 * Counts the requests, their time and their errors, and samples them every interval into a
 * bounded buffer.
 */
public interface ILiveInstrumentation {

	/**
	 * Adds a request to the counts of the current interval.
	 * 
	 * @param time
	 *            the ms it took
	 * @param error
	 *            whether it failed
	 */
	void addRequest(long time, boolean error);

	/**
	 * Closes the current interval: stores its sample and starts a new one.
	 */
	void storeInMemory();

	/**
	 * @return the samples, oldest first, each with REQUESTS, ERRORS, TIME and DATE_SAMPLE
	 */
	List<HashMap<String, Long>> getBuffer();

	/**
	 * @return the requests of the last stored sample
	 */
	long getRequestCount();

	/**
	 * @return the errors of the last stored sample
	 */
	long getErrorsCount();

	/**
	 * @param queueSize
	 *            the number of samples kept; the oldest past it are dropped
	 */
	void reSizeQueue(int queueSize);

	/**
	 * @return the number of samples kept
	 */
	int getListSize();

	/**
	 * Restarts the sampling with a new interval.
	 * 
	 * @param interval
	 *            in ms
	 */
	void reload(long interval);

	/**
	 * @return the sampling interval in ms
	 */
	long getInterval();
}
