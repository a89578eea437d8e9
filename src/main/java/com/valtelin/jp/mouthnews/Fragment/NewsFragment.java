/*
 * Runs a timed tooth-brushing screen that plays spoken news. It builds date, weather, article,
 * weather-index, fortune and trash sections from the static ContentsManager, hides them, and
 * reveals them step by step as the host activity reports which speech file is about to play or has
 * just finished. A TimeCountHandler runnable ticks once per second on timerHandler. Each tick
 * advances countTime, the on-screen clock and the dial hand, switches the brushing region on a
 * fixed schedule, and measures laid-out views for the height animations. Device callbacks from
 * HomeActivity feed brushing readings into a smoothed value that shows an overlay, and a lack of
 * brushing opens a delayed stop dialog that pauses everything. pauseAllAnimation and
 * restartAllAnimation share the isStopAnimation flag, so the clock is never posted twice.
 */
package com.valtelin.jp.mouthnews.Fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.LogPostUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentLogger;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Manager.ContentsManager;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.Utils.NewsUtil;
import com.valtelin.jp.mouthnews.View.CircleView;
import com.valtelin.jp.mouthnews.pojo.Article;
import com.valtelin.jp.mouthnews.pojo.FortuneRanking;
import com.valtelin.jp.mouthnews.pojo.Weather;
import com.valtelin.jp.mouthnews.pojo.WeatherNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the device, sign-in, log-upload and click callbacks itself, so one instance is
 * registered with HomeActivity, GumSigninUtils, LogPostUtil and every tappable view. Device
 * callbacks reach it only after onResume has started sign-in and onSignIn has added it as a device
 * listener.
 */
public class NewsFragment extends Fragment implements HomeActivity.OnDeviceListener,GumSigninUtils.OnSignin,LogPostUtil.OnLogPostFinish,View.OnClickListener {

    /**
     * news object
     */
    private static HomeActivity mParentActivity = null;
    /**
     * Held statically together with mParentActivity and set by newInstance. onCreateView reads
     * every piece of content from it, so newInstance must run before the view is created.
     */
    private static ContentsManager mContentsManager = null;
    private SoundPool changePositionSoundPool; // 再生用変数
    private int changePositionSoundId; // サウンドのID用変数
    private Point mWindowSize = null; // 画面サイズ

    /**
     * The logger and the attachment are set together in setGPLogger and cleared together by
     * upLoadLog, success and failed. setGPLogger rebuilds both when either one is null.
     */
    private GPAttachmentLogger logger = null;
    private GPAttachment gpAttachment = null;
    /**
     * Created in onCreateView. onUpdateValue posts overlay and dialog changes through it, so those
     * changes run on the thread that created it rather than inside the device callback.
     */
    Handler mHandler;
    /**
     * Exponentially smoothed brushingUnsafely reading, reset to 0 in each onResume. onUpdateValue
     * shows the overlay while this value is above 35.
     */
    private double tooHardValue;

    /**
     * Each flag records whether its dialog, overlay or stop button is currently shown. A show or
     * hide call that matches the current state therefore does nothing.
     */
    private boolean IsAppearStopDialog = false;
    private Dialog stopDialog = null;
    private boolean IsAppearBrushingOverlay = false;
    private boolean IsAppearStopButton = false;
    private ObjectAnimator brushingOverlayAppearAnimator = null;
    private ObjectAnimator brushingOverlayDisappearAnimator = null;
    private AnimatorSet stopButtonAppearAnimatorSet = null;
    private AnimatorSet stopButtonDisappearAnimatorSet = null;

    /**
     * 日時表示変数
     */
    private int datesMargin5 = 5;
    /**
     * These margins are in dp at declaration. onCreateView multiplies each by the display density
     * in place, so from then on they hold pixel values used in layout and translation maths.
     */
    private int datesMargin10 = 10;
    private int datesMargin20 = 20;
    private int datesMargin30 = 30;
    private int datesMargin40 = 40;
    /**
     * The most recently started section animator. pauseAllAnimation and restartAllAnimation pause
     * and resume only this one plus the hand animator, so earlier animators that are still running
     * keep going.
     */
    private Animator currentAnimator = null;
    /**
     * These stay empty until setTimings fills them on the first timer tick. They name the first
     * and last content sections and the last weather-index speech file. The opening and closing
     * animators use them to skip the section that is already on screen or that must stay on
     * screen.
     */
    private String isNumbersLast = "";
    private String isFirstContents = "";
    private String isLastContents = "";
    private View allArea = null;
    private View endArea = null;
    /**
     * Heights and translation offsets use -1 to mean not measured yet.
     * initializeAnimationViewsSettings fills each one once from the laid-out views and then leaves
     * it alone.
     */
    private int allAreaHeight = -1;
    private View datesArea = null;
    private int datesAreaHeight = -1;
    private View datesAreaDates = null;
    private int datesAreaDatesHeight = -1;
    private View datesYearView = null;
    private float datesYearTranslationX = -1;
    private View datesMonthDateView = null;
    private float datesMonthDateTranslationX = -1;
    private View datesWeekView = null;
    private float datesWeekTranslationX = -1;
    private TextView statesTextView = null;
    private float datesStatesTranslationX = -1;
    private ImageView weatherImageView = null;
    private float datesWeatherTranslationX = -1;
    private View datesTemperatureAreaView = null;
    private float datesTemperatureTranslationX = -1;
    private View datesRainProbabilityAreaView = null;
    private float datesRainProbabilityTranslationX = -1;
    private LinearLayout newsArea = null;
    private int totalArticleCounts = 0;
    /**
     * Per-row heights recorded just before each row is collapsed to zero. They are used later as
     * the target when that row is expanded again. The lists stay null until the first measurement.
     */
    private ArrayList<Integer> singleArticleHeight = null;
    private View numbersUmbrellaView = null;
    private int numbersUmbrellaHeight = -1;
    private View numbersLaundryView = null;
    private int numbersLaundryHeight = -1;
    private View numbersParasolView = null;
    private int numbersParasolHeight = -1;
    private LinearLayout fortuneRankArea = null;
    /**
     * Fixed count of fortune rank rows walked by the measure and expand loops. When rankings are
     * present, fortuneRankArea must hold at least this many children.
     */
    private int totalFortuneRankCounts = 5;
    private ArrayList<Integer> singleFortuneRankHeight = null;
    private TextView fortuneTodayTextView = null;
    private int todayFortuneHeight = -1;
    private LinearLayout todayTrashArea = null;
    private int totalTodayTrashCounts = 0;
    private ArrayList<Integer> singleTodayTrashHeight = null;
    private LinearLayout tomorrowTrashArea = null;
    private int totalTomorrowTrashCounts = 0;
    private ArrayList<Integer> singleTomorrowTrashHeight = null;
    /**
     * single_article_time grows by single_article_interval each time another article remains; with
     * the interval at 0 it stays 0. single_article_count is the index of the next article row to
     * expand.
     */
    private int single_article_interval = 0;
    private int single_article_time = 0;
    private int single_article_count = 0;

    /**
     * アニメーション変数
     */
    private ImageView handImageView = null;
    private TextView timerPositionImageView = null;
    private ImageView timerMinutesImageView = null;
    private ImageView timerColonImageView = null;
    private ImageView timerSeconds10ImageView = null;
    private ImageView timerSeconds1ImageView = null;
    private ObjectAnimator handAnimator = null;
    /**
     * Replaced by a fresh Handler in onCreateView. Both the one-second tick and its cancellation
     * go through this one handler.
     */
    private Handler timerHandler = new Handler();
    private TimeCountHandler timerCountHandler = null;
    /**
     * Seconds elapsed on the brushing clock, advanced only by TimeCountHandler while animation
     * runs. It drives the dial hand, the digit images, the region schedule and the end-of-session
     * delay.
     */
    private int countTime = 0;
    /**
     * True while the clock is stopped. It starts true so that the first startAllAnimation call
     * actually starts the clock, and every start, pause and restart path checks it before touching
     * the timer.
     */
    private boolean isStopAnimation = true;
    /**
     * Set far below any reachable countTime, so the closing-plus-15-seconds test in the tick never
     * matches until endAllAnimation copies the current count here.
     */
    private int endCountTime = -1000;
    /**
     * Shared holders built in onCreateView once the window size is known. They cover text scale 1
     * to 2 and back, icon scale 1 to 4 and back, rises from the screen bottom to 5/20, 7/20 or
     * 9/20 of its height, and moves from those heights back to 0.
     */
    PropertyValuesHolder holderTextScaleToX = null;
    PropertyValuesHolder holderTextScaleToY = null;
    PropertyValuesHolder holderTextScaleFromX = null;
    PropertyValuesHolder holderTextScaleFromY = null;
    PropertyValuesHolder holderBiggerScaleToX = null;
    PropertyValuesHolder holderBiggerScaleToY = null;
    PropertyValuesHolder holderBiggerScaleFromX = null;
    PropertyValuesHolder holderBiggerScaleFromY = null;
    PropertyValuesHolder holderTextTranslationToY1 = null;
    PropertyValuesHolder holderTextTranslationToY2 = null;
    PropertyValuesHolder holderTextTranslationToY3 = null;
    PropertyValuesHolder holderTextTranslationToY4 = null;
    PropertyValuesHolder holderTextTranslationToY5 = null;
    PropertyValuesHolder holderTextTranslationToY6 = null;
    private ObjectAnimator datesAreaAppearAnimator = null;
    private ValueAnimator datesAreaHeightIncreaseAnimator = null;
    private ValueAnimator datesAreaHeightDecreaseAnimator = null;
    private ValueAnimator singleArticleHeightIncreaseAnimator = null;
    private ValueAnimator singleArticleHeightDecreaseAnimator = null;
    private ValueAnimator numbersUmbrellaHeightIncreaseAnimator = null;
    private ValueAnimator numbersUmbrellaHeightDecreaseAnimator = null;
    private ValueAnimator numbersLaundryHeightIncreaseAnimator = null;
    private ValueAnimator numbersLaundryHeightDecreaseAnimator = null;
    private ValueAnimator numbersParasolHeightIncreaseAnimator = null;
    private ValueAnimator numbersParasolHeightDecreaseAnimator = null;
    private ValueAnimator fortuneRankHeightIncreaseAnimator = null;
    private ValueAnimator fortuneRankHeightDecreaseAnimator = null;
    private ValueAnimator todayFortuneHeightIncreaseAnimator = null;
    private ValueAnimator todayFortuneHeightDecreaseAnimator = null;
    private ValueAnimator singleTodayTrashHeightIncreaseAnimator = null;
    private ValueAnimator singleTodayTrashHeightDecreaseAnimator = null;
    private ValueAnimator singleTomorrowTrashHeightIncreaseAnimator = null;
    private ValueAnimator singleTomorrowTrashHeightDecreaseAnimator = null;
    private ObjectAnimator mainAreaAppearAnimator = null;
    private ObjectAnimator articlesAppearAnimator = null;
    private ObjectAnimator numbersAppearAnimator = null;
    private ObjectAnimator fortunesAppearAnimator = null;
    private ObjectAnimator trashesAppearAnimator = null;
    private AnimatorSet articlesDisappearAnimatorSet = null;
    private AnimatorSet numbersDisappearAnimatorSet = null;
    private AnimatorSet fortunesDisappearAnimatorSet = null;
    private AnimatorSet trashesDisappearAnimatorSet = null;

    /**
     * Set while the quit confirmation is open. onUpdateValue ignores all device data, and
     * hideStopDialog will not restart animation, while it is true.
     */
    private boolean isPausing = false;
    /**
     * Media length in seconds. The dial hand sweeps 180 degrees over this many ticks and stops
     * once countTime reaches it.
     */
    private int mediaTotalTime = 0;
    /**
     * True between onPause and onResume, so a brushing update that arrives in the background does
     * not restart the animations.
     */
    private boolean isBackGround = false;

    /**
     * isStartStopCount marks a pending no-brushing countdown held in stopCountHandler.
     * showStopDialog arms it at most once until hideStopDialog, a quit or a connection callback
     * clears it.
     */
    private boolean isStartStopCount =false;
    private Handler stopCountHandler=null;
    private int stopCountInterval = 3000;

    /**
     * Stores both dependencies in static fields rather than in the argument bundle, so every
     * instance shares them and the latest call wins. onAttach later overwrites the activity with
     * the one actually attached.
     */
    public static NewsFragment newInstance(HomeActivity parentActivity, ContentsManager contentsManager) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        mParentActivity = parentActivity;
        mContentsManager = contentsManager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        // All setup, including starting the clock and the speech, happens only when inflation
        // returned a view; otherwise null is returned as is.
        if (rootView != null){
            mHandler = new Handler();
            mWindowSize = NewsUtil.overrideGetSize(mParentActivity); // 画面サイズ読み込み
            // Density scaling rounds to the nearest pixel. At density 3.0, 10 dp becomes (int)(30
            // + 0.5) = 30 px; at 1.5, 5 dp becomes (int)(7.5 + 0.5) = 8 px.
            float scale = getResources().getDisplayMetrics().density; // スマート端末の解像度を取得
            // デバイスごとにViewのサイズを可変
            datesMargin5 = (int) (datesMargin5 * scale + 0.5f);
            datesMargin10 = (int) (datesMargin10 * scale + 0.5f);
            datesMargin20 = (int) (datesMargin20 * scale + 0.5f);
            datesMargin30 = (int) (datesMargin30 * scale + 0.5f);
            datesMargin40 = (int) (datesMargin40 * scale + 0.5f);

            /**
             * contents : dates
             */
            ImageView yearThousandImageView = (ImageView)rootView.findViewById(R.id.news_content_dates_year_thousand);
            ImageView yearHundredImageView = (ImageView)rootView.findViewById(R.id.news_content_dates_year_hundred);
            ImageView yearTenImageView = (ImageView)rootView.findViewById(R.id.news_content_dates_year_ten);
            ImageView yearOneImageView = (ImageView)rootView.findViewById(R.id.news_content_dates_year_one);
            // The year text must hold at least four characters that are all digits. Each of the
            // first four is parsed on its own and mapped to a digit drawable, and a non-digit
            // character throws NumberFormatException.
            int index_year_thousand = Integer.parseInt(mContentsManager.getYearText().substring(0,1));
            int index_year_hundred = Integer.parseInt(mContentsManager.getYearText().substring(1,2));
            int index_year_ten = Integer.parseInt(mContentsManager.getYearText().substring(2,3));
            int index_year_one = Integer.parseInt(mContentsManager.getYearText().substring(3,4));
            yearThousandImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_thousand));
            yearHundredImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_hundred));
            yearTenImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_ten));
            yearOneImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_one));

            ImageView monthTenImageView = (ImageView)rootView.findViewById(R.id.news_content_dates_month_ten);
            ImageView monthOneImageView = (ImageView)rootView.findViewById(R.id.news_content_dates_month_one);
            // Month and day texts are read as two zero-padded digits, so '03' puts 0 in the tens
            // slot and 3 in the ones slot.
            int index_month_ten = Integer.parseInt(mContentsManager.getMonthText().substring(0,1));
            int index_month_one = Integer.parseInt(mContentsManager.getMonthText().substring(1,2));
            monthTenImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_month_ten));
            monthOneImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_month_one));

            ImageView dayTenImageView = (ImageView)rootView.findViewById(R.id.news_content_dates_day_ten);
            ImageView dayOneImageView = (ImageView)rootView.findViewById(R.id.news_content_dates_day_one);
            int index_day_ten = Integer.parseInt(mContentsManager.getDayText().substring(0,1));
            int index_day_one = Integer.parseInt(mContentsManager.getDayText().substring(1,2));
            dayTenImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_day_ten));
            dayOneImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_day_one));

            TextView weekTextView = (TextView)rootView.findViewById(R.id.news_content_dates_week);
            weekTextView.setText(mContentsManager.getWeekOfTodayText());

            /**
             * contents : weather and temperature and raining probability
             */
            statesTextView = (TextView)rootView.findViewById(R.id.news_content_states);
            statesTextView.setText(mContentsManager.getStatesText());

            weatherImageView = (ImageView) rootView.findViewById(R.id.news_content_weather);
            // Without weather data the icon, temperature and rain views keep their layout
            // defaults. They are still moved offscreen and animated later, because those calls do
            // not depend on this block.
            if (mContentsManager.getWeathers() != null){
                Weather weather = mContentsManager.getWeathers();
                weatherImageView.setImageResource(NewsUtil.getWeatherDrawable(weather.data.weather));

                ImageView temperatureHighMinusImageView = (ImageView)rootView.findViewById(R.id.news_content_temperature_high_minus);
                ImageView temperatureHighTenImageView = (ImageView)rootView.findViewById(R.id.news_content_temperature_high_ten);
                ImageView temperatureHighOneImageView = (ImageView)rootView.findViewById(R.id.news_content_temperature_high_one);
                ImageView temperatureHighDegreeImageView = (ImageView)rootView.findViewById(R.id.news_content_temperature_high_degree);
                // The temperature is drawn digit by digit from its decimal string, with the case
                // chosen by length. Three characters mean a sign and two digits: -12 shows minus,
                // 1 and 2. Two characters are either a sign and one digit (-5 hides the tens slot)
                // or two digits (25 hides the minus). One character hides both the minus and the
                // tens slot.
                String index_temp_high_digit = String.valueOf(weather.data.temperature.high);
                if (index_temp_high_digit.length() == 3){
                    temperatureHighMinusImageView.setColorFilter(0xffff1744, PorterDuff.Mode.SRC_IN);
                    int index_temp_high_ten = Integer.parseInt(index_temp_high_digit.substring(1,2));
                    temperatureHighTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_high_ten));
                    temperatureHighTenImageView.setColorFilter(0xffff1744, PorterDuff.Mode.SRC_IN);
                    int index_temp_high_one = Integer.parseInt(index_temp_high_digit.substring(2,3));
                    temperatureHighOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_high_one));
                }
                else if (index_temp_high_digit.length() == 2){
                    // In the signed two-character case the digit at index 1 goes to the ones slot
                    // after this branch. The minus image stays visible and is only tinted.
                    if ("-".equals(index_temp_high_digit.substring(0,1))) {
                        temperatureHighTenImageView.setVisibility(View.GONE);
                        temperatureHighMinusImageView.setColorFilter(0xffff1744, PorterDuff.Mode.SRC_IN);
                    }
                    else{
                        temperatureHighMinusImageView.setVisibility(View.GONE);
                        temperatureHighTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_high_digit.substring(0,1))));
                        temperatureHighTenImageView.setColorFilter(0xffff1744, PorterDuff.Mode.SRC_IN);
                    }
                    temperatureHighOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_high_digit.substring(1, 2))));
                }
                else{
                    temperatureHighMinusImageView.setVisibility(View.GONE);
                    temperatureHighTenImageView.setVisibility(View.GONE);
                    temperatureHighOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_high_digit.substring(0, 1))));
                }
                // The ones digit and the degree mark are tinted in every case, so each branch
                // above only tints the other slots it leaves visible.
                temperatureHighOneImageView.setColorFilter(0xffff1744, PorterDuff.Mode.SRC_IN);
                temperatureHighDegreeImageView.setColorFilter(0xffff1744, PorterDuff.Mode.SRC_IN);

                ImageView temperatureLowMinusImageView = (ImageView)rootView.findViewById(R.id.news_content_temperature_low_minus);
                ImageView temperatureLowTenImageView = (ImageView)rootView.findViewById(R.id.news_content_temperature_low_ten);
                ImageView temperatureLowOneImageView = (ImageView)rootView.findViewById(R.id.news_content_temperature_low_one);
                ImageView temperatureLowDegreeImageView = (ImageView)rootView.findViewById(R.id.news_content_temperature_low_degree);
                // Uses the same length-based digit layout as the high temperature, with a second
                // tint.
                String index_temp_low_digit = String.valueOf(weather.data.temperature.low);
                if (index_temp_low_digit.length() == 3){
                    temperatureLowMinusImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);
                    int index_temp_low_ten = Integer.parseInt(index_temp_low_digit.substring(1,2));
                    temperatureLowTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_low_ten));
                    temperatureLowTenImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);
                    int index_temp_low_one = Integer.parseInt(index_temp_low_digit.substring(2, 3));
                    temperatureLowOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_low_one));
                }
                else if (index_temp_low_digit.length() == 2){
                    if ("-".equals(index_temp_low_digit.substring(0,1))) {
                        temperatureLowTenImageView.setVisibility(View.GONE);
                        temperatureLowMinusImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);
                    }
                    else{
                        temperatureLowMinusImageView.setVisibility(View.GONE);
                        temperatureLowTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_low_digit.substring(0,1))));
                        temperatureLowTenImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);
                    }
                    temperatureLowOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_low_digit.substring(1, 2))));
                }
                else{
                    temperatureLowMinusImageView.setVisibility(View.GONE);
                    temperatureLowTenImageView.setVisibility(View.GONE);
                    temperatureLowOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_low_digit.substring(0, 1))));
                }
                temperatureLowOneImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);
                temperatureLowDegreeImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);

                ImageView rainProbabilityHundredImageView = (ImageView)rootView.findViewById(R.id.news_content_rain_probability_hundred);
                ImageView rainProbabilityTenImageView = (ImageView)rootView.findViewById(R.id.news_content_rain_probability_ten);
                ImageView rainProbabilityOneImageView = (ImageView)rootView.findViewById(R.id.news_content_rain_probability_one);
                ImageView rainProbabilityPercentageImageView = (ImageView)rootView.findViewById(R.id.news_content_rain_probability_percentage);
                // Rain probability follows the same length rule. A three-character value keeps the
                // hundreds image from the layout and forces 0 into tens and ones, so 100 shows
                // 1-0-0. A value of 40 hides the hundreds slot and shows 4 and 0, and 5 shows only
                // the ones slot.
                String index_rain_prob_digit = String.valueOf(weather.data.rain_probability);
                if (index_rain_prob_digit.length() == 3){
                    rainProbabilityHundredImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);
                    rainProbabilityTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(0));
                    rainProbabilityTenImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);
                    rainProbabilityOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(0));
                }
                else if (index_rain_prob_digit.length() == 2){
                    rainProbabilityHundredImageView.setVisibility(View.GONE);
                    rainProbabilityTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_rain_prob_digit.substring(0,1))));
                    rainProbabilityTenImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);
                    rainProbabilityOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_rain_prob_digit.substring(1,2))));
                }
                else{
                    rainProbabilityHundredImageView.setVisibility(View.GONE);
                    rainProbabilityTenImageView.setVisibility(View.GONE);
                    rainProbabilityOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_rain_prob_digit.substring(0,1))));
                }
                rainProbabilityOneImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);
                rainProbabilityPercentageImageView.setColorFilter(0xff35eeff, PorterDuff.Mode.SRC_IN);

            }

            /**
             * contents : news
             */
            View articleInflateView = inflater.inflate(R.layout.cell_news_article_area, null);
            TextView newsDateTextView = (TextView)articleInflateView.findViewById(R.id.news_content_news_date);
            String news_date_month_text = mContentsManager.getMonthText();
            // Leading zeros are dropped for the heading only, so month '03' reads as 3. The big
            // date digits above keep both characters.
            if (news_date_month_text.substring(0,1).equals("0")){
                news_date_month_text = news_date_month_text.substring(1,2);
            }
            String news_date_day_text = mContentsManager.getDayText();
            if (news_date_day_text.substring(0,1).equals("0")){
                news_date_day_text = news_date_day_text.substring(1,2);
            }
            newsDateTextView.setText(news_date_month_text + "月" + news_date_day_text + "日" + "のニュース");
            // totalArticleCounts comes from the manager's article number, while this loop uses the
            // list size. The later height code walks newsArea children up to totalArticleCounts,
            // so the two are expected to match.
            if (mContentsManager.getArticles() != null){
                totalArticleCounts = mContentsManager.getArticleNumber();
                newsArea = (LinearLayout)articleInflateView.findViewById(R.id.news_content_news_list);
                Article articles = mContentsManager.getArticles();
                int article_num = articles.data.article.size();
                for (int ia = 0; ia < article_num; ia++){
                    View articleView = inflater.inflate(R.layout.cell_article, null);
                    TextView articleTitleView = (TextView)articleView.findViewById(R.id.news_content_news_article_title);
                    articleTitleView.setText(articles.data.article.get(ia).title);
                    TextView articleTextView = (TextView)articleView.findViewById(R.id.news_content_news_article_text);
                    articleTextView.setText(articles.data.article.get(ia).text);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, 0, 0);
                    // Each article row uses this fragment as its click listener, so tapping an
                    // article toggles the stop button like any other tap outside that button.
                    articleView.setOnClickListener(this);
                    newsArea.addView(articleView, lp);
                }
            }

            /**
             * contents : numbers
             */
            View numbersInflateView = inflater.inflate(R.layout.cell_news_numbers_area, null);
            View numbersArea = numbersInflateView.findViewById(R.id.news_content_numbers_area);
            numbersUmbrellaView = numbersInflateView.findViewById(R.id.news_content_animation_numbers_umbrella);
            numbersLaundryView = numbersInflateView.findViewById(R.id.news_content_animation_numbers_laundry);
            numbersParasolView = numbersInflateView.findViewById(R.id.news_content_animation_numbers_parasol);
            if (mContentsManager.getWeatherNumbers() != null){
                WeatherNumber weather_numbers = mContentsManager.getWeatherNumbers();

                if (mContentsManager.getWeatherNumbersUmbrellaIsRead()) {
                    TextView umbrellaTextView = (TextView) numbersInflateView.findViewById(R.id.news_content_numbers_umbrella);
                    umbrellaTextView.setText(weather_numbers.data.umbrella.comment);

                    // level is the number of icons to tint and must fit the five-slot array, so it
                    // is expected in 0..5. Level 3 tints icons 1 to 3 and leaves 4 and 5 as they
                    // are; level 0 skips the lookups entirely.
                    if (weather_numbers.data.umbrella.level > 0) {
                        ImageView[] umbrellaImageViews = new ImageView[5];
                        umbrellaImageViews[0] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_umbrella_icon_1);
                        umbrellaImageViews[1] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_umbrella_icon_2);
                        umbrellaImageViews[2] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_umbrella_icon_3);
                        umbrellaImageViews[3] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_umbrella_icon_4);
                        umbrellaImageViews[4] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_umbrella_icon_5);
                        for (int iwnu = 0; iwnu < weather_numbers.data.umbrella.level; iwnu++) {
                            umbrellaImageViews[iwnu].setColorFilter(0xfffb4747, PorterDuff.Mode.SRC_IN);
                        }
                    }
                }
                else{
                    // An item the manager marks as not read is removed from the layout, both title
                    // and row. The later measure and expand code for that item is skipped by the
                    // same IsRead checks.
                    TextView umbrellaTitleTextView = (TextView) numbersInflateView.findViewById(R.id.news_content_numbers_umbrella_title);
                    umbrellaTitleTextView.setVisibility(View.GONE);
                    numbersUmbrellaView.setVisibility(View.GONE);
                }

                if (mContentsManager.getWeatherNumbersLaundryIsRead()) {
                    TextView laundryTextView = (TextView) numbersInflateView.findViewById(R.id.news_content_numbers_laundry);
                    laundryTextView.setText(weather_numbers.data.laundry.comment);
                    if (weather_numbers.data.laundry.level > 0) {
                        ImageView[] laundryImageViews = new ImageView[5];
                        laundryImageViews[0] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_laundry_icon_1);
                        laundryImageViews[1] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_laundry_icon_2);
                        laundryImageViews[2] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_laundry_icon_3);
                        laundryImageViews[3] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_laundry_icon_4);
                        laundryImageViews[4] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_laundry_icon_5);
                        for (int iwnl = 0; iwnl < weather_numbers.data.laundry.level; iwnl++) {
                            laundryImageViews[iwnl].setColorFilter(0xfffb4747, PorterDuff.Mode.SRC_IN);
                        }
                    }
                }
                else{
                    TextView laundryTitleTextView = (TextView) numbersInflateView.findViewById(R.id.news_content_numbers_laundry_title);
                    laundryTitleTextView.setVisibility(View.GONE);
                    numbersLaundryView.setVisibility(View.GONE);
                }

                if (mContentsManager.getWeatherNumbersParasolIsRead()) {
                    TextView parasolTextView = (TextView) numbersInflateView.findViewById(R.id.news_content_numbers_parasol);
                    parasolTextView.setText(weather_numbers.data.parasol.comment);
                    if (weather_numbers.data.parasol.level > 0) {
                        ImageView[] parasolImageViews = new ImageView[5];
                        parasolImageViews[0] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_parasol_icon_1);
                        parasolImageViews[1] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_parasol_icon_2);
                        parasolImageViews[2] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_parasol_icon_3);
                        parasolImageViews[3] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_parasol_icon_4);
                        parasolImageViews[4] = (ImageView) numbersInflateView.findViewById(R.id.news_content_numbers_parasol_icon_5);
                        for (int iwnp = 0; iwnp < weather_numbers.data.parasol.level; iwnp++) {
                            parasolImageViews[iwnp].setColorFilter(0xfffb4747, PorterDuff.Mode.SRC_IN);
                        }
                    }
                }
                else{
                    TextView parasolTitleTextView = (TextView) numbersInflateView.findViewById(R.id.news_content_numbers_parasol_title);
                    parasolTitleTextView.setVisibility(View.GONE);
                    numbersParasolView.setVisibility(View.GONE);
                }
            }
            else{
                // With no weather-index data the whole block is hidden. numbersArea still gets
                // pivots and animators below, but the numbers opening and closing methods check
                // the data before running them.
                numbersArea.setVisibility(View.GONE);
            }

            /**
             * contents : fortune
             */
            View fortuneInflateView = inflater.inflate(R.layout.cell_news_fortune_area, null);

            if (mContentsManager.getFortuneRankings() != null){
                // This assigns the field, while the else branch declares a local of the same name.
                // The field therefore stays null when rankings are absent, and the rank measure
                // and expand code is guarded by the same null check on rankings.
                fortuneRankArea = (LinearLayout)fortuneInflateView.findViewById(R.id.news_content_fortunes_rank_list);
                FortuneRanking fortuneRankings = mContentsManager.getFortuneRankings();
                int fortune_ranking_num = fortuneRankings.data.ranking.size();
                for (int ifr = 0; ifr < fortune_ranking_num; ifr++){
                    View articleView = inflater.inflate(R.layout.cell_fortune_rank, null);
                    TextView fortuneRankTitleView = (TextView)articleView.findViewById(R.id.news_content_fortunes_rank_title);
                    fortuneRankTitleView.setText(ifr + 1 + "位　" + fortuneRankings.data.ranking.get(ifr).sign_name);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The 20 top margin is in raw pixels; it is not scaled by density like the
                    // datesMargin values.
                    lp.setMargins(0, 20, 0, 0);
                    fortuneRankArea.addView(fortuneRankTitleView, lp);
                }
            }
            else{
                LinearLayout fortuneRankArea = (LinearLayout)fortuneInflateView.findViewById(R.id.news_content_fortunes_fortune_rank);
                fortuneRankArea.setVisibility(View.GONE);
            }

            // Without a daily fortune the whole fortune block is hidden. fortuneTodayTextView then
            // stays null, and its measure and expand calls are skipped by the same getFortunes
            // check.
            if (mContentsManager.getFortunes() != null) {
                TextView fortuneTitleTextView = (TextView) fortuneInflateView.findViewById(R.id.news_content_fortunes_fortune_title);
                fortuneTitleTextView.setText(mContentsManager.getFortuneTitleText());
                fortuneTodayTextView = (TextView) fortuneInflateView.findViewById(R.id.news_content_fortunes_today);
                fortuneTodayTextView.setText(mContentsManager.getFortuneMainText());
            }
            else{
                LinearLayout fortuneArea = (LinearLayout) fortuneInflateView.findViewById(R.id.news_content_fortunes_fortune);
                fortuneArea.setVisibility(View.GONE);
            }

            /**
             * contents : trash
             */
            View trashInflateView = inflater.inflate(R.layout.cell_news_trash_area, null);
            LinearLayout trashesArea = (LinearLayout)trashInflateView.findViewById(R.id.news_content_trashes_area);
            // The trash section needs all three lists from the manager. Today's and tomorrow's
            // lists each produce at least one row, because an empty list yields a single
            // placeholder message row with its icon hidden.
            if (mContentsManager.getTrashes() != null && mContentsManager.getTrashToday() != null && mContentsManager.getTrashTomorrow() != null) {
                TextView trashTodayTextView = (TextView) trashInflateView.findViewById(R.id.news_content_trashes_today_title);
                trashTodayTextView.setText("今日　" + mContentsManager.getWeekOfTodayText());
                TextView trashTomorrowTextView = (TextView) trashInflateView.findViewById(R.id.news_content_trashes_tomorrow_title);
                trashTomorrowTextView.setText("明日　" + mContentsManager.getWeekOfTomorrowText());

                // 今日のゴミ
                todayTrashArea = (LinearLayout) trashInflateView.findViewById(R.id.news_content_trashes_today_list);
                ArrayList<String> trashToday = mContentsManager.getTrashToday();
                totalTodayTrashCounts = trashToday.size();
                if (totalTodayTrashCounts == 0) {
                    View trashView = inflater.inflate(R.layout.cell_trash, null);
                    ImageView trashTodayImageView = (ImageView) trashView.findViewById(R.id.news_content_trashes_icon);
                    trashTodayImageView.setVisibility(View.GONE);
                    TextView trashTodayTitleView = (TextView) trashView.findViewById(R.id.news_content_trashes_title);
                    trashTodayTitleView.setText("ゴミの収集はありません。");
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 20, 0, 0);
                    todayTrashArea.addView(trashView, lp);
                } else {
                    for (int itds = 0; itds < totalTodayTrashCounts; itds++) {
                        View trashView = inflater.inflate(R.layout.cell_trash, null);
                        ImageView trashTodayImageView = (ImageView) trashView.findViewById(R.id.news_content_trashes_icon);
                        // The icon is chosen by exact label text. The two fixed labels map to the
                        // combustible and incombustible drawables, and any other label falls back
                        // to the 'other' drawable.
                        if ("もえるゴミ".equals(trashToday.get(itds))) {
                            trashTodayImageView.setImageResource(NewsUtil.getTrashDrawable("Combustible"));
                        } else if ("もえないゴミ".equals(trashToday.get(itds))) {
                            trashTodayImageView.setImageResource(NewsUtil.getTrashDrawable("Incombustible"));
                        } else {
                            trashTodayImageView.setImageResource(NewsUtil.getTrashDrawable("other"));
                        }
                        TextView trashTodayTitleView = (TextView) trashView.findViewById(R.id.news_content_trashes_title);
                        trashTodayTitleView.setText(trashToday.get(itds));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 20, 0, 0);
                        todayTrashArea.addView(trashView, lp);
                    }
                }

                // 明日のゴミ
                tomorrowTrashArea = (LinearLayout) trashInflateView.findViewById(R.id.news_content_trashes_tomorrow_list);
                ArrayList<String> trashTomorrow = mContentsManager.getTrashTomorrow();
                totalTomorrowTrashCounts = trashTomorrow.size();
                if (totalTomorrowTrashCounts == 0) {
                    View trashView = inflater.inflate(R.layout.cell_trash, null);
                    ImageView trashTomorrowImageView = (ImageView) trashView.findViewById(R.id.news_content_trashes_icon);
                    trashTomorrowImageView.setVisibility(View.GONE);
                    TextView trashTomorrowTitleView = (TextView) trashView.findViewById(R.id.news_content_trashes_title);
                    trashTomorrowTitleView.setText("ゴミの収集はありません。");
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 20, 0, 0);
                    tomorrowTrashArea.addView(trashView, lp);
                } else {
                    for (int itms = 0; itms < totalTomorrowTrashCounts; itms++) {
                        View trashView = inflater.inflate(R.layout.cell_trash, null);
                        ImageView trashTomorrowImageView = (ImageView) trashView.findViewById(R.id.news_content_trashes_icon);
                        if ("もえるゴミ".equals(trashTomorrow.get(itms))) {
                            trashTomorrowImageView.setImageResource(NewsUtil.getTrashDrawable("Combustible"));
                        } else if ("もえないゴミ".equals(trashTomorrow.get(itms))) {
                            trashTomorrowImageView.setImageResource(NewsUtil.getTrashDrawable("Incombustible"));
                        } else {
                            trashTomorrowImageView.setImageResource(NewsUtil.getTrashDrawable("other"));
                        }
                        TextView trashTomorrowTitleView = (TextView) trashView.findViewById(R.id.news_content_trashes_title);
                        trashTomorrowTitleView.setText(trashTomorrow.get(itms));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 20, 0, 0);
                        tomorrowTrashArea.addView(trashView, lp);
                    }
                }
            }
            else{
                trashesArea.setVisibility(View.GONE);
            }

            RelativeLayout mainArea = (RelativeLayout)rootView.findViewById(R.id.news_content_main);
            // Sections are stacked over one another by order slot 2 to 5, each inserted at child
            // index 0. The order-2 card is inserted first and then pushed up by later ones, so it
            // ends up drawn on top and covers the rest. Rotating the top card away reveals the
            // next one. A section whose order matches no slot is never added.
            for (int icaa = 2; icaa <= 5; icaa++) {
                if (mContentsManager.getArticleOrder() == icaa) {
                    RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    alp.setMargins(datesMargin10, datesMargin10, datesMargin10, datesMargin10);
                    mainArea.addView(articleInflateView, 0, alp);
                }
                if (mContentsManager.getWeatherNumbersOrder() == icaa) {
                    RelativeLayout.LayoutParams wnlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    wnlp.setMargins(datesMargin10, datesMargin10, datesMargin10, datesMargin10);
                    mainArea.addView(numbersInflateView, 0, wnlp);
                }
                if (mContentsManager.getFortuneOrder() == icaa) {
                    RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    flp.setMargins(datesMargin10, datesMargin10, datesMargin10, datesMargin10);
                    mainArea.addView(fortuneInflateView, 0, flp);
                }
                if (mContentsManager.getTrashOrder() == icaa) {
                    RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    tlp.setMargins(datesMargin10, datesMargin10, datesMargin10, datesMargin10);
                    mainArea.addView(trashInflateView, 0, tlp);
                }
            }

            /**
             * components : timer animation & sound
             */
            handImageView = (ImageView)rootView.findViewById(R.id.news_content_timer_hand);
            // The timer digit and position views are kept in fields because TimeCountHandler and
            // changePosition rewrite them every second or on each region change.
            timerMinutesImageView = (ImageView)rootView.findViewById(R.id.news_content_timer_time_minutes);
            timerColonImageView = (ImageView)rootView.findViewById(R.id.news_content_timer_time_colon);
            timerSeconds10ImageView = (ImageView)rootView.findViewById(R.id.news_content_timer_time_seconds_10);
            timerSeconds1ImageView = (ImageView)rootView.findViewById(R.id.news_content_timer_time_seconds_1);
            timerPositionImageView = (TextView)rootView.findViewById(R.id.news_content_timer_position);
            // Read once here. The dial hand's degrees-per-second and its stopping point both come
            // from this value.
            mediaTotalTime = mContentsManager.getMediaTotalTime();
            timerHandler = new Handler();
            timerCountHandler = new TimeCountHandler();
            countTime = 0;
            // The clock starts before the rest of the views and animators below exist. Its first
            // tick runs one second later, after this method has returned, and that tick is the
            // earliest point where measured sizes are read.
            startAllAnimation();

            endArea = rootView.findViewById(R.id.news_content_end);
            // INVISIBLE keeps the closing area's space in the layout until endAllAnimation swaps
            // it in for allArea.
            endArea.setVisibility(View.INVISIBLE);
            TextView usernameText = (TextView)rootView.findViewById(R.id.news_content_end_name);
            usernameText.setText(mContentsManager.getUsername() + "さん、");

            holderTextScaleToX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 2.0f);
            holderTextScaleToY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 2.0f);
            holderTextScaleFromX = PropertyValuesHolder.ofFloat("scaleX", 2.0f, 1.0f);
            holderTextScaleFromY = PropertyValuesHolder.ofFloat("scaleY", 2.0f, 1.0f);
            holderBiggerScaleToX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 4.0f);
            holderBiggerScaleToY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 4.0f);
            holderBiggerScaleFromX = PropertyValuesHolder.ofFloat("scaleX", 4.0f, 1.0f);
            holderBiggerScaleFromY = PropertyValuesHolder.ofFloat("scaleY", 4.0f, 1.0f);
            // With a window height of 1920 px the three rise targets are 480, 672 and 864 px,
            // computed with integer maths on mWindowSize.y. Staggered items stop at different
            // heights before ToY4 to ToY6 bring them back to 0.
            holderTextTranslationToY1 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y, mWindowSize.y * 5 / 20);
            holderTextTranslationToY2 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y, mWindowSize.y * 7 / 20);
            holderTextTranslationToY3 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y, mWindowSize.y * 9 / 20);
            holderTextTranslationToY4 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y * 5 / 20, 0);
            holderTextTranslationToY5 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y * 7 / 20, 0);
            holderTextTranslationToY6 = PropertyValuesHolder.ofFloat("translationY", mWindowSize.y * 9 / 20, 0);

            allArea = rootView.findViewById(R.id.news_content_all);

            datesArea = rootView.findViewById(R.id.news_content_dates_area);
            datesAreaDates = rootView.findViewById(R.id.news_content_dates);
            // The date panel slides up from one screen height below over 1 s as soon as the view
            // is created. Recording it as currentAnimator lets an early pause freeze it.
            datesAreaAppearAnimator = ObjectAnimator.ofFloat(datesArea, "translationY", mWindowSize.y, 0);
            datesAreaAppearAnimator.setDuration(1000);
            datesAreaAppearAnimator.start();
            setCurrentAnimator(datesAreaAppearAnimator);

            datesYearView = rootView.findViewById(R.id.news_content_animation_dates_year);
            // These views start one screen height down. The date and weather animator sets lift
            // them later, so they stay hidden until the matching speech plays.
            datesYearView.setTranslationY(mWindowSize.y);
            datesMonthDateView = rootView.findViewById(R.id.news_content_animation_dates_month_date);
            datesMonthDateView.setTranslationY(mWindowSize.y);
            datesWeekView = rootView.findViewById(R.id.news_content_animation_dates_week);
            datesWeekView.setTranslationY(mWindowSize.y);

            statesTextView.setTranslationY(mWindowSize.y);
            weatherImageView.setTranslationY(mWindowSize.y);

            datesTemperatureAreaView = rootView.findViewById(R.id.news_content_temperature);
            datesTemperatureAreaView.setTranslationY(mWindowSize.y);
            datesRainProbabilityAreaView = rootView.findViewById(R.id.news_content_rain_probability_area);
            datesRainProbabilityAreaView.setTranslationY(mWindowSize.y);

            // mainArea is parked offscreen, and its 500 ms rise with a 1000 ms delay is only built
            // here. startOpeningClosingAnimator starts it after the opening speech.
            mainArea.setTranslationY(mWindowSize.y);
            mainAreaAppearAnimator = ObjectAnimator.ofFloat(mainArea, "translationY", mWindowSize.y, 0);
            mainAreaAppearAnimator.setDuration(500);
            mainAreaAppearAnimator.setStartDelay(1000);

            // Appear scales from 0.99 to 1.0, and disappear begins with a scale from 1.0 to 1.01.
            // All four section cards reuse these same four holders.
            PropertyValuesHolder holderScaleFromX = PropertyValuesHolder.ofFloat("scaleX", 0.99f, 1.0f);
            PropertyValuesHolder holderScaleFromY = PropertyValuesHolder.ofFloat("scaleY", 0.99f, 1.0f);
            PropertyValuesHolder holderScaleToX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.01f);
            PropertyValuesHolder holderScaleToY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.01f);

            View articlesArea = articleInflateView.findViewById(R.id.news_content_news_area);
            // The pivot sits 300 px below the bottom centre of the window. The -100 degree
            // rotation of the disappear set therefore swings the card around a point beneath the
            // screen and carries it off to the side.
            articlesArea.setPivotX(mWindowSize.x / 2);
            articlesArea.setPivotY(mWindowSize.y + 300);
            articlesAppearAnimator = ObjectAnimator.ofPropertyValuesHolder(articlesArea, holderScaleFromX, holderScaleFromY);
            articlesAppearAnimator.setDuration(1000);
            List<Animator> articlesAnimatorList = new ArrayList<Animator>();
            ObjectAnimator articlesAreaScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(articlesArea, holderScaleToX, holderScaleToY);
            articlesAreaScaleAnimator.setDuration(1000);
            articlesAnimatorList.add(articlesAreaScaleAnimator);
            ObjectAnimator articlesAreaRotationAnimator = ObjectAnimator.ofFloat(articlesArea, "rotation", 0, -100);
            articlesAreaRotationAnimator.setDuration(1000);
            articlesAnimatorList.add(articlesAreaRotationAnimator);
            articlesDisappearAnimatorSet = new AnimatorSet();
            // Disappear plays the 1 s scale-up and then the 1 s rotation, 2 s in total. The
            // numbers, fortune and trash cards below repeat the same recipe.
            articlesDisappearAnimatorSet.playSequentially(articlesAnimatorList);

            numbersArea.setPivotX(mWindowSize.x / 2);
            numbersArea.setPivotY(mWindowSize.y + 300);
            numbersAppearAnimator = ObjectAnimator.ofPropertyValuesHolder(numbersArea, holderScaleFromX, holderScaleFromY);
            numbersAppearAnimator.setDuration(1000);
            List<Animator> numbersAnimatorList = new ArrayList<Animator>();
            ObjectAnimator numbersAreaScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(numbersArea, holderScaleToX, holderScaleToY);
            numbersAreaScaleAnimator.setDuration(1000);
            numbersAnimatorList.add(numbersAreaScaleAnimator);
            ObjectAnimator numbersAreaRotationAnimator = ObjectAnimator.ofFloat(numbersArea, "rotation", 0, -100);
            numbersAreaRotationAnimator.setDuration(1000);
            numbersAnimatorList.add(numbersAreaRotationAnimator);
            numbersDisappearAnimatorSet = new AnimatorSet();
            numbersDisappearAnimatorSet.playSequentially(numbersAnimatorList);

            View fortunesArea = fortuneInflateView.findViewById(R.id.news_content_fortunes_area);
            fortunesArea.setPivotX(mWindowSize.x / 2);
            fortunesArea.setPivotY(mWindowSize.y + 300);
            fortunesAppearAnimator = ObjectAnimator.ofPropertyValuesHolder(fortunesArea, holderScaleFromX, holderScaleFromY);
            fortunesAppearAnimator.setDuration(1000);
            List<Animator> fortunesAnimatorList = new ArrayList<Animator>();
            ObjectAnimator fortunesAreaScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(fortunesArea, holderScaleToX, holderScaleToY);
            fortunesAreaScaleAnimator.setDuration(1000);
            fortunesAnimatorList.add(fortunesAreaScaleAnimator);
            ObjectAnimator fortunesAreaRotationAnimator = ObjectAnimator.ofFloat(fortunesArea, "rotation", 0, -100);
            fortunesAreaRotationAnimator.setDuration(1000);
            fortunesAnimatorList.add(fortunesAreaRotationAnimator);
            fortunesDisappearAnimatorSet = new AnimatorSet();
            fortunesDisappearAnimatorSet.playSequentially(fortunesAnimatorList);

            trashesArea.setPivotX(mWindowSize.x / 2);
            trashesArea.setPivotY(mWindowSize.y + 300);
            trashesAppearAnimator = ObjectAnimator.ofPropertyValuesHolder(trashesArea, holderScaleFromX, holderScaleFromY);
            trashesAppearAnimator.setDuration(1000);
            List<Animator> trashesAnimatorList = new ArrayList<Animator>();
            ObjectAnimator trashesAreaScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(trashesArea, holderScaleToX, holderScaleToY);
            trashesAreaScaleAnimator.setDuration(1000);
            trashesAnimatorList.add(trashesAreaScaleAnimator);
            ObjectAnimator trashesAreaRotationAnimator = ObjectAnimator.ofFloat(trashesArea, "rotation", 0, -100);
            trashesAreaRotationAnimator.setDuration(1000);
            trashesAnimatorList.add(trashesAreaRotationAnimator);
            trashesDisappearAnimatorSet = new AnimatorSet();
            trashesDisappearAnimatorSet.playSequentially(trashesAnimatorList);

            RelativeLayout colorChartArea = (RelativeLayout)rootView.findViewById(R.id.news_content_timer_color_chart_area);
            // The colour dial is a CircleView built from the same activity and content manager,
            // and it fills its container. The hand image turned by startHandAnimation belongs to
            // the inflated layout.
            CircleView colorCircleView = new CircleView(mParentActivity, mContentsManager);
            RelativeLayout.LayoutParams ccrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ccrlp.setMargins(0,0,0,0);
            colorChartArea.addView(colorCircleView, ccrlp);

            RelativeLayout brushingOverlay = (RelativeLayout)rootView.findViewById(R.id.news_brushing_overlay);
            // The overlay appears within 1 ms but fades out over 500 ms. The flag checks in
            // showBrushingOverlay and hideBrushingOverlay stop either fade from restarting while
            // one state is held.
            brushingOverlayAppearAnimator = ObjectAnimator.ofFloat(brushingOverlay, "alpha", 0.0f, 1.0f);
            brushingOverlayAppearAnimator.setDuration(1);
            brushingOverlayDisappearAnimator = ObjectAnimator.ofFloat(brushingOverlay, "alpha", 1.0f, 0.0f);
            brushingOverlayDisappearAnimator.setDuration(500);

            RelativeLayout timerArea = (RelativeLayout)rootView.findViewById(R.id.news_content_timer_time);
            RelativeLayout stopButtonArea = (RelativeLayout)rootView.findViewById(R.id.news_content_stop);
            // The two stop-button sets are mirror cross-fades. Appear fades the timer digits out
            // while the stop button fades in, both over 500 ms in parallel, and disappear does the
            // reverse.
            List<Animator> stopButtonAppearAnimatorList = new ArrayList<Animator>();
            ObjectAnimator timerDisappearAnimator = ObjectAnimator.ofFloat(timerArea, "alpha", 1.0f, 0.0f);
            timerDisappearAnimator.setDuration(500);
            stopButtonAppearAnimatorList.add(timerDisappearAnimator);
            ObjectAnimator stopButtonAppearAnimator = ObjectAnimator.ofFloat(stopButtonArea, "alpha", 0.0f, 1.0f);
            stopButtonAppearAnimator.setDuration(500);
            stopButtonAppearAnimatorList.add(stopButtonAppearAnimator);
            stopButtonAppearAnimatorSet = new AnimatorSet();
            stopButtonAppearAnimatorSet.playTogether(stopButtonAppearAnimatorList);
            List<Animator> stopButtonDisappearAnimatorList = new ArrayList<Animator>();
            ObjectAnimator timerAppearAnimator = ObjectAnimator.ofFloat(timerArea, "alpha", 0.0f, 1.0f);
            timerAppearAnimator.setDuration(500);
            stopButtonDisappearAnimatorList.add(timerAppearAnimator);
            ObjectAnimator stopButtonDisappearAnimator = ObjectAnimator.ofFloat(stopButtonArea, "alpha", 1.0f, 0.0f);
            stopButtonDisappearAnimator.setDuration(500);
            stopButtonDisappearAnimatorList.add(stopButtonDisappearAnimator);
            stopButtonDisappearAnimatorSet = new AnimatorSet();
            stopButtonDisappearAnimatorSet.playTogether(stopButtonDisappearAnimatorList);

            // Taps on the whole content and on each section card go to onClick, where anything
            // other than the stop button toggles between showing the timer and showing the stop
            // button.
            allArea.setOnClickListener(this);
            articleInflateView.setOnClickListener(this);
            numbersInflateView.setOnClickListener(this);
            fortuneInflateView.setOnClickListener(this);
            trashInflateView.setOnClickListener(this);

            RelativeLayout timerTapArea = (RelativeLayout)rootView.findViewById(R.id.news_content_timer_area);
            timerTapArea.setOnClickListener(this);
            ImageView stopButton = (ImageView)rootView.findViewById(R.id.news_content_stop_button);
            // Only the stop button's id starts the quit flow in onClick; the timer area only
            // toggles.
            stopButton.setOnClickListener(this);

            // Speech starts last, after every animator and view field above is set, because the
            // TTS-driven start methods below dereference them.
            mParentActivity.startNewsTTS();
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces whatever newInstance stored with the attaching activity cast to HomeActivity;
        // attaching to any other activity throws ClassCastException.
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume disables the idle timer again, creates a fresh one-stream SoundPool and
        // loads the position-change sound. onPause releases that pool, so these two steps must
        // stay paired.
        isBackGround = false;
        mParentActivity.setIdleTimerDisable(true);
        changePositionSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        changePositionSoundId = changePositionSoundPool.load(mParentActivity, R.raw.mouth_news_divide, 0);

        // The sign-in result arrives in onSignIn, which registers for device callbacks and
        // connects. The isSignin check here only logs.
        GumSigninUtils gsu = new GumSigninUtils(mParentActivity.getApplicationContext(),mParentActivity);
        gsu.onGumApiCallBack(this);


        if (gsu.isSignin()){
            L.d("sign in true");

        }
        else{
            L.d("login ");
        }

        mParentActivity.restartNewsSound();
        // Resetting the smoothed value means readings from before the pause cannot keep the
        // overlay up.
        tooHardValue = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The background flag is set first, so posted brushing updates do not restart animation.
        // The method then releases the sound pool, pauses audio and the clock, cancels any pending
        // no-brushing countdown and closes the Bluetooth dialogs.
        isBackGround = true;
        mParentActivity.setIdleTimerDisable(false);
        changePositionSoundPool.release();
        mParentActivity.pauseNewsSound();
        pauseAllAnimation();

        if (stopCountHandler!=null){
            stopCountHandler.removeCallbacksAndMessages(null);
            stopCountHandler = null;
        }

        BluetoothDialogs.getInstance().closeFailAlert();
        BluetoothDialogs.getInstance().closeProgress(mParentActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Stop button while visible: pause once (a second tap while already paused goes straight
        // to the alert), cancel the no-brushing countdown and close its dialog so it cannot
        // reopen, then ask for confirmation with alert '302'.
        if (v.getId() == R.id.news_content_stop_button){
            if (IsAppearStopButton){
                if (!isPausing) {
                    isPausing = true;
                    pauseAllAnimation();

                    isStartStopCount = false;
                    if(stopCountHandler != null){
                        stopCountHandler.removeCallbacksAndMessages(null);
                        stopCountHandler=null;
                    }
                    if (stopDialog != null) {
                        stopDialog.dismiss();
                        stopDialog = null;
                        IsAppearStopDialog = false;
                    }
                }
                Utils.makeAlert(mParentActivity, "302", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming quits the session. The log is finished and uploaded without
                        // moving to the archive, and the device is disconnected and this listener
                        // removed before the sounds stop and the home screen opens.
                        logFinish(false);
                        isPausing = false;
                        mParentActivity.disconnect();
                        mParentActivity.removeDeviceListener(NewsFragment.this);
                        mParentActivity.stopNewsSound();
                        mParentActivity.stopTTSSound();
                        mParentActivity.startHomeFragment();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining clears the pause, hides the stop button and resumes.
                        // restartAllAnimation does nothing if the clock is already running.
                        isPausing = false;
                        dialog.dismiss();
                        changeStopButton();
                        restartAllAnimation();
                    }
                });
            }
            else {
                // A tap on the stop button while it is hidden only toggles it, so quitting always
                // needs the button to be shown first.
                changeStopButton();
            }
        }
        else{
            changeStopButton();
        }
    }

    /*******************************
     * callback gum api
     *********************************/

    @Override
    public void onSignIn(boolean isSuccess) {
        // On success this fragment is registered for device callbacks before the Bluetooth
        // connection starts. If the application flagged a firmware failure, the firmware progress
        // is closed and the connection waits for the positive button of alert '11'.
        // setReconnect(true) is called either way.
        if(isSuccess){
            L.d("signin success");
            mParentActivity.addDeviceListener(this);
            GumApplication gap = (GumApplication)mParentActivity.getApplication();
            if(gap.IsFirmwareFail()){
                FirmwareDialogs.getInstance().closeProgress();
                Utils.makeAlert(mParentActivity, "11", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mParentActivity.bluetoothConnect();
                    }
                }, null);
            }
            else{
                mParentActivity.bluetoothConnect();
            }
            mParentActivity.setReconnect(true);
        }else{
            L.d("signin failed");
        }
    }

    @Override
    public void onSignOut(boolean isSuccess) {

    }

    @Override
    public void onError(GumSigninUtils.ERROR_TYPE e) {
        L.d("signin error");
    }

    /**************************************************
     rx device callback
     ***************************************************/

    @Override
    public void onConnectFail() {
        // Connection failure pauses the clock and the speech and cancels any no-brushing countdown
        // or dialog. The session resumes when a later brushing update reaches hideStopDialog,
        // which restarts animation.
        L.e("onConnectFail");

        pauseAllAnimation();

        isStartStopCount = false;
        if(stopCountHandler != null){
            stopCountHandler.removeCallbacksAndMessages(null);
            stopCountHandler=null;
        }
        if (stopDialog != null) {
            stopDialog.dismiss();
            stopDialog = null;
            IsAppearStopDialog = false;
        }
    }

    @Override
    public void onConnectTimeout() {
        // A timeout is handled exactly like onConnectFail.
        L.e("onConnectTimeout");

        pauseAllAnimation();

        isStartStopCount = false;
        if(stopCountHandler != null){
            stopCountHandler.removeCallbacksAndMessages(null);
            stopCountHandler=null;
        }
        if (stopDialog != null) {
            stopDialog.dismiss();
            stopDialog = null;
            IsAppearStopDialog = false;
        }
    }

    @Override
    public void onConnect(GPAttachment attachment) {
        L.d("onConnect");
        // Streaming starts before the logger is set up. setGPLogger keeps an existing logger after
        // a reconnect and tells the attachment the region for the current countTime.
        mParentActivity.startStreaming();
        setGPLogger(attachment);
    }

    @Override
    public void onUpdateValue(GPAttachment attachment) {
        // Readings are dropped entirely while the quit confirmation is open or when the attachment
        // is null. UI changes are posted to mHandler, while the smoothing and logging happen on
        // the calling thread.
        if (attachment != null && !isPausing){
            if (attachment.isBrushing) {
                // Moves 1/100 of the way toward the new reading, so value becomes 0.99 times value
                // plus 0.01 times reading. Starting from 0 with a steady reading of 100, it is 1
                // after one sample and passes 35 after 43 samples, since 100 × (1 − 0.99^43) ≈
                // 35.1.
                tooHardValue -= (tooHardValue - attachment.brushingUnsafely) / 100.0;

                if (logger != null) {
                    logger.appendLogging();
                }
                // Any brushing cancels the no-brushing countdown and resumes animation, unless the
                // user paused or the fragment is in the background.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideStopDialog();
                    }
                });

                if (tooHardValue > 35){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showBrushingOverlay();
                        }
                    });
                }
                else {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideBrushingOverlay();
                        }
                    });
                }
            }
            else {
                // Not brushing always hides the overlay. The smoothed value keeps its level and
                // does not decay while idle.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideBrushingOverlay();
                    }
                });

                // The no-brushing countdown is armed only after the first 5 seconds of the clock,
                // and showStopDialog ignores repeat calls while a countdown is pending.
                if (countTime >= 5){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showStopDialog();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onReConnect() {
        // A reconnect is handled like onConnectFail; the new connection's onConnect then sets up
        // the logger again.
        L.e("onReConnect");

        pauseAllAnimation();

        isStartStopCount = false;
        if(stopCountHandler != null){
            stopCountHandler.removeCallbacksAndMessages(null);
            stopCountHandler=null;
        }
        if (stopDialog != null) {
            stopDialog.dismiss();
            stopDialog = null;
            IsAppearStopDialog = false;
        }
    }

    @Override
    public void onDialogCancel() {
        // Cancelling a device dialog ends the session exactly like confirming the stop alert.
        logFinish(false);
        isPausing = false;
        mParentActivity.disconnect();
        mParentActivity.removeDeviceListener(this);
        mParentActivity.stopNewsSound();
        mParentActivity.stopTTSSound();
        mParentActivity.startHomeFragment();
    }

    /****************************************
     rx device logger
     ************************************************/

    public void setGPLogger(GPAttachment attachment){
        // A logger is created and started only when none is active, so a reconnect during a
        // session appends to the same log. After upLoadLog clears both references, the next
        // connection starts a new log.
        if (logger == null || gpAttachment == null) {
            gpAttachment = attachment;
            logger = new GPAttachmentLogger(attachment);
            logger.startLogging();
        }

        // The region told to the attachment matches the tick schedule in TimeCountHandler: 0–35
        // upper right, 36–53 upper front, 54–89 upper left, 90–125 lower left, 126–143 lower
        // front, 144–179 lower right, then the first four repeat up to 305. At countTime 100 it
        // starts lower left.
        if (0 <= countTime && countTime < 36) {
            gpAttachment.startBrushingAtUpperRight();
        } else if (36 <= countTime && countTime < 54) {
            gpAttachment.startBrushingAtUpperFront();
        } else if (54 <= countTime && countTime < 90) {
            gpAttachment.startBrushingAtUpperLeft();
        } else if (90 <= countTime && countTime < 126) {
            gpAttachment.startBrushingAtLowerLeft();
        } else if (126 <= countTime && countTime < 144) {
            gpAttachment.startBrushingAtLowerFront();
        } else if (144 <= countTime && countTime < 180) {
            gpAttachment.startBrushingAtLowerRight();
        } else if (180 <= countTime && countTime < 216) {
            gpAttachment.startBrushingAtUpperRight();
        } else if (216 <= countTime && countTime < 234) {
            gpAttachment.startBrushingAtUpperFront();
        } else if (234 <= countTime && countTime < 270) {
            gpAttachment.startBrushingAtUpperLeft();
        } else if (270 <= countTime && countTime < 306) {
            gpAttachment.startBrushingAtLowerLeft();
        }
    }

    public void logFinish(boolean isNextArchive){
        // Does nothing when no logger is active, so a second finish after the log was already
        // uploaded posts nothing more.
        if (logger != null){
            logger.finishLogging();
            upLoadLog(isNextArchive);
        }

    }

    private void upLoadLog(boolean isNextArchive){
        // Posts the finished log with the argument 2, and this fragment receives the result
        // through success or failed.
        LogPostUtil logUtil=new LogPostUtil(mParentActivity);
        logUtil.setCallbacks(this);
        logUtil.logPost(logger, 2);

        L.w("upLoadLog");
        // References are cleared right after posting, so the next connection can start a fresh
        // logger at once; success and failed clear them again.
        gpAttachment = null;
        logger = null;
        // With isNextArchive the session ends by disconnecting and opening the archive screen. The
        // automatic end in TimeCountHandler passes true, and both quit paths pass false.
        if (isNextArchive){
            mParentActivity.disconnect();
            mParentActivity.removeDeviceListener(this);
            mParentActivity.startNewsArchiveFragment();
        }

    }

    @Override
    public void success(String result) {
        // Both upload outcomes only clear references and log, and neither one retries.
        gpAttachment = null;
        logger = null;
        L.w("upLoadLog success");

    }

    @Override
    public void failed(String result) {
        gpAttachment = null;
        logger = null;
        L.w("upLoadLog failed:" + result);
    }

    /****************************************
     * stop dialog
     ************************************************/

    private void showStopDialog(){

        // Arms a single delayed check. After stopCountInterval (3000 ms) alert '301' opens and the
        // clock pauses, unless hideStopDialog or a connection callback removes the pending
        // runnable first.
        if(!isStartStopCount){
            isStartStopCount = true;
            stopCountHandler = new Handler();
            stopCountHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the handler reference here means nothing is left for hideStopDialog
                    // to remove. isStartStopCount stays true, so no new countdown starts until
                    // hideStopDialog or a connection callback resets it.
                    stopCountHandler = null;

                    // The dialog's own button only dismisses it. The clock stays paused until a
                    // brushing update reaches hideStopDialog.
                    if (!IsAppearStopDialog){
                        IsAppearStopDialog = true;
                        stopDialog = Utils.makeAlert(mParentActivity, "301", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopDialog.dismiss();
                            }
                        }, null);
                        pauseAllAnimation();
                    }
                }
            },stopCountInterval);


        }
    }

    private void hideStopDialog(){
        // Runs for every brushing update. Each step is a no-op when there is nothing to undo: it
        // cancels a pending countdown, closes the dialog if shown, and calls restartAllAnimation,
        // which does nothing while the clock runs.
        isStartStopCount = false;
        if(stopCountHandler != null){
            stopCountHandler.removeCallbacksAndMessages(null);
            stopCountHandler=null;
        }
        if (stopDialog != null && IsAppearStopDialog){
            stopDialog.dismiss();
            stopDialog = null;
            IsAppearStopDialog = false;
        }
        // Animation resumes here only if the fragment is in the foreground and the user has not
        // opened the quit confirmation.
        if (!isBackGround && !isPausing){
            restartAllAnimation();
        }
    }

    /****************************************
     * brushing overlay
     ************************************************/

    private void showBrushingOverlay(){
        // Starts the quick fade-in only on the hidden-to-shown change, so repeated high readings
        // do not restart it.
        if (!IsAppearBrushingOverlay){
            IsAppearBrushingOverlay = true;
            brushingOverlayAppearAnimator.start();

        }
    }

    private void hideBrushingOverlay(){
        if (IsAppearBrushingOverlay){
            IsAppearBrushingOverlay = false;
            brushingOverlayDisappearAnimator.start();
        }
    }

    private void changeStopButton(){
        // The opposite set is ended first, which stops any fade still in progress at its end
        // values before the new cross-fade starts, even when the user taps mid-fade.
        if (IsAppearStopButton){
            IsAppearStopButton = false;
            stopButtonAppearAnimatorSet.end();
            stopButtonDisappearAnimatorSet.start();
        }
        else{
            IsAppearStopButton = true;
            stopButtonDisappearAnimatorSet.end();
            stopButtonAppearAnimatorSet.start();
        }
    }

    /**
     * 磨く位置が変わる時の音をならす
     */
    private void playChangePositionSound() {
        // Plays at half volume on both channels with priority 0, no loop and normal rate. The pool
        // exists only between onResume and onPause.
        changePositionSoundPool.play(changePositionSoundId, 0.5f, 0.5f, 0, 0, 1);
    }

    private void setCurrentAnimator(Animator anim){
        currentAnimator = anim;
    }

    /**
     * アニメーションをすべて再生させる
     */
    public void startAllAnimation() {
        // Acts only when the clock is stopped, so a second call cannot post a second tick. The
        // hand starts from countTime's angle, and the first tick fires after 1 s.
        if (isStopAnimation){
            isStopAnimation = false;
            startHandAnimation();
            if (timerHandler != null && timerCountHandler != null) {
                timerHandler.postDelayed(timerCountHandler, 1000);
            }
        }
    }

    public void pauseAllAnimation() {
        // Pauses only the hand and currentAnimator; other animators that are still running keep
        // going. All queued ticks are removed, and the speech is paused through the activity.
        if (!isStopAnimation){
            isStopAnimation = true;
            if (handAnimator != null) {
                L.d("hand animator : pause");
                handAnimator.pause();
            }
            if (currentAnimator != null){
                L.d("current animator : pause");
                currentAnimator.pause();
            }
            if (timerHandler != null) {
                L.d("time count handler : call back remove");
                timerHandler.removeCallbacksAndMessages(null);
            }
            mParentActivity.pauseTTSSound();
        }
    }

    public void restartAllAnimation() {
        // Resumes the paused animators instead of restarting them and posts one new tick 1 s
        // later, so countTime continues from where it stopped.
        if (isStopAnimation){
            isStopAnimation = false;
            if (handAnimator != null) {
                L.d("hand animator : restart");
                handAnimator.resume();
            }
            if (currentAnimator != null){
                L.d("current animator : restart");
                currentAnimator.resume();
            }
            if (timerHandler != null && timerCountHandler != null) {
                L.d("time count handler : restart");
                timerHandler.postDelayed(timerCountHandler, 1000);
            }
            mParentActivity.restartTTSSound();
        }
    }

    /**
     * 円グラフの針を動かすアニメーション
     */
    private void startHandAnimation(){
        // Each call builds a 1 s linear rotation covering exactly the next second of the clock.
        // The hand sweeps 180 degrees over mediaTotalTime seconds. With 240 s, each second is 0.75
        // degrees, and at countTime 40 the hand turns from 30 to 30.75 degrees.
        if (handImageView != null){
            if (handAnimator != null){
                // Ending the previous run snaps the hand to its end angle, so two rotation
                // animators never drive the hand at once.
                handAnimator.end();
            }
            float second_per_angle = (float)180 / (float)mediaTotalTime;
            float start_angle = (float)countTime * second_per_angle;
            float end_angle = (float)(countTime + 1) * second_per_angle;
            handAnimator = ObjectAnimator.ofFloat(handImageView, "rotation", start_angle, end_angle);
            handAnimator.setDuration(1000);
            BaseInterpolator easing = new LinearInterpolator();
            handAnimator.setInterpolator(easing);
            handAnimator.start();
        }
    }

    public void startBeforePlayTTSAnimator(String filename) {
        // Called with the name of the speech file about to play. Each known name starts the
        // animation for its section, unknown names are ignored, and tts_closing_1 swaps in the
        // closing screen.
        switch (filename) {
            case "tts_greeting_1":
                startGreetingAnimator();
                break;
            case "tts_date_1":
                startDateAnimator();
                break;
            case "tts_weather_1":
                startWeatherAnimator();
                break;
            case "tts_article_opening":
                startArticleOpeningAnimator();
                break;
            case "tts_article_next":
                startArticleNextAnimator();
                break;
            case "tts_numbers_opening":
                startNumbersOpeningAnimator();
                break;
            case "tts_numbers_umbrella_1":
                startNumbersUmbrellaAnimator();
                break;
            case "tts_numbers_laundry_1":
                startNumbersLaundryAnimator();
                break;
            case "tts_numbers_parasol_1":
                startNumbersParasolAnimator();
                break;
            case "tts_fortune_opening":
                startFortunesOpeningAnimator();
                break;
            case "tts_fortune_1":
                startFortunesSingleAnimator();
                break;
            case "tts_trashes_opening":
                startTrashesOpeningAnimator();
                break;
            case "tts_trashes_today_opening":
                startTrashesTodayAnimator();
                break;
            case "tts_trashes_tomorrow_opening":
                startTrashesTomorrowAnimator();
                break;
            case "tts_closing_1":
                endAllAnimation();
                break;
            default :
                break;
        }
    }

    public void startAfterPlayTTSAnimator(String filename) {
        // Called with the name of the speech file that just finished. The weather-index closers
        // receive the file name, so only the last item read triggers the section exit.
        switch (filename) {
            case "tts_time_2":
                startDateClosingAnimator();
                break;
            case "tts_weather_8":
                startWeatherClosingAnimator();
                break;
            case "tts_opening":
                startOpeningClosingAnimator();
                break;
            case "tts_numbers_umbrella_3":
                startNumbersClosingAnimator(filename);
                break;
            case "tts_numbers_laundry_3":
                startNumbersClosingAnimator(filename);
                break;
            case "tts_numbers_parasol_3":
                startNumbersClosingAnimator(filename);
                break;
            case "tts_fortune_11":
                startFortunesClosingAnimator();
                break;
            case "tts_trashes_tomorrow_closing":
                startTrashesClosingAnimator();
                break;
            default :
                break;
        }

        // Article closing is keyed to the last article's file: with 3 articles the name is
        // 'tts_article_single_3'. It is checked outside the switch because the name depends on the
        // article count.
        if (mContentsManager.getArticles() != null && filename.equals("tts_article_single_" + mContentsManager.getArticles().data.article.size())) {
            startArticleClosingAnimator();
        }
    }

    private void startGreetingAnimator() {}

    private void startDateAnimator() {
        startDateAnimatorSet();
    }

    private void startDateClosingAnimator() {
        // Shrinks the date digits block from the full height it reached at countTime 1 back to its
        // measured height over 500 ms.
        startHeightValueAnimator(datesAreaDates, datesAreaHeightDecreaseAnimator, allAreaHeight, datesAreaDatesHeight, 500);
    }

    private void startWeatherAnimator() {
        startWeatherAnimatorSet();
    }

    private void startWeatherClosingAnimator() {}

    private void startOpeningClosingAnimator() {
        // After the opening speech the whole date panel returns to its measured height over 1 s,
        // while the content cards rise in after their own 1 s delay, so the two overlap.
        startHeightValueAnimator(datesArea, datesAreaHeightDecreaseAnimator, allAreaHeight, datesAreaHeight, 1000);

        if (mainAreaAppearAnimator != null) {
            mainAreaAppearAnimator.start();
            setCurrentAnimator(mainAreaAppearAnimator);
        }
    }

    private void startArticleOpeningAnimator() {
        // The first section (order 2) is already on top of the stack, so its appear animation is
        // skipped; the first article row is expanded in either case.
        if (articlesAppearAnimator != null && !isFirstContents.equals("article")) {
            articlesAppearAnimator.start();
            setCurrentAnimator(articlesAppearAnimator);
        }

        startSingleArticleHeightAnimator();
    }

    private void startArticleNextAnimator() {
        // Each next-article speech advances the article rows by one.
        startSingleArticleHeightAnimator();
    }

    private void startArticleClosingAnimator() {
        // The last section stays on screen, so it does not rotate away.
        if (articlesDisappearAnimatorSet != null && !isLastContents.equals("article")) {
            articlesDisappearAnimatorSet.start();
            setCurrentAnimator(articlesDisappearAnimatorSet);
        }
    }

    private void startNumbersOpeningAnimator() {
        // Runs the appear animation only when the weather-index data exists and numbers is not the
        // first section.
        if (mContentsManager.getWeatherNumbers() != null && numbersAppearAnimator != null && !isFirstContents.equals("numbers")) {
            numbersAppearAnimator.start();
            setCurrentAnimator(numbersAppearAnimator);
        }
    }

    private void startNumbersUmbrellaAnimator() {
        if (mContentsManager.getWeatherNumbersUmbrellaIsRead()) {
            // Expands the umbrella row from 0 to the height recorded before it was collapsed.
            startHeightValueAnimator(numbersUmbrellaView, numbersUmbrellaHeightIncreaseAnimator, 0, numbersUmbrellaHeight, 500);
        }
    }

    private void startNumbersLaundryAnimator() {
        if (mContentsManager.getWeatherNumbersLaundryIsRead()) {
            startHeightValueAnimator(numbersLaundryView, numbersLaundryHeightIncreaseAnimator, 0, numbersLaundryHeight, 500);
        }
    }

    private void startNumbersParasolAnimator() {
        if (mContentsManager.getWeatherNumbersParasolIsRead()) {
            startHeightValueAnimator(numbersParasolView, numbersParasolHeightIncreaseAnimator, 0, numbersParasolHeight, 500);
        }
    }

    private void startNumbersClosingAnimator(String filename) {
        // Only the file named by isNumbersLast closes the section. If parasol is not read but
        // laundry is, 'tts_numbers_laundry_3' triggers the exit and 'tts_numbers_umbrella_3' is
        // ignored.
        if (filename.equals(isNumbersLast)) {
            if (mContentsManager.getWeatherNumbers() != null && numbersDisappearAnimatorSet != null && !isLastContents.equals("numbers")) {
                numbersDisappearAnimatorSet.start();
                setCurrentAnimator(numbersDisappearAnimatorSet);
            }
        }
    }

    private void startFortunesOpeningAnimator() {
        // The fortune section counts as present when either rankings or the daily fortune exist,
        // the same test setTimings uses.
        if ((mContentsManager.getFortuneRankings() != null || mContentsManager.getFortunes() != null) && fortunesAppearAnimator != null && !isFirstContents.equals("fortune")) {
            fortunesAppearAnimator.start();
            setCurrentAnimator(fortunesAppearAnimator);
        }
    }

    private void startFortunesSingleAnimator() {
        if (mContentsManager.getFortuneRankings() != null) {
            // All rank rows expand together, each to its own measured height. Only the last one
            // started becomes currentAnimator.
            for (int i = 0; i < totalFortuneRankCounts; i++) {
                startHeightValueAnimator(fortuneRankArea.getChildAt(i), fortuneRankHeightIncreaseAnimator, 0, singleFortuneRankHeight.get(i), 500);
            }
        }

        if (mContentsManager.getFortunes() != null) {
            startHeightValueAnimator(fortuneTodayTextView, todayFortuneHeightIncreaseAnimator, 0, todayFortuneHeight, 500);
        }
    }

    private void startFortunesClosingAnimator() {
        if ((mContentsManager.getFortuneRankings() != null || mContentsManager.getFortunes() != null) && fortunesDisappearAnimatorSet != null && !isLastContents.equals("fortune")) {
            fortunesDisappearAnimatorSet.start();
            setCurrentAnimator(fortunesDisappearAnimatorSet);
        }
    }

    private void startTrashesOpeningAnimator() {
        // Requires the same three trash lists that decided whether the trash section was built.
        if (mContentsManager.getTrashes() != null && mContentsManager.getTrashToday() != null && mContentsManager.getTrashTomorrow() != null && trashesAppearAnimator != null && !isFirstContents.equals("trash")) {
            trashesAppearAnimator.start();
            setCurrentAnimator(trashesAppearAnimator);
        }
    }

    private void startTrashesTodayAnimator() {
        if (mContentsManager.getTrashes() != null && mContentsManager.getTrashToday() != null) {
            // With nothing collected the list holds one placeholder row, so index 0 is expanded
            // instead of looping over zero items.
            if (totalTodayTrashCounts == 0){
                startHeightValueAnimator(todayTrashArea.getChildAt(0), singleTodayTrashHeightIncreaseAnimator, 0, singleTodayTrashHeight.get(0), 500);
            }
            else{
                for (int i = 0; i < totalTodayTrashCounts; i++) {
                    startHeightValueAnimator(todayTrashArea.getChildAt(i), singleTodayTrashHeightIncreaseAnimator, 0, singleTodayTrashHeight.get(i), 500);
                }
            }
        }
    }

    private void startTrashesTomorrowAnimator() {
        if (mContentsManager.getTrashes() != null && mContentsManager.getTrashTomorrow() != null) {
            if (totalTomorrowTrashCounts == 0){
                startHeightValueAnimator(tomorrowTrashArea.getChildAt(0), singleTomorrowTrashHeightIncreaseAnimator, 0, singleTomorrowTrashHeight.get(0), 500);
            }
            else{
                for (int i = 0; i < totalTomorrowTrashCounts; i++) {
                    startHeightValueAnimator(tomorrowTrashArea.getChildAt(i), singleTomorrowTrashHeightIncreaseAnimator, 0, singleTomorrowTrashHeight.get(i), 500);
                }
            }
        }
    }

    private void startTrashesClosingAnimator() {
        // Skipped when trash is the last section, which stays on screen.
        if (trashesDisappearAnimatorSet != null && !isLastContents.equals("trash")) {
            trashesDisappearAnimatorSet.start();
            setCurrentAnimator(trashesDisappearAnimatorSet);
        }
    }

    /**
     * end all animations
     */
    public void endAllAnimation(){
        // Hides all content and shows the closing area. Clearing currentAnimator keeps later
        // pauses away from finished animators, and endCountTime arms the 15 s countdown in
        // TimeCountHandler.
        allArea.setVisibility(View.GONE);
        endArea.setVisibility(View.VISIBLE);
        currentAnimator = null;

        endCountTime = countTime;
    }

    /**
     * Viewの高さをstartからendまでアニメーションさせる（animator引数は使われない）
     */
    private void startHeightValueAnimator(final View v, ValueAnimator animator, int start, int end, int duration) {
        // Builds a new ValueAnimator on each call, which rewrites the view's layout height on
        // every frame and so triggers a relayout. It becomes currentAnimator, so only the latest
        // of several parallel height animations follows pause and resume.
        ValueAnimator animator1 = ValueAnimator.ofInt(start, end);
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
        setCurrentAnimator(animator1);
    }

    private void startDateAnimatorSet(){
        // The three date parts rise in a staggered sequence. Each first grows to double size while
        // moving up to its own target, starting at 0, 500 and 1000 ms. After 4000, 4500 and 5000
        // ms each shrinks back down to 0 over 500 ms. From 4500, 5000 and 5500 ms each slides from
        // its centred offset to its layout position.
        List<Animator> AnimatorList = new ArrayList<Animator>();
        DecelerateInterpolator easing = new DecelerateInterpolator();
        ObjectAnimator datesYearTranslationScaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(datesYearView, holderTextTranslationToY1, holderTextScaleToX, holderTextScaleToY);
        datesYearTranslationScaleAnimator1.setInterpolator(easing);
        datesYearTranslationScaleAnimator1.setDuration(1000);
        AnimatorList.add(datesYearTranslationScaleAnimator1);
        ObjectAnimator datesYearTranslationScaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(datesYearView, holderTextTranslationToY4, holderTextScaleFromX, holderTextScaleFromY);
        datesYearTranslationScaleAnimator2.setDuration(500);
        datesYearTranslationScaleAnimator2.setStartDelay(4000);
        AnimatorList.add(datesYearTranslationScaleAnimator2);
        ObjectAnimator datesYearTranslationAnimator3 = ObjectAnimator.ofFloat(datesYearView, "translationX", datesYearTranslationX, 0);
        datesYearTranslationAnimator3.setDuration(1000);
        datesYearTranslationAnimator3.setStartDelay(4500);
        AnimatorList.add(datesYearTranslationAnimator3);

        ObjectAnimator datesMonthDateTranslationScaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(datesMonthDateView, holderTextTranslationToY2, holderTextScaleToX, holderTextScaleToY);
        datesMonthDateTranslationScaleAnimator1.setInterpolator(easing);
        datesMonthDateTranslationScaleAnimator1.setDuration(1000);
        datesMonthDateTranslationScaleAnimator1.setStartDelay(500);
        AnimatorList.add(datesMonthDateTranslationScaleAnimator1);
        ObjectAnimator datesMonthDateTranslationScaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(datesMonthDateView, holderTextTranslationToY5, holderTextScaleFromX, holderTextScaleFromY);
        datesMonthDateTranslationScaleAnimator2.setDuration(500);
        datesMonthDateTranslationScaleAnimator2.setStartDelay(4500);
        AnimatorList.add(datesMonthDateTranslationScaleAnimator2);
        ObjectAnimator datesMonthDateTranslationAnimator3 = ObjectAnimator.ofFloat(datesMonthDateView, "translationX", datesMonthDateTranslationX, 0);
        datesMonthDateTranslationAnimator3.setDuration(1000);
        datesMonthDateTranslationAnimator3.setStartDelay(5000);
        AnimatorList.add(datesMonthDateTranslationAnimator3);

        ObjectAnimator datesWeekTranslationScaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(datesWeekView, holderTextTranslationToY3, holderTextScaleToX, holderTextScaleToY);
        datesWeekTranslationScaleAnimator1.setInterpolator(easing);
        datesWeekTranslationScaleAnimator1.setDuration(1000);
        datesWeekTranslationScaleAnimator1.setStartDelay(1000);
        AnimatorList.add(datesWeekTranslationScaleAnimator1);
        ObjectAnimator datesWeekTranslationScaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(datesWeekView, holderTextTranslationToY6, holderTextScaleFromX, holderTextScaleFromY);
        datesWeekTranslationScaleAnimator2.setDuration(500);
        datesWeekTranslationScaleAnimator2.setStartDelay(5000);
        AnimatorList.add(datesWeekTranslationScaleAnimator2);
        ObjectAnimator datesWeekTranslationAnimator3 = ObjectAnimator.ofFloat(datesWeekView, "translationX", datesWeekTranslationX, 0);
        datesWeekTranslationAnimator3.setDuration(1000);
        datesWeekTranslationAnimator3.setStartDelay(5500);
        AnimatorList.add(datesWeekTranslationAnimator3);

        // playTogether plus the start delays above produce the timeline. The whole set is the
        // currentAnimator, so a pause freezes all nine parts together.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(AnimatorList);
        animatorSet.start();
        setCurrentAnimator(animatorSet);
    }

    private void startWeatherAnimatorSet(){
        List<Animator> AnimatorList = new ArrayList<Animator>();
        DecelerateInterpolator easing = new DecelerateInterpolator();
        // Follows the same staged pattern as the date set. The condition text and the weather icon
        // (scaled to four times) lead at 0 and 500 ms, and temperature and rain probability follow
        // at 5500 and 6000 ms. Each part settles 4 s after rising and slides 0.5 s later, so the
        // whole set runs about 11.5 s.
        ObjectAnimator datesStatesTranslationScaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(statesTextView, holderTextTranslationToY1, holderTextScaleToX, holderTextScaleToY);
        datesStatesTranslationScaleAnimator1.setInterpolator(easing);
        datesStatesTranslationScaleAnimator1.setDuration(1000);
        AnimatorList.add(datesStatesTranslationScaleAnimator1);
        ObjectAnimator datesStatesTranslationScaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(statesTextView, holderTextTranslationToY4, holderTextScaleFromX, holderTextScaleFromY);
        datesStatesTranslationScaleAnimator2.setDuration(500);
        datesStatesTranslationScaleAnimator2.setStartDelay(4000);
        AnimatorList.add(datesStatesTranslationScaleAnimator2);
        ObjectAnimator datesStatesTranslationAnimator3 = ObjectAnimator.ofFloat(statesTextView, "translationX", datesStatesTranslationX, 0);
        datesStatesTranslationAnimator3.setDuration(1000);
        datesStatesTranslationAnimator3.setStartDelay(4500);
        AnimatorList.add(datesStatesTranslationAnimator3);

        ObjectAnimator datesWeatherTranslationScaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(weatherImageView, holderTextTranslationToY2, holderBiggerScaleToX, holderBiggerScaleToY);
        datesWeatherTranslationScaleAnimator1.setInterpolator(easing);
        datesWeatherTranslationScaleAnimator1.setDuration(1000);
        datesWeatherTranslationScaleAnimator1.setStartDelay(500);
        AnimatorList.add(datesWeatherTranslationScaleAnimator1);
        ObjectAnimator datesWeatherTranslationScaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(weatherImageView, holderTextTranslationToY5, holderBiggerScaleFromX, holderBiggerScaleFromY);
        datesWeatherTranslationScaleAnimator2.setDuration(500);
        datesWeatherTranslationScaleAnimator2.setStartDelay(4500);
        AnimatorList.add(datesWeatherTranslationScaleAnimator2);
        ObjectAnimator datesWeatherTranslationAnimator3 = ObjectAnimator.ofFloat(weatherImageView, "translationX", datesWeatherTranslationX, 0);
        datesWeatherTranslationAnimator3.setDuration(1000);
        datesWeatherTranslationAnimator3.setStartDelay(5000);
        AnimatorList.add(datesWeatherTranslationAnimator3);

        ObjectAnimator datesTemperatureTranslationScaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(datesTemperatureAreaView, holderTextTranslationToY1, holderTextScaleToX, holderTextScaleToY);
        datesTemperatureTranslationScaleAnimator1.setInterpolator(easing);
        datesTemperatureTranslationScaleAnimator1.setDuration(1000);
        datesTemperatureTranslationScaleAnimator1.setStartDelay(5500);
        AnimatorList.add(datesTemperatureTranslationScaleAnimator1);
        ObjectAnimator datesTemperatureTranslationScaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(datesTemperatureAreaView, holderTextTranslationToY4, holderTextScaleFromX, holderTextScaleFromY);
        datesTemperatureTranslationScaleAnimator2.setDuration(500);
        datesTemperatureTranslationScaleAnimator2.setStartDelay(9500);
        AnimatorList.add(datesTemperatureTranslationScaleAnimator2);
        ObjectAnimator datesTemperatureTranslationAnimator3 = ObjectAnimator.ofFloat(datesTemperatureAreaView, "translationX", datesTemperatureTranslationX, 0);
        datesTemperatureTranslationAnimator3.setDuration(1000);
        datesTemperatureTranslationAnimator3.setStartDelay(10000);
        AnimatorList.add(datesTemperatureTranslationAnimator3);

        ObjectAnimator datesRainProbabilityTranslationScaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(datesRainProbabilityAreaView, holderTextTranslationToY2, holderTextScaleToX, holderTextScaleToY);
        datesRainProbabilityTranslationScaleAnimator1.setInterpolator(easing);
        datesRainProbabilityTranslationScaleAnimator1.setDuration(1000);
        datesRainProbabilityTranslationScaleAnimator1.setStartDelay(6000);
        AnimatorList.add(datesRainProbabilityTranslationScaleAnimator1);
        ObjectAnimator datesRainProbabilityTranslationScaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(datesRainProbabilityAreaView, holderTextTranslationToY5, holderTextScaleFromX, holderTextScaleFromY);
        datesRainProbabilityTranslationScaleAnimator2.setDuration(500);
        datesRainProbabilityTranslationScaleAnimator2.setStartDelay(10000);
        AnimatorList.add(datesRainProbabilityTranslationScaleAnimator2);
        ObjectAnimator datesRainProbabilityTranslationAnimator3 = ObjectAnimator.ofFloat(datesRainProbabilityAreaView, "translationX", datesRainProbabilityTranslationX, 0);
        datesRainProbabilityTranslationAnimator3.setDuration(1000);
        datesRainProbabilityTranslationAnimator3.setStartDelay(10500);
        AnimatorList.add(datesRainProbabilityTranslationAnimator3);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(AnimatorList);
        animatorSet.start();
        setCurrentAnimator(animatorSet);
    }

    private void startSingleArticleHeightAnimator() {
        // Each call shows one article and collapses the previous one. With 3 articles, call 1
        // expands row 0, call 2 expands row 1 and collapses row 0, call 3 expands row 2 and
        // collapses row 1, and a fourth call does nothing.
        if (single_article_count < totalArticleCounts) {
            if (single_article_count == 0) {
                startHeightValueAnimator(newsArea.getChildAt(single_article_count), singleArticleHeightIncreaseAnimator, 0, singleArticleHeight.get(single_article_count), 500);
            } else if (single_article_count > 0 && single_article_count < totalArticleCounts) {
                startHeightValueAnimator(newsArea.getChildAt(single_article_count), singleArticleHeightIncreaseAnimator, 0, singleArticleHeight.get(single_article_count), 500);
                startHeightValueAnimator(newsArea.getChildAt(single_article_count - 1), singleArticleHeightDecreaseAnimator, singleArticleHeight.get(single_article_count - 1), 0, 500);
            }

            // The count advances even on the first call, so the next call both expands the new row
            // and collapses the one just shown.
            single_article_count++;

            if (single_article_count < totalArticleCounts) {
                single_article_time += single_article_interval;
            }
        }
    }

    /**
     * not started animation views -> start(0) animation : size set for animations
     */
    private void initializeAnimationViewsSettings(){
        // Runs on every tick, but each measurement is guarded by its sentinel, so views are
        // measured once. Measured sizes are zero before the first layout pass, and this first runs
        // one second after onCreateView.
        if (datesAreaHeight == -1){
            datesAreaHeight = datesArea.getMeasuredHeight();
        }
        if (allAreaHeight == -1){
            // The full height given to the date panel is the whole content height minus the 20 dp
            // margin.
            allAreaHeight = allArea.getMeasuredHeight() - datesMargin20;
        }
        if (datesAreaDatesHeight == -1){
            datesAreaDatesHeight = datesAreaDates.getMeasuredHeight();
        }
        if (datesYearTranslationX == -1) {
            // Offset that centres the year horizontally before it slides back. With a 1080 px
            // width, datesMargin30 = 90, datesMargin5 = 15 and a 300 px year view: 540 − (90 +
            // (300 − 15) / 2) = 540 − 232 = 308.
            datesYearTranslationX =  mWindowSize.x / 2 - (datesMargin30 + (datesYearView.getMeasuredWidth() - datesMargin5) / 2);
            datesYearView.setTranslationX(datesYearTranslationX);
        }
        if (datesMonthDateTranslationX == -1) {
            // The month/date and week offsets add the widths of the parts to their left. Each part
            // is therefore centred on screen while enlarged and then slides to its place in the
            // row.
            datesMonthDateTranslationX =  mWindowSize.x / 2 - (datesMargin30 + datesYearView.getMeasuredWidth() + (datesMonthDateView.getMeasuredWidth() - datesMargin5) / 2);
            datesMonthDateView.setTranslationX(datesMonthDateTranslationX);
        }
        if (datesWeekTranslationX == -1) {
            datesWeekTranslationX =  mWindowSize.x / 2 - (datesMargin30 + datesYearView.getMeasuredWidth() + datesMonthDateView.getMeasuredWidth() + datesWeekView.getMeasuredWidth() / 2);
            datesWeekView.setTranslationX(datesWeekTranslationX);
        }
        if (datesStatesTranslationX == -1){
            // The condition text is placed from the right edge. With a 1080 px width, margin 90
            // and a 200 px text, the offset is 540 − (1080 − 90 − 100) = −350, a shift to the
            // left.
            datesStatesTranslationX =  mWindowSize.x / 2 - (mWindowSize.x - datesMargin30 - statesTextView.getMeasuredWidth() / 2);
            statesTextView.setTranslationX(datesStatesTranslationX);
        }
        if (datesWeatherTranslationX == -1){
            datesWeatherTranslationX =  mWindowSize.x / 2 - (datesMargin30 + weatherImageView.getMeasuredWidth() / 2);
            weatherImageView.setTranslationX(datesWeatherTranslationX);
        }
        if (datesTemperatureTranslationX == -1){
            // The temperature width is the space left between the weather icon and the rain area:
            // 1080 − (180 + 200 + 15 + 250) = 435 px, and its centring offset is 540 − (90 + 200 +
            // 217) = 33 px. The width is written into the layout params, so this also resizes the
            // view.
            int temperature_width =  mWindowSize.x - (datesMargin30 * 2 + weatherImageView.getMeasuredWidth() + datesMargin5 + datesRainProbabilityAreaView.getMeasuredWidth());
            ViewGroup.LayoutParams params = datesTemperatureAreaView.getLayoutParams();
            params.width = temperature_width;
            datesTemperatureAreaView.setLayoutParams(params);
            datesTemperatureTranslationX =  mWindowSize.x / 2 - (datesMargin30 + weatherImageView.getMeasuredWidth() + temperature_width / 2);
            datesTemperatureAreaView.setTranslationX(datesTemperatureTranslationX);
        }
        if (datesRainProbabilityTranslationX == -1){
            datesRainProbabilityTranslationX =  mWindowSize.x / 2 - (mWindowSize.x - (datesMargin30 + datesRainProbabilityAreaView.getMeasuredWidth() / 2));
            datesRainProbabilityAreaView.setTranslationX(datesRainProbabilityTranslationX);
        }
        // Article rows are measured at full height and then collapsed to 0 over 1 s, so the rows
        // start hidden. The recorded height becomes the expand target.
        if (singleArticleHeight == null){
            singleArticleHeight = new ArrayList<Integer>();
            for (int i = 0; i < totalArticleCounts; i++) {
                singleArticleHeight.add(newsArea.getChildAt(i).getMeasuredHeight());
                startHeightValueAnimator(newsArea.getChildAt(i), singleArticleHeightDecreaseAnimator, singleArticleHeight.get(i), 0, 1000);
            }
        }
        // Each weather-index row that will be read is measured and collapsed the same way. Rows
        // that are not read were removed from the layout and are never touched.
        if (mContentsManager.getWeatherNumbersUmbrellaIsRead()){
            if (numbersUmbrellaHeight == -1){
                numbersUmbrellaHeight = numbersUmbrellaView.getMeasuredHeight();
                startHeightValueAnimator(numbersUmbrellaView, numbersUmbrellaHeightDecreaseAnimator, numbersUmbrellaHeight, 0, 1000);
            }
        }
        if (mContentsManager.getWeatherNumbersLaundryIsRead()){
            if (numbersLaundryHeight == -1){
                numbersLaundryHeight = numbersLaundryView.getMeasuredHeight();
                startHeightValueAnimator(numbersLaundryView, numbersLaundryHeightDecreaseAnimator, numbersLaundryHeight, 0, 1000);
            }
        }
        if (mContentsManager.getWeatherNumbersParasolIsRead()){
            if (numbersParasolHeight == -1){
                numbersParasolHeight = numbersParasolView.getMeasuredHeight();
                startHeightValueAnimator(numbersParasolView, numbersParasolHeightDecreaseAnimator, numbersParasolHeight, 0, 1000);
            }
        }
        // Rank rows are measured and collapsed only when rankings exist, which is also when
        // fortuneRankArea was assigned.
        if (mContentsManager.getFortuneRankings() != null){
            if (singleFortuneRankHeight == null) {
                singleFortuneRankHeight = new ArrayList<Integer>();
                for (int i = 0; i < totalFortuneRankCounts; i++) {
                    singleFortuneRankHeight.add(fortuneRankArea.getChildAt(i).getMeasuredHeight());
                    startHeightValueAnimator(fortuneRankArea.getChildAt(i), fortuneRankHeightDecreaseAnimator, singleFortuneRankHeight.get(i), 0, 1000);
                }
            }
        }
        if (mContentsManager.getFortunes() != null){
            if (todayFortuneHeight == -1){
                todayFortuneHeight = fortuneTodayTextView.getMeasuredHeight();
                startHeightValueAnimator(fortuneTodayTextView, todayFortuneHeightDecreaseAnimator, todayFortuneHeight, 0, 1000);
            }
        }
        if (mContentsManager.getTrashes() != null && mContentsManager.getTrashToday() != null){
            if (singleTodayTrashHeight == null) {
                singleTodayTrashHeight = new ArrayList<Integer>();
                // An empty trash list still has its placeholder row at index 0, so exactly one
                // height is recorded and collapsed.
                if (totalTodayTrashCounts == 0){
                    singleTodayTrashHeight.add(todayTrashArea.getChildAt(0).getMeasuredHeight());
                    startHeightValueAnimator(todayTrashArea.getChildAt(0), singleTodayTrashHeightDecreaseAnimator, singleTodayTrashHeight.get(0), 0, 1000);
                }
                else{
                    for (int i = 0; i < totalTodayTrashCounts; i++) {
                        singleTodayTrashHeight.add(todayTrashArea.getChildAt(i).getMeasuredHeight());
                        startHeightValueAnimator(todayTrashArea.getChildAt(i), singleTodayTrashHeightDecreaseAnimator, singleTodayTrashHeight.get(i), 0, 1000);
                    }
                }
            }
        }
        if (mContentsManager.getTrashes() != null && mContentsManager.getTrashTomorrow() != null){
            if (singleTomorrowTrashHeight == null) {
                singleTomorrowTrashHeight = new ArrayList<Integer>();
                if (totalTomorrowTrashCounts == 0){
                    singleTomorrowTrashHeight.add(tomorrowTrashArea.getChildAt(0).getMeasuredHeight());
                    startHeightValueAnimator(tomorrowTrashArea.getChildAt(0), singleTomorrowTrashHeightDecreaseAnimator, singleTomorrowTrashHeight.get(0), 0, 1000);
                }
                else{
                    for (int i = 0; i < totalTomorrowTrashCounts; i++) {
                        singleTomorrowTrashHeight.add(tomorrowTrashArea.getChildAt(i).getMeasuredHeight());
                        startHeightValueAnimator(tomorrowTrashArea.getChildAt(i), singleTomorrowTrashHeightDecreaseAnimator, singleTomorrowTrashHeight.get(i), 0, 1000);

                    }
                }
            }
        }
        // setTimings runs on the first tick. If it finds no qualifying section, all three strings
        // stay empty and it runs again on the next tick.
        if ("".equals(isFirstContents) && "".equals(isLastContents) && "".equals(isNumbersLast)){
            setTimings();
        }
    }

    public void setTimings(){
        // Walks order slots 2 to 5. A section counts only when its data exists and its percentage
        // is non-zero. The section in slot 2 becomes first, and because later slots overwrite
        // isLastContents, the highest qualifying slot becomes last. For example, articles at 2,
        // fortune at 4 and trash at 5 with zero percentage give first 'article' and last
        // 'fortune'.
        for (int i = 2; i <= 5; i++) {
            if (mContentsManager.getArticles() != null) {
                if (mContentsManager.getArticleOrder() == i && mContentsManager.getArticlePercentage()!=0) {
                    if (i == 2) {
                        isFirstContents = "article";
                    }
                    isLastContents = "article";
                }
            }
            if (mContentsManager.getWeatherNumbers() != null) {
                if (mContentsManager.getWeatherNumbersOrder() == i && mContentsManager.getNumbersPercentage()!=0) {
                    if (i == 2) {
                        isFirstContents = "numbers";
                    }
                    isLastContents = "numbers";
                }
            }
            if (mContentsManager.getFortunes() != null || mContentsManager.getFortuneRankings() != null) {
                if (mContentsManager.getFortuneOrder() == i && mContentsManager.getFortunePercentage()!=0) {
                    if (i == 2) {
                        isFirstContents = "fortune";
                    }
                    isLastContents = "fortune";
                }
            }

            if (mContentsManager.getTrashes() != null && mContentsManager.getTrashToday() != null && mContentsManager.getTrashTomorrow() != null) {
                if (mContentsManager.getTrashOrder() == i && mContentsManager.getTrashPercentage()!=0) {
                    if (i == 2) {
                        isFirstContents = "trash";
                    }
                    isLastContents = "trash";
                }
            }
        }

        // Picks the closing file from the first read item in the order parasol, laundry, umbrella.
        // If none is read, the string stays empty and no weather-index file closes the section.
        if (mContentsManager.getWeatherNumbers() != null){
            if (mContentsManager.getWeatherNumbersParasolIsRead()) {
                isNumbersLast = "tts_numbers_parasol_3";
            } else if (mContentsManager.getWeatherNumbersLaundryIsRead()) {
                isNumbersLast = "tts_numbers_laundry_3";
            } else if (mContentsManager.getWeatherNumbersUmbrellaIsRead()) {
                isNumbersLast = "tts_numbers_umbrella_3";
            }
        }
    }

    /**
     * change position
     * @param type
     */
    private void changePosition(String type){
        // Plays the cue, tells the attachment which region is brushed now when one is connected,
        // and updates the region label. An unknown type only plays the sound.
        playChangePositionSound();
        switch (type) {
            case "up_right":
                if (gpAttachment != null){
                    gpAttachment.startBrushingAtUpperRight();
                }
                timerPositionImageView.setText("右上の歯");
                break;
            case "up":
                if (gpAttachment != null){
                    gpAttachment.startBrushingAtUpperFront();
                }
                timerPositionImageView.setText("上の前歯");
                break;
            case "up_left":
                if (gpAttachment != null){
                    gpAttachment.startBrushingAtUpperLeft();
                }
                timerPositionImageView.setText("左上の歯");
                break;
            case "down_left":
                if (gpAttachment != null){
                    gpAttachment.startBrushingAtLowerLeft();
                }
                timerPositionImageView.setText("左下の歯");
                break;
            case "down":
                if (gpAttachment != null){
                    gpAttachment.startBrushingAtLowerFront();
                }
                timerPositionImageView.setText("下の前歯");
                break;
            case "down_right":
                if (gpAttachment != null){
                    gpAttachment.startBrushingAtLowerRight();
                }
                timerPositionImageView.setText("右下の歯");
                break;
            default :
                break;
        }
    }

    /**
     * 1秒毎に呼ばれるタイマー処理
     */
    class TimeCountHandler implements Runnable {

        /**
         * Each run posts itself again 1 s later while the clock runs, so exactly one tick is
         * pending at a time. pauseAllAnimation removes it, and restartAllAnimation posts a new
         * one.
         */
        @Override
        public void run() {
            // Measurement comes before the running check, so a tick that finds the clock stopped
            // still measures.
            initializeAnimationViewsSettings();

            if (!isStopAnimation){
                countTime++;

                // At the first second both date blocks grow to the full content height over 1 s.
                // startDateClosingAnimator and startOpeningClosingAnimator later shrink them back.
                if (countTime == 1) {
                    startHeightValueAnimator(datesArea, datesAreaHeightIncreaseAnimator, datesAreaHeight, allAreaHeight, 1000);
                    startHeightValueAnimator(datesAreaDates, datesAreaHeightIncreaseAnimator, datesAreaDatesHeight, allAreaHeight, 1000);
                }

                // Fifteen seconds after the closing speech (endCountTime is set by
                // endAllAnimation), the clock stops for good and the log is finished with
                // isNextArchive true, which opens the archive screen.
                if (countTime == endCountTime +15){
                    isStopAnimation = true;
                    if (timerHandler != null){
                        timerHandler.removeCallbacksAndMessages(null);
                    }
                    logFinish(true);
                }

                /**
                 * change brushing position
                 */
                if (countTime == 36) {
                    // Region changes come every 36 s for side regions and every 18 s for front
                    // regions, in the order upper front, left, lower left, front, right, then
                    // upper right again from 180 s. The boundaries are the same ones setGPLogger
                    // uses.
                    changePosition("up");
                } else if (countTime == 54) {
                    changePosition("up_left");
                } else if (countTime == 90) {
                    changePosition("down_left");
                } else if (countTime == 126) {
                    changePosition("down");
                } else if (countTime == 144) {
                    changePosition("down_right");
                } else if (countTime == 180) {
                    changePosition("up_right");
                } else if (countTime == 216) {
                    changePosition("up");
                } else if (countTime == 234) {
                    changePosition("up_left");
                } else if (countTime == 270) {
                    changePosition("down_left");
                } else if (countTime == 306) {
                    changePosition("down");
                }

                /**
                 * 1分毎に分の表示を切り替える
                 */
                if (countTime == 60) {
                    // On each whole minute the minutes image advances and the tens-of-seconds
                    // image is reset to 0; the ones digit is set below.
                    timerMinutesImageView.setImageResource(R.drawable.news_timer_time_1);
                    timerSeconds10ImageView.setImageResource(R.drawable.news_timer_time_0);
                } else if (countTime == 120) {
                    timerMinutesImageView.setImageResource(R.drawable.news_timer_time_2);
                    timerSeconds10ImageView.setImageResource(R.drawable.news_timer_time_0);
                } else if (countTime == 180) {
                    timerMinutesImageView.setImageResource(R.drawable.news_timer_time_3);
                    timerSeconds10ImageView.setImageResource(R.drawable.news_timer_time_0);
                } else if (countTime == 240) {
                    timerMinutesImageView.setImageResource(R.drawable.news_timer_time_4);
                    timerSeconds10ImageView.setImageResource(R.drawable.news_timer_time_0);
                } else if (countTime == 300) {
                    timerMinutesImageView.setImageResource(R.drawable.news_timer_time_5);
                    timerSeconds10ImageView.setImageResource(R.drawable.news_timer_time_0);
                }

                /**
                 * timer timing
                 */
                String count_double_digit_str = String.valueOf(countTime % 60);
                // Seconds within the minute are split into digits from their decimal string. 75
                // gives '15', so tens shows 1 and ones shows 5. 7 gives '7', so only the ones
                // image changes and the tens image keeps its value.
                int count_single_digit_int = Integer.parseInt(count_double_digit_str.substring(0, 1));
                if (count_double_digit_str.length() >= 2) {
                    timerSeconds10ImageView.setImageResource(NewsUtil.getTimerTimeDrawable(count_single_digit_int));
                    count_single_digit_int = Integer.parseInt(count_double_digit_str.substring(1, 2));
                }
                timerSeconds1ImageView.setImageResource(NewsUtil.getTimerTimeDrawable(count_single_digit_int));

                // The hand keeps stepping until countTime reaches mediaTotalTime. After that the
                // hand animator is ended and dropped, so pause and resume skip it.
                if (countTime < mediaTotalTime) {
                    startHandAnimation();
                } else {
                    if (handAnimator != null) {
                        handAnimator.end();
                        handAnimator = null;
                    }
                }
                // After the automatic end above, this still posts one more tick. That tick finds
                // the clock stopped, logs, and ends the chain.
                timerHandler.postDelayed(timerCountHandler, 1000);
            }
            else{
                L.d("time count handler : stop");
            }
        }
    }
}
