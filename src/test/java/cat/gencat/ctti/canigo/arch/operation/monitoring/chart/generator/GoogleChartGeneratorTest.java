/*
 * Checks the URL built from a Chart. Every setting and serie must appear in its parameter,
 * autoscaling must override a fixed y range, and long x axes must get thinned labels.
 */
package cat.gencat.ctti.canigo.arch.operation.monitoring.chart.generator;

import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.AxisRange;
import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.Chart;
import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.Margin;
import cat.gencat.ctti.canigo.arch.operation.monitoring.chart.Serie;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class GoogleChartGeneratorTest {

	/**
	 * Expected x labels are formatted with this pattern in the JVM's default time zone instead of
	 * being written as literal times.
	 */
	private static final SimpleDateFormat HOURS = new SimpleDateFormat("HH:mm");

	@Test
	public void urlCarriesEveryValueOfTheChart() {
		final Chart chart = new Chart("Load & time", 400, 200, "FF0000", 12, 5, 20);
		// With autoscale off, the fixed range of 0 to 500 in steps of 50 is kept in chxr and chds.
		chart.setAutoScale(false);
		chart.setAxisRange(new AxisRange(1, 0, 500, 50));
		final Margin margin = new Margin();
		margin.setLeft(1);
		margin.setRight(2);
		margin.setTop(3);
		margin.setBottom(4);
		chart.setMargin(margin);
		final Serie first = new Serie("node 1", Arrays.asList(10L, 20L));
		final Serie second = new Serie("node 2", Arrays.asList(30L, 40L));
		chart.addSerie(first);
		chart.addSerie(second);
		chart.setAxisLabels(Arrays.asList(0L, 60000L));

		// Title and legend arrive form-encoded, with spaces as + and & as %26; the serie colours
		// are read back because the test does not set them.
		Assert.assertEquals("https://chart.googleapis.com/chart?cht=lc&chs=400x200&chtt=Load+%26+time"
				+ "&chts=FF0000,12&chd=t:10,20|30,40&chco=" + first.getColor() + "," + second.getColor()
				+ "&chdl=node+1|node+2&chxt=x,y&chxl=0:|" + HOURS.format(new Date(0)) + "|"
				+ HOURS.format(new Date(60000)) + "&chxr=1,0,500,50&chds=0,500&chg=5,20&chma=1,2,3,4",
				GoogleChartGenerator.getGChartURL(chart));
	}

	@Test
	public void autoscaleWinsOverAFixedRange() {
		final Chart auto = new Chart("Auto");
		auto.setAxisRange(new AxisRange(1, 0, 500, 50));
		auto.addSerie(new Serie("node", Arrays.asList(250L, 5L)));
		// Autoscale is on by default: a maximum of 250 gives a range of 0 to 270 in steps of 13,
		// ignoring the range that was set.
		Assert.assertTrue(GoogleChartGenerator.getGChartURL(auto).contains("&chxr=1,0,270,13&chds=0,270&"));

		final Chart fixed = new Chart("Fixed", false);
		fixed.addSerie(new Serie("node", Arrays.asList(250L, 5L)));
		// With autoscale off and no range set, the default range of 0 to 100 in steps of 5
		// applies.
		Assert.assertTrue(GoogleChartGenerator.getGChartURL(fixed).contains("&chxr=1,0,100,5&chds=0,100&"));

		final Chart gaps = new Chart("Gaps");
		gaps.addSerie(new Serie("none", null));
		gaps.addSerie(new Serie("gap", Arrays.asList(250L, null)));
		// A serie with no data and a null value are expected to be tolerated, and the bound is
		// still 270 from the 250.
		Assert.assertEquals(270, gaps.getAxisRange().getEnd());
	}

	@Test
	public void moreThanTwentySamplesGiveTwentyLabelsAndTheLast() {
		final List<Long> times = new ArrayList<Long>();
		for (long i = 0; i < 50; i++) {
			times.add(i * 60000);
		}
		final Chart chart = new Chart("Labels");
		chart.setAxisLabels(times);
		final String[] labels = chart.getAxisLabels().split("\\|");
		// The first element is the 0: prefix, which leaves 21 times: 20 labels ending at minute
		// 38, then the last sample at minute 49.
		Assert.assertEquals(22, labels.length);
		Assert.assertEquals(HOURS.format(new Date(38 * 60000)), labels[20]);
		Assert.assertEquals(HOURS.format(new Date(49 * 60000)), labels[21]);
	}
}
