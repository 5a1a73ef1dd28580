package cat.gencat.ctti.canigo.arch.operation.monitoring.chart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This represent a set of series (Serie) to be displayed in a chart.
 * 
 */
public class Chart {

	// Maximum chart size.
	private static final int MAX_CHART_SIZE_X = 855;
	private static final int MAX_CHART_SIZE_Y = 350;

	// Chart Size.
	private int chartSizeX = MAX_CHART_SIZE_X;
	private int chartSizeY = MAX_CHART_SIZE_Y;

	private String fontColor = "000000";
	private int fontSize = 24;

	private Margin margin;

	private int stepX = 10;
	private int stepY = 10;

	private String title;
	private List<Serie> series = new ArrayList<Serie>();
	private AxisRange range;
	private String axisLabels = "";
	private boolean isAutoScale = true;

	private static final int STEP_SIZE = 20;

	private static final Log logger = LogFactory.getLog(Chart.class);

	/**
	 * @param title
	 */
	public Chart(String title) {
		try {
			// The title is URL-encoded because it ends up in a chart URL. If encoding fails, the
			// raw title is kept.
			this.title = URLEncoder.encode(title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Chart.logger.error("Unable to encode " + title + " to UTF-8");
			this.title = title;
		}
	}

	/**
	 * @param title
	 * @param autoscale
	 */
	public Chart(String title, boolean autoscale) {
		this(title);
		this.isAutoScale = autoscale;
	}

	/**
	 * @param scale
	 */
	public void setAutoScale(boolean scale) {
		this.isAutoScale = scale;
	}

	/**
	 * @return isAutoScale
	 */
	public boolean isAutoScale() {
		return this.isAutoScale;
	}

	/**
	 * Largest value across all series plus about 10% headroom. Null data and null samples are
	 * skipped. With no series or no samples it is 0.
	 */
	private long getMaxValue() {
		long max = 0;
		for (final Serie serie : this.series) {
			if (serie.getData() == null) {
				continue;
			}
			for (final Long step : serie.getData()) {
				if (step != null && max < step) {
					max = step;
				}
			}
		}
		// Integer division gives no headroom below 100. For example, max 250 gives 250 + (2 * 10)
		// = 270, and max 95 stays 95.
		return max + ((max / 100) * 10);
	}

	private int getSteps(final long max) {
		int step = 1;
		if (max > Chart.STEP_SIZE) {
			// The cast applies to max before the division. For example, max 270 gives 270 / 20 =
			// 13, and any max up to 20 gives a step of 1.
			step = (int) max / Chart.STEP_SIZE;
		}
		return step;
	}

	/**
	 * The maximum size is 855x350
	 * 
	 * @param title
	 * @param chartSizeX
	 *            Chart size
	 * @param chartSizeY
	 *            Chart size
	 */
	public Chart(String title, int chartSizeX, int chartSizeY) {
		this(title);
		// Out-of-range sizes are only logged, and the chart keeps the 855x350 default.
		if (chartSizeX > Chart.MAX_CHART_SIZE_X
				|| chartSizeY > Chart.MAX_CHART_SIZE_Y) {
			Chart.logger.error("Maximum size " + Chart.MAX_CHART_SIZE_X + "x"
					+ Chart.MAX_CHART_SIZE_Y);
		} else if (chartSizeX <= 0 || chartSizeY <= 0) {
			Chart.logger.error("Chart size must be greater than zero");
		} else {
			this.chartSizeX = chartSizeX;
			this.chartSizeY = chartSizeY;
		}
	}

	/**
	 * @param title
	 * @param chartSizeX
	 * @param chartSizeY
	 * @param stepX
	 * @param stepY
	 */
	public Chart(String title, int chartSizeX, int chartSizeY, String fontColor, int fontSize, int stepX,
			int stepY) {
		this(title, chartSizeX, chartSizeY);
		this.fontColor = fontColor;
		this.fontSize = fontSize;
		this.stepX = stepX;
		this.stepY = stepY;
	}

	/**
	 * @param title
	 * @param fontColor
	 * @param fontSize
	 */
	public Chart(String title, String fontColor, int fontSize) {
		this(title);
		this.fontColor = fontColor;
		this.fontSize = fontSize;
	}

	/**
	 * @return stepX
	 */
	public int getStepX() {
		return this.stepX;
	}

	/**
	 * @return stepY
	 */
	public int getStepY() {
		return this.stepY;
	}

	/**
	 * @return chartSizeX
	 */
	public int getChartSizeX() {
		return this.chartSizeX;
	}

	/**
	 * @return chartSizeY
	 */
	public int getChartSizeY() {
		return this.chartSizeY;
	}

	/**
	 * @return fontSize
	 */
	public int getFontSize() {
		return this.fontSize;
	}

	/**
	 * @return fontColor
	 */
	public String getFontColor() {
		return this.fontColor;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @param margin
	 */
	public void setMargin(Margin margin) {
		this.margin = margin;

	}

	/**
	 * @return margin
	 */
	public Margin getMargin() {
		// When no margin is set, each call returns a new default Margin, so changes to it are not
		// kept.
		return this.margin == null ? new Margin() : this.margin;
	}

	/**
	 * @param e
	 */
	public void addSerie(Serie e) {
		this.series.add(e);
	}

	/**
	 * @return series
	 */
	public List<Serie> getSeries() {
		return this.series;
	}

	/**
	 * To activate autoscale see constructor
	 * 
	 * @param range
	 */
	public void setAxisRange(AxisRange range) {
		this.range = range;
	}

	/**
	 * @return range
	 */
	public AxisRange getAxisRange() {
		AxisRange range = null;
		// Autoscale wins over any range set with setAxisRange. Autoscale is on unless a
		// constructor or setAutoScale turns it off.
		if (this.isAutoScale()) {
			final long max = this.getMaxValue();
			range = new AxisRange(1, 0, (int) max, this.getSteps(max));
		} else if (this.range == null) {
			range = new AxisRange();
		} else {
			range = this.range;
		}
		return range;
	}

	/**
	 * @param axisLabels
	 */
	public void setAxisLabels(List<Long> axisLabels) {
		if (axisLabels != null) {
			// Times are formatted as HH:mm in the JVM default time zone.
			final DateFormat formatter = new SimpleDateFormat("HH:mm");
			final Calendar calendar = Calendar.getInstance();
			final List<String> dates = new ArrayList<String>();
			int counter = 0;
			int counterX = 0;

			int stepsX = 1;
			if (axisLabels.size() > Chart.STEP_SIZE) {
				// Example: 50 labels give stepsX 2. Indices 0, 2, ..., 38 are taken (capped at
				// 20), plus the last index 49, for 21 labels. With 20 or fewer labels every one is
				// taken, and the last is not added twice.
				stepsX = axisLabels.size() / Chart.STEP_SIZE;
			}

			// every stepsX-th sample, at most STEP_SIZE of them, plus the last one
			for (final Long label : axisLabels) {
				if (counter % stepsX == 0 && counterX < Chart.STEP_SIZE
						|| counter == axisLabels.size() - 1) {
					if (label != null) {
						calendar.setTimeInMillis(label);

						dates.add(formatter.format(calendar.getTime()));
					} else {
						// A null timestamp still takes a slot, so the remaining labels stay in
						// position.
						dates.add(" ");
					}
					counterX++;
				}
				counter++;
			}
			// Labels are prefixed with axis index 0 and joined with pipes, for example
			// "0:|10:00|10:05".
			this.axisLabels = "0:|" + StringUtils.join(dates.iterator(), "|");
		}
		// A null list leaves the previous labels unchanged. An empty list sets the labels to
		// "0:|".
		if (axisLabels == null || axisLabels.isEmpty()) {
			Chart.logger.warn("No axis labels available");
		}
	}

	/**
	 * @return labels
	 */
	public String getAxisLabels() {
		return this.axisLabels;
	}
}
