package de.ixrolor.baselib.transfer.routing;

/**
 * One data source of a routing region, as listed by RegionSourceListTransfer: the source's name
 * and the URL its data is loaded from.
 */
public class RegionSourceTransfer {
	private String name;
	private String url;

	public RegionSourceTransfer() {
	}

	public RegionSourceTransfer(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return name + ":" + url;
	}
}
