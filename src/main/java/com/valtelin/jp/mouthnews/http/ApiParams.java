package com.valtelin.jp.mouthnews.http;

/**
 * Api URL-Path
 *
 */
public class ApiParams {
    /**
     * マウスニュースのQuery-String
     */
    public static enum MouthNews {
        // 記事の数
        num_article,
        // 取得したい対象日
        date,
        // エリア
        area,
        // 星座コード
        sign_code,
        // 星座占いランキング順位
        num_ranking,
        // 記事本文
        text,
        // TTSのキャッシュタイプ
        cache_type
    }
}
