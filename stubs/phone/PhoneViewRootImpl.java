package phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * 電話の代役の一部: 閉じた窓の view のアニメーション（Robolectric は窓から外れた view のアニメーションも毎フレーム進める）。<br>
 * Stands in for the display's drawing of view animations: a phone advances a view's animation only
 * while it draws the view, so when a window goes away (a dismissed dialog, a finished activity) the
 * animations of its views neither advance nor end. Robolectric steps them on each frame whatever
 * holds the view; here a removed window's views stop theirs (View.clearAnimation, which under
 * Robolectric stops the stepping without ending the animation). Registered as a shadow of
 * ViewRootImpl (PhoneRunner adds it).
 */
@Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
public class PhoneViewRootImpl extends ShadowViewRootImpl {

    @Implementation
    protected void dispatchDetachedFromWindow() {
        View root = realObject.getView();   // the real method lets go of it
        reflector(Real.class, realObject).dispatchDetachedFromWindow();
        stop(root);
    }

    private static void stop(View v) {
        if (v == null) {
            return;
        }
        v.clearAnimation();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                stop(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    @ForType(ViewRootImpl.class)
    interface Real {
        @Direct
        void dispatchDetachedFromWindow();
    }
}
