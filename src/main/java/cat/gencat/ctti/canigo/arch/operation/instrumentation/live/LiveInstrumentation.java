package cat.gencat.ctti.canigo.arch.operation.instrumentation.live;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Counts the requests of the current interval and, every interval from start-up, stores them as
 * one sample in a buffer that keeps the newest queueSize samples.
 */
public class LiveInstrumentation implements ILiveInstrumentation, InitializingBean, DisposableBean {

	/** Key of the number of requests of a sample. */
	public static final String REQUESTS = "REQUESTS";
	/** Key of the number of failed requests of a sample. */
	public static final String ERRORS = "ERRORS";
	/** Key of the average ms per request of a sample. */
	public static final String TIME = "TIME";
	/** Key of the time of a sample, in epoch ms. */
	public static final String DATE_SAMPLE = "DATE_SAMPLE";

	private final LinkedList<HashMap<String, Long>> buffer = new LinkedList<HashMap<String, Long>>();
	private long interval = 60000;
	private int queueSize = 60;
	private long requests;
	private long errors;
	private long time;
	private Timer timer;

	@Override
	public synchronized void addRequest(long time, boolean error) {
		this.requests++;
		this.time += time;
		if (error) {
			this.errors++;
		}
	}

	@Override
	public synchronized void storeInMemory() {
		final HashMap<String, Long> sample = new HashMap<String, Long>();
		sample.put(REQUESTS, this.requests);
		sample.put(ERRORS, this.errors);
		sample.put(TIME, this.requests == 0 ? 0 : this.time / this.requests);
		sample.put(DATE_SAMPLE, System.currentTimeMillis());
		this.buffer.add(sample);
		reSizeQueue(this.queueSize);
		this.requests = 0;
		this.errors = 0;
		this.time = 0;
	}

	@Override
	public synchronized List<HashMap<String, Long>> getBuffer() {
		return new ArrayList<HashMap<String, Long>>(this.buffer);
	}

	@Override
	public synchronized long getRequestCount() {
		return this.buffer.isEmpty() ? 0 : this.buffer.getLast().get(REQUESTS);
	}

	@Override
	public synchronized long getErrorsCount() {
		return this.buffer.isEmpty() ? 0 : this.buffer.getLast().get(ERRORS);
	}

	@Override
	public synchronized void reSizeQueue(int queueSize) {
		this.queueSize = queueSize;
		while (this.buffer.size() > queueSize) {
			this.buffer.removeFirst();
		}
	}

	@Override
	public synchronized int getListSize() {
		return this.queueSize;
	}

	@Override
	public synchronized void reload(long interval) {
		final Timer next = new Timer("liveInstrumentation", true);
		next.schedule(new TimerTask() {
			@Override
			public void run() {
				storeInMemory();
			}
		}, interval, interval);
		destroy();
		this.timer = next;
		this.interval = interval;
	}

	@Override
	public synchronized long getInterval() {
		return this.interval;
	}

	/**
	 * @param interval
	 *            the sampling interval in ms, from start-up
	 */
	public synchronized void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * @param queueSize
	 *            the number of samples kept
	 */
	public void setQueueSize(int queueSize) {
		reSizeQueue(queueSize);
	}

	/**
	 * Starts the sampling.
	 */
	@Override
	public void afterPropertiesSet() {
		reload(this.interval);
	}

	/**
	 * Stops the sampling.
	 */
	@Override
	public synchronized void destroy() {
		if (this.timer != null) {
			this.timer.cancel();
		}
	}
}
