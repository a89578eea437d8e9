package phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * run スクリプトの入口: 電話の代役のクラス（AppPhone か DemoPhone）を JUnit で一度動かす。
 * JUnitCore.main と違い、標準出力には画面だけを書く（失敗は標準エラーへ）。
 */
public final class Run {

    private Run() {
    }

    public static void main(String[] args) throws ClassNotFoundException {
        // Runs only args[0] and reports nothing to stdout, unlike JUnitCore.main.
        Result result = new JUnitCore().run(Class.forName(args[0]));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
