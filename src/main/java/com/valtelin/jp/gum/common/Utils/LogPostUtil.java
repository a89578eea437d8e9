/*
 * Uploads a device log for the signed-in parent and the selected current user, then forwards the
 * API result to a caller-supplied listener. logPost first records the last-use time, then returns
 * without posting when the parent id, token or current user is missing from preferences. When
 * offline, it shows an alert that returns to TopActivity. Otherwise it sends the logger with raw
 * data enabled. setCallbacks must be called before a response arrives, because success and failed
 * forward to it without a null check.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gum.common.service.StopTooHardService;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentLogger;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

public class LogPostUtil implements GPAttachmentDBManager.ApiCallback{

	private Context mContext = null;
	private final SharedPreferenceUtil mSharedPreferenceUtil;
	private final GPAttachmentDBManager  dbManager;
	private OnLogPostFinish _callbacks;
	private final StopTooHardService mStopTooHardService;
	
	public void setCallbacks(OnLogPostFinish callbacks) {
		_callbacks = callbacks;
	}
	
	
	public interface OnLogPostFinish{
		abstract public void success(String result);
		abstract public void failed(String result);
	}
	
	/**
	 * context must be an Activity whose application is a GumApplication; both casts throw
	 * otherwise.
	 */
	public LogPostUtil(Context context){
		
		mSharedPreferenceUtil = new SharedPreferenceUtil(context);
		GumApplication gumApp =     (GumApplication) ((Activity)context).getApplication();
    	dbManager           = gumApp.getAttachmentDBManager();
    	mContext = context;
    	
    	mStopTooHardService = new StopTooHardService(context);
    	
		
	}
	
	public void logPost(GPAttachmentLogger logger, int appId){
		
		String pId      = mSharedPreferenceUtil.get(SharedPreferenceUtil.spKeyCookieParentId, "-1");
    	String pToken = mSharedPreferenceUtil.get(SharedPreferenceUtil.spKeyCookieParentGpToken, "-1");
    	
    	String userString = mSharedPreferenceUtil.get( SharedPreferenceUtil.API_CURRENT_USER, "");
	    
    	// Runs before the credential check, so the time is saved even when nothing gets posted.
    	mStopTooHardService.saveLastTime();
    	
    	// "-1" and "" are the stored markers for "not set", the same ones the sign-in code writes.
    	if(     pId.equals("-1") || 
    			pToken.equals("-1") || 
    			userString.equals("")){
    		
    		return;
    	}
    	
		if(!Utils.isConnected(mContext)){
	    	Utils.makeAlert(((Activity)mContext), "0", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent( mContext, TopActivity.class);
					((Activity) mContext).startActivity(i);
					((Activity) mContext).finish();
				}
			}, null);
	    }else{
	    	User user = new User();
	    	// The stored current user, which is the parent or a child, supplies the user id sent
	    	// with the log.
	    	user.parseJson(userString);
	    	boolean uploadRawData = true;
	    	L.e("log post");
	    	dbManager.postDevicelog(logger, pId, user.getUserId(),  pToken, appId, uploadRawData, this);
	    }
	}
	    
    	

		
	@Override
	public void success(String result) {
		_callbacks.success(result);
	}

	@Override
	public void failed(String result) {
		_callbacks.failed(result);
	}
	
	
	
}
