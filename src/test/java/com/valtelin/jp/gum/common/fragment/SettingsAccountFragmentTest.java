package com.valtelin.jp.gum.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.activity.DeviceListViewActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import device.Attachment;

/** The account settings page (a web page of the app's server) and the device list it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountFragmentTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void theChosenDeviceGoesBackToThePageAndIsConnected() {
        Attachment.install();
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        GumApplication app = (GumApplication) RuntimeEnvironment.getApplication();

        // opened as the settings menu's account row opens it
        SettingsAccountFragment account = SettingsAccountFragment.newInstance(" /gumplay/news/v1.1.0", "gumnews", home);
        home.getFragmentManager().beginTransaction()
                .replace(R.id.main_container, account, SettingsAccountFragment.class.getName())
                .addToBackStack(SettingsAccountFragment.class.getName())
                .commit();
        ShadowLooper.idleMainLooper();
        WebView page = home.findViewById(R.id.settings_account_webview);

        // the page's "choose the attachment" link opens the device list for a result
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "gumplay://x/device/select?callback=onDeviceSelected");
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DeviceListViewActivity.class.getName(), request.intent.getComponent().getClassName());

        // the device list answers as it does on a pick: RESULT_CANCELED with the callback, the data and device_connect
        String data = "{\"result\":{\"errorCode\":0,\"errorMessage\":\"\",\"selected\":\"GUMPLAY-0001\"}}";
        new SharedPreferenceUtil(app).set("device_name", Attachment.NAME);
        Intent picked = new Intent()
                .putExtra("callback", "onDeviceSelected")
                .putExtra("data", data)
                .putExtra("device_connect", true);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, picked);

        assertEquals("javascript:onDeviceSelected(" + data + ")", shadowOf(page).getLastLoadedUrl());
        StandIns.waitFor("a connection", 8000, app::isConnect);
    }
}
