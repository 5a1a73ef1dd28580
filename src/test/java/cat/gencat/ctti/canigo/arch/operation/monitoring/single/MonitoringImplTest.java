/*
 * Exercises the monitoring bean against the live instrumentation, filter and check manager wired
 * by the core Spring file on a mock servlet context. Samples come either from the real timer,
 * briefly set to 20 ms, or from direct storeInMemory calls. Each test reads them back through the
 * monitoring bean's values, chart URLs, status and tuning methods.
 */
package cat.gencat.ctti.canigo.arch.operation.monitoring.single;

import cat.gencat.ctti.canigo.arch.core.utils.CoreUtils;
import cat.gencat.ctti.canigo.arch.operation.instrumentation.filter.InstrumentationFilter;
import cat.gencat.ctti.canigo.arch.operation.instrumentation.live.ILiveInstrumentation;
import cat.gencat.ctti.canigo.arch.operation.instrumentation.status.CheckStatusManager;
import cat.gencat.ctti.canigo.arch.operation.monitoring.Monitoring;
import cat.gencat.ctti.canigo.arch.operation.monitoring.bean.StatusSample;
import cat.gencat.ctti.canigo.arch.web.test.MockWebContextLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.servlet.ServletException;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The monitoring bean and the live instrumentation as the core Spring file wires them. Each test
 * stores what it counts and restores what it tunes, since the context is shared.
 */
@RunWith(SpringRunner.class)
@ContextConfiguration(loader = MockWebContextLoader.class, locations = { "classpath:cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml" })
public class MonitoringImplTest {

	private Monitoring monitoring;

	private ILiveInstrumentation instrumentation;

	private CheckStatusManager statusManager;

	@Before
	public void setUp() {
		// The loader stored the context as the mock servlet context's root attribute, so it is
		// found here the same way a running web application would find it.
		final ApplicationContext appContext = WebApplicationContextUtils
				.getRequiredWebApplicationContext(MockWebContextLoader.getServletContext());
		this.monitoring = appContext.getBean("monitoring", Monitoring.class);
		this.instrumentation = appContext.getBean("liveInstrumentation", ILiveInstrumentation.class);
		this.statusManager = appContext.getBean("checkStatusManager", CheckStatusManager.class);
	}

	@Test
	public void timerStoresASampleEveryInterval() throws InterruptedException {
		// Saved so it can be restored afterwards, keeping later tests from sampling every 20 ms.
		final long interval = monitoring.getInterval();
		instrumentation.addRequest(30, false);
		instrumentation.addRequest(10, true);
		final long start = System.currentTimeMillis();
		// Expected to restart the timer, whose first tick comes one interval later, so only the
		// new timer's samples pass the DATE_SAMPLE filter below.
		monitoring.resizeInterval(20);
		Thread.sleep(300);
		monitoring.resizeInterval(interval);

		final List<HashMap<String, Long>> samples = instrumentation.getBuffer().stream()
				.filter(sample -> sample.get("DATE_SAMPLE") >= start + 20).collect(Collectors.toList());
		Assert.assertTrue(samples.size() >= 2);
		// The first tick takes both requests: 2 requests, 1 error, and a TIME of (30 + 10) / 2 =
		// 20.
		Assert.assertEquals(Long.valueOf(2), samples.get(0).get("REQUESTS"));
		Assert.assertEquals(Long.valueOf(1), samples.get(0).get("ERRORS"));
		Assert.assertEquals(Long.valueOf(20), samples.get(0).get("TIME"));
		// The counters were reset, so the next interval is empty and its average is 0 instead of a
		// division by zero.
		Assert.assertEquals(Long.valueOf(0), samples.get(1).get("REQUESTS"));
		Assert.assertEquals(Long.valueOf(0), samples.get(1).get("TIME"));
	}

	@Test
	public void chartUrlsCarryTheSampledValuesAndTimes() throws Exception {
		final InstrumentationFilter filter = new InstrumentationFilter();
		// The mock config hands over the loader's servlet context, so init finds the same
		// liveInstrumentation bean.
		filter.init(new MockFilterConfig(MockWebContextLoader.getServletContext()));
		for (int i = 0; i < 3; i++) {
			filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new MockFilterChain());
		}
		// A throwing chain is counted as failed and its exception still reaches the caller, which
		// makes 4 requests and 1 error so far.
		Assert.assertThrows(ServletException.class, () -> filter.doFilter(new MockHttpServletRequest(),
				new MockHttpServletResponse(), (request, response) -> {
					throw new ServletException("down");
				}));
		// Closes the interval by hand, so the newest sample holds 4 requests and 1 error without
		// waiting for the timer.
		instrumentation.storeInMemory();
		final List<Long> dates = monitoring.getValues("DATE_SAMPLE");
		final String time = new SimpleDateFormat("HH:mm").format(new Date(dates.get(dates.size() - 1)));

		final String requests = monitoring.getRequestURL("Requests / min");
		// The last data value is 4, and the title arrives form-encoded.
		Assert.assertTrue(requests, requests.matches(".*&chtt=Requests\\+%2F\\+min&.*&chd=t:([0-9]+,)*4&.*"));
		// With the instance property unset, the legend reads InstanceName not found.
		Assert.assertTrue(requests, requests.contains("&chdl=InstanceName+not+found&"));
		// The last x axis label is expected to be the time of the newest sample.
		Assert.assertTrue(requests, requests.matches(".*&chxl=0:\\|.*" + time + "&.*"));
		System.setProperty(CoreUtils.INSTANCE_NAME_PROPERTY, "node 1");
		try {
			final String errors = monitoring.getErrorsURL("Errors");
			Assert.assertTrue(errors, errors.matches(".*&chd=t:([0-9]+,)*1&chco=[0-9A-F]+&chdl=node\\+1&.*"));
		} finally {
			// Cleared in finally so that other tests keep seeing the property unset.
			System.clearProperty(CoreUtils.INSTANCE_NAME_PROPERTY);
		}
		// The average time data must be exactly the TIME values joined by commas.
		Assert.assertTrue(monitoring.getAverageTimeURL("Time")
				.contains("&chd=t:" + StringUtils.join(monitoring.getValues("TIME"), ",") + "&"));
	}

	@Test
	public void statusReportsTheTimeAndFailureOfEachCheck() {
		final Map<String, Callable<?>> checks = new LinkedHashMap<String, Callable<?>>();
		checks.put("database", () -> "up");
		checks.put("mail", () -> {
			throw new IllegalStateException("down");
		});
		// Replaces the bean's checks for this test only; because the context is shared, the
		// finally block puts an empty map back.
		statusManager.setChecks(checks);
		try {
			final List<StatusSample> status = monitoring.getStatus();
			// One entry per check, in insertion order; the throwing check reports an error instead
			// of failing the call.
			Assert.assertEquals(2, status.size());
			Assert.assertEquals("database", status.get(0).getName());
			Assert.assertFalse(status.get(0).getError());
			Assert.assertTrue(status.get(0).getTime() >= 0);
			Assert.assertEquals("mail", status.get(1).getName());
			Assert.assertTrue(status.get(1).getError());
		} finally {
			statusManager.setChecks(new LinkedHashMap<String, Callable<?>>());
		}
	}

	@Test
	public void resizeQueueDropsTheOldestSamplesAndRefusesZero() throws Exception {
		final int size = monitoring.getQueueSize();
		final long interval = monitoring.getInterval();
		for (int i = 0; i < 3; i++) {
			// Ensures at least three samples exist, so trimming to two has something to drop.
			instrumentation.storeInMemory();
		}
		final List<HashMap<String, Long>> before = instrumentation.getBuffer();
		try {
			monitoring.resizeQueue(2);
			// Zero is expected to be ignored without throwing, since an exception here would end
			// the test, so the size stays 2.
			monitoring.resizeQueue(0);
			Assert.assertEquals(2, monitoring.getQueueSize());
			Assert.assertEquals(before.subList(before.size() - 2, before.size()), instrumentation.getBuffer());
			instrumentation.storeInMemory();
			// The two newest samples were kept in order, and storing one more drops the oldest, so
			// the buffer still holds two.
			Assert.assertEquals(2, instrumentation.getBuffer().size());
			monitoring.resizeInterval(interval + 1);
			Assert.assertEquals(interval + 1, monitoring.getInterval());
		} finally {
			monitoring.resizeQueue(size);
			monitoring.resizeInterval(interval);
		}
	}

	@Test
	public void axisBoundsAndSingleInstanceAnswers() {
		monitoring.setAxisXMin(100);
		// Both 50 and the later 0 are expected to be ignored, which leaves a minimum of 100 and
		// the starting maximum of 5000.
		monitoring.setAxisXMax(50);
		monitoring.setAxisXMin(0);
		Assert.assertEquals(100, monitoring.getAxisXMin());
		Assert.assertEquals(5000, monitoring.getAxisXMax());
		monitoring.setAxisXMax(6000);
		Assert.assertEquals(6000, monitoring.getAxisXMax());

		monitoring.setForceReload(true);
		// On a single instance, forceReload stays false and every cluster query answers null.
		Assert.assertFalse(monitoring.isForceReload());
		Assert.assertFalse(monitoring.isCluster());
		Assert.assertNull(monitoring.getClusterRequestURL("Requests"));
		Assert.assertNull(monitoring.getClusterErrorsURL("Errors"));
		Assert.assertNull(monitoring.getClusterAverageTimeURL("Time"));
		Assert.assertNull(monitoring.getInstances());
		Assert.assertNull(monitoring.getInstancesName());
	}
}
