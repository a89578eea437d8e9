/*
 * Tests the account settings web page and the activities it opens for a result. One test follows
 * the page's device link to DeviceListViewActivity and feeds back a pick, expecting the page's
 * callback and a connection. Two tests follow the icon link through openIconChoice and
 * chooseSource, taking a photo by camera or by album pick, and follow it into IconChengeActivity.
 * Each step takes the intent recorded by getNextStartedActivityForResult and answers it with
 * receiveResult, so every started activity is paired with its own result. PhoneMediaStore is
 * registered under MediaStore.AUTHORITY wherever photos are resolved to files.
 */
package com.valtelin.jp.gum.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.activity.DeviceListViewActivity;
import com.valtelin.jp.gum.common.activity.IconChengeActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.views.IconSurfaceView;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import device.Attachment;
import phone.PhoneMediaStore;

/** The account settings page (a web page of the app's server) and the device list it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountFragmentTest {

    /** A photo in the phone's album. */
    private static final String PHOTO_FILE = "/storage/emulated/0/DCIM/Camera/IMG_0012.jpg";

    /**
     * Runs once before any test of the class.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * A signed-in user with an installed Attachment picks a device on the account page; the page
     * gets the pick and the app connects.
     */
    @Test
    public void theChosenDeviceGoesBackToThePageAndIsConnected() {
        Attachment.install();
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        GumApplication app = (GumApplication) RuntimeEnvironment.getApplication();

        // opened as the settings menu's account row opens it
        SettingsAccountFragment account = SettingsAccountFragment.newInstance(" /gumplay/news/v1.1.0", "gumnews", home);
        // Replaces main_container and adds the change to the back stack, tagged and named with the
        // class name, as the settings row does.
        home.getFragmentManager().beginTransaction()
                .replace(R.id.main_container, account, SettingsAccountFragment.class.getName())
                .addToBackStack(SettingsAccountFragment.class.getName())
                .commit();
        // The commit is asynchronous; idling the looper runs it so the page's webview exists.
        ShadowLooper.idleMainLooper();
        WebView page = home.findViewById(R.id.settings_account_webview);

        // the page's "choose the attachment" link opens the device list for a result
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "gumplay://x/device/select?callback=onDeviceSelected");
        // The device link must have started exactly this activity for a result; its intent is
        // needed to deliver the answer.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DeviceListViewActivity.class.getName(), request.intent.getComponent().getClassName());

        // the device list answers as it does on a pick: RESULT_CANCELED with the callback, the data and device_connect
        String data = "{\"result\":{\"errorCode\":0,\"errorMessage\":\"\",\"selected\":\"GUMPLAY-0001\"}}";
        // The device name is saved before the result arrives; the result's device_connect extra is
        // followed by the connection the test waits for below.
        new SharedPreferenceUtil(app).set("device_name", Attachment.NAME);
        Intent picked = new Intent()
                .putExtra("callback", "onDeviceSelected")
                .putExtra("data", data)
                .putExtra("device_connect", true);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, picked);

        // The callback extra names the page's function and the data extra is passed to it
        // verbatim, e.g. javascript:onDeviceSelected({"result":...}).
        assertEquals("javascript:onDeviceSelected(" + data + ")", shadowOf(page).getLastLoadedUrl());
        // The connection completes asynchronously, so it is polled.
        StandIns.waitFor("a connection", 10000, app::isConnect);
    }

    /**
     * Opens the account page from the settings menu and follows its "change the icon" link, which
     * asks where the photo comes from; returns the page.
     */
    private static WebView openIconChoice(HomeActivity home) {
        // Goes the user's way: the settings menu, then the account row.
        StandIns.tapMenu(home, R.id.main_menu_button_settings);
        home.findViewById(R.id.settings_account).performClick();
        ShadowLooper.idleMainLooper();
        WebView page = home.findViewById(R.id.settings_account_webview);
        assertEquals(URLs.SETTINGS_ACCOUNT, shadowOf(page).getLastLoadedUrl());
        // Finds the first gumplay link on the account page whose path contains /icon/select.
        Matcher link = Pattern.compile("href=\"(gumplay://[^\"]*/icon/select[^\"]*)\"").matcher(StandIns.page(home, URLs.SETTINGS_ACCOUNT));
        assertTrue("an icon link", link.find());
        // HTML escapes & as &amp; in href values; the escape is undone so the client gets the real
        // query, e.g. a=1&amp;b=2 becomes a=1&b=2.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&")));
        return page;
    }

    /** Taps the button of the photo-source alert (camera or album). */
    private static void chooseSource(HomeActivity home, int button, int label) {
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the label guards the button choice: positive is expected to be the camera,
        // negative the album.
        assertEquals(home.getString(label), source.getButton(button).getText().toString());
        source.getButton(button).performClick();
        // Lets the click's work run before the started intent is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCameraPhotoComesBackToThePageAsTheEditorsClippedIcon() throws Exception {
        // Registered before the activity is built, so media-store queries from the app are
        // answered by PhoneMediaStore.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        WebView page = openIconChoice(home);
        chooseSource(home, DialogInterface.BUTTON_POSITIVE, R.string.select_camera);

        // the camera takes a photo into the file it was given
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // (the store's scan of the file: Uri the app names gives the camera a content: Uri)
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output is a content Uri, not a file Uri, so the store must map it back to a
        // file.
        assertEquals("content", output.getScheme());
        File scanned = PhoneMediaStore.fileOf(output);
        assertNotNull("the media store scanned the photo's file", scanned);
        // A 400 by 300 red bitmap written as JPEG at quality 100 gives the app a real image to
        // read from the scanned file.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(scanned)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The camera writes into EXTRA_OUTPUT, so the result carries an empty intent.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // the photo opens in the icon editor; given its surface, as on the phone, its OK clips the icon
        // (Robolectric's legacy graphics draw nothing, so only the icon's form and size can be checked)
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(IconChengeActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is built from the recorded intent, since starting it for a result only
        // records the intent.
        IconChengeActivity editor = Robolectric.buildActivity(IconChengeActivity.class, edit.intent).setup().get();
        IconSurfaceView surface = editor.findViewById(R.id.edit_image);
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 600, 800);
        editor.findViewById(R.id.edit_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent clipped = shadowOf(editor).getResultIntent();
        // The result's data extra is JSON of the form
        // {"result":{"image":"data:image/jpeg;base64,..."}}.
        String image = new JSONObject(clipped.getStringExtra("data")).getJSONObject("result").getString("image");
        assertTrue(image, image.startsWith("data:image/jpeg;base64,"));
        // Only the part after the first comma is Base64; the data: prefix is dropped before
        // decoding.
        byte[] jpeg = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap icon = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The icon is 300 by 300, whatever the 400 by 300 photo and the 600 by 800 surface.
        assertEquals(300, icon.getWidth());
        assertEquals(300, icon.getHeight());

        // the page's callback gets the icon
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, clipped);
        // The page's onIconSelected receives the editor's data string unchanged.
        assertEquals("javascript:onIconSelected(" + clipped.getStringExtra("data") + ")", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * An album pick returns a media document Uri, and the editor must still receive the photo's
     * file path.
     */
    @Test
    public void anAlbumPickOpensTheEditorOnThePhotosFile() throws Exception {
        // the phone's media documents (the album picker's answers) and its media store
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        // Declares the media documents provider with the documents interface filter, so the
        // package manager reports a documents provider for that authority.
        ProviderInfo documents = new ProviderInfo();
        documents.authority = "com.android.providers.media.documents";
        documents.packageName = "com.android.providers.media";
        documents.name = "com.android.providers.media.MediaDocumentsProvider";
        documents.exported = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(documents);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(
                new ComponentName(documents.packageName, documents.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // Signs in only after both providers are registered.
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        openIconChoice(home);
        chooseSource(home, DialogInterface.BUTTON_NEGATIVE, R.string.select_albam);

        // The album request wraps the real picker intent in EXTRA_INTENT, so the inner intent is
        // checked.
        ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
        Intent picker = album.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // the picker answers with the photo's media document; the media store knows its file
        shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(documents.authority, "image:" + ContentUris.parseId(PhoneMediaStore.uriOf(new File(PHOTO_FILE))))));

        // The picked document "image:<id>" is resolved through the media store to its file before
        // the editor starts.
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(IconChengeActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor receives the plain file path, so PHOTO_FILE must come back unchanged from the
        // document Uri.
        assertEquals(PHOTO_FILE, edit.intent.getStringExtra("path"));
    }
}
