package phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 電話の代役でアプリを動かす（README の命令 {@code bash stubs/phone/run app}）。<br>
 * The phone stand-in starting the app as the phone's launcher does: the manifest's launcher activity
 * (TopActivity, through the PackageManager's launch intent) with the manifest's application
 * (GumApplication). Commands come from standard input, one a line; the screen is printed after each.
 * Not a test: only the run script runs it.
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AppPhone {

    @Test
    public void app() throws Exception {
        Phone.launch().console(System.in, System.out);
    }
}
