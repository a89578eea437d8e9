/*
 * Runs sign-in and sign-out against the attachment API for the calling activity, using credentials
 * kept in shared preferences. isSignin and SignOut read those credentials through hasCookie, then
 * start a request; every response comes back to success or failed. success works out which request
 * answered by searching the raw text for an escaped API path. It then chains sign-in as token,
 * user info, news, unread count and brush info, storing each result before issuing the next call.
 * The caller must set callback through onGumApiCallBack before any response arrives, and isSignin
 * or SignOut must run first so the preference helper exists.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.pojo.info.BrushChenge;
import com.valtelin.jp.gum.common.pojo.info.News;
import com.valtelin.jp.gum.common.pojo.info.Unread;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gum.common.pojo.user.token.UserToken;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

/**
 * Receives the results of every request it starts, so a single instance holds one sign-in or
 * sign-out flow at a time.
 */
public class GumSigninUtils implements GPAttachmentDBManager.ApiCallback{

	private Context mContext = null;
	private Activity mActivity = null;
	private GPAttachmentDBManager mGPAttachmentDBManager = null;
	private SharedPreferenceUtil mSharedPreferenceUtil = null;
	/**
	 * Notified at the end of the chain or on error; success and failed dereference it without a
	 * null check.
	 */
	public OnSignin callback = null;
	/**
	 * These three are filled in by hasCookie and reused by every later request in the chain.
	 */
	private String mParentId     = null;
	private String mParentGpToken= null;
	private String mParentUserToken = null;
	
	public enum ERROR_TYPE{
		server_error;
	}
	
	public interface OnSignin{
		abstract public void onSignIn(boolean init_play_view); 
		abstract public void onSignOut(boolean isSignOut);
		abstract public void onError(ERROR_TYPE type);    
	}
	
	/**
	 * The activity's application must be a GumApplication, because the cast on the next lines
	 * throws otherwise.
	 */
	public GumSigninUtils(Activity _activity) {
		mContext  = _activity.getApplicationContext(); 
		mActivity = _activity;
		GumApplication gumApp = (GumApplication) mActivity.getApplication();	
		mGPAttachmentDBManager = gumApp.getAttachmentDBManager();
	}
	/**
	 * Like the one-argument form, but lets the caller choose the context used for preferences.
	 */
	public GumSigninUtils(Context context, Activity _activity) {
		mContext  = context; 
		mActivity = _activity;
		GumApplication gumApp = (GumApplication) mActivity.getApplication();	
		mGPAttachmentDBManager = gumApp.getAttachmentDBManager();
	}
	
	public void onGumApiCallBack(OnSignin _callback){
		callback = _callback;
	}
		
	/**
	 * GUM-SIGN-IN
	 */
	public boolean isSignin(){   
        
		// Created here and in SignOut, not in the constructors, so success depends on one of them
		// having run.
		mSharedPreferenceUtil = new SharedPreferenceUtil(mContext);
		
		if(hasCookie()){
			
			// When offline, the user is sent back to TopActivity, yet the method still returns
			// true because credentials exist.
			if(!Utils.isConnected(mActivity.getApplicationContext())) {
				Utils.makeAlert(mActivity, "0", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(mActivity.getApplicationContext(), TopActivity.class);
						mActivity.startActivity(i);
						mActivity.finish();
					}
				}, null);
			}else{
				mGPAttachmentDBManager.getLoginToken( mParentId, mParentGpToken, this);
			}
			return true;	
		}
		
		return false;
		
	}
	
	/**
	 * GUM-SIGN-OUT
	 */
	public boolean SignOut(){
		
		mSharedPreferenceUtil = new SharedPreferenceUtil(mContext);
		
		// Returns false without any request when credentials are missing, so callback is never
		// called in that case.
		if(hasCookie()){
			mGPAttachmentDBManager.signOut( mParentId, mParentGpToken, this);
			return true;	
		}
		return false;
	}
	
	

	
	/**
	 * "-1" is the stored marker for "not set". Reading stops at the first missing value, so a
	 * false result can leave later fields holding older values.
	 */
	private boolean hasCookie() {
        
		 mParentId = mSharedPreferenceUtil.get(SharedPreferenceUtil.spKeyCookieParentId, "-1");
		
		if ( mParentId.equals("-1") ) {
			return false;
		}
		
        mParentGpToken = mSharedPreferenceUtil.get(SharedPreferenceUtil.spKeyCookieParentGpToken, "-1");
		
		if ( mParentGpToken.equals("-1") ) {
			
			return false;
		}
		
		mParentUserToken = mSharedPreferenceUtil.get(SharedPreferenceUtil.spKeyCookieParentUserAccessToken, "-1");
		
		if ( mParentUserToken.equals("-1") ) {
			
			return false;
		}	
		
		L.d("pid:" + mParentId);
		L.d("GpToken:" + mParentGpToken);
		L.d("UserToken:" + mParentUserToken);
		
        return true;
    }
	

	@Override
	public void success(String result) {
		
		// A null or empty body is reported as server_error, with no alert shown.
		if (result == null ||  "".equals(result)) {
	    	
			callback.onError( ERROR_TYPE.server_error);
			
	        return;
	    }
		
		L.w( String.format("success => %s", result));
		
		// Connectivity is checked again on each response; going offline in the middle of the chain
		// stops it here.
		if(!Utils.isConnected(mActivity.getApplicationContext())){
	    	Utils.makeAlert(mActivity, "0", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(mActivity.getApplicationContext(), TopActivity.class);
					mActivity.startActivity(i);
					mActivity.finish();
				}
			}, null);
	    	return;
	    }
		
		
		// Responses that arrive after the activity has begun finishing are ignored.
		if(!mActivity.isFinishing()) {
			
		// The literal "\\/" matches the JSON-escaped slash "\/" in the raw response text.
		if(result.indexOf("\\/system\\/api\\/sdk\\/signin\\/token\\/get") != -1){
			
			UserToken userToken = new UserToken();
			userToken.parseJson(result);
			if(userToken.resultCode == 0){
				//User token
				mGPAttachmentDBManager.getUserInfo(mParentId, mParentGpToken, this);
				mSharedPreferenceUtil.set(SharedPreferenceUtil.API_USER_TOKEN,  userToken.asJsonString());
			}else{
			    Utils.makeAlert(mActivity,userToken.errorId, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.onSignIn(false);
						}
				    }, null);
			}

			
		}else if(result.indexOf("\\/system\\/api\\/sdk\\/user\\/more\\/get") != -1){
			
			Info info = new Info();
			info.parseJson(result);
			
			if(info.resultCode == 0){
				//user more info
				mSharedPreferenceUtil.set(SharedPreferenceUtil.API_USER_INFO, info.asJsonString());
				
				 //Parent-information
				CurrentUserCheck(info);
					
			    // The application id is stored as a string; when it is missing, the default "-1"
			    // is parsed and -1 is sent.
			    mGPAttachmentDBManager.getNewsInfo( mParentId, mParentGpToken,Integer.parseInt(mSharedPreferenceUtil.get(SharedPreferenceUtil.PREF_APPLICATION_ID, "-1")), this);
			    
			}else{
				Utils.makeAlert(mActivity,info.errorId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSignIn(false);
					}
			    }, null);
		    }
			
		}else if(result.indexOf("\\/system\\/api\\/sdk\\/info\\/get\\/unread") != -1){
			
			Unread unread = new Unread();
			unread.parseJson(result);
			if(unread.resultCode == 0){
				
				mSharedPreferenceUtil.set(SharedPreferenceUtil.API_NEWS_UNREAD_COUNT, unread.cnt);
				
				String fid = Utils.getCurrentUserId(mContext);
				
				// When the current user is the parent, fid becomes null, so the brush request is
				// made for the parent alone.
				if(fid.equals(mParentId)){//is parent
					fid = null;
				}
				mGPAttachmentDBManager.getBrushReplaceInfo(mParentId, fid, mParentGpToken, this);
			}else{
				Utils.makeAlert(mActivity, unread.errorId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSignIn(false);
					}
			    }, null);
		    }
		}else if(result.indexOf("\\/system\\/api\\/sdk\\/info\\/get") != -1){
			
	       News news = new News();
		   news.parseJson(result);
		   
			if(news.resultCode == 0){
				
				mSharedPreferenceUtil.set(SharedPreferenceUtil.API_NEWS_INFO, news.asJsonString());
				mGPAttachmentDBManager.getUnreadNewsCount(mParentId, mParentGpToken,Integer.parseInt(mSharedPreferenceUtil.get(SharedPreferenceUtil.PREF_APPLICATION_ID, "-1")), this);
				
			}else{
				Utils.makeAlert(mActivity,news.errorId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSignIn(false);
					}
			    }, null);
		    }
				
			
		}else if(result.indexOf("\\/system\\/api\\/sdk\\/toothbrush\\/get") != -1){
	
		  BrushChenge brush = new BrushChenge();
		  brush.parseJson(result);
		  
			if(brush.resultCode == 0){
				
				mSharedPreferenceUtil.set(SharedPreferenceUtil.API_BRUSH_CHENGE, brush.asJsonString());
				// Last step of the sign-in chain: only here is onSignIn(true) called.
				callback.onSignIn(true);
			 													
			}else{
				Utils.makeAlert(mActivity,brush.errorId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSignIn(false);
					}
			    }, null);
		    }
				
		}else if(result.indexOf("\\/system\\/api\\/sdk\\/signOut") != -1){
			
			Info info = new Info();
			info.parseJson(result);
			
			if(info.resultCode == 0){
				// Writing "-1" back into the id and token keys makes hasCookie return false on the
				// next check.
				mSharedPreferenceUtil.set( SharedPreferenceUtil.spKeyCookieParentId,          "-1");
				mSharedPreferenceUtil.set( SharedPreferenceUtil.spKeyDeviseAddress,           "-1");
				mSharedPreferenceUtil.set( SharedPreferenceUtil.spKeyDeviseName,              "-1");
				mSharedPreferenceUtil.set( SharedPreferenceUtil.API_CURRENT_USER,             "");
				mSharedPreferenceUtil.set( SharedPreferenceUtil.spKeyCookieParentUserAccessToken, "-1");
				
				callback.onSignOut(true);
				
			}else{
				Utils.makeAlert(mActivity,info.errorId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSignOut(false);
					}
			    }, null);
		    }
			
		
		}else if(result.indexOf("\\/system\\/api\\/sdk\\/signout") != -1){

			Info info = new Info();
			info.parseJson(result);
			if(info.resultCode == 0){
				mSharedPreferenceUtil.set( SharedPreferenceUtil.spKeyCookieParentId,          "-1");
				mSharedPreferenceUtil.set( SharedPreferenceUtil.spKeyDeviseAddress,           "-1");
				mSharedPreferenceUtil.set( SharedPreferenceUtil.spKeyDeviseName,              "-1");
				mSharedPreferenceUtil.set( SharedPreferenceUtil.API_CURRENT_USER,             "");
				mSharedPreferenceUtil.set( SharedPreferenceUtil.spKeyCookieParentUserAccessToken, "-1");
				
				callback.onSignOut(true);
				
			}else{
				Utils.makeAlert(mActivity,info.errorId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSignOut(false);
					}
			    }, null);
		    }
		}
		}
	}
	
	
	@Override
	public void failed(String result) {
		L.w( String.format("failed => %s", result));
		
		// Any transport failure shows a generic alert, and server_error reaches the callback only
		// after the user taps it.
		Utils.makeAlert(mActivity, "0", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onError(ERROR_TYPE.server_error);
			}
	    }, null);
	}


	
	
	/**
	 * Keeps API_CURRENT_USER in line with freshly fetched parent info, matching by name. With no
	 * stored user, the parent is saved; if the name equals the parent's, the parent is refreshed;
	 * if it equals a child's, that child is saved; otherwise the parent is used. For example,
	 * stored "B" with children "A" and "B" selects child "B".
	 */
	private void CurrentUserCheck(Info info){
		
		User parent = info.result.users;//api_parent_info
		String cus = mSharedPreferenceUtil.get(SharedPreferenceUtil.API_CURRENT_USER,"");
		
		if(cus.equals("")){
			mSharedPreferenceUtil.set(SharedPreferenceUtil.API_CURRENT_USER, parent.asJsonString());
		}else{
			
		User cu = new User();
		cu.parseJson(cus);
		//cu is current user, if parent eq current,return parent to current,either child;
		if(parent.name.equals(cu.name)){
			mSharedPreferenceUtil.set(SharedPreferenceUtil.API_CURRENT_USER, parent.asJsonString());
		}else{
			
			if(parent.families.size() >0){
				for(User child:parent.families){
					if(child.name.equals(cu.name)){
						mSharedPreferenceUtil.set(SharedPreferenceUtil.API_CURRENT_USER, child.asJsonString());
						return;
					}
					
				}
			}
			// no matching child: fall back to the parent
			mSharedPreferenceUtil.set(SharedPreferenceUtil.API_CURRENT_USER, parent.asJsonString());
		 }
		
		}
	}
}
