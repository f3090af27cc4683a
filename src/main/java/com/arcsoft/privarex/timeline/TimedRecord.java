/*
 * Holds a timestamp, an expiry time and a file path, and copies all three into a new record.
 */
package com.arcsoft.privarex.timeline;

/**
 * 带时间的记录数据结构. 
 */
public class TimedRecord {

	public long timestamp;
	
	/**
	 * 过期时间
	 */
	public long expiresAt;
	
	/**
	 * 文件路径
	 */
	public String path;

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds the copy through the constructor instead of Object.clone, so it never throws
		// CloneNotSupportedException and a subclass gets a plain TimedRecord unless it overrides
		// copy.
		return copy();
	}
	
	public TimedRecord() {
		
	}
	
	public TimedRecord(long timestamp, long expiresAt, String path) {
		this.timestamp = timestamp;
		this.expiresAt = expiresAt;
		this.path = path;
	}
	
	protected TimedRecord copy() {
		return new TimedRecord(timestamp, expiresAt, path);
	}

}
