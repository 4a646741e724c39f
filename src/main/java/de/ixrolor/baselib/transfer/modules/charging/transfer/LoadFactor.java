/*
 * Pairs a time string with a load factor string, forming one entry of a load profile list. Both
 * values are stored unparsed and printed together by toString.
 */
package de.ixrolor.baselib.transfer.modules.charging.transfer;

public class LoadFactor {

	private String time;

	private String loadFactor;

	public LoadFactor() {
		super();
	}

	public LoadFactor(String time,String loadFactor) {
		super();
		this.time = time;
		this.loadFactor = loadFactor;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public String getLoadFactor() {
		return loadFactor;
	}

	public void setLoadFactor(String loadFactor) {
		this.loadFactor = loadFactor;
	}
	

	@Override
	public String toString() {
		return "LoadFactor [time=" + time + ", loadFactor=" + loadFactor + "]";
	}
	
	
}
