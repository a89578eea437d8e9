package phone;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * 電話の代役を入れた Robolectric の runner。<br>
 * Robolectric with the phone stand-in's parts: before anything of the app is loaded it starts the
 * server stand-in and points the app at it ({@link Server#start()}), and it adds the shadows Robolectric
 * lacks ({@link PhoneActivity}, {@link PhoneWebView}, {@link PhoneSurfaceView}, {@link PhoneGeocoder}, {@link PhoneViewRootImpl}). Use {@code @RunWith(PhoneRunner.class)}; drive
 * the program with {@link Phone}.
 */
public class PhoneRunner extends RobolectricTestRunner {

    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Server.start();
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return new Class<?>[]{PhoneActivity.class, PhoneWebView.class, PhoneSurfaceView.class, PhoneGeocoder.class, PhoneViewRootImpl.class};
    }
}
