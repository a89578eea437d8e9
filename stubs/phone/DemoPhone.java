package phone;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import play.gum.mouthcheck.Global;
import play.gum.mouthcheck.MainActivity;

/**
 * 電話の代役で口腔チェックのデモを動かす（README の命令 {@code bash stubs/phone/run demo}）。<br>
 * The phone stand-in starting the mouth-check demo as its own program: play.gum.mouthcheck.MainActivity
 * with its own application, play.gum.mouthcheck.Global. Commands come from standard input, one a line;
 * the screen is printed after each. Not a test: only the run script runs it.
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Global.class, qualifiers = "w360dp-h640dp-port-xhdpi")
public class DemoPhone {

    @Test
    public void demo() throws Exception {
        Phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).console(System.in, System.out);
    }
}
