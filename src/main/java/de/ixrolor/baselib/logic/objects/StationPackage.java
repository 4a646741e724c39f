package de.ixrolor.baselib.logic.objects;

/**
 * A package of stations offered by the STATIONS module (an entry of GET packages): its name and
 * the resource URI its stations are loaded from.
 */
public class StationPackage {

	private String name;
	private String resourceURI;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResourceURI() {
		return resourceURI;
	}

	public void setResourceURI(String resourceURI) {
		this.resourceURI = resourceURI;
	}

	/**
	 * The server sends no separate id; a package's resource URI ends with it (".../packages/7"
	 * gives 7, a trailing '/' is ignored).
	 *
	 * @return the id, or -1 (the value stored for "no package") when the URI does not end with a
	 *         number
	 */
	public int getId() {
		if (resourceURI == null) {
			return -1;
		}
		String uri = resourceURI.trim();
		while (uri.endsWith("/")) {
			uri = uri.substring(0, uri.length() - 1);
		}
		String lastSegment = uri.substring(uri.lastIndexOf('/') + 1);
		try {
			return Integer.parseInt(lastSegment);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
