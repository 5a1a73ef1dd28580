/*
 * Single-instance monitoring service. It reads metric samples from an injected
 * live-instrumentation buffer and check results from an injected status manager, and turns them
 * into chart URLs or status beans. Each chart method takes one metric column from every buffered
 * sample and wraps it in a Serie labelled with the instance name. It uses the DATE_SAMPLE column
 * as the time-axis labels and passes the Chart to GoogleChartGenerator. The cluster and
 * instance-lookup methods return null, and isCluster is false. Both collaborators are set through
 * setters and must be present before any method that uses them is called.
 */
package cat.gencat.ctti.canigo.arch.operation.monitoring.single;

import cat.gencat.ctti.canigo.arch.core.utils.CoreUtils;
import cat.gencat.ctti.canigo.arch.operation.instrumentation.exception.InstrumentationException;
import cat.gencat.ctti.canigo.arch.operation.instrumentation.live.ILiveInstrumentation;
import cat.gencat.ctti.canigo.arch.operation.instrumentation.status.ICheckStatusManager;
import cat.gencat.ctti.canigo.arch.operation.monitoring.Monitoring;
import cat.gencat.ctti.canigo.arch.operation.monitoring.bean.StatusSample;
import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.Chart;
import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.Serie;
import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.generator.GoogleChartGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class MonitoringImpl implements InitializingBean, Monitoring {

    private String username;
    private String password;
    private String protocol;
    private String jndiRoot;
    private int port;
    private String hostname;
    private String mbean;
    private ILiveInstrumentation instrumentation;
    private static final Log LOGGER = LogFactory.getLog(MonitoringImpl.class);
    /**
     * The X axis defaults to 0..5000.
     */
    private int axisXMin = 0;
    private int axisXMax = 5000;
    private ICheckStatusManager statusManager;

    class Sample {
	private Object value;
	private String time;
	Sample(Object value, String time){
	    this.value = value;
	    this.time = time;
	}
	public String getTime() {
	    return time;
	}
	public Object getValue() {
	    return value;
	}
    }
    
    @Override
    public void setInstrumentationBean(ILiveInstrumentation instrumentation) {
	this.instrumentation = instrumentation;
    }

    @Override
    public void setStatusManager(ICheckStatusManager statusManager) {
	this.statusManager = statusManager;
    }

    @Override
    public int getAxisXMin() {
	return axisXMin;
    }

    @Override
    public int getAxisXMax() {
	return axisXMax;
    }

    /**
     * Accepts only a positive value above the current minimum. For example, with axisXMin 100, a
     * value of 50 is logged and ignored, while 200 is stored.
     */
    @Override
    public void setAxisXMax(int value) {
	if (value > 0) {
	    if (value > axisXMin) {
		axisXMax = value;
	    } else {
		LOGGER.error("Maximum Axis X must be greater than Minimum Axis X. Value ignored.");
	    }
	} else {
	    LOGGER.error("Maximum Axis X value must be greater than zero. Value ignored.");
	}
    }

    @Override
    public void setAxisXMin(int value) {
	// Only positive values are stored, so once the default 0 is replaced the minimum cannot be set
	// back to 0.
	if (value > 0) {
	    axisXMin = value;
	} else {
	    LOGGER.error("Minimum Axis X value must be greater than zero. Value ignored.");
	}
    }

    /**
     * Builds one entry per buffered sample, in buffer order. A sample without the requested key
     * contributes null rather than being skipped, so every column has the same length and position
     * i means the same sample in each. Chart skips nulls when finding the maximum, and
     * StringUtils.join renders them as empty strings, so [1, null, 3] becomes "1,,3".
     */
    @Override
	public List<Long> getValues(String parameter) {
    	List<Long> samples = new ArrayList<Long>();
        for(HashMap<String,Long> step:instrumentation.getBuffer()){
            samples.add(step.get(parameter));
        }
        return samples;
	}

    /**
     * Falls back to a fixed text when the instance name is null or blank, so the series label is
     * never empty.
     */
    private String getInstanceName() {
    	String instance = CoreUtils.getInstanceName();
    	if(StringUtils.isBlank(instance)){
    		instance = "InstanceName not found";
    	}
    	return instance;
    }

    @Override
	public String getAverageTimeURL(String title) {
		// A Chart built from only a title keeps autoscale on, so the Y range is derived from the
		// largest TIME value plus about 10%. Values and labels come from two separate reads of the
		// buffer and are matched by position.
		final Chart chart = new Chart(title);
		chart.addSerie(new Serie(getInstanceName(), getValues("TIME")));
		chart.setAxisLabels(getValues("DATE_SAMPLE"));
		return GoogleChartGenerator.getGChartURL(chart);
	}

    @Override
	public String getClusterAverageTimeURL(String title) {
		return null;
	}

    @Override
	public String getErrorsURL(String title) {
		final Chart chart = new Chart(title);
		chart.addSerie(new Serie(getInstanceName(), getValues("ERRORS")));
		chart.setAxisLabels(getValues("DATE_SAMPLE"));
		return GoogleChartGenerator.getGChartURL(chart);
	}

    @Override
	public String getClusterErrorsURL(String title) {
		return null;
	}

    @Override
	public String getRequestURL(String title) {
		final Chart chart = new Chart(title);
		chart.addSerie(new Serie(getInstanceName(), getValues("REQUESTS")));
		chart.setAxisLabels(getValues("DATE_SAMPLE"));
		return GoogleChartGenerator.getGChartURL(chart);
	}

    @Override
	public String getClusterRequestURL(String title) {
		return null;
	}


    @Override
	public List<ObjectName> getInstances() {
		return null;
	}

    @Override
	public List<StatusSample> getStatus() {
	// Produces one StatusSample per check name in the status manager's map. The casts require
	// "elapsed" to hold a Long and "status" to hold a Boolean; any other type throws
	// ClassCastException. The "status" value is passed to setError unchanged.
	List<StatusSample> samples = new ArrayList<StatusSample>();
	Map<String, HashMap<String, Object>> data = statusManager.getData();
	for (Map.Entry<String, HashMap<String, Object>> entry : data.entrySet()) {
	    StatusSample sample = new StatusSample();
	    sample.setName(entry.getKey());
	    sample.setTime((Long) entry.getValue().get("elapsed"));
	    sample.setError((Boolean) entry.getValue().get("status"));
	    samples.add(sample);
	}
	return samples;
    }

    @Override
    public void resizeQueue(int queue) throws InstrumentationException {
	// Only positive sizes reach the instrumentation; zero or negative sizes are logged and
	// dropped.
	if (queue > 0) {
	    instrumentation.reSizeQueue(queue);
	} else {
	    LOGGER.error("Queue size must be greater than zero. Value ignored.");
	}
    }

    @Override
    public int getQueueSize() {
	return instrumentation.getListSize();
    }

    @Override
    public boolean isCluster() {
        return false;
    }

    @Override
    public void resizeInterval(long interval) {
        // The interval is passed through without any range check.
        instrumentation.reload(interval);
    }

    @Override
    public long getInterval() {
        return instrumentation.getInterval();
    }

    @Override
	public void afterPropertiesSet() throws Exception {
    	MonitoringImpl.LOGGER.info("MonitoringService loaded as a monitoring service");
	}
    
    @Override
	public boolean isForceReload() {
		return false;
	}

	@Override
	public void setForceReload(boolean forceReload) {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getJndiRoot() {
		return jndiRoot;
	}

	public void setJndiRoot(String jndiRoot) {
		this.jndiRoot = jndiRoot;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getMbean() {
		return mbean;
	}

	/**
	 * Appends ":name=LiveMonitor" to the given domain, so "app" is stored and returned by getMbean
	 * as "app:name=LiveMonitor".
	 */
	public void setMbean(String part) {
		this.mbean = part + ":name=LiveMonitor";
	}

	@Override
	public Map<String, String> getInstancesName() {
		return null;
	}
}
