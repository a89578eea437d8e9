package jp.zennorex.http.client.util;

/**
 * Base64 エンコード。
 */
public final class Base64 {

    private Base64() {
        throw new UnsupportedOperationException();
    }

    /**
     * バイト配列を Base64 文字列にする (改行なし)。
     *
     * @param source 変換元
     * @return Base64 文字列
     */
    public static String encodeBytes(final byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
