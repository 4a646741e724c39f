/*
 * Carries one status reading: an error code, a BigDecimal capacity, strings for end time, power
 * and mode, and a plugin flag. Values come in through the five-argument constructor or the setters
 * and go out through the getters and toString. No field is checked or converted on the way.
 */
package de.ixrolor.baselib.transfer.modules.charging.transfer;

import java.math.BigDecimal;

public class ChargingPointLoadStatusTransfer {

	private static final long serialVersionUID = -7206144053402319736L;
	
	

	/**
	 * The constructor does not take this flag, so it stays false until setPlugin is called.
	 */
	private boolean plugin;
	
	 private String asbErrorCode;
	
	private BigDecimal batteryCapacity;
	
	private String loadEndTime;
	
	/**
	 * Power, end time and mode are stored as raw strings, and nothing in this class parses them.
	 */
	private String loadPower;

	private String loadMode;

	

	public ChargingPointLoadStatusTransfer() {}

	public ChargingPointLoadStatusTransfer(String asbErrorCode,
			BigDecimal batteryCapacity, String loadEndTime, String loadPower, String loadMode) {
		super();
		this.asbErrorCode = asbErrorCode;
		this.batteryCapacity = batteryCapacity;
		this.loadEndTime = loadEndTime;
		this.loadPower = loadPower;
		this.loadMode = loadMode;
	}

	public String getAsbErrorCode() {
		return asbErrorCode;
	}

	public void setAsbErrorCode(String asbErrorCode) {
		this.asbErrorCode = asbErrorCode;
	}

	public BigDecimal getBatteryCapacity() {
		return batteryCapacity;
	}

	public void setBatteryCapacity(BigDecimal batteryCapacity) {
		this.batteryCapacity = batteryCapacity;
	}

	public String getLoadEndTime() {
		return loadEndTime;
	}

	public void setLoadEndTime(String loadEndTime) {
		this.loadEndTime = loadEndTime;
	}

	public String getLoadPower() {
		return loadPower;
	}

	public void setLoadPower(String loadPower) {
		this.loadPower = loadPower;
	}

	public String getLoadMode() {
		return loadMode;
	}

	public void setLoadMode(String loadMode) {
		this.loadMode = loadMode;
	}

	/**
	 * Joins the five constructor fields into one comma-separated line with no class name and
	 * without plugin. For example, a new object prints asbErrorCode=null, batteryCapacity=null,
	 * loadEndTime=null, loadPower=null, loadMode=null.
	 */
	@Override
	public String toString() {
		return "asbErrorCode=" + asbErrorCode + ", batteryCapacity="
				+ batteryCapacity + ", loadEndTime=" + loadEndTime
				+ ", loadPower=" + loadPower + ", loadMode="
				+ loadMode;
	}

	
	public boolean isPlugin() {
		return plugin;
	}

	public void setPlugin(boolean plugin) {
		this.plugin = plugin;
	}
	
	
	
	
}
