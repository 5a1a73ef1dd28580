package cat.gencat.ctti.canigo.arch.operation.monitoring.chart;

/**
 * The range of values of one chart axis (axis 1 is the y axis), with the step between its
 * labels.
 */
public class AxisRange {

	private int axis = 1;
	private int start = 0;
	private int end = 100;
	private int step = 5;

	/**
	 * The y axis from 0 to 100, labelled every 5.
	 */
	public AxisRange() {
	}

	/**
	 * @param axis
	 * @param start
	 * @param end
	 * @param step
	 */
	public AxisRange(int axis, int start, int end, int step) {
		this.axis = axis;
		this.start = start;
		this.end = end;
		this.step = step;
	}

	/**
	 * @return axis
	 */
	public int getAxis() {
		return this.axis;
	}

	/**
	 * @return start
	 */
	public int getStart() {
		return this.start;
	}

	/**
	 * @return end
	 */
	public int getEnd() {
		return this.end;
	}

	/**
	 * @return step
	 */
	public int getStep() {
		return this.step;
	}
}
