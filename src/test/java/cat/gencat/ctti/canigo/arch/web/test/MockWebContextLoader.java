package cat.gencat.ctti.canigo.arch.web.test;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Loads the test's Spring files into a web application context on a mock servlet context, as
 * that servlet context's root web application context.
 */
public class MockWebContextLoader implements ContextLoader {

	private static ServletContext servletContext;

	/**
	 * @return the servlet context of the last context loaded
	 */
	public static ServletContext getServletContext() {
		return MockWebContextLoader.servletContext;
	}

	@Override
	public String[] processLocations(Class<?> clazz, String... locations) {
		return locations;
	}

	@Override
	public ApplicationContext loadContext(String... locations) {
		final MockServletContext context = new MockServletContext();
		final XmlWebApplicationContext webContext = new XmlWebApplicationContext();
		webContext.setServletContext(context);
		webContext.setConfigLocations(locations);
		context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webContext);
		webContext.refresh();
		webContext.registerShutdownHook();
		MockWebContextLoader.servletContext = context;
		return webContext;
	}
}
