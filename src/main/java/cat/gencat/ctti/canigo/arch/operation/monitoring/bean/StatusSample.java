package cat.gencat.ctti.canigo.arch.operation.monitoring.bean;

/**
 * The status of one named check: the time it took and whether it failed.
 */
public class StatusSample {

	private String name;
	private Long time;
	private Boolean error;

	/**
	 * @return name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return time in ms
	 */
	public Long getTime() {
		return this.time;
	}

	/**
	 * @param time
	 *            in ms
	 */
	public void setTime(Long time) {
		this.time = time;
	}

	/**
	 * @return error, true when the check failed
	 */
	public Boolean getError() {
		return this.error;
	}

	/**
	 * @param error
	 */
	public void setError(Boolean error) {
		this.error = error;
	}
}
