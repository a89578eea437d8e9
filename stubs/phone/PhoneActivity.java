package phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * 電話の代役の一部: 戻るキーの既定の動き（Robolectric の Activity は onBackPressed で finish するだけ）。<br>
 * Stands in for the system's back handling: Activity.onBackPressed runs as on a phone (a fragment
 * back stack is popped first, otherwise the activity asks the system, which has it finish).
 * Registered as a shadow of Activity (PhoneRunner adds it).
 */
@Implements(Activity.class)
public class PhoneActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        reflector(Real.class, activity).onBackPressed();
    }

    /**
     * onBackPressed の残り（フラグメントの戻り先がないとき）: Activity はシステムに戻るキーを知らせ、システムが
     * finish を頼み返す（Robolectric のシステムは何も答えない）。
     */
    @Implementation
    protected void onBackInvoked() {
        activity.finishAfterTransition();
    }

    @ForType(Activity.class)
    interface Real {
        @Direct
        void onBackPressed();
    }
}
