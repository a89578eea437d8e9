/*
 * Assembles the mouth check screen and drives it from either the attachment's live data or a
 * synthetic tutorial signal. It inflates the layout and places a graph view and an indicator view
 * in their areas. setAttachment starts streaming and, when displayTutorial was set beforehand,
 * shows the tutorial once. isEnableStreaming drops the stream's updates until the tutorial reaches
 * FINISH. setScore turns a quality score into a colour, a result icon and the score text, and UI
 * changes go through handler, which belongs to the thread that built the view.
 */
package play.gum.mouthcheck.MouthCheckView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;

public class MouthCheckView extends RelativeLayout{

    private GraphView graphView;
    private IndicatorView indicatorView;
    private TutorialControll tutorialController;

    private TextView scoreTxt;
    private ImageView resultBad, resultGood, resultBest;

    private GPAttachment.CharacteristicChangedCallback characteristicChangedCallback;


    private float tutorialDegree = 0;
    private float tutorialPase;
    private float tutorialStrength;
    private int tutorialQuality = 0;
    private boolean isTutorialQualityAdding = true;
    /**
     * Bound to the thread that constructed the view; it moves callback work onto that thread and
     * times the tutorial ticks, and stopTutorialData clears everything queued on it.
     */
    final Handler handler = new Handler();

    /**
     * Must be set before setAttachment, since it is read only there and in isEnableStreaming.
     */
    public boolean displayTutorial = false;
    private boolean isTutorialShowed = false;

    private GPAttachment attachment;

    public MouthCheckView(Context context) {
        super(context);
        setView(context);
    }

    public void stopDraw(){
        this.graphView.stopDraw();
        this.indicatorView.stopDraw();
    }

    public void startDraw(){
        this.graphView.startDraw();
        this.indicatorView.startDraw();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends both draw loops when the view leaves the window.
        stopDraw();
    }


    private void setView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_mouthcheck, this);

        this.graphView = new GraphView(context);
        RelativeLayout graphArea = (RelativeLayout) findViewById(R.id.check_graphArea);
        graphArea.addView(this.graphView);

        this.indicatorView = new IndicatorView(context);
        RelativeLayout indicatorArea = (RelativeLayout) findViewById(R.id.check_result_indicatorBar);
        indicatorArea.addView(this.indicatorView);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) this.indicatorView.getLayoutParams();
        this.indicatorView.setLayoutParams(mlp);

        // Created after inflation because its constructor looks up the tutorial views in this
        // layout.
        this.tutorialController = new TutorialControll(this);

        this.scoreTxt = (TextView) findViewById(R.id.check_score);
        this.resultBad = (ImageView) findViewById(R.id.check_result_bad);
        this.resultGood = (ImageView) findViewById(R.id.check_result_good);
        this.resultBest = (ImageView) findViewById(R.id.check_result_best);

        // Only the bad icon starts visible, matching a score of 0.
        this.resultGood.setVisibility(INVISIBLE);
        this.resultBest.setVisibility(INVISIBLE);
    }


    public void setAttachment(GPAttachment selectedAttachment) {
        this.attachment = selectedAttachment;

        //チュートリアル表示設定がされている場合は、初回時のみ表示
        if(this.displayTutorial && !this.isTutorialShowed) {
            this.isTutorialShowed = true;
            this.handler.post(new Runnable() {
                public void run() {
                    tutorialController.show();
                }
            });
        }

        startStreaming();
    }


    private boolean isEnableStreaming(){
        //ストリーミングをスタートするかどうかの判定（チュートリアルの場合はフラグを返す）
        return ((!this.displayTutorial && !this.isTutorialShowed) || this.tutorialController.mode == TutorialControll.TutorialControllMode.FINISH);
    }


    private void startStreaming() {
        //ストリーミング用コールバックを作成
        this.characteristicChangedCallback = new GPAttachment.CharacteristicChangedCallback(){
            @Override
            public void didUpdateValue() {
                //表示処理
                handler.post(new Runnable() {
                    public void run() {
                        // Display changes run on the handler's thread, while graph data is
                        // appended directly on the callback's thread, where the graph's
                        // synchronized list takes the appends.
                        if(isEnableStreaming())setScore(attachment.brushingQuality, attachment.isBrushing);
                    }
                });
                //スコア指標グラフ表示処理
                if(isEnableStreaming()) {
                    updateGraph();
                }
            }
        };
        //ストリーミング用コールバックをセット
        this.attachment.startStreamingData(this.characteristicChangedCallback);
    }


    private void updateGraph(){
        // Feeds the y component of the acceleration difference to the graph and the quality score
        // to the bar.
        this.graphView.updateData(this.attachment.defferenceAccel.y);
        this.indicatorView.updateData(this.attachment.brushingQuality);
    }


    private void setScore(int score, boolean isBrushing){
        int color_r, color_g, color_b;

        // Thresholds pick the colour and icon: 100 and above is best in green, 50–99 is good in
        // blue, and below 50 is bad in red. For example, 75 shows the good icon in blue. When not
        // brushing, the colour turns grey but the icon still follows the score.
        if(score>=100){
            color_r = 37;
            color_g = 251;
            color_b = 43;
            this.resultBad.setVisibility(INVISIBLE);
            this.resultGood.setVisibility(INVISIBLE);
            this.resultBest.setVisibility(VISIBLE);
        }else if(score>=50){
            color_r = 42;
            color_g = 38;
            color_b = 251;
            this.resultBad.setVisibility(INVISIBLE);
            this.resultGood.setVisibility(VISIBLE);
            this.resultBest.setVisibility(INVISIBLE);
        }else{
            color_r = 250;
            color_g = 38;
            color_b = 43;
            this.resultBad.setVisibility(VISIBLE);
            this.resultGood.setVisibility(INVISIBLE);
            this.resultBest.setVisibility(INVISIBLE);
        }

        if(!isBrushing){
            color_r = color_g = color_b = 100;
        }

        //テキスト色と値を変更
        this.scoreTxt.setTextColor(Color.rgb(color_r, color_g, color_b));
        this.scoreTxt.setText(String.valueOf(score));
        //グラフの色を変更
        this.graphView.setColor(color_r, color_g, color_b);
    }


    //tutorial用
    protected void startTutorialData(){
        this.tutorialStrength = 2.2f;
        this.tutorialPase = 20;
        // Every 16 ms a tick adds one sample of a sine wave and steps the quality, then
        // reschedules itself until the mode is FINISH.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                // On each full cycle the wave gets a new pace and strength for the mode.
                // NORMAL_DEMO uses 20–50 degrees per tick and strength 0.5–2.3, BEST_DEMO uses
                // 35–50 and 0.5–0.8, and LETSSTART sets strength 0 for a flat line.
                if(tutorialDegree >360){
                    tutorialDegree -=360;
                    if(tutorialController.mode == TutorialControll.TutorialControllMode.NORMAL_DEMO){
                        tutorialPase = (float)Math.random()*30+20;
                        tutorialStrength = (float)Math.random()*1.8f+0.5f;
                    }else if(tutorialController.mode == TutorialControll.TutorialControllMode.BEST_DEMO){
                        tutorialPase = (float)Math.random()*15+35;
                        tutorialStrength = (float)Math.random()*0.3f+0.5f;
                    }else if(tutorialController.mode == TutorialControll.TutorialControllMode.LETSSTART){
                        tutorialStrength = 0;
                    }
                }

                // Quality changes by one per tick. In NORMAL_DEMO, passing 90 switches it to
                // falling until 0, so that demo swings between 0 and 91; while rising in other
                // modes it stops at 100.
                if(isTutorialQualityAdding){
                    tutorialQuality ++;
                    if(tutorialController.mode == TutorialControll.TutorialControllMode.NORMAL_DEMO && tutorialQuality >90) {
                        isTutorialQualityAdding = false;
                    }else if(tutorialQuality >=100){
                        tutorialQuality = 100;
                    }
                }else{
                    tutorialQuality--;
                    if(tutorialQuality <=0){
                        isTutorialQualityAdding = true;
                    }
                }

                double rad = Math.toRadians(tutorialDegree);
                float accel = (float) Math.sin(rad) * tutorialStrength;

                MouthCheckView.this.graphView.updateData(accel);
                MouthCheckView.this.indicatorView.updateData(tutorialQuality);
                setScore(tutorialQuality, true);

                tutorialDegree += tutorialPase;
                if(tutorialController.mode != TutorialControll.TutorialControllMode.FINISH)MouthCheckView.this.handler.postDelayed(this, 16);
            }
        }, 16);
    }

    //本番チェック開始準備
    protected void stopTutorialData(){
        // Removing every pending message also drops any queued setScore posts. Streaming then
        // restarts with a new callback, whose updates now pass because mode is FINISH.
        this.handler.removeCallbacksAndMessages(null);
        startStreaming();
    }


}
