/*
 * Times each request through the rest of the chain and reports its ms, and whether the chain
 * threw, to the live instrumentation bean; init must fetch that bean from the root web application
 * context before any doFilter call.
 */
package cat.gencat.ctti.canigo.arch.operation.instrumentation.filter;

import cat.gencat.ctti.canigo.arch.operation.instrumentation.live.ILiveInstrumentation;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Counts each request, its time and whether it failed (the chain threw) into the bean
 * liveInstrumentation of the root web application context.
 */
public class InstrumentationFilter implements Filter {

	private ILiveInstrumentation instrumentation;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.instrumentation = WebApplicationContextUtils
				.getRequiredWebApplicationContext(filterConfig.getServletContext())
				.getBean("liveInstrumentation", ILiveInstrumentation.class);
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		final long start = System.currentTimeMillis();
		// Starts as failed and is cleared only when the chain returns, so any thrown exception,
		// checked or unchecked, is recorded as an error.
		boolean error = true;
		try {
			chain.doFilter(request, response);
			error = false;
		} finally {
			// In finally, so a failed request is still counted before its exception propagates.
			this.instrumentation.addRequest(System.currentTimeMillis() - start, error);
		}
	}

	@Override
	public void destroy() {
		this.instrumentation = null;
	}
}
