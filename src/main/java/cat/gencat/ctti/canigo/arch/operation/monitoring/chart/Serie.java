package cat.gencat.ctti.canigo.arch.operation.monitoring.chart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This represent a serie of data to be displayed in a chart.
 * 
 */
public class Serie {

	private String label;
	private String joinedData = "";

	private List<Long> data;
	private String color;
	private static final String[] colors = { "A1C462", "E00347", "000000",
			"FF0000" };
	private static final Map<String, String> colorsSerie = new HashMap<String, String>();
	private static final Log logger = LogFactory.getLog(Serie.class);
	private static int counter = 0;

	/**
	 * The color is keyed by the encoded label and shared by every Serie in the JVM, so a label
	 * always keeps its first color. New labels cycle through the four colors, so the fifth new
	 * label reuses the first.
	 */
	private void assignColor() {
		// colorsSerie and counter are shared by all instances
		synchronized (Serie.class) {
			if (colorsSerie.containsKey(this.label)) {
				this.color = colorsSerie.get(this.label);
			} else {
				this.color = colors[Serie.counter];
				Serie.colorsSerie.put(this.label, this.color);
				// if reach all colors go to start
				if (Serie.counter == colors.length - 1) {
					Serie.counter = 0;
				} else {
					Serie.counter++;
				}
			}
		}
	}

	/**
	 * @param label
	 * @param data
	 */
	public Serie(String label, List<Long> data) {
		try {
			// This must run before assignColor, which looks up the color by this encoded label.
			this.label = URLEncoder.encode(label, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Serie.logger.error("Unable to encode " + label + " to UTF-8");
			this.label = label;
		}
		this.data = data;
		if (data != null) {
			// A null list leaves joinedData empty, and values are comma-separated.
			this.joinedData = StringUtils.join(data.iterator(), ",");
		}
		if (data == null || data.isEmpty()) {
			Serie.logger.warn("No data available");
		}
		this.assignColor();
	}

	/**
	 * @return joinedData
	 */
	public String getJoinedData() {
		return this.joinedData;
	}

	/**
	 * @return data
	 */
	public List<Long> getData() {
		return this.data;
	}

	/**
	 * @return label
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * @return color
	 */
	public String getColor() {
		return this.color;
	}
}
