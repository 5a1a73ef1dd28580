package cat.gencat.ctti.canigo.arch.operation.monitoring;

import cat.gencat.ctti.canigo.arch.operation.instrumentation.exception.InstrumentationException;
import cat.gencat.ctti.canigo.arch.operation.instrumentation.live.ILiveInstrumentation;
import cat.gencat.ctti.canigo.arch.operation.instrumentation.status.ICheckStatusManager;
import cat.gencat.ctti.canigo.arch.operation.monitoring.bean.StatusSample;

import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

/**
 * The monitoring service: charts of the sampled requests, errors and average time, the status
 * of the named checks, and the tuning of the sampling.
 */
public interface Monitoring {

	/**
	 * @param instrumentation
	 *            the live instrumentation whose samples are charted
	 */
	void setInstrumentationBean(ILiveInstrumentation instrumentation);

	/**
	 * @param statusManager
	 *            the manager of the named checks
	 */
	void setStatusManager(ICheckStatusManager statusManager);

	/**
	 * @return the minimum of axis X
	 */
	int getAxisXMin();

	/**
	 * @return the maximum of axis X
	 */
	int getAxisXMax();

	/**
	 * @param value
	 *            the maximum of axis X
	 */
	void setAxisXMax(int value);

	/**
	 * @param value
	 *            the minimum of axis X
	 */
	void setAxisXMin(int value);

	/**
	 * @param parameter
	 *            the key of the sampled value
	 * @return that value of every sample, oldest first
	 */
	List<Long> getValues(String parameter);

	/**
	 * @param title
	 * @return the chart URL of the average time of this instance
	 */
	String getAverageTimeURL(String title);

	/**
	 * @param title
	 * @return the chart URL of the average time of the cluster
	 */
	String getClusterAverageTimeURL(String title);

	/**
	 * @param title
	 * @return the chart URL of the errors of this instance
	 */
	String getErrorsURL(String title);

	/**
	 * @param title
	 * @return the chart URL of the errors of the cluster
	 */
	String getClusterErrorsURL(String title);

	/**
	 * @param title
	 * @return the chart URL of the requests of this instance
	 */
	String getRequestURL(String title);

	/**
	 * @param title
	 * @return the chart URL of the requests of the cluster
	 */
	String getClusterRequestURL(String title);

	/**
	 * @return the instances of the cluster
	 */
	List<ObjectName> getInstances();

	/**
	 * @return the status of each named check
	 */
	List<StatusSample> getStatus();

	/**
	 * @param queue
	 *            the number of samples kept
	 * @throws InstrumentationException
	 */
	void resizeQueue(int queue) throws InstrumentationException;

	/**
	 * @return the number of samples kept
	 */
	int getQueueSize();

	/**
	 * @return whether this monitors a cluster
	 */
	boolean isCluster();

	/**
	 * @param interval
	 *            the sampling interval in ms
	 */
	void resizeInterval(long interval);

	/**
	 * @return the sampling interval in ms
	 */
	long getInterval();

	/**
	 * @return forceReload
	 */
	boolean isForceReload();

	/**
	 * @param forceReload
	 */
	void setForceReload(boolean forceReload);

	/**
	 * @return the names of the instances of the cluster
	 */
	Map<String, String> getInstancesName();
}
