/*
 * Builds a single archive screen from the shared ContentsManager. The screen has a date drawn from
 * per-digit images, a status text, and weather with high and low temperature and rain chance,
 * followed by news, weather indexes, fortunes and trash collection, each inflated from its own
 * layout. onCreateView does all of this in one pass, hides sections without data, and appends the
 * four content sections in the slot order the manager reports. After the first global layout, each
 * shown section becomes an AccordionSet that starts collapsed and animates open or shut from its
 * title; onDetach unhooks them. isDirect chooses menu-driven or OK-button navigation and gates the
 * stored news dialog after sign-in.
 */
package com.valtelin.jp.mouthnews.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.DialogInfo;
import com.valtelin.jp.gum.common.fragment.OnMenuClickListener;
import com.valtelin.jp.gum.common.pojo.info.News;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Manager.ContentsManager;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.Utils.NewsUtil;
import com.valtelin.jp.mouthnews.pojo.Article;
import com.valtelin.jp.mouthnews.pojo.FortuneRanking;
import com.valtelin.jp.mouthnews.pojo.Weather;
import com.valtelin.jp.mouthnews.pojo.WeatherNumber;

import java.util.ArrayList;

/**
 * Implements GumSigninUtils.OnSignin so onResume can register it for callbacks; most callbacks
 * only log, and only a successful sign-in in non-direct mode does more.
 */
public class NewsArchieveFragment extends Fragment implements GumSigninUtils.OnSignin{
    /**
     * Bundle key under which newInstance stores the direct flag and onCreate reads it back.
     */
    private static final String ARG_PARAM_IS_DIRECT = "isDirect";
    /**
     * Receives menu requests from the menu button, the content area and the accordion titles;
     * every use checks it for null, so it may stay unset.
     */
    private OnMenuClickListener mOnMenuClickListener;

    /**
     * Stays true when the fragment has no arguments; onCreate overwrites it from the bundle
     * written by newInstance.
     */
    private boolean isDirect = true;
    /**
     * Static, so every instance shares it; newInstance sets it and onAttach sets it again from the
     * attaching activity.
     */
    private static HomeActivity mParentActivity;
    /**
     * Static like the parent activity and assigned only in newInstance, so onCreateView, onDetach
     * and the layout listener all read the manager passed most recently.
     */
    private static ContentsManager mContentsManager;
    /**
     * Created in onCreateView and read in onSignIn for the stored news info.
     */
    private SharedPreferenceUtil mSharedPreferenceUtil;

    /**
     * Title and body of each collapsible section; a pair is looked up only when its section has
     * data, and the global layout listener wraps the same pairs in AccordionSets under the same
     * conditions.
     */
    private TextView newsAreaTitle;
    private LinearLayout newsAccordionArea;
    private TextView numbersAreaTitle;
    private LinearLayout numbersAccordionArea;
    private TextView fortuneAreaTitle;
    private LinearLayout fortuneAccordionArea;
    private TextView trashAreaTitle;
    private LinearLayout trashAccordionArea;
    /**
     * Held in a field so the listener can remove itself by reference.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
    /**
     * Accordions for news, weather indexes, fortunes and trash, in that order; each stays null
     * when its section is not shown.
     */
    private AccordionSet _as1, _as2, _as3, _as4;
    /**
     * True until the layout listener has built the accordions; onDetach tears them down only once
     * it is false.
     */
    Boolean _first = true;
    /**
     * Starts as 10 and is replaced by its pixel value in onCreateView, then used as side margins
     * and, negated, as the overlap between stacked sections.
     */
    private int topMargin10 = 10;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param is_direct Parameter 1.
     * @return A new instance of fragment NewsArchieveFragment.
     */
    public static NewsArchieveFragment newInstance(boolean is_direct, HomeActivity parentActivity, ContentsManager contentsManager) {
        // Only the flag goes into the arguments bundle and so survives recreation; the activity
        // and manager go into static fields instead.
        NewsArchieveFragment fragment = new NewsArchieveFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM_IS_DIRECT, is_direct);
        fragment.setArguments(args);

        mParentActivity = parentActivity;
        mContentsManager = contentsManager;

        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor, so state has to come from
     * the arguments bundle or the static fields.
     */
    public NewsArchieveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the default of true is kept.
        if (getArguments() != null) {
            isDirect = getArguments().getBoolean(ARG_PARAM_IS_DIRECT);
        }
    }

    /**
     * Listeners read this field at click time, so setting it after onCreateView still takes effect
     * for later taps.
     */
    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View rootView = inflater.inflate(R.layout.fragment_news_archive, container, false);

        // Built from the static parent activity, which onAttach has set by the time the view is
        // created.
        mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);
            // Every step below fills views of rootView, so nothing is built if inflation returned
            // null.
            if (rootView != null) {

                //////////////////////////////////////////////////////////////////////////////////////////////
                // Datas
                //////////////////////////////////////////////////////////////////////////////////////////////

                // Date
                ImageView yearThousandImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_dates_year_thousand);
                ImageView yearHundredImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_dates_year_hundred);
                ImageView yearTenImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_dates_year_ten);
                ImageView yearOneImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_dates_year_one);
                // The year text is read as four characters, each parsed as one digit and mapped to
                // the image for its place; a shorter text makes substring throw and a non-digit
                // makes parseInt throw.
                int index_year_thousand = Integer.parseInt(mContentsManager.getYearText().substring(0, 1));
                int index_year_hundred = Integer.parseInt(mContentsManager.getYearText().substring(1, 2));
                int index_year_ten = Integer.parseInt(mContentsManager.getYearText().substring(2,3));
                int index_year_one = Integer.parseInt(mContentsManager.getYearText().substring(3,4));
                yearThousandImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_thousand));
                yearHundredImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_hundred));
                yearTenImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_ten));
                yearOneImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_year_one));

                ImageView monthTenImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_dates_month_ten);
                ImageView monthOneImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_dates_month_one);
                // Month and day texts are read as exactly two characters with a leading zero where
                // needed, so the first character picks the tens image and the second the ones
                // image.
                int index_month_ten = Integer.parseInt(mContentsManager.getMonthText().substring(0, 1));
                int index_month_one = Integer.parseInt(mContentsManager.getMonthText().substring(1, 2));
                monthTenImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_month_ten));
                monthOneImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_month_one));

                ImageView dayTenImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_dates_day_ten);
                ImageView dayOneImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_dates_day_one);
                int index_day_ten = Integer.parseInt(mContentsManager.getDayText().substring(0, 1));
                int index_day_one = Integer.parseInt(mContentsManager.getDayText().substring(1, 2));
                dayTenImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_day_ten));
                dayOneImageView.setImageResource(NewsUtil.getDateNumbDrawable(index_day_one));

                TextView weekTextView = (TextView) rootView.findViewById(R.id.news_archive_content_dates_week);
                weekTextView.setText(mContentsManager.getWeekOfTodayText());

                // Mouth States
                TextView statesTextView = (TextView) rootView.findViewById(R.id.news_archive_content_states);
                statesTextView.setText(mContentsManager.getStatesText());

                // Weather
                if(mContentsManager.getWeathers() != null) {
                    // The whole weather block runs only when weather data exists; otherwise these
                    // images keep whatever the layout defines.
                    Weather weather = mContentsManager.getWeathers();

                    ImageView weatherImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_weather);
                    weatherImageView.setImageResource(NewsUtil.getWeatherDrawable(weather.data.weather));

                    // High Temperature

                    ImageView temperatureHighMinusImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_temperature_high_minus);
                    ImageView temperatureHighTenImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_temperature_high_ten);
                    ImageView temperatureHighOneImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_temperature_high_one);
                    ImageView temperatureHighDegreeImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_temperature_high_degree);
                    // The high temperature is drawn from its string form and the length picks the
                    // case. Three characters are treated as a minus sign plus two digits, so "-12"
                    // tints the minus and shows 1 and 2. Two characters are either a minus and one
                    // digit or two digits, and one character shows only the ones digit.
                    String index_temp_high_digit = String.valueOf(weather.data.temperature.high);
                    if(index_temp_high_digit.length() == 3) {
                        // -10
                        temperatureHighMinusImageView.setColorFilter(0xFFFF1744, PorterDuff.Mode.SRC_IN); // マイナスの色を決める

                        int index_temp_high_ten = Integer.parseInt(index_temp_high_digit.substring(1, 2));
                        temperatureHighTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_high_ten));
                        temperatureHighTenImageView.setColorFilter(0xFFFF1744, PorterDuff.Mode.SRC_IN); // 数字の色を決める

                        int index_temp_high_one = Integer.parseInt(index_temp_high_digit.substring(2,3));
                        temperatureHighOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_high_one));
                    } else if(index_temp_high_digit.length() == 2) {
                        // A leading "-" means a one-digit negative such as "-3", so the tens image
                        // is hidden and the minus kept. Otherwise, as in "15", the minus is hidden
                        // and 1 goes in the tens place; either way the second character becomes
                        // the ones digit below.
                        if("-".equals(index_temp_high_digit.substring(0, 1))) {
                            // -3
                            temperatureHighTenImageView.setVisibility(View.GONE);
                            temperatureHighMinusImageView.setColorFilter(0xFFFF1744, PorterDuff.Mode.SRC_IN); // マイナスの色を決める
                        } else {
                            // 15
                            temperatureHighMinusImageView.setVisibility(View.GONE);
                            temperatureHighTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_high_digit.substring(0, 1))));
                            temperatureHighTenImageView.setColorFilter(0xFFFF1744, PorterDuff.Mode.SRC_IN); // 数字の色を決める
                        }
                        temperatureHighOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_high_digit.substring(1, 2))));
                    } else {
                        // Single character, as in "7": both the minus and the tens images are
                        // hidden and only the ones digit shows.
                        temperatureHighMinusImageView.setVisibility(View.GONE);
                        temperatureHighTenImageView.setVisibility(View.GONE);
                        temperatureHighOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_high_digit.substring(0, 1))));
                    }
                    // The ones digit and the degree sign are tinted after the branches because
                    // every case shows them, while the minus and tens are tinted only in the cases
                    // that keep them.
                    temperatureHighOneImageView.setColorFilter(0xFFFF1744, PorterDuff.Mode.SRC_IN); // 数字の色を決める
                    temperatureHighDegreeImageView.setColorFilter(0xFFFF1744, PorterDuff.Mode.SRC_IN); // 度の色を決める

                    // Low Temperature

                    ImageView temperatureLowMinusImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_temperature_low_minus);
                    ImageView temperatureLowTenImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_temperature_low_ten);
                    ImageView temperatureLowOneImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_temperature_low_one);
                    ImageView temperatureLowDegreeImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_temperature_low_degree);
                    // The low temperature follows exactly the same length rules as the high one,
                    // tinted with the second colour instead.
                    String index_temp_low_digit = String.valueOf(weather.data.temperature.low);
                    if(index_temp_low_digit.length() == 3) {
                        // -10
                        temperatureLowMinusImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // マイナスの色を決める

                        int index_temp_low_ten = Integer.parseInt(index_temp_low_digit.substring(1, 2));
                        temperatureLowTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_low_ten));
                        temperatureLowTenImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // 数字の色を決める

                        int index_temp_low_one = Integer.parseInt(index_temp_low_digit.substring(2,3));
                        temperatureLowOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(index_temp_low_one));
                    } else if (index_temp_low_digit.length() == 2) {
                        if("-".equals(index_temp_low_digit.substring(0, 1))) {
                            // -3
                            temperatureLowTenImageView.setVisibility(View.GONE);
                            temperatureLowMinusImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // マイナスの色を決める
                        } else {
                            // 15
                            temperatureLowMinusImageView.setVisibility(View.GONE);
                            temperatureLowTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_low_digit.substring(0, 1))));
                            temperatureLowTenImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // 数字の色を決める
                        }
                        temperatureLowOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_low_digit.substring(1, 2))));
                    } else {
                        temperatureLowMinusImageView.setVisibility(View.GONE);
                        temperatureLowTenImageView.setVisibility(View.GONE);
                        temperatureLowOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_temp_low_digit.substring(0, 1))));
                    }
                    temperatureLowOneImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // 数字の色を決める
                    temperatureLowDegreeImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // 度の色を決める

                    // Rain probability

                    ImageView rainProbabilityHundredImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_rain_probability_hundred);
                    ImageView rainProbabilityTenImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_rain_probability_ten);
                    ImageView rainProbabilityOneImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_rain_probability_one);
                    ImageView rainProbabilityPercentageImageView = (ImageView) rootView.findViewById(R.id.news_archive_content_rain_probability_percentage);
                    // Rain chance also branches on length. Three characters are drawn as 100, with
                    // fixed zeros in the tens and ones places and the hundred image left as the
                    // layout provides it. Two characters, as in "40", hide the hundred and show 4
                    // and 0, and one character shows only the ones digit.
                    String index_rain_prob_digit = String.valueOf(weather.data.rain_probability);
                    if(index_rain_prob_digit.length() == 3) {
                        // 100
                        rainProbabilityHundredImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // 数字の色を決める

                        rainProbabilityTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(0));
                        rainProbabilityTenImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // 数字の色を決める

                        rainProbabilityOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(0));
                    } else if(index_rain_prob_digit.length() == 2) {
                        // 10
                        rainProbabilityHundredImageView.setVisibility(View.GONE);
                        rainProbabilityTenImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_rain_prob_digit.substring(0, 1))));
                        rainProbabilityTenImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // 数字の色を決める

                        rainProbabilityOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_rain_prob_digit.substring(1, 2))));
                    } else {
                        // 0～9
                        rainProbabilityHundredImageView.setVisibility(View.GONE);
                        rainProbabilityTenImageView.setVisibility(View.GONE);
                        rainProbabilityOneImageView.setImageResource(NewsUtil.getTemperatureNumbDrawable(Integer.parseInt(index_rain_prob_digit.substring(0, 1))));
                    }
                    rainProbabilityOneImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // 数字の色を決める
                    rainProbabilityPercentageImageView.setColorFilter(0xFF35EEFF, PorterDuff.Mode.SRC_IN); // %の色を決める
                }



                //////////////////////////////////////////////////////////////////////////////////////////////
                // Contents
                //////////////////////////////////////////////////////////////////////////////////////////////

                //
                // News
                //

                View articleInflateView = inflater.inflate(R.layout.cell_news_archive_article_area, null);
                TextView newsDateTextView = (TextView) articleInflateView.findViewById(R.id.news_archive_content_news_date);
                // 0814でくる可能性ある
                String news_date_month_text = mContentsManager.getMonthText();
                if (news_date_month_text.substring(0, 1).equals("0")) {
                    news_date_month_text = news_date_month_text.substring(1, 2);
                }
                String news_date_day_text = mContentsManager.getDayText();
                if (news_date_day_text.substring(0, 1).equals("0")) {
                    news_date_day_text = news_date_day_text.substring(1, 2);
                }
                newsDateTextView.setText(news_date_month_text + "月" + news_date_day_text + "日" + "のニュース");

                // Without articles the list stays empty, but the section with its date heading is
                // still added to its slot below and gets no accordion.
                if(mContentsManager.getArticles() != null ) {
                    newsAreaTitle = (TextView)articleInflateView.findViewById(R.id.news_archive_content_news_title);
                    newsAccordionArea = (LinearLayout)articleInflateView.findViewById(R.id.news_archive_content_news_accordion_area);

                    LinearLayout newsArea = (LinearLayout) articleInflateView.findViewById(R.id.news_archive_content_news_list);
                    final Article articles = mContentsManager.getArticles();
                    int article_num = articles.data.article.size();
                    // One cell per article in list order, each added with a 20-pixel top margin;
                    // an empty article list adds nothing.
                    for (int ia = 0; ia < article_num; ia++) {
                        View articleView = inflater.inflate(R.layout.cell_archive_article, null);
                        TextView articleTitleView = (TextView) articleView.findViewById(R.id.news_content_archive_news_article_title);
                        articleTitleView.setText(articles.data.article.get(ia).title);
                        TextView articleTextView = (TextView) articleView.findViewById(R.id.news_content_archive_news_article_text);
                        articleTextView.setText(articles.data.article.get(ia).text);
                        TextView articleMoreTextView = (TextView) articleView.findViewById(R.id.news_content_archive_news_article_more);
                        // Copied into a final local so each cell's click handler opens its own
                        // article link rather than the last one in the loop.
                        final String url = articles.data.article.get(ia).link;
                        articleMoreTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openBrowser(url);
                            }
                        });

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 20, 0, 0); // left, top, right, bottom
                        newsArea.addView(articleView, lp);
                    }
                }

                //
                // Numbers
                //

                View numbersInflateView = inflater.inflate(R.layout.cell_news_archive_numbers_area, null);
                LinearLayout numbersArea = (LinearLayout) numbersInflateView.findViewById(R.id.news_archive_content_numbers_area);
                // When weather indexes are missing, the whole numbers area is hidden, but the
                // inflated view is still added to its slot, where it takes no space.
                if(mContentsManager.getWeatherNumbers() != null) {
                    numbersAreaTitle = (TextView)numbersInflateView.findViewById(R.id.news_archive_content_numbers_title);
                    numbersAccordionArea = (LinearLayout)numbersInflateView.findViewById(R.id.news_archive_content_numbers_accordion_area);

                    WeatherNumber weather_numbers = mContentsManager.getWeatherNumbers();
                    // Each of the three indexes is shown only when the manager's matching read
                    // flag is true; otherwise its title and area are hidden.
                    if(mContentsManager.getWeatherNumbersUmbrellaIsRead()) {
                        TextView umbrellaTextView = (TextView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_umbrella);
                        umbrellaTextView.setText(weather_numbers.data.umbrella.comment);
                        // level picks how many of the five icons are tinted, starting from the
                        // first: level 3 tints icons 1 to 3 and leaves 4 and 5 as the layout draws
                        // them. The array holds five entries, so level must stay at most 5.
                        if (weather_numbers.data.umbrella.level > 0) {
                            ImageView[] umbrellaImageViews = {
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_umbrella_icon_1),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_umbrella_icon_2),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_umbrella_icon_3),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_umbrella_icon_4),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_umbrella_icon_5)
                            };
                            for (int iwnu = 0; iwnu < weather_numbers.data.umbrella.level; iwnu++) {
                                umbrellaImageViews[iwnu].setColorFilter(0xFFFB4747, PorterDuff.Mode.SRC_IN);
                            }
                        }
                    } else {
                        TextView umbrellaTitleTextView = (TextView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_umbrella_title);
                        RelativeLayout umbrellaArea = (RelativeLayout) numbersInflateView.findViewById(R.id.news_archive_content_numbers_umbrella_area);
                        umbrellaTitleTextView.setVisibility(View.GONE);
                        umbrellaArea.setVisibility(View.GONE);
                    }

                    // Laundry follows the same read-flag and level pattern as umbrella.
                    if(mContentsManager.getWeatherNumbersLaundryIsRead()) {
                        TextView laundryTextView = (TextView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_laundry);
                        laundryTextView.setText(weather_numbers.data.laundry.comment);
                        if (weather_numbers.data.laundry.level > 0) {
                            ImageView[] laundryImageViews = {
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_laundry_icon_1),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_laundry_icon_2),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_laundry_icon_3),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_laundry_icon_4),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_laundry_icon_5)
                            };
                            for (int iwnl = 0; iwnl < weather_numbers.data.laundry.level; iwnl++) {
                                laundryImageViews[iwnl].setColorFilter(0xFFFB4747, PorterDuff.Mode.SRC_IN);
                            }
                        }
                    } else {
                        TextView laundryTitleTextView = (TextView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_laundry_title);
                        RelativeLayout laundryArea = (RelativeLayout) numbersInflateView.findViewById(R.id.news_archive_content_numbers_laundry_area);
                        laundryTitleTextView.setVisibility(View.GONE);
                        laundryArea.setVisibility(View.GONE);
                    }

                    // Parasol follows the same read-flag and level pattern as umbrella.
                    if(mContentsManager.getWeatherNumbersParasolIsRead()) {
                        TextView parasolTextView = (TextView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_parasol);
                        parasolTextView.setText(weather_numbers.data.parasol.comment);
                        if (weather_numbers.data.parasol.level > 0) {
                            ImageView[] parasolImageViews = {
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_parasol_icon_1),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_parasol_icon_2),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_parasol_icon_3),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_parasol_icon_4),
                                    (ImageView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_parasol_icon_5)
                            };
                            for (int iwnp = 0; iwnp < weather_numbers.data.parasol.level; iwnp++) {
                                parasolImageViews[iwnp].setColorFilter(0xFFFB4747, PorterDuff.Mode.SRC_IN);
                            }
                        }
                    } else {
                        TextView parasolTitleTextView = (TextView) numbersInflateView.findViewById(R.id.news_archive_content_numbers_parasol_title);
                        RelativeLayout parasolArea = (RelativeLayout) numbersInflateView.findViewById(R.id.news_archive_content_numbers_parasol_area);
                        parasolTitleTextView.setVisibility(View.GONE);
                        parasolArea.setVisibility(View.GONE);
                    }

                } else {
                    numbersArea.setVisibility(View.GONE);
                }

                //
                // Fortune
                //

                View fortuneInflateView = inflater.inflate(R.layout.cell_news_archive_fortune_area, null);
                // Ranking rows are numbered from their list position, so index 0 is shown as 1位
                // followed by the sign name.
                if(mContentsManager.getFortuneRankings() != null) {
                    LinearLayout fortuneRankArea = (LinearLayout) fortuneInflateView.findViewById(R.id.news_archive_content_fortunes_rank_list);
                    FortuneRanking fortuneRankings = mContentsManager.getFortuneRankings();
                    int fortune_ranking_num = fortuneRankings.data.ranking.size();
                    for (int ifr = 0; ifr < fortune_ranking_num; ifr++) {
                        View articleView = inflater.inflate(R.layout.cell_fortune_rank, null);
                        TextView fortuneRankTitleView = (TextView) articleView.findViewById(R.id.news_content_fortunes_rank_title);
                        fortuneRankTitleView.setText((ifr + 1) + "位　" + fortuneRankings.data.ranking.get(ifr).sign_name);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 20, 0, 0); // left, top, right, bottom
                        fortuneRankArea.addView(fortuneRankTitleView, lp);
                    }
                } else {
                    // Without rankings only the ranking block is hidden; the fortune text block
                    // below is decided separately.
                    LinearLayout fortuneRankArea = (LinearLayout) fortuneInflateView.findViewById(R.id.news_archive_content_fortunes_fortune_rank);
                    fortuneRankArea.setVisibility(View.GONE);
                }

                // The same local is reused, first to hide the text block when no fortunes exist,
                // then for the whole fortune area.
                LinearLayout fortuneArea;
                if(mContentsManager.getFortunes() != null) {
                    TextView fortuneTitleTextView = (TextView) fortuneInflateView.findViewById(R.id.news_archive_content_fortunes_fortune_title);
                    fortuneTitleTextView.setText(mContentsManager.getFortuneTitleText());
                    TextView fortuneTodayTextView = (TextView) fortuneInflateView.findViewById(R.id.news_archive_content_fortunes_today);
                    fortuneTodayTextView.setText(mContentsManager.getFortuneMainText());
                } else {
                    fortuneArea = (LinearLayout) fortuneInflateView.findViewById(R.id.news_archive_content_fortunes_fortune);
                    fortuneArea.setVisibility(View.GONE);
                }

                fortuneArea = (LinearLayout)fortuneInflateView.findViewById(R.id.news_archive_content_fortunes_area);
                // The area disappears only when both rankings and fortunes are null; otherwise the
                // title and body are captured for _as3 under the same either-or condition.
                if(mContentsManager.getFortuneRankings() == null && mContentsManager.getFortunes() == null) {
                    fortuneArea.setVisibility(View.GONE);
                } else {
                    fortuneAreaTitle = (TextView)fortuneInflateView.findViewById(R.id.news_archive_content_fortunes_title);
                    fortuneAccordionArea = (LinearLayout)fortuneInflateView.findViewById(R.id.news_archive_content_fortunes_accordion_area);
                }

                //
                // Trash
                //

                View trashInflateView = inflater.inflate(R.layout.cell_news_archive_trash_area, null);
                LinearLayout trashArea = (LinearLayout) trashInflateView.findViewById(R.id.news_archive_content_trashes_area);
                // The trash section needs the trash data, today's list and tomorrow's list all to
                // be non-null; any null hides the area and leaves _as4 unbuilt.
                if(mContentsManager.getTrashes() != null && mContentsManager.getTrashToday() != null && mContentsManager.getTrashTomorrow() != null) {
                    trashAreaTitle = (TextView)trashInflateView.findViewById(R.id.news_archive_content_trashes_title);
                    trashAccordionArea = (LinearLayout)trashInflateView.findViewById(R.id.news_archive_content_trashes_accordion_area);

                    TextView trashTodayTextView = (TextView) trashInflateView.findViewById(R.id.news_archive_content_trashes_today_title);
                    trashTodayTextView.setText("今日　" + mContentsManager.getWeekOfTodayText());
                    TextView trashTomorrowTextView = (TextView) trashInflateView.findViewById(R.id.news_archive_content_trashes_tomorrow_title);
                    trashTomorrowTextView.setText("明日　" + mContentsManager.getWeekOfTomorrowText());
                    LinearLayout trashTodayArea = (LinearLayout) trashInflateView.findViewById(R.id.news_archive_content_trashes_today_list);
                    ArrayList<String> trashToday = mContentsManager.getTrashToday();
                    int trash_today_systems_num = trashToday.size();
                    // An empty list for a day still produces one row, with its icon hidden and a
                    // no-collection message, so the day never appears blank.
                    if(trash_today_systems_num == 0 ) {
                        // 0の場合
                        View trashView = inflater.inflate(R.layout.cell_trash, null);
                        ImageView trashTodayImageView = (ImageView) trashView.findViewById(R.id.news_content_trashes_icon);
                        trashTodayImageView.setVisibility(View.GONE);
                        TextView trashTodayTitleView = (TextView) trashView.findViewById(R.id.news_content_trashes_title);
                        trashTodayTitleView.setText("ゴミの収集はありません。");

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 20, 0, 0); // left, top, right, bottom
                        trashTodayArea.addView(trashView, lp);
                    } else {
                        for (int itds = 0; itds < trash_today_systems_num; itds++) {
                            View trashView = inflater.inflate(R.layout.cell_trash, null);
                            ImageView trashTodayImageView = (ImageView) trashView.findViewById(R.id.news_content_trashes_icon);
                            // Icons are picked by exact text: the two known category strings map
                            // to their own drawables and any other text uses the "other" drawable,
                            // while the row text is always the raw list entry.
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
                            lp.setMargins(0, 20, 0, 0); // left, top, right, bottom
                            trashTodayArea.addView(trashView, lp);
                        }
                    }
                    LinearLayout trashTomorrowArea = (LinearLayout) trashInflateView.findViewById(R.id.news_archive_content_trashes_tomorrow_list);
                    ArrayList<String> trashTomorrow = mContentsManager.getTrashTomorrow();
                    int trash_tomorrow_systems_num = trashTomorrow.size();
                    // Tomorrow's list is rendered with the same empty-list and icon rules as
                    // today's.
                    if(trash_tomorrow_systems_num == 0) {
                        // 0の場合
                        View trashView = inflater.inflate(R.layout.cell_trash, null);
                        ImageView trashTomorrowImageView = (ImageView) trashView.findViewById(R.id.news_content_trashes_icon);
                        trashTomorrowImageView.setVisibility(View.GONE);
                        TextView trashTomorrowTitleView = (TextView) trashView.findViewById(R.id.news_content_trashes_title);
                        trashTomorrowTitleView.setText("ゴミの収集はありません。");

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 20, 0, 0); // left, top, right, bottom
                        trashTomorrowArea.addView(trashView, lp);
                    } else {
                        for (int itms = 0; itms < trash_tomorrow_systems_num; itms++) {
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
                            lp.setMargins(0, 20, 0, 0); // left, top, right, bottom
                            trashTomorrowArea.addView(trashView, lp);
                        }
                    }
                } else {
                    trashArea.setVisibility(View.GONE);
                }

                ////////////////////////////////////////////////////////////////////////////////////
                // Add Area
                ////////////////////////////////////////////////////////////////////////////////////

                float scale = getResources().getDisplayMetrics().density;
                // Converts 10 dp to pixels with rounding: at density 2.0 it becomes 20, and at 1.5
                // it becomes 15.5, which truncates to 15.
                topMargin10 = (int)(topMargin10*scale + 0.5f);

                LinearLayout contentAddArea = (LinearLayout) rootView.findViewById(R.id.news_archive_content_add_area);
                // Slots 2 to 5 are walked in order, and each section whose order from the manager
                // equals the slot is appended then, so an order outside 2..5 leaves that section
                // out. The slot-2 section sits at top margin 0 and later ones overlap the previous
                // section by topMargin10.
                for(int icaa=2; icaa<=5; icaa++) {
                    int top_margin = topMargin10 * -1;
                    if(icaa==2) {
                        top_margin = 0;
                    }
                    // When the sections filling earlier slots are empty, the overlap would pull
                    // this one onto a section that takes no space, so the margin is reset to 0.
                    // For example, articles at order 3 with numbers at order 2 and no weather
                    // indexes start at 0. Order 4 needs slots 2 and 3 to hold the missing numbers
                    // and trash sections.
                    if(mContentsManager.getArticleOrder()==icaa) {
                        if(mContentsManager.getArticleOrder() == 3 &&
                                ((mContentsManager.getWeatherNumbersOrder() == 2 && mContentsManager.getWeatherNumbers() == null) ||
                                        (mContentsManager.getTrashOrder() == 2 && mContentsManager.getTrashes() == null))){
                            top_margin = 0;
                        } else if(mContentsManager.getArticleOrder() == 4 &&
                                ((mContentsManager.getWeatherNumbersOrder() == 2 && mContentsManager.getWeatherNumbers() == null &&
                                        mContentsManager.getTrashOrder() == 3 && mContentsManager.getTrashes() == null) ||
                                        (mContentsManager.getWeatherNumbersOrder() == 3 && mContentsManager.getWeatherNumbers() == null &&
                                                mContentsManager.getTrashOrder() == 2 && mContentsManager.getTrashes() == null))){
                            top_margin = 0;
                        }
                        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        alp.setMargins(topMargin10, top_margin, topMargin10, 0);
                        contentAddArea.addView(articleInflateView, alp);
                    }
                    // Numbers reset to 0 only when sitting in slot 3 behind a slot-2 trash section
                    // with no trash data.
                    if(mContentsManager.getWeatherNumbersOrder() == icaa) {
                        if(mContentsManager.getWeatherNumbersOrder() == 3 && mContentsManager.getTrashOrder() == 2 && mContentsManager.getTrashes() == null) {
                            top_margin = 0;
                        }
                        LinearLayout.LayoutParams wnlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        wnlp.setMargins(topMargin10, top_margin, topMargin10, 0);
                        contentAddArea.addView(numbersInflateView, wnlp);
                    }
                    // Fortune uses the same reset conditions as the articles above.
                    if(mContentsManager.getFortuneOrder()==icaa) {
                        if(mContentsManager.getFortuneOrder() == 3 &&
                                ((mContentsManager.getWeatherNumbersOrder() == 2 && mContentsManager.getWeatherNumbers() == null) ||
                                        (mContentsManager.getTrashOrder() == 2 && mContentsManager.getTrashes() == null))){
                            top_margin = 0;
                        } else if(mContentsManager.getFortuneOrder() == 4 &&
                                ((mContentsManager.getWeatherNumbersOrder() == 2 && mContentsManager.getWeatherNumbers() == null &&
                                        mContentsManager.getTrashOrder() == 3 && mContentsManager.getTrashes() == null) ||
                                        (mContentsManager.getWeatherNumbersOrder() == 3 && mContentsManager.getWeatherNumbers() == null &&
                                                mContentsManager.getTrashOrder() == 2 && mContentsManager.getTrashes() == null))){
                            top_margin = 0;
                        }
                        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        flp.setMargins(topMargin10, top_margin, topMargin10, 0);
                        contentAddArea.addView(fortuneInflateView, flp);
                    }
                    // Trash resets to 0 only when sitting in slot 3 behind a slot-2 numbers
                    // section with no weather indexes.
                    if(mContentsManager.getTrashOrder() == icaa) {
                        if(mContentsManager.getTrashOrder() == 3 && mContentsManager.getWeatherNumbersOrder() == 2 && mContentsManager.getWeatherNumbers() == null) {
                            top_margin = 0;
                        }
                        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tlp.setMargins(topMargin10, top_margin, topMargin10, 0);
                        contentAddArea.addView(trashInflateView, tlp);
                    }
                }

                ImageView imageView = (ImageView) rootView.findViewById(R.id.menu_open_button);
                LinearLayout touchArea = (LinearLayout)rootView.findViewById(R.id.news_archive_content_area);
                TextView OkButton = (TextView)rootView.findViewById(R.id.news_archive_ok_button);

                // In direct mode the menu button toggles the menu, a tap on the content area
                // closes it only when it is open and not animating, and the OK button is hidden.
                // Otherwise only the OK button shows, and it returns to the home fragment.
                if(isDirect) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mOnMenuClickListener != null){
                                mOnMenuClickListener.onMenuClick();
                            }
                        }
                    });
                    touchArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mOnMenuClickListener != null){
                                if(mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()) {
                                    mOnMenuClickListener.onMenuClick();
                                }
                            }

                        }
                    });
                    OkButton.setVisibility(View.GONE);
                } else {
                    OkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ニュースアーカイブからホームへ戻る
                            mParentActivity.startHomeFragment();
                        }
                    });
                    imageView.setVisibility(View.GONE);
                }

                //////////////////////////////////////////////////////////////////////////////////////////////
                /// Accordion
                if (globalLayoutListener == null) {
                    // Created once per fragment instance and reused if onCreateView runs again.
                    globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Accordions are built once the layout has its measured heights
                            if (_first) {
                                // Cleared before building so that any further layout pass reaching
                                // this listener does not build a second set of accordions.
                                _first = false;

                                // Each AccordionSet is built only under the same condition that
                                // captured its title and body in onCreateView, so the fields it
                                // reads have been assigned.
                                if (mContentsManager.getArticles() != null) {
                                    _as1 = new AccordionSet(newsAreaTitle, newsAccordionArea);
                                }

                                if (mContentsManager.getWeatherNumbers() != null) {
                                    _as2 = new AccordionSet(numbersAreaTitle, numbersAccordionArea);
                                }

                                if (mContentsManager.getFortuneRankings() != null || mContentsManager.getFortunes() != null) {
                                    _as3 = new AccordionSet(fortuneAreaTitle, fortuneAccordionArea);
                                }

                                if (mContentsManager.getTrashes() != null && mContentsManager.getTrashToday() != null && mContentsManager.getTrashTomorrow() != null) {
                                    _as4 = new AccordionSet(trashAreaTitle, trashAccordionArea);
                                }
                            }
                            // Removed after its first call so the accordions are based on one
                            // measured layout.
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                        }
                    };
                }
                // Registered after all sections are added, so the first global layout measures the
                // filled sections.
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Replaces the static parent set by newInstance with the activity that is actually
        // attaching, so later reads use it.
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Teardown runs only if the accordions were built, and each is torn down under the same
        // condition that created it.
        if(!_first) {
            if (mContentsManager.getArticles() != null) {
                _as1.deleteAccordion();
            }

            if (mContentsManager.getWeatherNumbers() != null) {
                _as2.deleteAccordion();
            }

            if (mContentsManager.getFortuneRankings() != null || mContentsManager.getFortunes() != null) {
                _as3.deleteAccordion();
            }

            if (mContentsManager.getTrashes() != null && mContentsManager.getTrashToday() != null && mContentsManager.getTrashTomorrow() != null) {
                _as4.deleteAccordion();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing to the saved state; the flag is restored from the arguments instead.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this fragment for sign-in callbacks each time it resumes; the sign-in check
        // itself only logs either way.
        GumSigninUtils gsu = new GumSigninUtils(mParentActivity.getApplicationContext(), mParentActivity);
        gsu.onGumApiCallBack(this);
        if (gsu.isSignin()) {
            L.d("sign in true");
        } else {
            L.d("login ");
        }

        GumApplication gap = (GumApplication)mParentActivity.getApplication();
        // When the application reports a firmware failure, any firmware progress dialog is closed
        // and the alert with code "11" is shown.
        if(gap.IsFirmwareFail()) {
            FirmwareDialogs.getInstance().closeProgress();
            Utils.makeAlert(mParentActivity, "11", null, null);
        }
    }

    @Override
    public void onSignIn(boolean isSuccess) {
        if (isSuccess) {
            L.d("signin sucsess:" + isDirect);

            // Only non-direct mode looks at stored news; the value defaults to "-1" when nothing
            // is stored, which skips parsing.
            if(!isDirect) {
                News news = new News();
                String newsString = mSharedPreferenceUtil.get("api_news_info", "-1");
                if (!newsString.equals("-1")) {
                    news.parseJson(newsString);

                    if (news.url != null && !news.url.equals("")) {
                        //リンクさきがあるなら、Dialog表示。
                        Bundle args = new Bundle();
                        // The dialog receives the link and type 1 through its arguments bundle.
                        args.putString("args_news_url", news.url);
                        args.putInt("args_news_type", 1);
                        DialogInfo dialogInfo = new DialogInfo();
                        dialogInfo.setArguments(args);
                        dialogInfo.show(getFragmentManager(), DialogInfo.class.getName());

                        // The url is blanked and the JSON written back after the dialog is shown,
                        // so the same link is offered once and not on every resume.
                        news.url = "";
                        String newNewsString = news.asJsonString();
                        mSharedPreferenceUtil.set("api_news_info", newNewsString);
                    }
                }
            }
        } else {
            L.d("signin faild");
        }
    }

    /**
     * Sign-out needs no action on this screen.
     */
    @Override
    public void onSignOut(boolean isSuccess) {

    }

    @Override
    public void onError(GumSigninUtils.ERROR_TYPE e) {
        // Errors are only logged.
        L.d("signin error");
    }

    private void openBrowser(String url) {
        // Hands the link to whatever activity handles ACTION_VIEW for it; if none does,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    /**
     * Inner, non-static class so its click handler can read the fragment's isDirect and menu
     * listener. It animates a LinearLayout's height between 0 and the height measured at
     * construction on a worker thread, posting each frame to the main thread.
     */
    public class AccordionSet {
        /**
         * Height applied by the next posted frame; written on the worker thread and read on the
         * main thread.
         */
        private float current = 0;
        private Thread _thread;
        private Handler _handler;
        /**
         * Target state, "open" or "close"; starts closed to match the zero height set in the
         * constructor.
         */
        private String _bound="close";
        /**
         * Start of the current animation in milliseconds truncated to int; differences still come
         * out right because both ends are truncated the same way over short spans.
         */
        private int _startTime;
        /**
         * Full height of the content, captured once, so later size changes of the content are not
         * picked up.
         */
        private float _height;
        private DecelerateInterpolator mInterpolator = new DecelerateInterpolator();
        /**
         * Animation length in milliseconds.
         */
        private int easeTime = 400;
        private TextView _btn;
        private LinearLayout _content;

        public AccordionSet(TextView btn, LinearLayout content) {
            _btn = btn;
            _content = content;
            // Created on the thread running the constructor, which is the main thread when built
            // from the layout listener, so posted frames run there.
            _handler = new Handler();
            // The measured height must be read before the next step collapses the content to 0;
            // read before layout it would be 0 and the section would never open visibly.
            _height = _content.getHeight();
            mInterpolator = new DecelerateInterpolator();

            _content.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0));

            _btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // In direct mode with the menu open and idle, a title tap closes the menu and
                    // leaves the accordion unchanged.
                    if(isDirect && mOnMenuClickListener != null
                            && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation())
                    {
                        mOnMenuClickListener.onMenuClick();
                    } else {
                        // A tap during an animation flips the direction and restarts the clock;
                        // the running thread reads both fields, so it continues toward the new
                        // target from the full or zero height.
                        _startTime = (int)System.currentTimeMillis();

                        if(_bound.equals("open")){
                            _bound="close";
                        }else{
                            _bound="open";
                        }

                        // A new thread starts only when none is alive, so at most one thread
                        // animates each accordion.
                        if(_thread == null || !_thread.isAlive()){
                            _thread=null;
                            makeThread();
                            _thread.start();
                        }
                    }
                }
            });
        }

        /**
         * Only builds the thread; the click handler starts it.
         */
        private void makeThread(){
            _thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loops until 400 ms have passed since _startTime. For example, opening with
                    // _height 300 at diff 200 sets current to 300 times the decelerate curve at
                    // 0.5, which is 300 × 0.75 = 225.
                    while(easeTime > (int)System.currentTimeMillis() - _startTime){
                        int diff =(int)System.currentTimeMillis() - _startTime;
                        if(_bound.equals("open")){
                            current = _height * mInterpolator.getInterpolation(((float)diff/(float)easeTime));
                        }else{
                            // Closing mirrors opening, counting down from _height toward 0.
                            current = _height - _height * mInterpolator.getInterpolation(((float)diff/(float)easeTime));
                        }
                        threadFunc();
                    }
                }
            });
        }

        /**
         * Runs on the worker thread once per loop iteration.
         */
        private void threadFunc(){
            // Layout params may only change on the main thread, so each frame is posted through
            // the handler.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // After deleteAccordion clears _content, frames still queued do nothing.
                    if (_content == null) {
                        return;
                    }
                    _content.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int)current));
                }
            });

            try{
                // Sleeps about 1 ms per frame, so the loop posts many frames within the 400 ms
                // span.
                Thread.sleep(1);
            }catch(InterruptedException e){

            }
        }

        /**
         * Drops the click listener and view references so the accordion stops acting on the
         * fragment's views; a thread still running keeps posting frames, which the null check in
         * the posted runnable discards.
         */
        public void deleteAccordion(){
            _btn.setOnClickListener(null);
            _btn = null;
            _content = null;
        }
    }
}
