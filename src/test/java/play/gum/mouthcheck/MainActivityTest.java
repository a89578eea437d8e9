package play.gum.mouthcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.Attachment;

/** The mouth-check demo's start: the scan list of attachments, and the pick that opens the check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Global.class)
public class MainActivityTest {

    /**
     * Starts the demo, waits for the attachment in its scan list and taps its row, as the user
     * does; returns the intent the list started.
     */
    static Intent pick(MainActivity list) {
        ListView rows = list.findViewById(R.id.listView);
        StandIns.waitFor("the attachment in the list", 10000, () -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void theListShowsTheAttachmentAndItsRowOpensTheCheck() {
        Attachment.install();
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);

        Intent next = pick(list);
        assertEquals(1, rows.getCount());
        assertEquals(Attachment.NAME, ((TextView) rows.getChildAt(0).findViewById(R.id.listText_1)).getText().toString());
        assertEquals(Attachment.ADDRESS, ((TextView) rows.getChildAt(0).findViewById(R.id.listText_3)).getText().toString());
        String uuid = ((TextView) rows.getChildAt(0).findViewById(R.id.listText_2)).getText().toString();

        assertEquals(MouthCheckActivity.class.getName(), next.getComponent().getClassName());
        Global global = (Global) RuntimeEnvironment.getApplication();
        assertEquals(uuid, global.attacmentID);
        assertNotNull(global.attachmentManager);
    }
}
