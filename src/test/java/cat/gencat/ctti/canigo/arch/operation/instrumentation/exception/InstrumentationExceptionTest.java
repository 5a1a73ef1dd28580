/*
 * Checks that an InstrumentationException built from an error code string can be thrown and
 * caught.
 */
package cat.gencat.ctti.canigo.arch.operation.instrumentation.exception;

import org.junit.Test;

public class InstrumentationExceptionTest {

	private String errorCode = "error.code";

	@Test(expected = InstrumentationException.class)
	public void testInstrumentationExceptionString() throws InstrumentationException {
		throw new InstrumentationException(errorCode);
	}
}
