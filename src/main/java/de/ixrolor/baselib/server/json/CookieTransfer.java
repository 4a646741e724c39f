package de.ixrolor.baselib.server.json;

/**
 * A cookie the server hands to the app (an entry CookieTransferParser reads): its name and
 * value and the domain and path it belongs to. Every field is null until set.
 */
public class CookieTransfer {
	private String name;
	private String value;
	private String domain;
	private String path;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
