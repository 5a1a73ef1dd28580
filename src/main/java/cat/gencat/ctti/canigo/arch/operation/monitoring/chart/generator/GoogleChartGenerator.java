package cat.gencat.ctti.canigo.arch.operation.monitoring.chart.generator;

import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.AxisRange;
import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.Chart;
import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.Margin;
import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.Serie;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the URL of a line chart of the Google Chart API from a Chart. Only the URL is built:
 * nothing is requested.
 */
public final class GoogleChartGenerator {

	private static final String CHART_URL = "https://chart.googleapis.com/chart?cht=lc";

	private GoogleChartGenerator() {
	}

	/**
	 * @param chart
	 * @return the chart's URL: size, title and its font, each serie's data, colour and label, the
	 *         x axis labels, the y axis range (the data are scaled to it), grid steps and margin
	 */
	public static String getGChartURL(Chart chart) {
		final List<String> data = new ArrayList<String>();
		final List<String> colors = new ArrayList<String>();
		final List<String> labels = new ArrayList<String>();
		for (final Serie serie : chart.getSeries()) {
			data.add(serie.getJoinedData());
			colors.add(serie.getColor());
			labels.add(serie.getLabel());
		}
		final AxisRange range = chart.getAxisRange();
		final Margin margin = chart.getMargin();
		return CHART_URL + "&chs=" + chart.getChartSizeX() + "x" + chart.getChartSizeY()
				+ "&chtt=" + chart.getTitle()
				+ "&chts=" + chart.getFontColor() + "," + chart.getFontSize()
				+ "&chd=t:" + StringUtils.join(data, "|")
				+ "&chco=" + StringUtils.join(colors, ",")
				+ "&chdl=" + StringUtils.join(labels, "|")
				+ "&chxt=x,y&chxl=" + chart.getAxisLabels()
				+ "&chxr=" + range.getAxis() + "," + range.getStart() + "," + range.getEnd() + ","
				+ range.getStep()
				+ "&chds=" + range.getStart() + "," + range.getEnd()
				+ "&chg=" + chart.getStepX() + "," + chart.getStepY()
				+ "&chma=" + margin.getLeft() + "," + margin.getRight() + "," + margin.getTop() + ","
				+ margin.getBottom();
	}
}
