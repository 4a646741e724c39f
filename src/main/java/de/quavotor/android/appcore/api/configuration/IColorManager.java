package de.quavotor.android.appcore.api.configuration;

import java.util.Map;

/**
 * Manages UI color scheme configuration of an app project.
 */
public interface IColorManager {

	/**
	 * Sets the defined color for the given color ID.
	 * 
	 * @param colorId
	 *            The ID of the color to be set.
	 * @param hexColor
	 *            The RGB color in hex format with fully qualified alpha
	 *            channel.
	 */
	void setColor(String colorId, int hexColor);

	/**
	 * If the given color ID is yet unknown within the color scheme, it is
	 * registered with the given default color.
	 * 
	 * @param colorId
	 *            The ID of the color to be added.
	 * @param defaultHexColor
	 *            The default RGB color in hex format with fully qualified alpha
	 *            channel.
	 */
	void setDefaultColor(String colorId, int defaultHexColor);

	/**
	 * Sets multiple colors for the given color ID map. The map may be empty, it
	 * will only clear the existing one then.
	 * 
	 * @param colors
	 *            The ID of the color to be added.
	 */
	void setColors(Map<String, Integer> colors);

	/**
	 * 
	 * @param colorId
	 *            The ID of the requested color.
	 * @return The requested color in R.G.B format.
	 */
	Integer getColor(String colorId);

	/**
	 * 
	 * @return The complete map of configured colors.
	 */
	Map<String, Integer> getColors();
}
