/*
 * Lists the signed-in account and its family members and lets the user switch the current account.
 * onCreate builds an empty adapter and list, then starts sign-in through GumSigninUtils. A
 * successful onSignIn reads cached JSON from shared preferences, marks the stored current user and
 * adds the parent user followed by each family member. Tapping another account stores it as
 * current, clears the saved device name, resets the application's connection and attachment
 * version, then requests brush replacement info. The success callback caches that info when its
 * resultCode is 0 and closes the screen, while tapping the current user closes it straight away.
 */
package com.valtelin.jp.gum.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.adapter.AccountListAdapter;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.pojo.info.BrushChenge;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

/**
 * 
 * アカウント一覧
 *
 */
public class AccountListViewActivity extends Activity implements GumSigninUtils.OnSignin, GPAttachmentDBManager.ApiCallback {

    /**  AccountListAdapter */
    private AccountListAdapter accountListAdapter;
    
    /** ListView */
    private ListView lv;
    
    /** SharedPreferenceUtil*/
    private SharedPreferenceUtil mSharedPreferenceUtil;
    
    /**
     * 初期化時処理
     * @param savedInstanceState 保存済みのステータス
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acountlistview);

        // The adapter starts empty and is filled only in onSignIn.
        accountListAdapter = new AccountListAdapter(this);

        TextView back = (TextView) findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Kept as a field because the item click handler writes the chosen user through it.
        mSharedPreferenceUtil = new SharedPreferenceUtil(this);

        lv = (ListView) findViewById(R.id.listview_activity);
        
        lv.setAdapter(accountListAdapter);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	L.d("click acount:" + position);
            	// Only a row other than the current user starts a switch.
            	if (!accountListAdapter.isCorrentUser(position)) {
            		User user = accountListAdapter.getItem(position);
            		// The new current user is written before the application is reset and before
            		// getBrushChenge runs.
            		mSharedPreferenceUtil.set("api_current_user", user.asJsonString());
                    // An empty device name is stored for the newly selected user.
                    mSharedPreferenceUtil.set("device_name", "");
            		L.d("next user:" + user.name);
            		GumApplication gap = (GumApplication) getApplication();
                    gap.disconnect();
                    gap.attachmentVersionInit();
                    // The screen stays open until the brush info callback succeeds; on failure it
                    // remains open.
                    getBrushChenge();
            	} else {
            	    finish();
            	}
            }
        });
        
        // This activity is passed as both context and OnSignin listener, and is also registered as
        // the API callback.
        GumSigninUtils gsu = new GumSigninUtils(this, this);
        gsu.onGumApiCallBack(this);
        // When isSignin reports false the screen closes at once, without waiting for a callback.
        if (!gsu.isSignin()) {
        	finish();
        }
    }

    /**
     * GumSigninUtils.OnSignin
     * @param isSuccess boolean
     */
    @Override
    public void onSignIn(boolean isSuccess) {
    	// A failed sign-in closes the list.
    	if (!isSuccess) {
    		finish();
    	} else {
    		L.d("adapter sign in");
    		SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
            String userInfo = sharedPreferenceUtil.get("api_user_info", "");
            // Both keys default to "", so a missing value skips the matching block below.
            String currentUser = sharedPreferenceUtil.get("api_current_user", "");
            
            if (!currentUser.equals("")) {
            	User current = new User();
            	current.parseJson(currentUser);
            	// Sets the user that isCorrentUser compares rows against when one is clicked.
            	accountListAdapter.setCurrent(current);
            }
            
            if (!userInfo.equals("")) {
                L.d("user info:" + userInfo);
                Info info = new Info();
                info.parseJson(userInfo);
                // The parent is added first, then each entry of families in list order.
                User parent = info.result.users;
                accountListAdapter.updateList(parent);
                if (parent.families.size() > 0) {
                    for (User child : parent.families) {
                        accountListAdapter.updateList(child);
                    }
                }
                // The refresh is posted with runOnUiThread so it runs on the UI thread whichever
                // thread delivered onSignIn.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	if (lv != null) {
                    		lv.invalidateViews();	
                    	}
                    }
                });
            }
    	}
    }

    /**
     * GumSigninUtils.OnSignin
     * @param isSuccess boolean
     */
    @Override
    public void onSignOut(boolean isSuccess) {
    	
    }

    /**
     * GumSigninUtils.OnSignin
     * @param e GumSigninUtils.ERROR_TYPE
     */
    @Override
    public void onError(GumSigninUtils.ERROR_TYPE e) {
    	
    }
    
    /**
     * ブラシ交換情報取得
     */
    private void getBrushChenge() {
    	GumApplication gumApplication = (GumApplication) AccountListViewActivity.this.getApplication();
        GPAttachmentDBManager dbManager = gumApplication.getAttachmentDBManager();
        
        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
        // Both parent values default to "-1" when they are not stored.
        String pId = sharedPreferenceUtil.get("parent_id", "-1");
        String pToken = sharedPreferenceUtil.get("parent_gpToken", "-1");
        String fid = Utils.getCurrentUserId(this);
        // When the current user is the parent, fid becomes null so the request covers the parent
        // alone; for example, pId "10" with current "10" sends null, while current "11" sends
        // "11".
        if (fid.equals(pId)) {
        	fid = null;
        }
        // The result comes back through success or failed on this activity.
        dbManager.getBrushReplaceInfo(pId, fid, pToken, this);
    }

    /**
     * GPAttachmentDBManager.ApiCallback
     * @param result String
     */
    @Override
    public void success(String result) {
    	
    	BrushChenge brushChenge = new BrushChenge();
    	brushChenge.parseJson(result);
    	// Only resultCode 0 updates the cached brush info; other codes keep the old value.
    	if (brushChenge.resultCode == 0) {
    		SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
	    	sharedPreferenceUtil.set("api_brush_chenge", brushChenge.asJsonString());
    	}
    	// The screen closes whatever the resultCode.
    	AccountListViewActivity.this.finish();
    }

    /**
     * GPAttachmentDBManager.ApiCallback
     * @param result String
     */
    @Override
    public void failed(String result) {
    	
    }
}
