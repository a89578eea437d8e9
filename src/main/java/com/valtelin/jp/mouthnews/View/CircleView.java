/*
 * Draws a half-pie chart of up to five content sections (weather, article, numbers, fortune,
 * trash) in the top half of a circle, sized from a ContentsManager. The constructor works out each
 * present section's start angle and sweep once. It walks the manager's order values 1 through 5
 * and stacks the sweeps clockwise from 180 degrees. onDraw then paints those wedges and, last, a
 * white wedge over the lower half. A section whose data is null keeps a zero sweep and draws
 * nothing.
 */
package com.valtelin.jp.mouthnews.View;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.mouthnews.Manager.ContentsManager;
import com.valtelin.jp.mouthnews.R;

import java.math.BigDecimal;

/**
 * Circle (piechart) view
 */
public class CircleView extends View{

    private Activity mParentActivity;
    private ContentsManager mContentsManager;

    /**
     * Each *EndAngle field holds a sweep in degrees, not an end angle, and is passed to drawArc as
     * such; start and sweep stay 0 for an absent section.
     */
    private int weatherStartAngle = 0;
    private int weatherEndAngle = 0;
    private int articleStartAngle = 0;
    private int articleEndAngle = 0;
    private int numbersStartAngle = 0;
    private int numbersEndAngle = 0;
    private int fortuneStartAngle = 0;
    private int fortuneEndAngle = 0;
    private int trashStartAngle = 0;
    private int trashEndAngle = 0;


    public CircleView(Activity context, ContentsManager contentsManager) {
        super(context);

        mParentActivity = context;
        mContentsManager = contentsManager;
        // Angles are computed only here, so the chart shows the manager's data and order as they
        // were at construction.
        setPercentages();
    }


    private void setPercentages(){

        // 180 degrees is the 9 o'clock position in Android's clockwise-from-3-o'clock angles, so
        // the stacked sweeps fill the upper half toward 360.
        int start_angle = 180; // circle start_angle

        // sections are laid out in the order given by the contents manager
        for (int i=1; i<=5; i++){
            // weather
            if(mContentsManager.getWeathers() != null && mContentsManager.getWeatherOrder() == i){
                // Slot i picks the section. If two sections share a slot they are stacked in the
                // fixed weather, article, numbers, fortune, trash order, and an order outside 1 to
                // 5 leaves the section unplaced.
                weatherStartAngle = start_angle;
                // The percentage maps onto the 180-degree half and is rounded up to whole degrees:
                // 33 percent gives 59.4, stored as 60, so a following section starts at 240.
                weatherEndAngle = new BigDecimal((double)mContentsManager.getWeatherPercentage() * 180 / 100)
                        .setScale(0, BigDecimal.ROUND_CEILING).intValue();
                start_angle += weatherEndAngle;
                L.d("weather angle : " + weatherEndAngle);
            }

            // article
            if(mContentsManager.getArticles() != null && mContentsManager.getArticleOrder() == i){
                articleStartAngle = start_angle;
                articleEndAngle = new BigDecimal((double)mContentsManager.getArticlePercentage() * 180 / 100)
                        .setScale(0, BigDecimal.ROUND_CEILING).intValue();
                start_angle += articleEndAngle;
                L.d("article angle : " + articleEndAngle);
            }

            // numbers
            if(mContentsManager.getWeatherNumbers() != null && mContentsManager.getWeatherNumbersOrder() == i){
                numbersStartAngle = start_angle;
                numbersEndAngle = new BigDecimal((double)mContentsManager.getNumbersPercentage() * 180 / 100)
                        .setScale(0, BigDecimal.ROUND_CEILING).intValue();
                start_angle += numbersEndAngle;
                L.d("numbers angle : " + numbersEndAngle);
            }

            // fortune
            if((mContentsManager.getFortunes() != null || mContentsManager.getFortuneRankings() != null ) && mContentsManager.getFortuneOrder() == i){
                // Fortune counts as present if either its fortunes or its rankings are non-null.
                fortuneStartAngle = start_angle;
                fortuneEndAngle = new BigDecimal((double)mContentsManager.getFortunePercentage() * 180 / 100)
                        .setScale(0, BigDecimal.ROUND_CEILING).intValue();
                start_angle += fortuneEndAngle;
                L.d("fortune angle : "  + fortuneEndAngle);
            }

            // trash
            if(mContentsManager.getTrashes() != null && mContentsManager.getTrashOrder() == i){
                trashStartAngle = start_angle;
                trashEndAngle = new BigDecimal((double)mContentsManager.getTrashPercentage() * 180 / 100)
                        .setScale(0, BigDecimal.ROUND_CEILING).intValue();
                start_angle += trashEndAngle;
                L.d("trash angle : "  + trashEndAngle);
            }

        }
    }

    // Draw each section by its angles
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.alpha(0));

        // The center sits near the bottom edge: with height 335 the center is at y 306 and the
        // radius is 255, so the top of the circle is at y 51 and the upper half fits in the view.
        float xc  = canvas.getWidth() / 2; // circle center x
        float yc = (float)canvas.getHeight() * 306 / 335; // circle center y
        float r = (float)canvas.getHeight() * 255 / 335; // pie radius
        RectF chart_area = new RectF(xc - r, yc - r, xc + r, yc + r);

        // weather
        Paint paint_weather = new Paint();
        paint_weather.setColor(getResources().getColor(R.color.weather_orange));
        paint_weather.setStrokeWidth(5);
        paint_weather.setAntiAlias(true);
        paint_weather.setStyle(Paint.Style.FILL);
        // With useCenter set to true, drawArc fills a wedge reaching to the center; a zero sweep
        // draws nothing.
        canvas.drawArc(chart_area, weatherStartAngle, weatherEndAngle, true, paint_weather);

        // article
        Paint paint_article = new Paint();
        paint_article.setColor(getResources().getColor(R.color.news_green));
        paint_article.setStrokeWidth(5);
        paint_article.setAntiAlias(true);
        paint_article.setStyle(Paint.Style.FILL);
        canvas.drawArc(chart_area, articleStartAngle, articleEndAngle, true, paint_article);

        // numbers
        Paint paint_numbers = new Paint();
        paint_numbers.setColor(getResources().getColor(R.color.number_red));
        paint_numbers.setStrokeWidth(5);
        paint_numbers.setAntiAlias(true);
        paint_numbers.setStyle(Paint.Style.FILL);
        canvas.drawArc(chart_area, numbersStartAngle, numbersEndAngle, true, paint_numbers);

        // fortune
        Paint paint_fortune = new Paint();
        paint_fortune.setColor(getResources().getColor(R.color.fortune_purple));
        paint_fortune.setStrokeWidth(5);
        paint_fortune.setAntiAlias(true);
        paint_fortune.setStyle(Paint.Style.FILL);
        canvas.drawArc(chart_area, fortuneStartAngle, fortuneEndAngle , true, paint_fortune);

        // trash
        Paint paint_trash = new Paint();
        paint_trash.setColor(getResources().getColor(R.color.trash_orange));
        paint_trash.setStrokeWidth(5);
        paint_trash.setAntiAlias(true);
        paint_trash.setStyle(Paint.Style.FILL);
        canvas.drawArc(chart_area, trashStartAngle, trashEndAngle, true, paint_trash);


        //base
        Paint paint_base = new Paint();
        paint_base.setColor(getResources().getColor(R.color.white));
        paint_base.setStrokeWidth(5);
        paint_base.setAntiAlias(true);
        paint_base.setStyle(Paint.Style.FILL);
        // Drawn last, this white wedge from 0 sweeping 180 covers the lower half and hides any
        // section sweep that rounds up past 360.
        canvas.drawArc(chart_area, 0, 180, true, paint_base);
    }
}
