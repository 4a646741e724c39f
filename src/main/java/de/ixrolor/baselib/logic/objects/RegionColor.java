package de.ixrolor.baselib.logic.objects;

/**
 * A named colour of a region (an entry of "regionColors"). The type tells what the colour is
 * used for; the colour is an ARGB int as Color.parseColor gives it.
 */
public class RegionColor {

	private String name;
	private String type;
	private int color;

	public RegionColor(String name, String type, int color) {
		this.name = name;
		this.type = type;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getColor() {
		return color;
	}
}
