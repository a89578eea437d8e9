/*
 * Steps through a five-page tutorial overlay on the mouth check view. show makes the overlay
 * visible at page one in WAIT, and each tap on the full overlay advances a page. Page three starts
 * the synthetic demo in NORMAL_DEMO, page four switches to BEST_DEMO and page five to LETSSTART.
 * The next tap hides the overlay, sets FINISH and hands back to live streaming. MouthCheckView
 * reads the mode field to shape the demo signal and to decide when live data is shown.
 */
package play.gum.mouthcheck.MouthCheckView;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtelin.jp.gum.common.R;

public class TutorialControll {
    private MouthCheckView mouthCheckView;

    private RelativeLayout graphArea_tuto, infoArea_tuto, totalArea_tuto;
    private ImageView tuto1, tuto2, tuto3, tuto4, tuto5;

    private int nowTutorialNo;

    /**
     * Null until show runs; public so MouthCheckView can read it directly.
     */
    public TutorialControllMode mode;
    public enum TutorialControllMode {
        /**
         * The numbers follow the order of the steps and are returned by getValue.
         */
        WAIT(0),NORMAL_DEMO(1),BEST_DEMO(2),LETSSTART(3),FINISH(4);
        private int value;
        TutorialControllMode(int i) {value = i;}
        public int getValue(){return value;}
    }


    /**
     * Looks up views that MouthCheckView has already inflated, so it must be built after
     * inflation.
     */
    public TutorialControll(MouthCheckView view){
        this.mouthCheckView = view;

        this.graphArea_tuto = (RelativeLayout) this.mouthCheckView.findViewById(R.id.check_graphArea_tuto);
        this.infoArea_tuto = (RelativeLayout) this.mouthCheckView.findViewById(R.id.check_infoArea_tuto);
        this.totalArea_tuto = (RelativeLayout) this.mouthCheckView.findViewById(R.id.check_totalArea_tuto);

        this.tuto1 = (ImageView)  this.mouthCheckView.findViewById(R.id.check_tuto1);
        this.tuto2 = (ImageView)  this.mouthCheckView.findViewById(R.id.check_tuto2);
        this.tuto3 = (ImageView)  this.mouthCheckView.findViewById(R.id.check_tuto3);
        this.tuto4 = (ImageView)  this.mouthCheckView.findViewById(R.id.check_tuto4);
        this.tuto5 = (ImageView)  this.mouthCheckView.findViewById(R.id.check_tuto5);

    }


    public void show() {
        this.graphArea_tuto.setVisibility(View.VISIBLE);
        this.infoArea_tuto.setVisibility(View.VISIBLE);
        this.totalArea_tuto.setVisibility(View.VISIBLE);

        this.tuto1.setVisibility(View.VISIBLE);

        this.nowTutorialNo = 1;
        this.mode = TutorialControllMode.WAIT;

        this.setUserAction();
    }

    private void setUserAction(){
        // Setting the listener replaces any earlier one, so repeated show calls still leave a
        // single handler.
        this.totalArea_tuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
    }


    private void showNext(){
        this.nowTutorialNo ++;

        // After page six the counter keeps rising on taps but no case matches, so finish runs only
        // once.
        switch(this.nowTutorialNo){
            case 2:
                this.tuto1.setVisibility(View.INVISIBLE);
                this.tuto2.setVisibility(View.VISIBLE);
                break;
            case 3:
                this.tuto2.setVisibility(View.INVISIBLE);
                this.tuto3.setVisibility(View.VISIBLE);
                // Hides the graph overlay so the demo graph underneath can be seen; the overlay
                // returns on page four.
                this.graphArea_tuto.setVisibility(View.INVISIBLE);
                this.mode = TutorialControllMode.NORMAL_DEMO;

                this.mouthCheckView.startTutorialData();
                break;
            case 4:
                this.tuto3.setVisibility(View.INVISIBLE);
                this.tuto4.setVisibility(View.VISIBLE);
                this.graphArea_tuto.setVisibility(View.VISIBLE);
                this.infoArea_tuto.setVisibility(View.INVISIBLE);
                this.mode = TutorialControllMode.BEST_DEMO;
                break;
            case 5:
                this.tuto4.setVisibility(View.INVISIBLE);
                this.tuto5.setVisibility(View.VISIBLE);
                this.mode = TutorialControllMode.LETSSTART;
                this.infoArea_tuto.setVisibility(View.VISIBLE);
                break;
            case 6:
                this.finish();
                break;
        }

    }

    private void finish(){
        this.infoArea_tuto.setVisibility(View.INVISIBLE);
        this.graphArea_tuto.setVisibility(View.INVISIBLE);
        this.totalArea_tuto.setVisibility(View.INVISIBLE);
        this.tuto5.setVisibility(View.INVISIBLE);
        this.mode = TutorialControllMode.FINISH;
        // Cancels the demo ticks and starts live streaming on the host view.
        this.mouthCheckView.stopTutorialData();
    }


}
