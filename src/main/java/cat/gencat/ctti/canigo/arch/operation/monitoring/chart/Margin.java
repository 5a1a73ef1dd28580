package cat.gencat.ctti.canigo.arch.operation.monitoring.chart;

/**
 * The margins around a chart, in pixels.
 */
public class Margin {

	private int left;
	private int right;
	private int top;
	private int bottom;

	/**
	 * @return left
	 */
	public int getLeft() {
		return this.left;
	}

	/**
	 * @param left
	 */
	public void setLeft(int left) {
		this.left = left;
	}

	/**
	 * @return right
	 */
	public int getRight() {
		return this.right;
	}

	/**
	 * @param right
	 */
	public void setRight(int right) {
		this.right = right;
	}

	/**
	 * @return top
	 */
	public int getTop() {
		return this.top;
	}

	/**
	 * @param top
	 */
	public void setTop(int top) {
		this.top = top;
	}

	/**
	 * @return bottom
	 */
	public int getBottom() {
		return this.bottom;
	}

	/**
	 * @param bottom
	 */
	public void setBottom(int bottom) {
		this.bottom = bottom;
	}
}
