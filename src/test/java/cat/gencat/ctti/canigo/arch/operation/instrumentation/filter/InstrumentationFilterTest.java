/*
 * Drives an InstrumentationFilter with mock requests and then checks the live instrumentation
 * bean's request and error counters. setUp initialises a fresh filter against the servlet context
 * exposed by MockWebContextLoader. It then fetches the liveInstrumentation bean from that same web
 * application context. checkRequest sends 100 requests through a working chain and 100 through a
 * null chain. It then expects 200 requests and 100 errors in total.
 */
package cat.gencat.ctti.canigo.arch.operation.instrumentation.filter;

import cat.gencat.ctti.canigo.arch.operation.instrumentation.live.ILiveInstrumentation;
import cat.gencat.ctti.canigo.arch.web.test.MockWebContextLoader;

import java.io.IOException;

import javax.servlet.ServletException;

import org.junit.After;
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

@RunWith(SpringRunner.class)
@ContextConfiguration(loader = MockWebContextLoader.class, locations = { "classpath:cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml" })
public class InstrumentationFilterTest {

	private InstrumentationFilter filter;

	private ILiveInstrumentation instrumentation;

	@Before
	public void setUp() throws ServletException {
		this.filter = new InstrumentationFilter();
		this.filter.init(new MockFilterConfig(MockWebContextLoader.getServletContext()));

		ApplicationContext appContext = WebApplicationContextUtils.getRequiredWebApplicationContext(MockWebContextLoader.getServletContext());
		// The bean comes from the context the filter was initialised with, so the counters read
		// below belong to that context.
		this.instrumentation = appContext.getBean("liveInstrumentation", ILiveInstrumentation.class);
	}

	@After
	public void tearDown() {
		// Each test gets its own filter, so the one built in setUp is destroyed here.
		this.filter.destroy();
	}

	@Test
	public void checkRequest() throws IOException, ServletException {

		long requestCount = 0;
		// The counter is declared outside the loop so it still holds 100 for the assertion.
		for (requestCount = 0; requestCount < 100; requestCount++) {
			MockHttpServletRequest request = new MockHttpServletRequest();
			MockHttpServletResponse response = new MockHttpServletResponse();
			MockFilterChain chain = new MockFilterChain();

			filter.doFilter(request, response, chain);
		}

		long requestError = 0;
		for (requestError = 0; requestError < 100; requestError++) {
			MockHttpServletRequest request = new MockHttpServletRequest();
			MockHttpServletResponse response = new MockHttpServletResponse();
			// A null chain makes the call fail. The exception is swallowed so all 100 iterations
			// run, and each is expected to count as an error.
			MockFilterChain chain = null;

			try {
				filter.doFilter(request, response, chain);
			} catch (Exception e) {
				// Do nothing.
			}
		}

		// The counters are read only after storeInMemory is called.
		instrumentation.storeInMemory();

		// With both loops finished, this expects 100 + 100 = 200 requests and 100 errors.
		Assert.assertEquals(requestCount + requestError, instrumentation.getRequestCount());
		Assert.assertEquals(requestError, instrumentation.getErrorsCount());
	}

}
