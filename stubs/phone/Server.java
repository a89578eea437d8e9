package phone;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 電話の代役の一部: アプリの向き先（設定）をこの機械にする。<br>
 * Stands in for the phone's network settings: starts the server stand-in (stubs/server/GumServer.java,
 * the app's server and the news server) as a process on 127.0.0.1 and points the app at it through the
 * system properties {@code gum.server.url} and {@code gum.news.url}, which the app reads when its
 * classes first build their URLs. So {@link #start()} must run before the application is created
 * (PhoneRunner does it in its constructor). The process ends when the JVM ends.
 * Its request log goes to target/phone-server.log.
 */
public final class Server {

    private static String url;

    private Server() {
    }

    /** サーバーの代役を一度だけ起動し、プロパティを設定する。既に gum.server.url があればそれを使う。 */
    public static synchronized String start() {
        if (url != null) {
            return url;
        }
        if (System.getProperty("gum.server.url") != null) {
            url = System.getProperty("gum.server.url");
        } else {
            url = launch(root(), "stubs/server/data", "phone-server.log");
            System.setProperty("gum.server.url", url);
        }
        if (System.getProperty("gum.news.url") == null) {
            System.setProperty("gum.news.url", url + "/api/");
        }
        return url;
    }

    /** 起動済みのサーバーの URL（http://127.0.0.1:port）。 */
    public static String url() {
        return url != null ? url : System.getProperty("gum.server.url");
    }

    /** stubs/server がある、リポジトリの一番上のフォルダ。 */
    static File root() {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/server/GumServer.java").isFile()) {
                return dir;
            }
        }
        throw new IllegalStateException("stubs/server/GumServer.java not found above " + System.getProperty("user.dir"));
    }

    /** もう一つのサーバーの代役を、別のデータのフォルダで起動する（記録: target/phone-server-<フォルダ名>.log、JVM の終了で止まる）。 */
    public static String launch(File data) {
        return launch(root(), data.getAbsolutePath(), "phone-server-" + data.getName() + ".log");
    }

    private static String launch(File root, String data, String logName) {
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process p = new ProcessBuilder(java, "stubs/server/GumServer.java", "0", data)
                    .directory(root).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            Pattern listening = Pattern.compile("listening on (http://127\\.0\\.0\\.1:\\d+)");
            for (String line; (line = out.readLine()) != null; ) {
                Matcher m = listening.matcher(line);
                if (m.find()) {
                    drain(out, new File(root, "target/" + logName));
                    return m.group(1);
                }
            }
            throw new IllegalStateException("the server stand-in ended without listening (exit " + p.waitFor() + ")");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the server stand-in", e);
        }
    }

    /** サーバーの出力（リクエストの記録）をファイルへ流し続ける。 */
    private static void drain(BufferedReader out, File log) {
        Thread t = new Thread(() -> {
            log.getParentFile().mkdirs();
            try (PrintStream ps = new PrintStream(log, StandardCharsets.UTF_8)) {
                for (String line; (line = out.readLine()) != null; ) {
                    ps.println(line);
                    ps.flush();
                }
            } catch (IOException ignored) {
                // the server has ended
            }
        }, "server log");
        t.setDaemon(true);
        t.start();
    }
}
