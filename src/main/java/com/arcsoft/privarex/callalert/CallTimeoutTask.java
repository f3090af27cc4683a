/*
 * Background timer for one pending call. It waits until the call's deadline, then flags the call
 * closed and posts a missed-call notification. If cancelled first, it flags the call handled
 * instead. Either way it asks CallAlertManager to stop alerts once nothing is open.
 */
package com.arcsoft.privarex.callalert;

import android.os.SystemClock;

import com.privarex.task.BackgroundTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 报警超时任务
 */
public class CallTimeoutTask extends BackgroundTask<Void, Void, Void> {
	private String content; 					// 信息内容
	private Map<String, String> params = new HashMap<String, String>(); 	// 信息参数
	private boolean matched;					// 是否已处理
	
	/**
	 * 构造函数
	 * 
	 * @param content
	 * @param params
	 */
	public CallTimeoutTask(String content, Map<String, String> params){
		this.content = content;
		
		// Copied so later changes to the caller's map do not change this task's lookup keys.
		if(params != null) this.params.putAll(params);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		matched = false;
		
		// 进入后台执行任务
		long expireTime = computeTimeout();
		// Polls every 200 ms, so a cancellation is noticed within about that time.
		while(System.currentTimeMillis() <= expireTime){
			// 终止执行任务
			if(isCancelled()){
				matched = true;
				break;
			}
			
			// 停留一段时间
			SystemClock.sleep(200);
		}
		
		return null;
	}
	
	/**
	 * 计算超时时间，缺省为当前时间后30秒
	 */
	private long computeTimeout(){
		// Defaults to now plus 30 s; the default stays when either field is missing or
		// non-numeric, because Long.valueOf throws and the catch keeps it. Example: msgDateTime
		// 1000000 and callTimeout "20" give 1020000.
		long curTime = System.currentTimeMillis() + 30 * 1000 ;
		try{
			String msgDateTimeNow = (String) params.get("msgDateTime");
			String callTimeout = (String) params.get("callTimeout");
			
			// 计算超时时间
			Long msgDateTime = Long.valueOf(msgDateTimeNow);
			Long timeout = Long.valueOf(callTimeout);		
			curTime = msgDateTime + timeout * 1000;			
		}catch (Exception e) {
			e.printStackTrace();
		}	
		
		return curTime;
	}

	@Override
	protected void onPostExecute(Void result) {
		// 时间到了
		if(!isCancelled() && !matched){
			CallAlertManager.getInstance().markClosed(params);
			CallAlertManager.getInstance().showCallNotification(content, params);
		}
		
		// 停止铃声和震动
		CallAlertManager.getInstance().stopAlerts();
	}

	@Override
	protected void onCancelled() {
		CallAlertManager.getInstance().markHandled(params);
		
		// 停止铃声和震动
		CallAlertManager.getInstance().stopAlerts();
	}	
}
