package com.arcsoft.privarex.callalert;

import java.util.HashMap;
import java.util.Map;

/**
 * 待处理的报警信息类
 */
public class PendingCallMessage {
	private boolean handled;	// 是否已处理
	private boolean closed; 	// 是否关闭
	private String message;		// 通知内容
	/**
	 * Always non-null; the constructor copies the given map in rather than keeping it.
	 */
	private Map<String, String> extras = new HashMap<String, String>(); 	// 掉话信息
	
	public PendingCallMessage(){
		
	}
	
	public PendingCallMessage(boolean handled, boolean closed, String message, Map<String, String> extras){
		this.handled = handled;
		this.closed = closed;
		this.message = message;
		
		// Copying keeps later changes to the caller's map out of the stored message.
		if(extras != null) this.extras.putAll(extras);
	}

	/**
	 * @return the handled
	 */
	public boolean isHandled() {
		return handled;
	}

	/**
	 * @param handled the handled to set
	 */
	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	/**
	 * @return the closed
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * @param closed the closed to set
	 */
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * @return the extras
	 */
	public Map<String, String> getExtras() {
		return extras;
	}
	
	
}
