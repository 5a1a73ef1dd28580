package cat.gencat.ctti.canigo.arch.operation.instrumentation.exception;

/**
 * An instrumentation error, identified by its error code.
 */
public class InstrumentationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param errorCode
	 *            the code of the error, also its message
	 */
	public InstrumentationException(String errorCode) {
		super(errorCode);
	}
}
