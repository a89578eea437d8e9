package play.gum.mouthcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.List;

import device.Attachment;
import play.gum.mouthcheck.MouthCheckView.MouthCheckView;

/** The demo's check screen: its tutorial, then the live score, graph and indicator of the attachment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Global.class)
public class MouthCheckActivityTest {

    private static final int GOOD = Color.rgb(42, 38, 251), NOT_BRUSHING = Color.rgb(100, 100, 100);

    /** Taps through the five pictures of the tutorial, as the user does. */
    public static void tapThroughTutorial(MouthCheckView view) {
        View pictures = view.findViewById(R.id.check_totalArea_tuto);
        for (int i = 0; i < 5; i++) pictures.performClick();
        assertEquals(View.INVISIBLE, pictures.getVisibility());
    }

    /**
     * Brushes with the attachment and sees the check follow live: the score climbs into "good"
     * (its colour and picture), the graph takes the strokes and the indicator the score; held
     * still, the score turns grey.
     */
    public static void brushAndSeeItLive(MouthCheckView view, Attachment attachment) {
        TextView score = view.findViewById(R.id.check_score);
        attachment.brush("LEFT_UP_FACIAL");
        StandIns.waitFor("a good score", 10000, () -> score.getCurrentTextColor() == GOOD);
        int shown = Integer.parseInt(score.getText().toString());
        assertTrue("score " + shown, shown >= 50 && shown < 100);
        assertEquals(View.VISIBLE, view.findViewById(R.id.check_result_good).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.check_result_bad).getVisibility());
        int strokes = graph(view).size();
        assertTrue("graph data " + strokes, strokes > 0);
        StandIns.waitFor("the indicator", 10000, () -> indicator(view) == Integer.parseInt(score.getText().toString()));

        attachment.still();
        StandIns.waitFor("a grey score", 10000, () -> score.getCurrentTextColor() == NOT_BRUSHING);
        assertTrue("the graph goes on", graph(view).size() > strokes);
    }

    /** The values the graph draws (its drawing thread needs a real surface; this is what it would draw). */
    private static List<?> graph(MouthCheckView view) {
        return (List<?>) field(field(view, "graphView"), "yArray");
    }

    /** The score the indicator bar draws. */
    private static int indicator(MouthCheckView view) {
        return (Integer) field(field(view, "indicatorView"), "score");
    }

    private static Object field(Object of, String name) {
        try {
            Field f = of.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void afterTheTutorialTheCheckFollowsTheBrushingLive() {
        Attachment attachment = Attachment.install();
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = MainActivityTest.pick(list);
        MouthCheckActivity check = Robolectric.buildActivity(MouthCheckActivity.class, next).setup().get();
        MouthCheckView view = (MouthCheckView) ((ViewGroup) check.findViewById(R.id.check_container)).getChildAt(0);

        // connected and prepared, the check shows its tutorial first
        View pictures = view.findViewById(R.id.check_totalArea_tuto);
        StandIns.waitFor("the tutorial", 10000, () -> pictures.getVisibility() == View.VISIBLE);
        tapThroughTutorial(view);
        brushAndSeeItLive(view, attachment);
    }

    /**
     * Paused under a window that leaves its surfaces in place, the check stops drawing; resumed, the
     * graph and the indicator draw again.
     */
    @Test
    public void afterAPauseThatKeepsTheSurfacesTheCheckDrawsAgain() {
        Attachment.install();
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<MouthCheckActivity> check = Robolectric.buildActivity(MouthCheckActivity.class, MainActivityTest.pick(list)).setup();
        MouthCheckView view = (MouthCheckView) ((ViewGroup) check.get().findViewById(R.id.check_container)).getChildAt(0);
        SurfaceView graph = (SurfaceView) field(view, "graphView"), indicator = (SurfaceView) field(view, "indicatorView");
        for (SurfaceView surface : new SurfaceView[] {graph, indicator}) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        }

        check.pause();
        assertNull(field(graph, "thread"));
        check.resume();
        assertNotNull(field(graph, "thread"));
        assertNotNull(field(indicator, "thread"));
        check.pause();   // ends the drawing and the link
    }
}
