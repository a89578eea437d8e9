/*
 * Runs a scripted, self-playing tutorial of the news screen. It fills a sample date, weather,
 * temperature, rain-probability and article layout with fixed values, builds fade, slide and scale
 * animators in onCreateView, and then drives them from a one-second tick. TimeCountHandler
 * increments countTime on each tick and starts a step when countTime equals that step's
 * animationNTime. Taps go through onClick to clickAnimationController, which runs the next pending
 * step at once and shifts the later start times with setAnimationTime. The isTappedAnimation flags
 * are shared by the tick and tap paths so each balloon step runs only once, and currentAnimator
 * holds the last started animator so onPause and onResume can pause and resume it along with the
 * tick. The last step, endAllAnimation, checks sign-in and either returns to the home screen or
 * leaves the sign-in and device-connection callbacks to open the news or home screen through the
 * parent activity.
 */
package com.valtelin.jp.mouthnews.Fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.Utils.NewsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ニュースチュートリアル画面
 */
public class NewsTutorialFragment extends Fragment implements View.OnClickListener, GumSigninUtils.OnSignin, HomeActivity.OnDeviceListener {

    /**
     * 親アクティビティ
     */
    private HomeActivity mParentActivity;

    /**
     * 画面のサイズ
     */
    private Point mWindowSize;

    ///////////// 開始アニメーション ///////////////
    /** 歯磨きをしましょうオーバーレイ出現アニメーター */
    private ObjectAnimator brushingOverlayAppearAnimator = null;
    /** 歯磨きをしましょうオーバーレイ消失アニメーター */
    private ObjectAnimator brushingOverlayDisappearAnimator = null;

    /** タイマーを消して、停止ボタンを出現させるアニメーションセット */
    private AnimatorSet stopButtonAppearAnimatorSet = null;
    /** タイマーを出して、停止ボタンを消失させるアニメーションセット */
    private AnimatorSet stopButtonDisappearAnimatorSet = null;

    /** マージンセット変数 */
    private int datesMargin5 = 5;
    /**
     * Like datesMargin5 and datesAreaHeight, these start as dp counts and onCreateView overwrites
     * them in place with pixel values; at density 3.0, datesMargin10 becomes (int)(10 * 3.0 + 0.5)
     * = 30.
     */
    private int datesMargin10 = 10;
    private int datesMargin20 = 20;
    private int datesMargin30 = 30;
    private int datesMargin40 = 40;

    /** 現在進行中のアニメーター */
    private Animator currentAnimator = null;


    //////////////// 日付 /////////////////////

    /** 日付・天気に必要なエリアのレイアウト全体エリア */
    private View allArea = null;

    /** 日付・天気に必要なエリアのレイアウト全体サイズ */
    private int allAreaHeight = -1;


    /** 天気に必要なエリアのレイアウト本体エリア */
    private View datesArea = null;

    /** 天気に必要なエリアのレイアウト本体サイズ */
    private int datesAreaHeight = 78;


    /** 地域名テキストオブジェクト */
    private TextView statesTextView = null;


    /** 天気画像ウィジェットオブジェクト */
    private ImageView weatherImageView = null;

    /** 天気画像のtranslationX */
    private float datesWeatherTranslationX = -1;


    /** 気温の合わせ技View */
    private View datesTemperatureAreaView = null;

    /** 気温の合わせ技Viewのtranslation */
    private float datesTemperatureTranslationX = -1;


    /** 降水確率の合わせ技View */
    private View datesRainProbabilityAreaView = null;

    /** 降水確率の合わせ技Viewのtranslation */
    private float datesRainProbabilityTranslationX = -1;

    ////////////////// 手アニメータ ///////////////////
    /** 手のアニメーター */
    private ObjectAnimator handAnimator = null;

    /////////////// タイマー設定変数///////////////////
    /** タイマーハンドラー */
    private Handler timerHandler = new Handler();
    /** 時間をカウントするハンドラー */
    private TimeCountHandler timerCountHandler = null;
    /** 時間のカウント */
    private int countTime = 0;

    /** タイマーを動画のタイミングを合わせたり、止めたりさせるための変数：true(止める) false(動く) */
    private boolean isStopAnimation = false;


    /////////////////// アニメーションで使用する変数 //////////////////
    // I/Oアニメータ設定用変数
    /** 気温エリア、降水確率の合わせ技Viewを拡大・縮小させるための変数 */
    PropertyValuesHolder holderTextScaleToX = null;
    /**
     * All holders are built in onCreateView and reused by several ObjectAnimators in
     * startWeatherAnimatorSet. The To pair grows a view from normal size to double and the From
     * pair shrinks it back, so running a To pair and then a From pair on the same view leaves it
     * at scale 1.
     */
    PropertyValuesHolder holderTextScaleToY = null;
    PropertyValuesHolder holderTextScaleFromX = null;
    PropertyValuesHolder holderTextScaleFromY = null;

    /** 天気画像を拡大・縮小させるための変数 */
    PropertyValuesHolder holderBiggerScaleToX = null;
    /**
     * Same To/From pattern as the text holders, but to four times the size; only the weather image
     * uses these.
     */
    PropertyValuesHolder holderBiggerScaleToY = null;
    PropertyValuesHolder holderBiggerScaleFromX = null;
    PropertyValuesHolder holderBiggerScaleFromY = null;

    /** 天気画像、気温エリア、降水確率の合わせ技Viewを上下に動かすための変数 */
    PropertyValuesHolder holderTextTranslationToY1 = null;
    /**
     * The first three move a view from mWindowSize.y, just below the bottom edge, up to 5/20, 7/20
     * and 9/20 of the screen height; the last three start from those same points and return to 0.
     * On a 1920 px tall screen ToY1 ends at 480, ToY2 at 672 and ToY3 at 864, so an entry holder
     * and an exit holder with the same fraction (ToY1/ToY4, ToY2/ToY5) hand off without a jump.
     */
    PropertyValuesHolder holderTextTranslationToY2 = null;
    PropertyValuesHolder holderTextTranslationToY3 = null;
    PropertyValuesHolder holderTextTranslationToY4 = null;
    PropertyValuesHolder holderTextTranslationToY5 = null;
    PropertyValuesHolder holderTextTranslationToY6 = null;


    // アニメータ
    /** 天気エリアの日付・天気アニメーター */
    private ValueAnimator datesAreaHeightDecreaseAnimator = null;

    /** ニュースエリアの表示アニメーター */
    private ObjectAnimator mainAreaAppearAnimator = null;

    /** 全体エリアの消失アニメーター */
    private ObjectAnimator allAreaDisappearAnimator = null;


    /** 吹き出し1のアニメーター */
    private ObjectAnimator balloon1AppearAnimator = null;

    /** 吹き出し2のアニメーター */
    private AnimatorSet balloon2AppearAnimator = null;

    /** 吹き出し3のアニメーター */
    private AnimatorSet balloon3AppearAnimator = null;

    /** 吹き出し4のアニメーター */
    private AnimatorSet balloon4AppearAnimator = null;

    /** 吹き出し4消失のアニメーター */
    private AnimatorSet balloon4DisappearAnimator = null;

    /** 吹き出し6のアニメーター */
    private AnimatorSet balloon6AppearAnimator = null;

    /** 吹き出し７のアニメーター */
    private AnimatorSet balloon7AppearAnimator = null;

    /** 吹き出し8のアニメーター */
    private AnimatorSet balloon8AppearAnimator = null;


    //////////// その他 ///////////////////
    /** 一時停止中か：true(止める) false(動く) */
    private boolean isPausing = false;

    /** デバイス接続中 */
    private boolean isDeviceConnecting = false;

    ////////////// 各々アニメーションの状態をチェックするための変数 ///////////////
    /** アニメーション1がタップされたか：true(再生されている) false(再生されてない) */
    private boolean isTappedAnimation1 = false;

    /** アニメーション2がタップされたか：true(再生されている) false(再生されてない) */
    private boolean isTappedAnimation2 = false;

    /** アニメーション3がタップされたか：true(再生されている) false(再生されてない) */
    private boolean isTappedAnimation3 = false;

    /** アニメーション4がタップされたか：true(再生されている) false(再生されてない) */
    private boolean isTappedAnimation4 = false;

    /** アニメーション5がタップされたか：true(再生されている) false(再生されてない) */
    private boolean isTappedAnimation5 = false;

    /** アニメーション6がタップされたか：true(再生されている) false(再生されてない) */
    private boolean isTappedAnimation6 = false;

    /** アニメーション7がタップされたか：true(再生されている) false(再生されてない) */
    private boolean isTappedAnimation7 = false;

    /** アニメーション8がタップされたか：true(再生されている) false(再生されてない) */
    private boolean isTappedAnimation8 = false;

    /** アニメーション9がタップされたか：true(再生されている) false(再生されてない) */
    private boolean isTappedAnimation9 = false;

    /** アニメーション10がタップされたか：true(再生されている) false(再生されてない) */
    private boolean isTappedAnimation10 = false;


    ////////////// チュートリアルの変数設定 ///////////////
    /** 吹き出しの再生間隔(秒) */
    private final int animation2Interval = 1;
    /** 吹き出しの再生間隔(秒) */
    private final int animation3Interval = 2;
    /** 吹き出しの再生間隔(秒) */
    private final int animation4Interval = 5;
    /** 吹き出しの再生間隔(秒) */
    private final int animation5Interval = 5;
    /** 吹き出しの再生間隔(秒) */
    private final int animation6Interval = 3;
    /** 吹き出しの再生間隔(秒) */
    private final int animation7Interval = 2;
    /** 吹き出しの再生間隔(秒) */
    private final int animation8Interval = 5;
    /** 吹き出しの再生間隔(秒) */
    private final int animation9Interval = 1;
    /** 吹き出しの再生間隔(秒) */
    private final int animation10Interval = 4;
    /** 吹き出しの再生間隔(秒) */
    private final int animation11Interval = 4;
    /** 吹き出しの再生間隔(秒) */
    private final int animation12Interval = 1;
    /** 吹き出しの再生間隔(秒) */
    private final int animation13Interval = 6;

    /** 1回目のアニメーション開始タイム */
    private int animation1Time = 10 * 1000;
    /** 2回目のアニメーション開始タイム */
    private int animation2Time = 10 * 1000;
    /** 3回目のアニメーション開始タイム */
    private int animation3Time = 10 * 1000;
    /** 4回目のアニメーション開始タイム */
    private int animation4Time = 10 * 1000;
    /** 5回目のアニメーション開始タイム */
    private int animation5Time = 10 * 1000;
    /** 6回目のアニメーション開始タイム */
    private int animation6Time = 10 * 1000;
    /** 7回目のアニメーション開始タイム */
    private int animation7Time = 10 * 1000;
    /** 8回目のアニメーション開始タイム */
    private int animation8Time = 10 * 1000;
    /** 9回目のアニメーション開始タイム */
    private int animation9Time = 10 * 1000;
    /** 10回目のアニメーション開始タイム */
    private int animation10Time = 10 * 1000;
    /** 11回目のアニメーション開始タイム */
    private int animation11Time = 10 * 1000;
    /** 12回目のアニメーション開始タイム */
    private int animation12Time = 10 * 1000;
    /** 13回目のアニメーション開始タイム */
    private int animation13Time = 10 * 1000;

    /** タップアクションをもらった時に0.5秒ストップするための変数設定 */
    private boolean isBarrageStop = false;



    /**
     * The framework recreates fragments through this no-argument constructor, so anything set only
     * by newInstance is absent in a recreated instance; onAttach supplies mParentActivity in that
     * case.
     */
    public NewsTutorialFragment() {
        // Required empty public constructor
    }

    /**
     * ファクトリーメソッド
     * @return ニュースチュートリアルフラグメントインスタンス[NewsTutorialFragment]
     */
    public static NewsTutorialFragment newInstance(HomeActivity parentActivity) {
        // The arguments bundle stays empty; the parent activity is handed over through the field
        // below, not through the bundle.
        NewsTutorialFragment fragment = new NewsTutorialFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        // mParentActivity is set here and again in onAttach, and every later use reads whichever
        // was assigned last.
        fragment.mParentActivity = parentActivity;
        return fragment;
    }

    /**
     * Fragmentのライフサイクル
     * override methods
     */

    /**
     * フラグメント生成時に呼び出される
     * @param savedInstanceState セーブデータ
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apart from the superclass call nothing is prepared here; views, animators and the tick
        // handler are all created in onCreateView.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * チュートリアル画面の各ウィジットを生成して、レイアウトに配置する
     * @param inflater  レイアウト設定インフレータ
     * @param container 親コンテナviewグループ
     * @param savedInstanceState    セーブデータ
     * @return 生成したViewインスタンス[View]
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container because the framework attaches the returned view
        // itself. The lookups below dereference their results without checks, so the layout must
        // contain every id they use.
        View v = inflater.inflate(R.layout.fragment_news_tutorial, container, false);
        if (v != null) {

            // The screen size feeds every off-screen start position (translation to mWindowSize.y)
            // and the centering math in initializeAnimationViewsSettings, so it must be set before
            // the holders and animators below are built.
            mWindowSize = NewsUtil.overrideGetSize(mParentActivity);

            // density is pixels per dp; adding 0.5 before the int cast rounds to the nearest pixel
            // instead of truncating, e.g. 5 dp at density 1.5 gives (int)(7.5 + 0.5) = 8 rather
            // than 7.
            float scale = this.getResources().getDisplayMetrics().density;

            // dp → pxへ変換する
            datesMargin5 = (int) (datesMargin5 * scale + 0.5f);
            datesMargin10 = (int) (datesMargin10 * scale + 0.5f);
            datesMargin20 = (int) (datesMargin20 * scale + 0.5f);
            datesMargin30 = (int) (datesMargin30 * scale + 0.5f);
            datesMargin40 = (int) (datesMargin40 * scale + 0.5f);
            // datesAreaHeight becomes the pixel height the date area shrinks to at the
            // weather-closing step.
            datesAreaHeight = (int) (datesAreaHeight * scale + 0.5f);

            // 日付・天気・気温・降水確率などの表示エリア
            allArea = v.findViewById(R.id.news_tutorial_content_all);
            // allArea is the whole date/weather block that fades out near the end; datesArea
            // inside it is the part whose height is animated.
            datesArea = v.findViewById(R.id.news_tutorial_content_dates_area);

            // 日付を管理する変数
            int index_year_thousand = 2;
            // The tutorial shows fixed sample values; each date digit is drawn as its own image,
            // chosen by NewsUtil.getDateNumbDrawable from the digit value.
            int index_year_hundred = 0;
            int index_year_ten = 1;
            int index_year_one = 6;

            int index_month_ten = 0;
            int index_month_one = 4;

            int index_day_ten = 0;
            int index_day_one = 1;

            // 年
            ImageView yearThousandImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_dates_year_thousand);
            ImageView yearHundredImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_dates_year_hundred);
            ImageView yearTenImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_dates_year_ten);
            ImageView yearOneImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_dates_year_one);
            yearThousandImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_thousand));
            yearHundredImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_hundred));
            yearTenImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_ten));
            yearOneImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_one));

            // 月
            ImageView monthTenImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_dates_month_ten);
            ImageView monthOneImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_dates_month_one);
            monthTenImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_month_ten));
            monthOneImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_month_one));

            // 日
            ImageView dayTenImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_dates_day_ten);
            ImageView dayOneImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_dates_day_one);
            dayTenImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_day_ten));
            dayOneImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_day_one));

            // 曜日
            TextView weekTextView = (TextView) v.findViewById(R.id.news_tutorial_content_dates_week);
            // The weekday label is a fixed literal wrapped in parentheses and is not derived from
            // the digits above.
            String weekDayStr = "金曜日";
            weekTextView.setText("(" + weekDayStr + ")");

            // 地域
            statesTextView = (TextView) v.findViewById(R.id.news_tutorial_content_states);
            statesTextView.setText("東京");
            // 天気情報
            int index_weather = 1;
            // Region and weather icon are fixed sample values; weatherImageView is kept as a field
            // because it is later moved, scaled and measured.
            weatherImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_weather);
            weatherImageView.setImageResource(NewsUtil.getWeatherDrawable(index_weather));


            // 気温情報
            String index_temp_high_digit = "13";
            // Both temperatures are kept as strings so the branches below can split them by
            // character position and spot a leading '-'; here the high is two characters and the
            // low one.
            String index_temp_low_digit = "9";

            // 最高気温
            ImageView temperatureHighMinusImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_temperature_high_minus);
            ImageView temperatureHighTenImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_temperature_high_ten);
            ImageView temperatureHighOneImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_temperature_high_one);
            ImageView temperatureHighDegreeImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_temperature_high_degree);
            // The digit layout is chosen by string length: three characters is a minus sign plus
            // two digits, two characters is either '-' plus one digit or two digits, and any other
            // length is read as a single digit. With "13" the two-character branch runs, hides the
            // minus image and shows 1 in the tens image and 3 in the ones image.
            if (index_temp_high_digit.length() == 3) { // マイナス付き2桁の値
                // In this branch the minus image keeps its layout drawable and is only tinted; the
                // digits come from characters 1 and 2, skipping the sign.
                temperatureHighMinusImageView.setColorFilter(Color.parseColor("#FF1744"), PorterDuff.Mode.SRC_IN);
                int index_temp_high_ten = Integer.parseInt(index_temp_high_digit.substring(1, 2));
                temperatureHighTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_high_ten));
                temperatureHighTenImageView.setColorFilter(Color.parseColor("#FF1744"), PorterDuff.Mode.SRC_IN);
                int index_temp_high_one = Integer.parseInt(index_temp_high_digit.substring(2, 3));
                temperatureHighOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_high_one));
            }
            else if (index_temp_high_digit.length() == 2) { // 2文字の値

                String index = index_temp_high_digit.substring(0, 1);
                if("-".equals(index)){
                    // For a value like "-5" the tens slot is set to GONE so the layout collapses
                    // it instead of leaving a gap, and the minus image takes its place before the
                    // ones digit.
                    temperatureHighTenImageView.setVisibility(View.GONE);
                    temperatureHighMinusImageView.setColorFilter(Color.parseColor("#FF1744"), PorterDuff.Mode.SRC_IN);
                }
                else{
                    temperatureHighMinusImageView.setVisibility(View.GONE);
                    temperatureHighTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_high_digit.substring(0, 1))));
                    temperatureHighTenImageView .setColorFilter(Color.parseColor("#FF1744"), PorterDuff.Mode.SRC_IN);
                }

                // Both two-character cases read the ones digit from character 1, whether character
                // 0 was a sign or a tens digit.
                temperatureHighOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_high_digit.substring(1, 2))));
            }
            else { // 1の位
                // A single character such as "9" hides both the sign and tens images and only the
                // first character is read.
                temperatureHighMinusImageView.setVisibility(View.GONE);
                temperatureHighTenImageView.setVisibility(View.GONE);
                temperatureHighOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_high_digit.substring(0, 1))));
            }
            // The ones digit and degree mark are tinted after the branches because they stay
            // visible in every case; tens and minus are tinted only inside the branches that keep
            // them.
            temperatureHighOneImageView.setColorFilter(Color.parseColor("#FF1744"), PorterDuff.Mode.SRC_IN);
            temperatureHighDegreeImageView.setColorFilter(Color.parseColor("#FF1744"), PorterDuff.Mode.SRC_IN);


            // 最低気温
            ImageView temperatureLowMinusImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_temperature_low_minus);
            ImageView temperatureLowTenImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_temperature_low_ten);
            ImageView temperatureLowOneImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_temperature_low_one);
            ImageView temperatureLowDegreeImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_temperature_low_degree);
            // Same splitting rules as the high temperature with a different tint; "9" takes the
            // single-digit branch.
            if (index_temp_low_digit.length() == 3) { // マイナス付き2桁の値
                temperatureLowMinusImageView.setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);
                int index_temp_low_ten = Integer.parseInt(index_temp_low_digit.substring(1, 2));
                temperatureLowTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_low_ten));
                temperatureLowTenImageView.setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);
                int index_temp_low_one = Integer.parseInt(index_temp_low_digit.substring(2, 3));
                temperatureLowOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_low_one));
            }
            else if (index_temp_low_digit.length() == 2) { // 2文字の値

                String index = index_temp_low_digit.substring(0, 1);
                if("-".equals(index)){
                    temperatureLowTenImageView.setVisibility(View.GONE);
                    temperatureLowMinusImageView.setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);
                }
                else{
                    temperatureLowMinusImageView.setVisibility(View.GONE);
                    temperatureLowTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_low_digit.substring(0, 1))));
                    temperatureLowTenImageView .setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);
                }

                temperatureLowOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_low_digit.substring(1, 2))));
            }
            else { // 1の位
                temperatureLowMinusImageView.setVisibility(View.GONE);
                temperatureLowTenImageView.setVisibility(View.GONE);
                temperatureLowOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_low_digit.substring(0, 1))));
            }
            temperatureLowOneImageView.setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);
            temperatureLowDegreeImageView.setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);


            // 降水確率
            String index_rain_prob_digit = "20";

            ImageView rainProbabilityHundredImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_rain_probability_hundred);
            ImageView rainProbabilityTenImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_rain_probability_ten);
            ImageView rainProbabilityOneImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_rain_probability_one);
            ImageView rainProbabilityPercentageImageView = (ImageView) v.findViewById(R.id.news_tutorial_content_rain_probability_percentage);
            // Rain probability reuses the temperature digit drawables. A three-character value is
            // not parsed: the hundreds image keeps its layout drawable and the tens and ones are
            // forced to 0. With "20" the two-character branch hides the hundreds image and shows 2
            // and 0.
            if (index_rain_prob_digit.length() == 3) { // 百の位以上の値
                rainProbabilityHundredImageView.setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);
                rainProbabilityTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(0));
                rainProbabilityTenImageView.setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);
                rainProbabilityOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(0));
            }
            else if (index_rain_prob_digit.length() == 2) { // 10の位以上の値
                rainProbabilityHundredImageView.setVisibility(View.GONE);
                rainProbabilityTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_rain_prob_digit.substring(0, 1))));
                rainProbabilityTenImageView.setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);
                rainProbabilityOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_rain_prob_digit.substring(1, 2))));
            }
            else { // 1の位
                rainProbabilityHundredImageView.setVisibility(View.GONE);
                rainProbabilityTenImageView.setVisibility(View.GONE);
                rainProbabilityOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_rain_prob_digit.substring(0, 1))));
            }
            // The ones digit and percent sign are visible in every branch, so they are tinted once
            // here.
            rainProbabilityOneImageView.setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);
            rainProbabilityPercentageImageView.setColorFilter(Color.parseColor("#35EEFF"), PorterDuff.Mode.SRC_IN);



            // 選択したニュースview
            View articleInflateView = inflater.inflate(R.layout.cell_news_article_area, null);
            // The article cell is inflated with no parent, so its root layout params are replaced
            // by alp when it is added to mainArea below; its date label gets a fixed sample text.
            TextView newsDateTextView = (TextView) articleInflateView.findViewById(R.id.news_content_news_date);
            String newsDateStr = "4月1日" + "のニュース";
            newsDateTextView.setText(newsDateStr);

            // ニュースを含むlayout
            RelativeLayout mainArea = (RelativeLayout) v.findViewById(R.id.news_tutorial_content_main);
            // The article fills mainArea except for a datesMargin10 pixel margin on the left,
            // right and bottom; adding it at index 0 makes it the first child, so it draws beneath
            // the children already in the layout.
            RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            alp.setMargins(datesMargin10, 0, datesMargin10, datesMargin10);
            mainArea.addView(articleInflateView, 0, alp);

            /////// アニメーションのpropertyを設定する //////////
            // I/Oアニメータ設定用変数
            // 気温エリア、降水確率の合わせ技Viewの拡大・縮小
            holderTextScaleToX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 2.0f);
            holderTextScaleToY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 2.0f);
            holderTextScaleFromX = PropertyValuesHolder.ofFloat("scaleX", 2.0f, 1.0f);
            holderTextScaleFromY = PropertyValuesHolder.ofFloat("scaleY", 2.0f, 1.0f);

            // 天気画像の拡大・縮小
            holderBiggerScaleToX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 4.0f);
            holderBiggerScaleToY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 4.0f);
            holderBiggerScaleFromX = PropertyValuesHolder.ofFloat("scaleX", 4.0f, 1.0f);
            holderBiggerScaleFromY = PropertyValuesHolder.ofFloat("scaleY", 4.0f, 1.0f);


            // 天気画像、気温エリア、降水確率の合わせ技Viewの上下の動き
            holderTextTranslationToY1 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y, mWindowSize.y * 5 / 20);
            // The end points use integer arithmetic that multiplies before dividing and truncates,
            // so a 1000 px screen gives 350 for 7/20, and so does a 1001 px screen (7007 / 20).
            holderTextTranslationToY2 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y, mWindowSize.y * 7 / 20);
            holderTextTranslationToY3 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y, mWindowSize.y * 9 / 20);

            holderTextTranslationToY4 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y * 5 / 20, 0);
            holderTextTranslationToY5 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y * 7 / 20, 0);
            holderTextTranslationToY6 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y * 9 / 20, 0);


            // アニメータ
            // 天気画像を画面下の外に配置する
            weatherImageView.setTranslationY(mWindowSize.y);

            // 気温を画面下の外に配置する
            datesTemperatureAreaView = v.findViewById(R.id.news_tutorial_content_temperature);
            // Weather image, temperature area and rain area all start one screen height below
            // their laid-out position, out of view; they stay there until the weather set at
            // animation1Time raises them.
            datesTemperatureAreaView.setTranslationY(mWindowSize.y);


            // 降水確率を画面下の外に配置する
            datesRainProbabilityAreaView = v.findViewById(R.id.news_tutorial_content_rain_probability_area);
            datesRainProbabilityAreaView.setTranslationY(mWindowSize.y);


            // ニュースエリアのアニメータ設定
            mainArea.setTranslationY(mWindowSize.y);
            // mainArea is parked a screen height down as well; this animator brings it to its
            // laid-out position over 500 ms at the news-opening step (animation9Time).
            mainAreaAppearAnimator = ObjectAnimator.ofFloat(mainArea, "translationY", mWindowSize.y, 0);
            mainAreaAppearAnimator.setDuration(500);


            // 歯磨きをしましょうアニメーター
            RelativeLayout brushingOverlay = (RelativeLayout) v.findViewById(R.id.news_tutorial_brushing_overlay);
            // 歯磨きをしましょうオーバーレイをA(0 →　1)に変化(フェードイン)させる
            brushingOverlayAppearAnimator = ObjectAnimator.ofFloat(brushingOverlay, "alpha", 0f, 1f);
            // The overlay fade-in waits 500 ms, so it starts once the balloon 4 fade-out launched
            // at the same step has finished.
            brushingOverlayAppearAnimator.setStartDelay(500);
            brushingOverlayAppearAnimator.setDuration(500);
            // 歯磨きをしましょうオーバーレイをA(1 →　0)に変化(フェードアウト)させる
            brushingOverlayDisappearAnimator = ObjectAnimator.ofFloat(brushingOverlay, "alpha", 1f, 0);
            brushingOverlayDisappearAnimator.setDuration(500);


            // 停止ボタンアニメータ
            // タイマー出現部分のエリア
            RelativeLayout timerArea = (RelativeLayout) v.findViewById(R.id.news_tutorial_content_timer_time);
            // ストップボタンエリア
            RelativeLayout stopButtonArea = (RelativeLayout) v.findViewById(R.id.news_tutorial_content_stop);

            // タイマーを消して、停止ボタンを出現させるアニメーションセット
            List<Animator> stopButtonAppearAnimatorList = new ArrayList<>();

            ObjectAnimator timerDisappearAnimator = ObjectAnimator.ofFloat(timerArea, "alpha", 1f, 0);
            timerDisappearAnimator.setDuration(500);
            stopButtonAppearAnimatorList.add(timerDisappearAnimator);

            ObjectAnimator stopButtonAppearAnimator = ObjectAnimator.ofFloat(stopButtonArea, "alpha", 0f, 1f);
            stopButtonAppearAnimator.setDuration(500);
            stopButtonAppearAnimatorList.add(stopButtonAppearAnimator);

            // The set's 500 ms start delay holds back both the timer fade-out and the stop-button
            // fade-in together; the mirror set built next has no delay and starts at once.
            stopButtonAppearAnimatorSet = new AnimatorSet();
            stopButtonAppearAnimatorSet.playTogether(stopButtonAppearAnimatorList);
            stopButtonAppearAnimatorSet.setStartDelay(500);


            // タイマーを出して、停止ボタンを消失させるアニメーションセット
            List<Animator> stopButtonDisappearAnimatorList = new ArrayList<>();
            ObjectAnimator timerAppearAnimator = ObjectAnimator.ofFloat(timerArea, "alpha", 0f, 1f);
            timerAppearAnimator.setDuration(500);
            stopButtonDisappearAnimatorList.add(timerAppearAnimator);

            ObjectAnimator stopButtonDisappearAnimator = ObjectAnimator.ofFloat(stopButtonArea, "alpha", 1f, 0f);
            stopButtonDisappearAnimator.setDuration(500);
            stopButtonDisappearAnimatorList.add(stopButtonDisappearAnimator);

            stopButtonDisappearAnimatorSet = new AnimatorSet();
            stopButtonDisappearAnimatorSet.playTogether(stopButtonDisappearAnimatorList);


            // 日付・天気・気温・降水確率などの表示エリアをalpha(1 →　0)に変化(フェードアウト)させる
            allAreaDisappearAnimator = ObjectAnimator.ofFloat(allArea, "alpha", 1f, 0);
            allAreaDisappearAnimator.setDuration(500);


            // 吹き出しアニメーター
            // 本体
            RelativeLayout balloon_1 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_1);
            // Balloon 1 has a separate image child: its first step fades only this image in, while
            // the next step fades the whole balloon_1 layout out.
            ImageView balloon_1_image = (ImageView)v.findViewById(R.id.news_tutorial_balloon_1_image);
            RelativeLayout balloon_2 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_2);
            RelativeLayout balloon_3 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_3);
            RelativeLayout balloon_4 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_4);
            RelativeLayout balloon_6 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_6);
            RelativeLayout balloon_7 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_7);
            RelativeLayout balloon_8 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_8);

            // Overlay
            RelativeLayout balloon_overlay_1 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_overlay_1);
            RelativeLayout balloon_overlay_2 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_overlay_2);
            RelativeLayout balloon_overlay_3 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_overlay_3);
            RelativeLayout balloon_overlay_4 = (RelativeLayout)v.findViewById(R.id.news_tutorial_balloon_overlay_4);


            // 吹き出し1のアニメーター
            // 吹き出し1の画像をalpha(0 →　1)に変化(フェードイン)させる
            balloon1AppearAnimator = ObjectAnimator.ofFloat(balloon_1_image, "alpha", 0f, 1f);
            balloon1AppearAnimator.setDuration(500);


            // 吹き出し2のアニメーター
            // 吹き出し1:吹き出し1の本体をalpha(1 →　0)に変化(フェードアウト)させる
            // 吹き出し1_overlay:吹き出し1のoverlayをalpha(0 →　1)に変化(フェードイン)させる
            // 吹き出し2:吹き出し2の本体をalpha(0 →　1)に変化(フェードイン)させる
            // AnimatorSet 設定する
            balloon2AppearAnimator = new AnimatorSet();

            ArrayList<Animator> balloon2AnimatorList = new ArrayList<>();

            // Each balloon hand-off follows the same pattern: the outgoing balloon fades over
            // 0–500 ms and the incoming one waits 500 ms and fades over 500–1000 ms, so the two
            // are never visible together mid-fade.
            ObjectAnimator balloon1Disappear= ObjectAnimator.ofFloat(balloon_1, "alpha", 1f, 0);
            balloon1Disappear.setDuration(500);
            balloon2AnimatorList.add(balloon1Disappear);

            ObjectAnimator balloon2Appear= ObjectAnimator.ofFloat(balloon_2, "alpha", 0f, 1f);
            balloon2Appear.setStartDelay(500);
            balloon2Appear.setDuration(500);
            balloon2AnimatorList.add(balloon2Appear);

            // No duration is set, so this overlay fade-in uses ValueAnimator's default of 300 ms
            // and starts together with balloon 1's fade-out.
            ObjectAnimator balloonOverlay1Appear= ObjectAnimator.ofFloat(balloon_overlay_1, "alpha", 0f, 1f);
            balloon2AnimatorList.add(balloonOverlay1Appear);

            balloon2AppearAnimator.playTogether(balloon2AnimatorList);


            // 吹き出し3のアニメーター
            // 吹き出し2:吹き出し2の本体をalpha(1 →　0)に変化(フェードアウト)させる
            // 吹き出し3:吹き出し3の本体をalpha(0 →　1)に変化(フェードイン)させる
            // AnimatorSet 設定する
            balloon3AppearAnimator = new AnimatorSet();

            ArrayList<Animator> balloon3AnimatorList = new ArrayList<>();

            ObjectAnimator balloon2Disappear= ObjectAnimator.ofFloat(balloon_2, "alpha", 1f, 0);
            balloon2Disappear.setDuration(500);
            balloon3AnimatorList.add(balloon2Disappear);

            ObjectAnimator balloon3Appear= ObjectAnimator.ofFloat(balloon_3, "alpha", 0f, 1f);
            balloon3Appear.setStartDelay(500);
            balloon3Appear.setDuration(500);
            balloon3AnimatorList.add(balloon3Appear);

            balloon3AppearAnimator.playTogether(balloon3AnimatorList);


            // 吹き出し4のアニメーター
            // 吹き出し3:吹き出し3の本体をalpha(1 →　0)に変化(フェードアウト)させる
            // 吹き出し4:吹き出し4の本体をalpha(0 →　1)に変化(フェードイン)させる
            // 吹き出し1_overlay:吹き出し1のoverlayをalpha(1 →　0)に変化(フェードアウト)させる
            // 吹き出し2_overlay:吹き出し2のoverlayをalpha(0 →　1)に変化(フェードイン)させる
            // AnimatorSet 設定する
            balloon4AppearAnimator = new AnimatorSet();

            ArrayList<Animator> balloon4AnimatorList = new ArrayList<>();

            ObjectAnimator balloon3Disappear= ObjectAnimator.ofFloat(balloon_3, "alpha", 1f, 0);
            balloon3Disappear.setDuration(500);
            balloon4AnimatorList.add(balloon3Disappear);

            ObjectAnimator balloon4Appear= ObjectAnimator.ofFloat(balloon_4, "alpha", 0f, 1f);
            balloon4Appear.setStartDelay(500);
            balloon4Appear.setDuration(500);
            balloon4AnimatorList.add(balloon4Appear);

            // Overlay 1 fades out and overlay 2 fades in over the same 500 ms with no delay, so
            // one overlay replaces the other while the balloons swap.
            ObjectAnimator balloonOverlay1Disappear= ObjectAnimator.ofFloat(balloon_overlay_1, "alpha", 1f, 0);
            balloonOverlay1Disappear.setDuration(500);
            balloon4AnimatorList.add(balloonOverlay1Disappear);

            ObjectAnimator balloonOverlay2Appear= ObjectAnimator.ofFloat(balloon_overlay_2, "alpha", 0f, 1f);
            balloonOverlay2Appear.setDuration(500);
            balloon4AnimatorList.add(balloonOverlay2Appear);

            balloon4AppearAnimator.playTogether(balloon4AnimatorList);


            // 吹き出し4消失のアニメーター
            // 吹き出し4:吹き出し4の本体をalpha(1 →　0)に変化(フェードアウト)させる
            // 吹き出し2_overlay:吹き出し2のoverlayをalpha(1 →　0)に変化(フェードアウト)させる
            // AnimatorSet 設定する
            balloon4DisappearAnimator = new AnimatorSet();

            ArrayList<Animator> balloon4DisappearAnimatorList = new ArrayList<>();

            // Balloon 4 and overlay 2 fade out with no successor balloon; the brushing overlay
            // started at the same step fills the screen instead.
            ObjectAnimator balloon4Disappear= ObjectAnimator.ofFloat(balloon_4, "alpha", 1f, 0);
            balloon4Disappear.setDuration(500);
            balloon4DisappearAnimatorList.add(balloon4Disappear);

            ObjectAnimator balloonOverlay2Disappear= ObjectAnimator.ofFloat(balloon_overlay_2, "alpha", 1f, 0);
            balloonOverlay2Disappear.setDuration(500);
            balloon4DisappearAnimatorList.add(balloonOverlay2Disappear);

            balloon4DisappearAnimator.playTogether(balloon4DisappearAnimatorList);


            // 吹き出し6のアニメーター
            // 吹き出し6:吹き出し6の本体をalpha(0 →　1)に変化(フェードイン)させる
            // 吹き出し3_overlay: 吹き出し3_overlayをalpha(0 →　1)に変化(フェードイン)させる
            // AnimatorSet 設定する
            balloon6AppearAnimator = new AnimatorSet();

            ArrayList<Animator> balloon6AppearAnimatorList = new ArrayList<>();

            // Balloon 6 has no outgoing balloon to wait for, but its 500 ms delay lets the
            // brushing overlay, faded out at the same step, finish first.
            ObjectAnimator balloon6Appear= ObjectAnimator.ofFloat(balloon_6, "alpha", 0f, 1f);
            balloon6Appear.setStartDelay(500);
            balloon6Appear.setDuration(500);
            balloon6AppearAnimatorList.add(balloon6Appear);

            ObjectAnimator balloonOverlay3Appear= ObjectAnimator.ofFloat(balloon_overlay_3, "alpha", 0f, 1f);
            balloonOverlay3Appear.setDuration(500);
            balloon6AppearAnimatorList.add(balloonOverlay3Appear);

            balloon6AppearAnimator.playTogether(balloon6AppearAnimatorList);


            // 吹き出し7のアニメーター
            // 吹き出し6:吹き出し6の本体をalpha(1 →　0)に変化(フェードアウト)させる
            // 吹き出し7:吹き出し7の本体をalpha(0 →　1)に変化(フェードイン)させる
            // 吹き出し3_overlay:吹き出し3のoverlayをalpha(1 →　0)に変化(フェードアウト)させる
            // 吹き出し4_overlay:吹き出し4のoverlayをalpha(0 →　1)に変化(フェードイン)させる
            // AnimatorSet 設定する
            balloon7AppearAnimator = new AnimatorSet();

            ArrayList<Animator> balloon7AnimatorList = new ArrayList<>();

            ObjectAnimator balloon6Disappear= ObjectAnimator.ofFloat(balloon_6, "alpha", 1f, 0);
            balloon6Disappear.setDuration(500);
            balloon7AnimatorList.add(balloon6Disappear);

            ObjectAnimator balloon7Appear= ObjectAnimator.ofFloat(balloon_7, "alpha", 0f, 1f);
            balloon7Appear.setStartDelay(500);
            balloon7Appear.setDuration(500);
            balloon7AnimatorList.add(balloon7Appear);

            ObjectAnimator balloonOverlay3Disappear= ObjectAnimator.ofFloat(balloon_overlay_3, "alpha", 1f, 0);
            balloonOverlay3Disappear.setDuration(500);
            balloon7AnimatorList.add(balloonOverlay3Disappear);

            ObjectAnimator balloonOverlay4Appear= ObjectAnimator.ofFloat(balloon_overlay_4, "alpha", 0f, 1f);
            balloonOverlay4Appear.setDuration(500);
            balloon7AnimatorList.add(balloonOverlay4Appear);

            balloon7AppearAnimator.playTogether(balloon7AnimatorList);


            // 吹き出し8のアニメーター
            // 吹き出し7:吹き出し7の本体をalpha(1 →　0)に変化(フェードアウト)させる
            // 吹き出し8:吹き出し8の本体をalpha(0 →　1)に変化(フェードイン)させる
            // 吹き出し4_overlay:吹き出し4のoverlayをalpha(1 →　0)に変化(フェードアウト)させる
            // AnimatorSet 設定する
            balloon8AppearAnimator = new AnimatorSet();

            ArrayList<Animator> balloon8AnimatorList = new ArrayList<>();

            ObjectAnimator balloon7Disappear= ObjectAnimator.ofFloat(balloon_7, "alpha", 1f, 0);
            balloon7Disappear.setDuration(500);
            balloon8AnimatorList.add(balloon7Disappear);

            // Unlike the earlier hand-offs, balloon 8 has no start delay, so it fades in while
            // balloon 7 fades out.
            ObjectAnimator balloon8Appear= ObjectAnimator.ofFloat(balloon_8, "alpha", 0f, 1f);
            balloon8Appear.setDuration(500);
            balloon8AnimatorList.add(balloon8Appear);

            ObjectAnimator balloonOverlay4Disappear= ObjectAnimator.ofFloat(balloon_overlay_4, "alpha", 1f, 0);
            balloonOverlay4Disappear.setDuration(500);
            balloon8AnimatorList.add(balloonOverlay4Disappear);

            balloon8AppearAnimator.playTogether(balloon8AnimatorList);


            // Every registered view calls the same onClick, which does not look at which view was
            // tapped; a tap on any of these areas advances the tutorial by one step.
            v.setOnClickListener(this);
            mainArea.setOnClickListener(this);
            articleInflateView.setOnClickListener(this);


            balloon_overlay_1.setOnClickListener(this);
            balloon_overlay_2.setOnClickListener(this);
            balloon_overlay_3.setOnClickListener(this);
            balloon_overlay_4.setOnClickListener(this);


            brushingOverlay.setOnClickListener(this);

            // アニメーションのタイマーハンドラー
            timerHandler = new Handler();
            timerCountHandler = new TimeCountHandler();

            // timerCountHandlerを設定する
            countTime = 0;

            // すべてのアニメーションを再生する
            startAllAnimation();
        }

        return v;
    }


    /**
     * 親アクティビティに常駐
     * @param activity  親アクティビティ
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Overwrites the reference set by newInstance; after recreation this is the only
        // assignment. The cast throws ClassCastException if the fragment is attached to any other
        // activity type.
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onResume(){
        // On the first resume isStopAnimation is still false, so restartAllAnimation does nothing
        // and the tick posted from onCreateView keeps running; after a pause it resumes the last
        // animator and reposts the tick.
        super.onResume();
        L.d("NewsTutorialFragment : onResume");

        // すべてのアニメーションを再生する
        restartAllAnimation();
    }

    @Override
    public void onPause(){
        super.onPause();

        L.d("NewsTutorialFragment : onPause");

        // Once endAllAnimation has set isDeviceConnecting, leaving the screen gives up the sign-in
        // and connection flow: the failure dialog is closed and the home screen is started, and
        // the animations are not paused.
        if(isDeviceConnecting){
            BluetoothDialogs.getInstance().closeFailAlert();
            mParentActivity.startHomeFragment();
            return;
        }

        // すべてのアニメーションを停止する
        pauseAllAnimation();
    }





    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the parent activity's device listeners, so no connection callbacks
        // reach the fragment after it has detached.
        mParentActivity.removeDeviceListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 各種ウィジェットのタップ処理
     *
     * @param v タップしたウィジェットへのVIew
     */
    @Override
    public void onClick(View v) {

        // When all ten tappable steps have run there is nothing left to advance, so the tap is
        // ignored before the debounce flag is set and the tap sound played.
        if(isTappedAnimation1
                && isTappedAnimation2
                && isTappedAnimation3
                && isTappedAnimation4
                && isTappedAnimation5
                && isTappedAnimation6
                && isTappedAnimation7
                && isTappedAnimation8
                && isTappedAnimation9
                && isTappedAnimation10){
            return;
        }

        // Debounce: the flag is raised before the step runs and cleared 500 ms later, so taps in
        // between are dropped; taps at 0, 200 and 600 ms advance two steps, not three.
        if(isBarrageStop){
            return;
        }
        isBarrageStop = true;

        // 吹き出しやアニメーションをクリックによって表示
        clickAnimationController();

        // The tap sound plays only for taps that advanced a step.
        mParentActivity.playTapSound();

        // 0.5秒間は連続タップを受け付けない
        Handler nextCall = new Handler();
        // This reset runs on its own Handler; pauseAllAnimation clears only timerHandler, so the
        // flag is still cleared while the tutorial is paused.
        nextCall.postDelayed(new Runnable() {
            @Override
            public void run() {
                isBarrageStop = false;

            }
        }, 500);

    }



    /**
     * リスナー部分
     * implementations and overrides
     */

    /**
     * サインイン完了時にボタンコールで呼ばれる。続いてデバイスに接続する
     */
    @Override
    public void onSignIn(boolean isSuccess) {
        // On success the fragment registers as device listener before bluetoothConnect so
        // onConnect can reach it. On failure isDeviceConnecting is cleared before
        // startHomeFragment, so a following onPause takes the normal pause path instead of calling
        // startHomeFragment again.
        if(isSuccess) {
            L.d("signin sucsess");
            mParentActivity.addDeviceListener(this);
            mParentActivity.bluetoothConnect();
        }else {
            L.d("signin faild");
            isDeviceConnecting = false;
            mParentActivity.removeDeviceListener(this);
            mParentActivity.startHomeFragment();
        }
    }

    /**
     * サインアウト完了時にボタンコールで呼ばれる。
     * @param isSuccess
     */
    @Override
    public void onSignOut(boolean isSuccess) {
    }

    /**
     * gumのボタン挙動に関してエラー時に呼ばれる。ホーム画面に遷移する
     * @param e
     */
    @Override
    public void onError(GumSigninUtils.ERROR_TYPE e) {
        // Any sign-in error ends the flow the same way as a failed sign-in.
        isDeviceConnecting = false;
        mParentActivity.removeDeviceListener(this);
        mParentActivity.startHomeFragment();
    }


    /* Device Callback */
    @Override
    public void onConnectFail() {

    }

    @Override
    public void onConnectTimeout() {

    }

    @Override
    public void onConnect(GPAttachment attachment) {
        // A successful connection ends the tutorial: the flag is cleared and the listener removed
        // before the news screen is started, so a following onPause only pauses.
        isDeviceConnecting = false;
        mParentActivity.removeDeviceListener(this);

        mParentActivity.startNewsFragment();
    }

    @Override
    public void onUpdateValue(GPAttachment attachment) {

    }

    @Override
    public void onReConnect() {

    }


    /**
     * ダイアログがキャンセルされた時。ホーム画面に遷移する
     */
    @Override
    public void onDialogCancel() {
        // Cancelling the dialog ends the flow the same way as a failed sign-in.
        isDeviceConnecting = false;
        mParentActivity.removeDeviceListener(this);
        mParentActivity.startHomeFragment();
    }

    /**
     * プライベート関数
     * private methods
     */


    /**
     *　現在再生中のアニメーターを設定する　[アニメータセット]
     * @param anim　アニメーター
     */
    private void setCurrentAnimator(Animator anim) {
        // Only the most recently started animator is remembered; pauseAllAnimation and
        // restartAllAnimation act on it alone, and animators started earlier are not paused.
        currentAnimator = anim;

    }


    /**
     * タイマーによって、動画をスタートする　[各アニメーションセット]
     */
    public void startAllAnimation() {
        // アニメーションを作動する
        if(timerHandler!= null && timerCountHandler != null)
        {
            // The first tick runs one second after this call and each tick posts the next, so one
            // call starts the whole chain. Both handlers must already exist, which onCreateView
            // ensures before calling this.
            timerHandler.postDelayed(timerCountHandler,1000);
        }


    }

    /**
     * アニメーションのポーズ　[各アニメーションセット]
     */
    public void pauseAllAnimation() {
        // isStopAnimation guards against double work: a second pause call does nothing, and
        // restartAllAnimation acts only after a pause.
        if(!isStopAnimation) {
            isStopAnimation = true;
            if(currentAnimator != null)
            {
                L.d("current animator : pause");

                // pause() keeps the elapsed progress so resume() continues from the same point;
                // for an AnimatorSet this covers all of its children.
                currentAnimator.pause();
            }
            if(timerHandler != null)
            {
                L.d("time count handler : call back remove");

                // Passing null removes every pending callback and message on timerHandler,
                // including the queued tick, which is why restartAllAnimation must post it again.
                // countTime keeps its value, so the schedule continues where it stopped.
                timerHandler.removeCallbacksAndMessages(null);
            }

        }

    }

    /**
     * ポーズ状態から、アニメーションを再開する　[各アニメーションセット]
     */
    public void restartAllAnimation() {
        // The repost waits a full second, so a pause in the middle of a second drops the part
        // already elapsed; the next tick still advances countTime by exactly one.
        if(isStopAnimation) {
            isStopAnimation = false;
            if(currentAnimator != null)
            {
                L.d("current animator : restart");

                currentAnimator.resume();
            }

            if(timerHandler!= null && timerCountHandler != null)
            {
                L.d("time count handler : restart");

                timerHandler.postDelayed(timerCountHandler,1000);
            }
        }
    }



    /**
     * 1回目の再生アニメーションセット
     */
    private void startWeatherAnimatorSet() {

        // 複合AnimatorSet 設定する
        ArrayList<Animator> AnimatorList = new ArrayList<>();

        // アニメーションのイージング：ease_out
        DecelerateInterpolator easing = new DecelerateInterpolator();

        // 天気画像を下から移動させながら拡大する
        ObjectAnimator datesWeatherTranslationScaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(weatherImageView, holderTextTranslationToY2, holderBiggerScaleToX, holderBiggerScaleToY);
        // Timeline from the set's start: the weather image rises and grows to 4× over 500–1500 ms,
        // shrinks back while returning to Y 0 over 4500–5000 ms, then slides from its centered X
        // offset to 0 over 5000–6000 ms. Temperature follows at 5500, 9500 and 10000 ms and rain
        // probability at 6000, 10000 and 10500 ms, so the whole set lasts 11.5 s. Only the rising
        // animators use the decelerating easing.
        datesWeatherTranslationScaleAnimator1.setInterpolator(easing);
        datesWeatherTranslationScaleAnimator1.setDuration(1000);
        datesWeatherTranslationScaleAnimator1.setStartDelay(500);
        AnimatorList.add(datesWeatherTranslationScaleAnimator1);
        // 天気画像を上へ移動させながら縮小する
        ObjectAnimator datesWeatherTranslationScaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(weatherImageView, holderTextTranslationToY5,holderBiggerScaleFromX, holderBiggerScaleFromY);
        datesWeatherTranslationScaleAnimator2.setDuration(500);
        datesWeatherTranslationScaleAnimator2.setStartDelay(4500);
        AnimatorList.add(datesWeatherTranslationScaleAnimator2);

        // datesWeatherTranslationX was computed by initializeAnimationViewsSettings earlier in the
        // same tick, so the slide starts from the centered position the view already holds.
        ObjectAnimator datesWeatherTranslationAnimator3 = ObjectAnimator.ofFloat(weatherImageView, "translationX", datesWeatherTranslationX,0);
        datesWeatherTranslationAnimator3.setDuration(1000);
        datesWeatherTranslationAnimator3.setStartDelay(5000);
        AnimatorList.add(datesWeatherTranslationAnimator3);


        // 気温エリアを下から移動させながら拡大する
        ObjectAnimator datesTemperatureTranslationScaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(datesTemperatureAreaView, holderTextTranslationToY1, holderTextScaleToX, holderTextScaleToY);
        datesTemperatureTranslationScaleAnimator1.setInterpolator(easing);
        datesTemperatureTranslationScaleAnimator1.setDuration(1000);
        datesTemperatureTranslationScaleAnimator1.setStartDelay(5500);
        AnimatorList.add(datesTemperatureTranslationScaleAnimator1);
        // 気温エリアを上へ移動させながら縮小する
        ObjectAnimator datesTemperatureTranslationScaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(datesTemperatureAreaView, holderTextTranslationToY4,holderTextScaleFromX, holderTextScaleFromY);
        datesTemperatureTranslationScaleAnimator2.setDuration(500);
        datesTemperatureTranslationScaleAnimator2.setStartDelay(9500);
        // The temperature returns with ToY4, the 5/20 counterpart of the ToY1 it rose with, so the
        // downward move starts exactly where the rise ended.
        AnimatorList.add(datesTemperatureTranslationScaleAnimator2);

        ObjectAnimator datesTemperatureTranslationAnimator3 = ObjectAnimator.ofFloat(datesTemperatureAreaView, "translationX", datesTemperatureTranslationX,0);
        datesTemperatureTranslationAnimator3.setDuration(1000);
        datesTemperatureTranslationAnimator3.setStartDelay(10000);
        AnimatorList.add(datesTemperatureTranslationAnimator3);


        // 降水確率を下から移動させながら拡大する
        ObjectAnimator datesRainProbabilityTranslationScaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(datesRainProbabilityAreaView, holderTextTranslationToY2, holderTextScaleToX, holderTextScaleToY);
        // Rain probability rises with ToY2 like the weather image but uses the 2× text scale
        // holders; the same holder instances serve several animators within this one set.
        datesRainProbabilityTranslationScaleAnimator1.setInterpolator(easing);
        datesRainProbabilityTranslationScaleAnimator1.setDuration(1000);
        datesRainProbabilityTranslationScaleAnimator1.setStartDelay(6000);
        AnimatorList.add(datesRainProbabilityTranslationScaleAnimator1);
        // 降水確率を上へ移動させながら縮小する
        ObjectAnimator datesRainProbabilityTranslationScaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(datesRainProbabilityAreaView, holderTextTranslationToY5,holderTextScaleFromX, holderTextScaleFromY);
        datesRainProbabilityTranslationScaleAnimator2.setDuration(500);
        datesRainProbabilityTranslationScaleAnimator2.setStartDelay(10000);
        AnimatorList.add(datesRainProbabilityTranslationScaleAnimator2);

        // Each horizontal slide starts when the matching shrink has finished, so every element is
        // back at Y 0 before it moves to its layout X.
        ObjectAnimator datesRainProbabilityTranslationAnimator3 = ObjectAnimator.ofFloat(datesRainProbabilityAreaView, "translationX", datesRainProbabilityTranslationX,0);
        datesRainProbabilityTranslationAnimator3.setDuration(1000);
        datesRainProbabilityTranslationAnimator3.setStartDelay(10500);
        AnimatorList.add(datesRainProbabilityTranslationAnimator3);

        // すべてのアニメーターを再生する
        AnimatorSet animatorSet = new AnimatorSet();
        // playTogether starts all nine animators at once; their order comes only from each one's
        // start delay. Tracking the set as currentAnimator lets a pause freeze the whole sequence.
        animatorSet.playTogether(AnimatorList);
        animatorSet.start();
        setCurrentAnimator(animatorSet);
    }


    /**
     * 天気情報のある日付エリアの高さを縮める
     */
    private void startClosingWeatherAnimator() {
        // Shrinks datesArea from allAreaHeight (the whole block's measured height minus
        // datesMargin20) to the datesAreaHeight pixel value over 1000 ms; allAreaHeight is known
        // only after the first tick has measured the layout.
        startHeightValueAnimator(datesArea, datesAreaHeightDecreaseAnimator, allAreaHeight, datesAreaHeight, 1000);
    }

    /**
     * ViewのHeightを動かしながら、アニメーションする
     * @param v アニメーションをする対象のView
     * @param animator ViewのHeightアニメータ
     * @param start 開始の高さ値
     * @param end 終了の高さ値
     * @param duration アニメーション時間
     */
    private void startHeightValueAnimator(final View v, final ValueAnimator animator, int start, int end, int duration) {
        // A fresh int animator is built on every call; each frame writes the value into the view's
        // layout height and reassigns the params, which requests a new layout. With start 600 and
        // end 234, the height steps through the integers in between and reaches 234 at 1000 ms.
        ValueAnimator animator1 = ValueAnimator.ofInt(start,end);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = val;
                v.setLayoutParams(layoutParams);
            }
        });
        animator1.setDuration(duration);
        animator1.start();
        // Tracking the height animator as current means a pause during the shrink freezes the area
        // at its intermediate height.
        setCurrentAnimator(animator1);
    }

    /**
     * 歯磨きをしましょう画面をalpha(0 →　1)に変化(フェードイン)させる
     */
    private void startOpeningBrushingOverlayAnimator() {
        // Each start helper below follows this pattern: skip when the animator was never built,
        // start it, and record it as currentAnimator, replacing whatever was tracked before.
        if (brushingOverlayAppearAnimator != null) {
            brushingOverlayAppearAnimator.start();
            setCurrentAnimator(brushingOverlayAppearAnimator);
        }
    }

    /**
     * 歯磨きをしましょう画面をalpha(1 →　0)に変化(フェードアウト)させる
     */
    private void startClosingBrushingOverlayAnimator() {
        if (brushingOverlayDisappearAnimator != null) {
            brushingOverlayDisappearAnimator.start();
            setCurrentAnimator(brushingOverlayDisappearAnimator);
        }
    }


    /**
     * ニュースエリアを表示する
     */
    private void startOpeningNewsAnimator() {
        if (mainAreaAppearAnimator != null) {
            mainAreaAppearAnimator.start();
            setCurrentAnimator(mainAreaAppearAnimator);
        }
    }


    /**
     * タイマーを消してから、停止ボタンを出現させる
     */
    private void startOpeningStopButtonAnimator() {
        if (stopButtonAppearAnimatorSet != null) {
            stopButtonAppearAnimatorSet.start();
            setCurrentAnimator(stopButtonAppearAnimatorSet);
        }
    }

    /**
     * タイマーを出して、停止ボタンを消失させる
     */
    private void startClosingStopButtonAnimator() {
        if (stopButtonDisappearAnimatorSet != null) {
            stopButtonDisappearAnimatorSet.start();
            setCurrentAnimator(stopButtonDisappearAnimatorSet);
        }
    }


    /**
     * メインビューの消失アニメーションの再生
     */
    private void startMainViewClosingAnimator() {
        if (allAreaDisappearAnimator != null) {
            allAreaDisappearAnimator.start();
            setCurrentAnimator(allAreaDisappearAnimator);
        }
    }

    /**
     * 吹き出し1のアニメーター再生
     */
    private void startBalloon1AppearAnimator() {
        if (balloon1AppearAnimator != null) {
            balloon1AppearAnimator.start();
            setCurrentAnimator(balloon1AppearAnimator);
        }
    }


    /**
     * 吹き出し2の再生アニメーター再生
     */
    private void startBalloon2AppearAnimator() {
        if (balloon2AppearAnimator != null) {
            balloon2AppearAnimator.start();
            setCurrentAnimator(balloon2AppearAnimator);
        }
    }


    /**
     * 吹き出し3の再生アニメーター再生
     */
    private void startBalloon3AppearAnimator() {
        if (balloon3AppearAnimator != null) {
            balloon3AppearAnimator.start();
            setCurrentAnimator(balloon3AppearAnimator);
        }
    }


    /**
     * 吹き出し4の再生アニメーター再生
     */
    private void startBalloon4AppearAnimator() {
        if (balloon4AppearAnimator != null) {
            balloon4AppearAnimator.start();
            setCurrentAnimator(balloon4AppearAnimator);
        }
    }


    /**
     * 吹き出し4消えるのアニメーター再生
     */
    private void startBalloon4DisappearAnimator() {
        if (balloon4DisappearAnimator != null) {
            balloon4DisappearAnimator.start();
            setCurrentAnimator(balloon4DisappearAnimator);
        }
    }


    /**
     * 吹き出し6の再生アニメーター再生
     */
    private void startBalloon6AppearAnimator() {
        if (balloon6AppearAnimator != null) {
            balloon6AppearAnimator.start();
            setCurrentAnimator(balloon6AppearAnimator);
        }
    }

    /**
     * 吹き出し7の再生アニメーター再生
     */
    private void startBalloon7AppearAnimator() {
        if (balloon7AppearAnimator != null) {
            balloon7AppearAnimator.start();
            setCurrentAnimator(balloon7AppearAnimator);
        }
    }

    /**
     * 吹き出し8の再生アニメーター再生
     */
    private void startBalloon8AppearAnimator() {
        if (balloon8AppearAnimator != null) {
            balloon8AppearAnimator.start();
            setCurrentAnimator(balloon8AppearAnimator);
        }
    }


    /**
     * 最後の再生アニメーション：アニメーション停止＋サインイン確認
     */
    public void endAllAnimation() {
        // end() jumps the tracked animator to its final values instead of leaving it halfway, and
        // clearing the field keeps later pause and resume calls from touching it.
        if (currentAnimator != null) {
            currentAnimator.end();
            currentAnimator = null;
        }

        // Set before the sign-in check so that, when signed in, any onPause from now on goes to
        // the home screen.
        isDeviceConnecting = true;
        // The helper gets the application context and the parent activity; onGumApiCallBack
        // receives this fragment, which implements GumSigninUtils.OnSignin, so its onSignIn,
        // onSignOut and onError are the handlers for this flow.
        GumSigninUtils gsu = new GumSigninUtils(mParentActivity.getApplicationContext(), ((HomeActivity)mParentActivity));

        gsu.onGumApiCallBack(this);

        // When already signed in, this method does nothing further and isDeviceConnecting stays
        // true; the next move depends on the OnSignin and device callbacks above. When not signed
        // in, the flag is cleared before going home so the resulting onPause pauses normally.
        if(gsu.isSignin())
        {
            L.d("sign in true");
        }
        else
        {
            isDeviceConnecting = false;
            mParentActivity.startHomeFragment();
        }

    }



    /**
     * 各VIewの初期設定する
     */
    private void initializeAnimationViewsSettings(){
        // 日付・天気エリア画面の高さ
        if(allAreaHeight == -1) {
            // Measured sizes are zero until a layout pass has run, which onCreateView precedes, so
            // they are read here from the tick instead. -1 marks a value not yet computed, so each
            // one is computed once.
            allAreaHeight = allArea.getMeasuredHeight() - datesMargin20;
        }


        // 天気画像を画面のx中央に合わせる
        if(datesWeatherTranslationX == -1) {
            // Offset that moves the image's center to the screen's center, assuming its layout
            // places it datesMargin30 from the left edge: with a 1080 px screen, datesMargin30 of
            // 90 and a 150 px image, 540 - (90 + 75) = 375 px.
            datesWeatherTranslationX = (mWindowSize.x) / 2 - (datesMargin30 + weatherImageView.getMeasuredWidth() / 2);
            weatherImageView.setTranslationX(datesWeatherTranslationX);
        }

        // 気温の合わせ技Viewの大きさを調整
        if(datesTemperatureTranslationX == -1) {
            // The temperature width is what remains after both 30 dp side margins, the weather
            // image, a 5 dp gap and the rain area, e.g. 1080 - (180 + 150 + 15 + 240) = 495 px.
            // Its centering offset then assumes it starts right after the image: 540 - (90 + 150 +
            // 247) = 53 px.
            int temperature_width = mWindowSize.x - (datesMargin30*2 + weatherImageView.getMeasuredWidth() + datesMargin5 + datesRainProbabilityAreaView.getMeasuredWidth());
            ViewGroup.LayoutParams params = datesTemperatureAreaView.getLayoutParams();
            params.width = temperature_width;
            datesTemperatureAreaView.setLayoutParams(params);

            datesTemperatureTranslationX = (mWindowSize.x) / 2 - (datesMargin30 + weatherImageView.getMeasuredWidth() + temperature_width / 2);
            datesTemperatureAreaView.setTranslationX(datesTemperatureTranslationX);

        }

        // 降水確率の合わせ技ViewのtranslationXを調整
        if(datesRainProbabilityTranslationX == -1) {
            // The rain area's offset assumes it sits datesMargin30 from the right edge, so the
            // result is negative: with a 240 px wide area, 540 - (1080 - (90 + 120)) = -330 px,
            // which moves it left to the center.
            datesRainProbabilityTranslationX = mWindowSize.x / 2 - (mWindowSize.x - (datesMargin30 + datesRainProbabilityAreaView.getMeasuredWidth() / 2));
            datesRainProbabilityAreaView.setTranslationX(datesRainProbabilityTranslationX);
        }

        // 1回目のアニメーションタイム設定
        if(animation1Time == 10*1000)
        {
            // animation1Time still at its initial 10*1000 means the schedule has not been set; the
            // first tick anchors it at second 1, giving steps 1–13 the times 1, 2, 4, 9, 14, 17,
            // 19, 24, 25, 29, 33, 34 and 40.
            setAnimationTime(1, 1);
        }
    }


    /**
     * ニュース内からタップアクションをもらった場合、各々アニメーションを再生させる
     */
    private void clickAnimationController(){
        // ニュース内からタップアクションをもらった場合、各々アニメーションを再生させる
        if(!isTappedAnimation1){
            // タップアクション有無設定
            isTappedAnimation1 = true;

            // アニメーションを再生
            startBalloon1AppearAnimator();

            // 以降のアニメーションのスタートタイムを再設定
            setAnimationTime(2, countTime);

            L.d("tapped animation1");
        }
        else if (!isTappedAnimation2){
            // タップアクション有無設定
            isTappedAnimation2 = true;

            // アニメーションを再生
            if(balloon1AppearAnimator != null)
            {
                // The branches run in order, one per accepted tap. Each first ends the previous
                // step's animator, jumping it to its final alpha values, so the next fade never
                // begins while the earlier one is still writing the same views.
                balloon1AppearAnimator.end();
            }
            startBalloon2AppearAnimator();

            // 以降のアニメーションのスタートタイムを再設定
            setAnimationTime(3, countTime);

            L.d("tapped animation2");
        }
        else if (!isTappedAnimation3){
            // タップアクション有無設定
            isTappedAnimation3 = true;

            // アニメーションを再生
            if(balloon2AppearAnimator != null)
            {
                balloon2AppearAnimator.end();
            }

            // Tapped at countTime 5, setAnimationTime(4, 5) moves steps 4–13 to 5, 10, 13, 15, 20,
            // 21, 25, 29, 30 and 36. The tick for step 4 finds isTappedAnimation3 set and skips
            // it, the next timed balloon comes at tick 10 instead of 14, and the untappable steps
            // 6 and 9 move earlier as well.
            startBalloon3AppearAnimator();

            // 以降のアニメーションのスタートタイムを再設定
            setAnimationTime(4, countTime);

            L.d("tapped animation3");
        }
        else if (!isTappedAnimation4){
            // タップアクション有無設定
            isTappedAnimation4 = true;

            // アニメーションを再生
            if(balloon3AppearAnimator != null)
            {
                balloon3AppearAnimator.end();
            }

            startBalloon4AppearAnimator();

            // 以降のアニメーションのスタートタイムを再設定
            setAnimationTime(5, countTime);

            L.d("tapped animation4");
        }
        else if (!isTappedAnimation5){
            // タップアクション有無設定
            isTappedAnimation5 = true;

            // アニメーションを再生
            if(balloon4AppearAnimator != null)
            {
                // Ending balloon 4's appear set first stops it from still writing alpha while the
                // disappear set fades the same balloon.
                balloon4AppearAnimator.end();
            }

            // The fifth tap maps to time step 7, not 6: step 6 (shrinking the date area) has no
            // tap flag, and because the reschedule begins at step 7, step 6 keeps its current
            // time.
            startBalloon4DisappearAnimator();

            startOpeningBrushingOverlayAnimator();

            // 以降のアニメーションのスタートタイムを再設定
            setAnimationTime(7, countTime);

            L.d("tapped animation5");
        }
        else if (!isTappedAnimation6){
            // タップアクション有無設定
            isTappedAnimation6 = true;

            if(balloon4DisappearAnimator != null)
            {
                balloon4DisappearAnimator.end();
            }

            // Ending the overlay's fade-in first stops it from still writing alpha while the
            // fade-out started next runs on the same overlay.
            if(brushingOverlayAppearAnimator != null)
            {
                brushingOverlayAppearAnimator.end();
            }

            // アニメーションを再生
            startClosingBrushingOverlayAnimator();

            startBalloon6AppearAnimator();


            // 以降のアニメーションのスタートタイムを再設定
            setAnimationTime(8, countTime);

            L.d("tapped animation6");
        }
        else if (!isTappedAnimation7){
            // タップアクション有無設定
            isTappedAnimation7 = true;

            if(brushingOverlayDisappearAnimator != null)
            {
                brushingOverlayDisappearAnimator.end();
            }

            if(balloon6AppearAnimator != null)
            {
                balloon6AppearAnimator.end();
            }

            startBalloon7AppearAnimator();

            // The seventh tap reschedules from step 10, leaving step 9 (the news slide-in) on its
            // current time.
            startOpeningStopButtonAnimator();

            // 以降のアニメーションのスタートタイムを再設定
            setAnimationTime(10, countTime);

            L.d("tapped animation7");
        }
        else if (!isTappedAnimation8){
            // タップアクション有無設定
            isTappedAnimation8 = true;

            if(balloon7AppearAnimator != null)
            {
                balloon7AppearAnimator.end();
            }

            if(stopButtonAppearAnimatorSet != null)
            {
                stopButtonAppearAnimatorSet.end();
            }

            startClosingStopButtonAnimator();

            // 以降のアニメーションのスタートタイムを再設定
            setAnimationTime(11, countTime);

            L.d("tapped animation8");
        }
        else if (!isTappedAnimation9){
            // タップアクション有無設定
            isTappedAnimation9 = true;

            if(stopButtonDisappearAnimatorSet != null)
            {
                stopButtonDisappearAnimatorSet.end();
            }

            startBalloon8AppearAnimator();

            // Balloon 8 and the fade-out of the whole date/weather block start together; only the
            // block's fade stays as currentAnimator because it was started last.
            startMainViewClosingAnimator();

            // 以降のアニメーションのスタートタイムを再設定
            setAnimationTime(12, countTime);

            L.d("tapped animation9");
        }
        else if (!isTappedAnimation10){
            // タップアクション有無設定
            isTappedAnimation10 = true;

            if(balloon8AppearAnimator != null)
            {
                balloon8AppearAnimator.end();
            }

            // After the final tap, setAnimationTime(13, countTime) places step 13 one second
            // ahead; on that tick the handler finds isTappedAnimation10 set and returns without
            // posting, which ends the tick chain.
            if(allAreaDisappearAnimator != null)
            {
                allAreaDisappearAnimator.end();
            }

            // アニメーションを再生
            endAllAnimation();

            // 以降のアニメーションのスタートタイムを再設定
            setAnimationTime(13, countTime);

            L.d("tapped animation10");
        }

    }


    /**
     * アニメーションの開始タイムを再設定する
     * @param anim_type 再設定を始めるアニメーション番号
     * @param start 開始タイム
     */
    private void setAnimationTime(int anim_type, int start){
        // Sets the given step to start and recomputes every later step as the previous one plus
        // its fixed interval in seconds; earlier steps keep their values. Case 11 with start 30
        // gives step 11 = 30, step 12 = 31 and step 13 = 37. A step number outside 1–13 changes
        // nothing.
        switch(anim_type){
            case 1:
                animation1Time = start;

                animation2Time = animation1Time + animation2Interval;
                animation3Time = animation2Time + animation3Interval;
                animation4Time = animation3Time + animation4Interval;
                animation5Time = animation4Time + animation5Interval;
                animation6Time = animation5Time + animation6Interval;
                animation7Time = animation6Time + animation7Interval;
                animation8Time = animation7Time + animation8Interval;
                animation9Time = animation8Time + animation9Interval;
                animation10Time = animation9Time + animation10Interval;
                animation11Time = animation10Time + animation11Interval;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;

                break;
            case 2:
                animation2Time = start;
                animation3Time = animation2Time + animation3Interval;
                animation4Time = animation3Time + animation4Interval;
                animation5Time = animation4Time + animation5Interval;
                animation6Time = animation5Time + animation6Interval;
                animation7Time = animation6Time + animation7Interval;
                animation8Time = animation7Time + animation8Interval;
                animation9Time = animation8Time + animation9Interval;
                animation10Time = animation9Time + animation10Interval;
                animation11Time = animation10Time + animation11Interval;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;

                break;
            case 3:
                animation3Time = start;
                animation4Time = animation3Time + animation4Interval;
                animation5Time = animation4Time + animation5Interval;
                animation6Time = animation5Time + animation6Interval;
                animation7Time = animation6Time + animation7Interval;
                animation8Time = animation7Time + animation8Interval;
                animation9Time = animation8Time + animation9Interval;
                animation10Time = animation9Time + animation10Interval;
                animation11Time = animation10Time + animation11Interval;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;

                break;
            case 4:
                animation4Time = start;
                animation5Time = animation4Time + animation5Interval;
                animation6Time = animation5Time + animation6Interval;
                animation7Time = animation6Time + animation7Interval;
                animation8Time = animation7Time + animation8Interval;
                animation9Time = animation8Time + animation9Interval;
                animation10Time = animation9Time + animation10Interval;
                animation11Time = animation10Time + animation11Interval;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;

                break;
            case 5:
                animation5Time = start;
                animation6Time = animation5Time + animation6Interval;
                animation7Time = animation6Time + animation7Interval;
                animation8Time = animation7Time + animation8Interval;
                animation9Time = animation8Time + animation9Interval;
                animation10Time = animation9Time + animation10Interval;
                animation11Time = animation10Time + animation11Interval;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;
                break;
            case 6:
                animation6Time = start;
                animation7Time = animation6Time + animation7Interval;
                animation8Time = animation7Time + animation8Interval;
                animation9Time = animation8Time + animation9Interval;
                animation10Time = animation9Time + animation10Interval;
                animation11Time = animation10Time + animation11Interval;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;

                break;
            case 7:
                animation7Time = start;
                animation8Time = animation7Time + animation8Interval;
                animation9Time = animation8Time + animation9Interval;
                animation10Time = animation9Time + animation10Interval;
                animation11Time = animation10Time + animation11Interval;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;

                break;
            case 8:
                animation8Time = start;
                animation9Time = animation8Time + animation9Interval;
                animation10Time = animation9Time + animation10Interval;
                animation11Time = animation10Time + animation11Interval;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;

                break;
            case 9:
                animation9Time = start;
                animation10Time = animation9Time + animation10Interval;
                animation11Time = animation10Time + animation11Interval;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;

                break;
            case 10:
                animation10Time = start;
                animation11Time = animation10Time + animation11Interval;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;

                break;
            case 11:
                animation11Time = start;
                animation12Time = animation11Time + animation12Interval;
                animation13Time = animation12Time + animation13Interval;

                break;
            case 12:
                animation12Time = start;
                animation13Time = animation12Time + animation13Interval;
                break;
            case 13:
                // Step 13 alone is placed one second after start, so when the final tap calls this
                // at countTime c, the next tick (c + 1) matches it.
                animation13Time = start+1;
                break;
            default:
                break;
        }

    }


    /**
     * タイマーハンドラー。一秒ずつカウントしながら、設定したタイムでアニメーションを再生する
     */
    class TimeCountHandler implements Runnable {

        /**
         * Each run is one tick. Steps fire only when countTime equals their time exactly, so a
         * time that setAnimationTime moves to a value at or below the current count is never
         * matched by the timer.
         */
        @Override
        public void run() {

            // 各VIewの初期設定する
            initializeAnimationViewsSettings();

            // 停止中はカウントしない
            if (isStopAnimation) {
                // A tick that arrives while paused stops here without posting the next one;
                // restartAllAnimation starts a new chain. initializeAnimationViewsSettings above
                // still runs, so the one-time measurements happen even then.
                L.d("time count handler : stop");
                return;
            }

            // countTime is incremented only here, so it counts seconds of unpaused play; with the
            // default schedule the first tick makes it 1 and starts the weather set.
            countTime++;
            // 時間のトラッキングにより、アニメーションを再生する
            // 最初の天気番組
            if (countTime == animation1Time) {
                startWeatherAnimatorSet();
            }

            // Timer path for each tappable step: it fires only if a tap has not already run that
            // step, and it sets the same flag so a later tap moves on to the next step.
            if (countTime == animation2Time && !isTappedAnimation1) {
                // アニメーションを再生
                isTappedAnimation1 = true;
                startBalloon1AppearAnimator();
                L.d("start animation2");
            }

            if (countTime == animation3Time && !isTappedAnimation2) {
                // アニメーションを再生
                isTappedAnimation2 = true;
                startBalloon2AppearAnimator();
                L.d("start animation3");
            }

            if (countTime == animation4Time && !isTappedAnimation3) {
                // アニメーションを再生
                isTappedAnimation3 = true;
                startBalloon3AppearAnimator();
                L.d("start animation4");
            }

            if (countTime == animation5Time && !isTappedAnimation4) {
                // アニメーションを再生
                isTappedAnimation4 = true;
                startBalloon4AppearAnimator();
                L.d("start animation5");
            }


            // 天気番組終了
            if (countTime == animation6Time ) {
                // The untappable steps (this one, the weather show and the news slide-in) check
                // only the time and have no flag.
                startClosingWeatherAnimator();
            }


            if (countTime == animation7Time && !isTappedAnimation5) {
                // アニメーションを再生
                isTappedAnimation5 = true;
                startBalloon4DisappearAnimator();

                startOpeningBrushingOverlayAnimator();
                L.d("start animation7");
            }

            if (countTime == animation8Time && !isTappedAnimation6) {
                // アニメーションを再生
                isTappedAnimation6 = true;
                startClosingBrushingOverlayAnimator();
                startBalloon6AppearAnimator();
                L.d("start animation8");
            }


            // ニュース番組
            if (countTime == animation9Time ) {
                startOpeningNewsAnimator();
            }


            if (countTime == animation10Time && !isTappedAnimation7) {
                // アニメーションを再生
                isTappedAnimation7 = true;
                startBalloon7AppearAnimator();

                startOpeningStopButtonAnimator();
                L.d("start animation10");
            }


            // 停止ボタン番組
            if (countTime == animation11Time && !isTappedAnimation8) {
                // アニメーションを再生
                isTappedAnimation8 = true;
                startClosingStopButtonAnimator();
                L.d("start animation11");
            }


            if (countTime == animation12Time && !isTappedAnimation9) {
                // アニメーションを再生
                isTappedAnimation9 = true;
                startBalloon8AppearAnimator();
                startMainViewClosingAnimator();
                L.d("start animation12");
            }


            // 最後のアニメーション
            if (countTime == animation13Time ) {
                // The final step runs once, whether reached by timer or tap; either way no further
                // tick is posted after it.
                if(isTappedAnimation10)
                {
                    return;
                }
                isTappedAnimation10 = true;
                endAllAnimation();
                L.d("start animation13");
            }
            else
            {
                // Posting only when this is not the final step keeps at most one pending tick at a
                // time.
                timerHandler.postDelayed(timerCountHandler, 1000);
            }
        }
    }
}
