/*
 * Runs a small Jetty web application in which every request passes through InstrumentationFilter.
 * Hitting plain paths and /fail feeds the live counters. /monitoring prints those counters as
 * chart URLs, along with the queue size and the sampling interval.
 */
package cat.gencat.ctti.canigo.arch.example;

import cat.gencat.ctti.canigo.arch.operation.instrumentation.filter.InstrumentationFilter;
import cat.gencat.ctti.canigo.arch.operation.monitoring.Monitoring;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Example: a web application in embedded Jetty on localhost that loads the core Spring file,
 * maps InstrumentationFilter on every path, fails on /fail and shows the charts on /monitoring.
 * Arguments: the port, and optionally the sampling interval in ms.
 */
public class MonitoringExample extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		final String path = request.getRequestURI();
		// Thrown before any output is written, so the filter sees its chain throw and counts the
		// request as an error.
		if ("/fail".equals(path)) {
			throw new ServletException("Failed on purpose");
		}
		response.setContentType("text/plain");
		final PrintWriter out = response.getWriter();
		if ("/monitoring".equals(path)) {
			final Monitoring monitoring = getMonitoring(getServletContext());
			out.println("Requests: " + monitoring.getRequestURL("Requests"));
			out.println("Errors: " + monitoring.getErrorsURL("Errors"));
			out.println("Average time: " + monitoring.getAverageTimeURL("Average time (ms)"));
			out.println("Queue size: " + monitoring.getQueueSize());
			out.println("Interval (ms): " + monitoring.getInterval());
		} else {
			out.println("Hello from " + path);
		}
	}

	private static Monitoring getMonitoring(ServletContext context) {
		// Looks the bean up by type, so the root context must hold exactly one Monitoring bean.
		return WebApplicationContextUtils.getRequiredWebApplicationContext(context).getBean(Monitoring.class);
	}

	/**
	 * @param args
	 *            the port, and optionally the sampling interval in ms
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// args[0] is required; a missing or non-numeric port fails here before anything starts.
		final Server server = new Server(new InetSocketAddress("localhost", Integer.parseInt(args[0])));
		final ServletContextHandler context = new ServletContextHandler();
		context.setInitParameter("contextConfigLocation",
				"classpath:cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml");
		// When the server starts, the listener builds the root Spring context from
		// contextConfigLocation; the filter's init and getMonitoring both read that context.
		context.addEventListener(new ContextLoaderListener());
		// Only REQUEST dispatches are timed, so forwards and includes are not counted a second
		// time.
		context.addFilter(InstrumentationFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new MonitoringExample()), "/*");
		server.setHandler(context);
		server.start();
		// Runs after start because the root context, and with it the Monitoring bean, exists only
		// once the listener has run.
		if (args.length > 1) {
			getMonitoring(context.getServletContext()).resizeInterval(Long.parseLong(args[1]));
		}
		// Blocks the main thread until the server stops.
		server.join();
	}
}
