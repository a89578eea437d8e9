/*
 * Groups app-wide helpers. The ID form of makeAlert looks up string resources through
 * getAlertString and hands the result to the seven-argument makeAlert, which is the one method
 * that builds and shows the dialog. checkTutorial builds per-user keys from getCurrentUserId, and
 * both read and write the same SharedPreferenceUtil store. getUriFomtIntentData turns picker URIs
 * into paths, using getDataColumn for every content-provider lookup. AnatherAppStart launches an
 * AppType package by name or falls back to its store page.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthnews.Utils.NewsUtil;

/**
 * 共通ユーティリティ
 */
public class Utils {

    /** アラート文言のリソース名の接頭辞 (alert_dialog_<id>_title / _message / _ok / _cancel) */
    private static final String ALERT_PREFIX = "alert_dialog_";
    /** リソースにボタン文言が無い時のOKボタン */
    private static final String DEFAULT_OK = "OK";
    /** リソースにボタン文言が無い時のキャンセルボタン */
    private static final String DEFAULT_CANCEL = "キャンセル";

    /** WebViewのUserAgentに付け足す文字列。HomeActivityが渡す " /gumplay/news/v1.1.0" と同じ形 */
    private static final String USER_AGENT_VERSION = "v1.1.0";

    /**
     * 連携アプリの種類。パッケージ名で起動し、未インストールならストアを開く。
     */
    public enum AppType {
        BAND("com.valtelin.jp.gumband"),
        MONSTER("com.valtelin.jp.gummonster");

        private final String packageName;

        AppType(String packageName) {
            this.packageName = packageName;
        }
    }

    private Utils() {
        // no instance
    }

    /**
     * アラートを作成して表示します。
     * idOrTextがalerts.xmlのアラートIDならその文言を、それ以外ならidOrTextそのものをメッセージにします。
     * okがnullでもOKボタンは出し、押すと閉じるだけになります。cancelがnullの時はキャンセルボタンを出しません。
     *
     * @param activity 表示するActivity
     * @param idOrText アラートID (例 "0") またはメッセージ
     * @param ok       OKボタンのリスナー
     * @param cancel   キャンセルボタンのリスナー
     * @return 表示したダイアログ
     */
    public static Dialog makeAlert(Activity activity, String idOrText,
                                   DialogInterface.OnClickListener ok,
                                   DialogInterface.OnClickListener cancel) {
        // These defaults stay in effect when idOrText is plain text, or when it looks like an ID
        // but has no message resource.
        String title = null;
        String message = idOrText;
        String okText = DEFAULT_OK;
        String cancelText = DEFAULT_CANCEL;

        // IDとして使える文字列だけリソースを探す ("package:type/name" として解釈されないように)
        if (idOrText != null && idOrText.matches("\\w+")) {
            // The message resource alone decides whether idOrText is an ID. For example, "0" is
            // looked up as alert_dialog_0_message; if that is missing, "0" itself becomes the
            // message and the title stays null.
            String idMessage = getAlertString(activity, idOrText, "message");
            if (idMessage != null) {
                message = idMessage;
                // Title, ok and cancel resources are optional per ID; a missing title is simply
                // not shown.
                title = getAlertString(activity, idOrText, "title");
                String s = getAlertString(activity, idOrText, "ok");
                if (s != null) okText = s;
                s = getAlertString(activity, idOrText, "cancel");
                if (s != null) cancelText = s;
            }
        }
        L.d(String.format("makeAlert id => %s", idOrText));

        // The cancel text is forwarded only when a cancel listener exists, because a null
        // cancelText is what suppresses the negative button.
        return makeAlert(activity, title, message, okText, cancel != null ? cancelText : null, ok, cancel);
    }

    /**
     * ボタンが1つのアラートを作成して表示します。
     *
     * @param activity 表示するActivity
     * @param title    タイトル (nullまたは空なら出さない)
     * @param message  メッセージ (nullまたは空なら出さない)
     * @param okText   OKボタンの文言
     * @param ok       OKボタンのリスナー (nullなら閉じるだけ)
     * @return 表示したダイアログ
     */
    public static Dialog makeAlert(Activity activity, String title, String message, String okText,
                                   DialogInterface.OnClickListener ok) {
        // A null cancelText means no negative button, so this dialog always has exactly one
        // button.
        return makeAlert(activity, title, message, okText, null, ok, null);
    }

    /**
     * ボタンが2つのアラートを作成して表示します。
     * cancelTextがnullの時はキャンセルボタンを出しません。
     *
     * @param activity   表示するActivity
     * @param title      タイトル (nullまたは空なら出さない)
     * @param message    メッセージ (nullまたは空なら出さない)
     * @param okText     OKボタンの文言
     * @param cancelText キャンセルボタンの文言
     * @param ok         OKボタンのリスナー (nullなら閉じるだけ)
     * @param cancel     キャンセルボタンのリスナー (nullなら閉じるだけ)
     * @return 表示したダイアログ
     */
    public static Dialog makeAlert(Activity activity, String title, String message, String okText,
                                   String cancelText, DialogInterface.OnClickListener ok,
                                   DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // An empty string is treated like null, so no empty title area is created.
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        if (message != null && !message.equals("")) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(okText, ok);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancel);
        }
        // 呼び出し側の処理はボタンで続くので、戻るキーや外側タップでは閉じない
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        // The dialog is already showing when returned; callers keep it only to dismiss it or check
        // its state.
        dialog.show();
        return dialog;
    }

    /**
     * ログアウト確認のアラートを作成して表示します。キャンセルは閉じるだけです。
     *
     * @param activity 表示するActivity
     * @param ok       ログアウトボタンのリスナー
     * @return 表示したダイアログ
     */
    public static Dialog makeLogOutAlert(Activity activity, DialogInterface.OnClickListener ok) {
        // "logout" resolves to the alert_dialog_logout_* resources. If the message resource is
        // absent, the literal "logout" is shown as the message.
        return makeAlert(activity, "logout", ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * alerts.xmlの文言を名前で引きます。無ければnull。
     */
    private static String getAlertString(Context context, String id, String kind) {
        // The resource name is built like alert_dialog_0_title; getIdentifier returns 0 when no
        // string resource of that name exists in the app package.
        int resId = context.getResources().getIdentifier(ALERT_PREFIX + id + "_" + kind, "string", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        return context.getString(resId);
    }

    /**
     * ネットワークに接続しているか
     *
     * @param context Context
     * @return 接続中ならtrue
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is reported as
        // not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 選択中のユーザーIDを取得します。
     *
     * @param context Context
     * @return ユーザーID。選択中のユーザーが無い時は ""
     */
    public static String getCurrentUserId(Context context) {
        SharedPreferenceUtil spu = new SharedPreferenceUtil(context);
        // The current user is stored as a JSON string; "" means no user is selected.
        String userString = spu.get(SharedPreferenceUtil.API_CURRENT_USER, "");
        if (userString.equals("")) {
            return "";
        }
        User user = new User();
        // The returned ID depends entirely on what User.parseJson extracts; a null ID is
        // normalised to "".
        user.parseJson(userString);
        String id = user.getUserId();
        return id == null ? "" : id;
    }

    /**
     * アプリのバージョン名 (例 "1.4")
     *
     * @param context Context
     * @return バージョン名。取得できない時は ""
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 request only the basic package info, which is enough for versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Band用のUserAgent (WebView既定のUserAgentの後ろに付ける。先頭は空白)
     *
     * @param context Context
     * @return " /gumplay/band/v1.1.0"
     */
    public static String getBandUserAgent(Context context) {
        return " /gumplay/band/" + USER_AGENT_VERSION;
    }

    /**
     * News用のUserAgent (WebView既定のUserAgentの後ろに付ける。先頭は空白)
     *
     * @param context Context
     * @return " /gumplay/news/v1.1.0"
     */
    public static String getNewsUserAgent(Context context) {
        return " /gumplay/news/" + USER_AGENT_VERSION;
    }

    /**
     * 画面サイズを取得します。(NewsUtil.overrideGetSizeと同じもの)
     *
     * @param context Context
     * @return 画面サイズ(px)
     */
    public static Point overrideGetSize(Context context) {
        return NewsUtil.overrideGetSize(context);
    }

    /**
     * dpをpxに変換します。
     *
     * @param context Context
     * @param dp      dp
     * @return px
     */
    public static float convertDpToPx(Context context, int dp) {
        // No rounding is applied; for example, 10 dp at density 2.0 gives 20.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * ホームのチュートリアルを見たことがあるか (ユーザーごと)。
     * 呼ぶと見たことにします。初回だけfalseを返すので、falseならチュートリアルを表示します。
     *
     * @param context Context
     * @return 見たことがあればtrue
     */
    public static boolean isTutorialHome(Context context) {
        return checkTutorial(context, SharedPreferenceUtil.TUTORIAL_PLAY_HOME);
    }

    /**
     * お口チェックのチュートリアルを見たことがあるか (ユーザーごと)。
     * 呼ぶと見たことにします。初回だけfalseを返すので、falseならチュートリアルを表示します。
     *
     * @param context Context
     * @return 見たことがあればtrue
     */
    public static boolean isTutorialMouthCheck(Context context) {
        return checkTutorial(context, SharedPreferenceUtil.TUTORIAL_PLAY_MOUTHCHECK);
    }

    private static boolean checkTutorial(Context context, String keyPrefix) {
        SharedPreferenceUtil spu = new SharedPreferenceUtil(context);
        // The key is the prefix plus the user ID; with no selected user the ID is "", so the bare
        // prefix becomes the key.
        String key = keyPrefix + getCurrentUserId(context);
        // Reading has a side effect: the first call for a key stores true, so a second call for
        // the same user returns true even if the tutorial was never actually shown.
        boolean isPlayed = spu.get(key, false);
        if (!isPlayed) {
            spu.set(key, true);
        }
        L.d(String.format("tutorial %s => %s", key, isPlayed));
        return isPlayed;
    }

    /**
     * 画像選択で返ってきたUriからファイルパスを取得します。
     *
     * @param context Context
     * @param uri     content:// または file:// のUri
     * @return ファイルパス。取得できない時はnull
     */
    public static String getUriFomtIntentData(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // DocumentsContract exists only from KitKat (API 19), hence the version check before
        // touching document URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document IDs have the form type:value. For example, "image:123" splits into
            // ["image", "123"].
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // 例 "primary:DCIM/a.jpg"
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    // Only the primary volume maps to external storage; IDs for other volumes
                    // return null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 例 "image:123"
                if (split.length > 1) {
                    // Queries the Images table by _ID using the part after the colon; for example,
                    // "image:123" becomes _ID=123.
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the DATA column, which holds the file path, is requested.
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // An empty result makes moveToFirst return false, so the method falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider has no DATA column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any query failure is logged and turned into null. The finally block closes the
            // cursor on every path, including the early return inside the try.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 連携アプリを起動します。インストールされていなければストアのページを開きます。
     *
     * @param type     起動するアプリ
     * @param activity 起動元のActivity
     */
    public static void AnatherAppStart(AppType type, Activity activity) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(type.packageName);
        if (intent == null) {
            L.d(String.format("%s is not installed", type.packageName));
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + type.packageName));
        }
        activity.startActivity(intent);
    }
}
