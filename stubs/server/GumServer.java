/*
 * サーバーの代役（stand-in）。ここでは手に入らない二つのサーバーの代わりをする:
 *  - アプリのサーバー（GPAttachmentDBManager の接続先）: /system/api/sdk/ の API、/system/webview/ の画面、
 *    利用者アイコン、ファームウェアのイメージ
 *  - ニュースのサーバー（ApiUrls.MouthNews の接続先）: /api/get_article ほか、get_tts の音声 /audio/
 * 中身は stubs/server/data/ のファイルから毎回計算する。ログインは利用者ファイルとの照合だけの簡易なもの。
 * 起動: java stubs/server/GumServer.java <port> [data dir]   （127.0.0.1 で待ち受け。port 0 なら空きポート）
 * アプリ側は -Dgum.server.url=http://127.0.0.1:<port> と -Dgum.news.url=http://127.0.0.1:<port>/api/ で向ける。
 * API の error_id: "101" トークンが無効、"102" 利用者が見つからない、"103" パラメータが不正。
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GumServer {

    static final String API = "/system/api/sdk/";
    static final String WEB = "/system/webview/";
    static final String[] AREA_NAMES = {"左上・外側", "左上・噛み合わせ", "左上・内側", "左下・外側", "左下・噛み合わせ", "左下・内側",
            "右上・外側", "右上・噛み合わせ", "右上・内側", "右下・外側", "右下・噛み合わせ", "右下・内側",
            "前上・外側", "前上・内側", "前下・外側", "前下・内側"};

    static Path data;
    static Path audioDir;
    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final List<String[]> articles = new ArrayList<>();
    static final List<String[]> areas = new ArrayList<>();
    static final List<String[]> weathers = new ArrayList<>();
    static final Map<String, String> indexComments = new HashMap<>();
    static final List<String> signs = new ArrayList<>();
    static final List<String> fortunes = new ArrayList<>();
    static final List<String> colors = new ArrayList<>();
    static final List<String[]> notices = new ArrayList<>();
    static final Map<String, String> appVersions = new HashMap<>();
    static final Properties firmware = new Properties();
    static String agreement;

    /** ログインで発行したトークン（gp_token → セッション） */
    static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** 受け取った歯みがきログ */
    static final List<DeviceLog> logs = new CopyOnWriteArrayList<>();
    static final AtomicInteger logIds = new AtomicInteger();
    /** 親アカウントごとの既読お知らせ id */
    static final Map<Integer, Set<Integer>> readNotices = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();

    static class User {
        int id, parent;
        String name, password, icon, bluetooth;
        volatile String mail, exchangeAt;
    }

    record Session(int userId, String accessToken) {
    }

    record DeviceLog(int id, int parentId, int userId, boolean offline, String startAt, String endAt, Map<String, String> params) {
    }

    /** 一つのリクエスト: パス、クエリと本文（urlencoded / multipart）をまとめた引数、Cookie */
    static class Req {
        HttpExchange ex;
        String method, path, base;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> cookies = new HashMap<>();

        String get(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        data = args.length > 1 ? Path.of(args[1]) : Files.isDirectory(Path.of("stubs/server/data")) ? Path.of("stubs/server/data") : Path.of("data");
        load();
        audioDir = Files.createTempDirectory("gumserver-audio");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (var s = Files.list(audioDir)) {
                s.forEach(f -> f.toFile().delete());
            } catch (IOException ignored) {
            }
            audioDir.toFile().delete();
        }));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        server.createContext("/", GumServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(64));
        server.start();
        System.out.println("GumServer listening on http://127.0.0.1:" + server.getAddress().getPort() + " (data " + data.toAbsolutePath().normalize() + ")");
    }

    // ---------------------------------------------------------------- data files

    /** タブ区切りの行（# で始まる行と空行は除く） */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) out.add(line.split("\t"));
        }
        return out;
    }

    static void load() throws IOException {
        for (String[] r : rows("users.tsv")) {
            User u = new User();
            u.id = Integer.parseInt(r[0]);
            u.parent = Integer.parseInt(r[1]);
            u.name = r[2];
            u.mail = r[3];
            u.password = r[4];
            u.icon = r[5];
            u.exchangeAt = r[6];
            u.bluetooth = r[7];
            users.put(u.id, u);
        }
        articles.addAll(rows("articles.tsv"));
        areas.addAll(rows("areas.tsv"));
        weathers.addAll(rows("weather.tsv"));
        for (String[] r : rows("indexes.tsv")) indexComments.put(r[0] + r[1], r[2]);
        for (String[] r : rows("signs.tsv")) signs.add(r[1]);
        for (String[] r : rows("fortunes.tsv")) fortunes.add(r[1]);
        for (String[] r : rows("colors.txt")) colors.add(r[0]);
        notices.addAll(rows("info.tsv"));
        for (String[] r : rows("app_version.tsv")) appVersions.put(r[0] + "/" + r[1], r[2]);
        try (var in = Files.newBufferedReader(data.resolve("firmware.properties"))) {
            firmware.load(in);
        }
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows("agreement.txt")) sb.append(r[0]).append('\n');
        agreement = sb.toString();
    }

    // ---------------------------------------------------------------- dispatch

    static void handle(HttpExchange ex) throws IOException {
        try {
            Req q = parse(ex);
            System.out.println(q.method + " " + q.path);
            String path = q.path;
            if (path.startsWith(API)) {
                sdk(q, path);
            } else if (path.startsWith("/api/")) {
                news(q, path.substring(5));
            } else if (path.startsWith("/audio/")) {
                String name = path.substring(7);
                if (name.matches("[0-9a-f]{40}\\.wav") && Files.isRegularFile(audioDir.resolve(name))) send(ex, 200, "audio/wav", Files.readAllBytes(audioDir.resolve(name)));
                else notFound(q);
            } else if (path.startsWith(WEB + "icon/")) {
                Path f = data.resolve("icons").resolve(path.substring((WEB + "icon/").length()).replaceAll("[^A-Za-z0-9_.]", ""));
                if (Files.isRegularFile(f)) send(ex, 200, "image/png", Files.readAllBytes(f));
                else notFound(q);
            } else if (path.equals("/system/firmware/" + firmware.getProperty("file"))) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(data.resolve(firmware.getProperty("file"))));
            } else if (path.startsWith(WEB)) {
                web(q, path.substring(WEB.length()));
            } else {
                notFound(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.ex = ex;
        q.method = ex.getRequestMethod();
        q.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        q.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        form(ex.getRequestURI().getRawQuery(), q.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0], q.params);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), q.params);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                int i = c.indexOf('=');
                if (i > 0) q.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
            }
        }
        return q;
    }

    static void form(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            out.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data のテキスト部分だけを読む */
    static void multipart(byte[] body, String boundary, Map<String, String> out) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            var m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!m.find()) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            out.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static void sendJson(Req q, int status, Object json) throws IOException {
        send(q.ex, status, "application/json; charset=UTF-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(Req q) throws IOException {
        send(q.ex, 404, "text/plain; charset=UTF-8", ("not found: " + q.path).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- JSON

    /** 小さな JSON 書き出し。PHP の json_encode と同じく "/" を "\/" にする（GumSigninUtils がそれで API を見分ける）。 */
    static class Json {
        static Map<String, Object> obj(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
            return m;
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map<?, ?> m) {
                sb.append('{');
                boolean first = true;
                for (var e : m.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List<?> l) {
                sb.append('[');
                for (int i = 0; i < l.size(); i++) {
                    if (i > 0) sb.append(',');
                    write(sb, l.get(i));
                }
                sb.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                sb.append('"');
                for (char c : v.toString().toCharArray()) {
                    switch (c) {
                        case '"' -> sb.append("\\\"");
                        case '\\' -> sb.append("\\\\");
                        case '/' -> sb.append("\\/");
                        case '\n' -> sb.append("\\n");
                        case '\r' -> sb.append("\\r");
                        case '\t' -> sb.append("\\t");
                        default -> {
                            if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                            else sb.append(c);
                        }
                    }
                }
                sb.append('"');
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** "1.4" と "1.10" のような版を数字の並びとして比べる */
    static int compareVersion(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long r = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != r) return Long.compare(p, r);
        }
        return 0;
    }

    /** id__user と gp_token がログインで発行した組なら、その親アカウント */
    static User account(String id, String gpToken) {
        Session s = sessions.get(gpToken);
        if (s == null || !String.valueOf(s.userId()).equals(id.trim())) return null;
        return users.get(s.userId());
    }

    /** 親アカウント本人か、その家族 */
    static User member(User parent, String id) {
        try {
            User u = users.get(Integer.parseInt(id.trim()));
            return u != null && (u.id == parent.id || u.parent == parent.id) ? u : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<User> family(User parent) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) if (u.parent == parent.id) out.add(u);
        return out;
    }

    static String iconUrl(Req q, User u) {
        return "-".equals(u.icon) ? "" : q.base + WEB + "icon/" + u.icon;
    }

    static Map<String, Object> userJson(Req q, User u) {
        List<Object> devices = new ArrayList<>();
        if (!"-".equals(u.bluetooth)) devices.add(Json.obj("bluetooth_id", u.bluetooth));
        List<Object> fam = new ArrayList<>();
        for (User f : family(u)) fam.add(userJson(q, f));
        return Json.obj("id__user", u.id, "name", u.name, "icon", iconUrl(q, u), "exchange_at", u.exchangeAt,
                "devices", devices, "families", fam);
    }

    static long daysSince(String date) {
        try {
            return ChronoUnit.DAYS.between(LocalDate.parse(date.substring(0, 10)), LocalDate.now());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static Set<Integer> readOf(User parent) {
        return readNotices.computeIfAbsent(parent.id, k -> ConcurrentHashMap.newKeySet());
    }

    /** 未読のお知らせ（新しい順）。important が null なら重要とそれ以外の両方 */
    static List<String[]> unread(User parent, Boolean important) {
        List<String[]> out = new ArrayList<>();
        Set<Integer> read = readOf(parent);
        for (String[] n : notices) {
            if (read.contains(Integer.parseInt(n[0]))) continue;
            if (important != null && important != "1".equals(n[2])) continue;
            out.add(0, n);
        }
        return out;
    }

    static String noticeUrl(Req q, String[] n) {
        return q.base + WEB + "menu/account/info_detail.php?id=" + n[0];
    }

    // ---------------------------------------------------------------- app API (/system/api/sdk/)

    static void sdk(Req q, String path) throws IOException {
        String ep = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String name = ep.substring(API.length());
        Map<String, Object> r = Json.obj("result_code", 0, "endpoint", ep);
        switch (name) {
            case "application/ver/get" -> {
                String current = appVersions.get(q.get("id__application") + "/" + q.get("os"));
                if (current == null) {
                    error(q, ep, "103");
                    return;
                }
                r.put("is_newest", compareVersion(q.get("ver"), current) >= 0 ? 1 : 0);
            }
            case "firmware/get" -> {
                r.put("is_newest", compareVersion(q.get("ver_firm"), firmware.getProperty("ver_firm")) >= 0 ? 1 : 0);
                r.put("url", q.base + "/system/firmware/" + firmware.getProperty("file"));
            }
            default -> {
                User parent = account(q.get("id__user"), q.get("gp_token"));
                if (parent == null) {
                    error(q, ep, "101");
                    return;
                }
                switch (name) {
                    case "signin/token/get" -> r.put("user_access_token", sessions.get(q.get("gp_token")).accessToken());
                    case "user/more/get" -> {
                        List<String[]> important = unread(parent, true);
                        r.put("results", Json.obj("ver_firm", firmware.getProperty("ver_firm"), "ver_hard", firmware.getProperty("ver_hard"),
                                "loggging_percentage", "100", "infoImportant_url", important.isEmpty() ? "" : noticeUrl(q, important.get(0)),
                                "users", userJson(q, parent)));
                    }
                    case "info/get" -> {
                        List<String[]> normal = unread(parent, false);
                        r.put("url", normal.isEmpty() ? "" : noticeUrl(q, normal.get(0)));
                    }
                    case "info/get/unread" -> r.put("cnt", String.valueOf(unread(parent, null).size()));
                    case "toothbrush/get" -> {
                        User u = q.params.containsKey("id__userFamily") ? member(parent, q.get("id__userFamily")) : parent;
                        if (u == null) {
                            error(q, ep, "102");
                            return;
                        }
                        r.put("cnt", daysSince(u.exchangeAt));
                        r.put("url", q.base + WEB + "appPopup/toothbrush_exchange.php");
                    }
                    case "signout" -> sessions.remove(q.get("gp_token"));
                    case "devicelog/post" -> {
                        User u = q.params.containsKey("id__userFamily") ? member(parent, q.get("id__userFamily")) : parent;
                        if (u == null) {
                            error(q, ep, "102");
                            return;
                        }
                        logs.add(new DeviceLog(logIds.incrementAndGet(), parent.id, u.id, false, q.get("start_at"), q.get("end_at"), new LinkedHashMap<>(q.params)));
                    }
                    case "devicelog/post/offline" -> {
                        int n = 0;
                        while (q.params.containsKey("start_at_" + n)) {
                            logs.add(new DeviceLog(logIds.incrementAndGet(), parent.id, parent.id, true, q.get("start_at_" + n), q.get("end_at_" + n), Map.of()));
                            n++;
                        }
                        r.put("cnt", n);
                    }
                    default -> {
                        error(q, ep, "103");
                        return;
                    }
                }
            }
        }
        sendJson(q, 200, r);
    }

    static void error(Req q, String ep, String id) throws IOException {
        sendJson(q, 200, Json.obj("result_code", 1, "endpoint", ep, "error_id", id));
    }

    // ---------------------------------------------------------------- news API (/api/)

    static void news(Req q, String name) throws Exception {
        int dateCode = q.num("date", 1);
        LocalDate day = LocalDate.now().plusDays(Math.max(dateCode, 1) - 1);
        Map<String, Object> d;
        switch (name) {
            case "get_article" -> {
                int n = Math.max(q.num("num_article", 0), 0);
                int start = (int) (LocalDate.now().toEpochDay() % articles.size());
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    String[] a = articles.get((start + i) % articles.size());
                    list.add(Json.obj("title", a[0], "text", a[1], "link", a[2]));
                }
                d = Json.obj("num_article", n, "article", list);
            }
            case "get_weather", "get_weather_number" -> {
                int area = q.num("area", 0);
                if (area < 1 || area > areas.size()) {
                    newsError(q, 2, "area は 1 から 47 で指定してください");
                    return;
                }
                Weather w = weather(area, day);
                d = Json.obj("date", dateCode, "area", area);
                if (name.equals("get_weather")) {
                    d.put("weather", w.code);
                    d.put("weather_name", w.name);
                    d.put("temperature", Json.obj("high", w.high, "low", w.low));
                    d.put("rain_probability", w.rain);
                } else {
                    int umbrella = Math.min(5, w.rain / 20);
                    int laundry = Math.max(0, Math.min(5, (100 - w.rain) / 20 - (w.high < 10 ? 1 : 0)));
                    int parasol = Math.max(0, Math.min(5, (w.high - 5) / 5 - w.rain / 30));
                    d.put("umbrella", Json.obj("level", umbrella, "comment", indexComments.get("umbrella" + umbrella)));
                    d.put("laundry", Json.obj("level", laundry, "comment", indexComments.get("laundry" + laundry)));
                    d.put("parasol", Json.obj("level", parasol, "comment", indexComments.get("parasol" + parasol)));
                }
            }
            case "get_fortune" -> {
                int sign = q.num("sign_code", 0);
                if (sign < 1 || sign > signs.size()) {
                    newsError(q, 2, "sign_code は 1 から 12 で指定してください");
                    return;
                }
                int rank = ranking(day).indexOf(sign) + 1;
                d = Json.obj("sign", sign, "sign_name", signs.get(sign - 1), "rank", rank, "text", fortunes.get(rank - 1),
                        "color", colors.get((int) ((sign * 7 + day.toEpochDay()) % colors.size())));
            }
            case "get_fortune_ranking" -> {
                int n = Math.max(0, Math.min(signs.size(), q.num("num_ranking", 5)));
                List<Object> list = new ArrayList<>();
                for (int sign : ranking(day).subList(0, n)) list.add(Json.obj("sign", sign, "sign_name", signs.get(sign - 1)));
                d = Json.obj("num_ranking", n, "ranking", list);
            }
            case "get_tts" -> {
                if (q.get("text").isBlank()) {
                    newsError(q, 3, "text が空です");
                    return;
                }
                String id = tts(q.get("text"));
                sendJson(q, 200, Json.obj("status", 1, "url", q.base + "/audio/" + id + ".wav"));
                return;
            }
            default -> {
                notFound(q);
                return;
            }
        }
        sendJson(q, 200, Json.obj("status", 1, "data", d));
    }

    static void newsError(Req q, int code, String message) throws IOException {
        sendJson(q, 200, Json.obj("status", 0, "data", Json.obj("error_code", code, "error_message", message)));
    }

    record Weather(int code, String name, int high, int low, int rain) {
    }

    /** 地域の平均気温と季節の振れ幅に、地域と日付で決まる揺らぎを足して天気を作る */
    static Weather weather(int area, LocalDate day) {
        String[] a = areas.get(area - 1);
        Random r = new Random(day.toEpochDay() * 1000003L + area * 7919L);
        double season = Math.cos(2 * Math.PI * (day.getDayOfYear() - 210) / 365.25);
        int total = 0;
        for (String[] w : weathers) total += Integer.parseInt(w[4]);
        int pick = r.nextInt(total);
        String[] w = weathers.get(0);
        for (String[] c : weathers) {
            pick -= Integer.parseInt(c[4]);
            if (pick < 0) {
                w = c;
                break;
            }
        }
        int rainMin = Integer.parseInt(w[2]), rainMax = Integer.parseInt(w[3]);
        int rain = (rainMin + r.nextInt(rainMax - rainMin + 1)) / 10 * 10;
        int high = (int) Math.round(Double.parseDouble(a[2]) + 4.5 + Double.parseDouble(a[3]) * season + r.nextInt(7) - 3 - rain / 40);
        int low = high - 5 - r.nextInt(5);
        if (high <= 3 && !"-".equals(w[5])) {
            for (String[] c : weathers) if (c[0].equals(w[5])) w = c;
        }
        return new Weather(Integer.parseInt(w[0]), w[1], high, low, rain);
    }

    /** その日の星座の順位（日付で決まる並べ替え） */
    static List<Integer> ranking(LocalDate day) {
        List<Integer> order = new ArrayList<>();
        for (int i = 1; i <= signs.size(); i++) order.add(i);
        Collections.shuffle(order, new Random(day.toEpochDay() * 31 + 17));
        return order;
    }

    /** espeak-ng -v ja で text を WAV にし、その id を返す。同じ文はファイルを使い回す。 */
    static String tts(String text) throws Exception {
        String id = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        Path out = audioDir.resolve(id + ".wav");
        if (!Files.exists(out)) {
            Path tmp = Files.createTempFile(audioDir, id, ".tmp");
            Process p = new ProcessBuilder("espeak-ng", "-v", "ja", "-w", tmp.toString(), "--stdin").redirectErrorStream(true).start();
            try (OutputStream os = p.getOutputStream()) {
                os.write(text.getBytes(StandardCharsets.UTF_8));
            }
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("espeak-ng failed for " + id);
            Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        return id;
    }

    // ---------------------------------------------------------------- web pages (/system/webview/)

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void page(Req q, String title, String body) throws IOException {
        page(q, title, "", body);
    }

    static void page(Req q, String title, String head, String body) throws IOException {
        String html = "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"UTF-8\">" + head
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escapeHtml(title) + "</title></head>\n<body>\n<h1>"
                + escapeHtml(title) + "</h1>\n" + body + "</body></html>\n";
        send(q.ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(Req q, String location) throws IOException {
        q.ex.getResponseHeaders().set("Location", location);
        send(q.ex, 302, "text/html; charset=UTF-8", new byte[0]);
    }

    /** Cookie の parent_id と parent_gpToken から親アカウント */
    static User webAccount(Req q) {
        String id = q.cookies.get("parent_id"), token = q.cookies.get("parent_gpToken");
        return id == null || token == null ? null : account(id, token);
    }

    static void web(Req q, String page) throws IOException {
        if (page.equals("intro/")) {
            intro(q);
            return;
        }
        if (page.equals("menu/agreement.php")) {
            StringBuilder b = new StringBuilder();
            for (String line : agreement.split("\n")) b.append("<p>").append(escapeHtml(line)).append("</p>\n");
            b.append("<p><a href=\"gumplay://x/close\">閉じる</a></p>\n");
            page(q, "利用規約", b.toString());
            return;
        }
        User me = webAccount(q);
        if (me == null) {
            page(q, "ログインしてください", "<p>ログインの有効期限が切れました。</p>\n<p><a href=\"" + WEB + "intro/\">ログイン画面へ</a></p>\n");
            return;
        }
        switch (page) {
            case "menu/" -> menu(q, me);
            case "menu/account/editMail_registration_mail.php" -> mail(q, me);
            case "menu/account/info_index.php" -> {
                StringBuilder b = new StringBuilder("<ul>\n");
                for (int i = notices.size() - 1; i >= 0; i--) {
                    String[] n = notices.get(i);
                    b.append("<li>").append(n[1]).append(" ").append("1".equals(n[2]) ? "【重要】" : "").append(readOf(me).contains(Integer.parseInt(n[0])) ? "" : "【未読】")
                            .append("<a href=\"info_detail.php?id=").append(n[0]).append("\">").append(escapeHtml(n[3])).append("</a></li>\n");
                }
                page(q, "お知らせ", b.append("</ul>\n").toString());
            }
            case "menu/account/info_detail.php" -> {
                for (String[] n : notices) {
                    if (n[0].equals(q.get("id"))) {
                        readOf(me).add(Integer.parseInt(n[0]));
                        page(q, n[3], "<p>" + n[1] + "</p>\n<p>" + escapeHtml(n[4]) + "</p>\n<p><a href=\"info_index.php\">お知らせ一覧へ</a></p>\n");
                        return;
                    }
                }
                notFound(q);
            }
            case "mouthlog/" -> mouthlog(q, me);
            case "mouthlog/detail.php" -> logDetail(q, me);
            case "appPopup/toothbrush_exchange.php" -> {
                User u = member(me, q.params.getOrDefault("id", String.valueOf(me.id)));
                if (u == null) {
                    notFound(q);
                    return;
                }
                if (q.method.equals("POST")) {
                    u.exchangeAt = LocalDate.now().toString();
                    redirect(q, WEB + "appPopup/toothbrush_exchange.php?id=" + u.id);
                    return;
                }
                long days = daysSince(u.exchangeAt);
                page(q, "歯ブラシの交換", "<p>" + escapeHtml(u.name) + "さんの歯ブラシ</p>\n<p>前回の交換: " + escapeHtml(u.exchangeAt) + "（" + days + "日前）</p>\n"
                        + (days >= 30 ? "<p>交換の時期です。新しい歯ブラシに交換しましょう。</p>\n" : "<p>まだ使えます。</p>\n")
                        + "<form method=\"post\" action=\"toothbrush_exchange.php?id=" + u.id + "\"><button type=\"submit\">交換した</button></form>\n");
            }
            default -> notFound(q);
        }
    }

    static void intro(Req q) throws IOException {
        String error = "";
        if (q.method.equals("POST")) {
            for (User u : users.values()) {
                if (u.parent == 0 && u.mail.equals(q.get("mail").trim()) && u.password.equals(q.get("password"))) {
                    String gp = token(), access = token();
                    sessions.put(gp, new Session(u.id, access));
                    var headers = q.ex.getResponseHeaders();
                    headers.add("Set-Cookie", "parent_id=" + u.id + "; Path=/");
                    headers.add("Set-Cookie", "parent_gpToken=" + gp + "; Path=/");
                    headers.add("Set-Cookie", "parent_userAccessToken=" + access + "; Path=/");
                    redirect(q, "gumplay://x/close?screenName=home");
                    return;
                }
            }
            error = "<p>メールアドレスかパスワードが違います。</p>\n";
        }
        page(q, "ログイン", error + "<form method=\"post\" action=\"" + WEB + "intro/\">\n"
                + "<p><label>メールアドレス <input type=\"email\" name=\"mail\" value=\"" + escapeHtml(q.get("mail")) + "\"></label></p>\n"
                + "<p><label>パスワード <input type=\"password\" name=\"password\"></label></p>\n"
                + "<p><button type=\"submit\">ログイン</button></p>\n</form>\n"
                + "<p><a href=\"" + WEB + "menu/agreement.php\">利用規約</a></p>\n");
    }

    static void menu(Req q, User me) throws IOException {
        StringBuilder b = new StringBuilder();
        String icon = iconUrl(q, me);
        if (!icon.isEmpty()) b.append("<p><img src=\"").append(icon).append("\" alt=\"アイコン\" width=\"64\" height=\"64\"></p>\n");
        b.append("<p>名前: ").append(escapeHtml(me.name)).append("</p>\n<p>メールアドレス: ").append(escapeHtml(me.mail)).append("</p>\n");
        b.append("<p>アタッチメント: ").append("-".equals(me.bluetooth) ? "未登録" : escapeHtml(me.bluetooth)).append("</p>\n<h2>家族</h2>\n<ul>\n");
        for (User f : family(me)) b.append("<li>").append(escapeHtml(f.name)).append("</li>\n");
        b.append("</ul>\n<ul>\n")
                .append("<li><a href=\"gumplay://x/icon/select?callback=onIconSelected\">アイコンを変更</a></li>\n")
                .append("<li><a href=\"gumplay://x/device/select?callback=onDeviceSelected")
                .append("-".equals(me.bluetooth) ? "" : "&amp;selected=" + escapeHtml(me.bluetooth)).append("\">アタッチメントを選ぶ</a></li>\n")
                .append("<li><a href=\"").append(WEB).append("menu/account/editMail_registration_mail.php\">メールアドレスを変更</a></li>\n")
                .append("<li><a href=\"").append(WEB).append("menu/agreement.php\">利用規約</a></li>\n")
                .append("<li><a href=\"gumplay://x/close?screenName=home\">ホームへ戻る</a></li>\n</ul>\n");
        page(q, "アカウント設定", b.toString());
    }

    static void mail(Req q, User me) throws IOException {
        String note = "";
        if (q.method.equals("POST")) {
            String mail = q.get("mail").trim();
            boolean taken = users.values().stream().anyMatch(u -> u != me && u.mail.equals(mail));
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || taken) {
                note = "<p>このメールアドレスは使えません。</p>\n";
            } else {
                me.mail = mail;
                note = "<p>メールアドレスを変更しました。</p>\n";
            }
        }
        page(q, "メールアドレスの変更", note + "<p>現在のメールアドレス: " + escapeHtml(me.mail) + "</p>\n"
                + "<form method=\"post\" action=\"editMail_registration_mail.php\">\n"
                + "<p><label>新しいメールアドレス <input type=\"email\" name=\"mail\"></label></p>\n"
                + "<p><button type=\"submit\">変更する</button></p>\n</form>\n"
                + "<p><a href=\"" + WEB + "menu/\">アカウント設定へ</a></p>\n");
    }

    static void mouthlog(Req q, User me) throws IOException {
        StringBuilder b = new StringBuilder();
        List<DeviceLog> mine = new ArrayList<>();
        for (DeviceLog l : logs) if (l.parentId() == me.id) mine.add(l);
        mine.sort((a, c) -> c.startAt().compareTo(a.startAt()));
        if (mine.isEmpty()) {
            b.append("<p>まだ記録がありません。</p>\n");
        } else {
            b.append("<table>\n<tr><th>開始</th><th>名前</th><th>時間</th><th>磨き残し</th><th>総合</th><th></th></tr>\n");
            for (DeviceLog l : mine) {
                b.append("<tr><td>").append(escapeHtml(l.startAt())).append("</td><td>").append(escapeHtml(users.get(l.userId()).name)).append("</td>");
                if (l.offline()) {
                    b.append("<td colspan=\"3\">オフライン記録（").append(escapeHtml(l.endAt())).append(" まで）</td><td></td></tr>\n");
                } else {
                    b.append("<td>").append(escapeHtml(l.params().getOrDefault("brushing_time_value", ""))).append("</td><td>")
                            .append(escapeHtml(l.params().getOrDefault("brushing_quality_value", ""))).append("</td><td>")
                            .append(escapeHtml(l.params().getOrDefault("brushing_value_total", ""))).append("</td><td><a href=\"detail.php?id=")
                            .append(l.id()).append("\">詳細</a></td></tr>\n");
                }
            }
            b.append("</table>\n");
        }
        page(q, "歯みがきの記録", b.toString());
    }

    /** 記録の詳細。表示と同時に gumplay://x/detail/show へ移って、アプリに詳細表示中であることを伝える */
    static void logDetail(Req q, User me) throws IOException {
        DeviceLog log = null;
        for (DeviceLog l : logs) if (String.valueOf(l.id()).equals(q.get("id")) && l.parentId() == me.id && !l.offline()) log = l;
        if (log == null) {
            notFound(q);
            return;
        }
        Map<String, String> p = log.params();
        StringBuilder b = new StringBuilder();
        b.append("<p>").append(escapeHtml(users.get(log.userId()).name)).append(" ").append(escapeHtml(log.startAt())).append(" 〜 ").append(escapeHtml(log.endAt())).append("</p>\n");
        b.append("<p>時間 ").append(escapeHtml(p.getOrDefault("brushing_time_value", ""))).append(" / 磨き残し ").append(escapeHtml(p.getOrDefault("brushing_quality_value", "")))
                .append(" / 総合 ").append(escapeHtml(p.getOrDefault("brushing_value_total", ""))).append("</p>\n");
        String raw = p.getOrDefault("log", "");
        b.append("<p>計測データ ").append(raw.isEmpty() ? 0 : raw.split("\n").length).append(" 件</p>\n");
        b.append("<table>\n<tr><th>場所</th><th>時間</th><th>秒</th><th>磨き残し</th></tr>\n");
        for (int i = 0; i < AREA_NAMES.length; i++) {
            b.append("<tr><td>").append(AREA_NAMES[i]).append("</td><td>").append(escapeHtml(p.getOrDefault("brushing_time_value_area_" + i, "")))
                    .append("</td><td>").append(escapeHtml(p.getOrDefault("brushing_time_second_area_" + i, ""))).append("</td><td>")
                    .append(escapeHtml(p.getOrDefault("brushing_quality_value_area_" + i, ""))).append("</td></tr>\n");
        }
        b.append("</table>\n<p><a href=\"").append(WEB).append("mouthlog/\">一覧へ戻る</a></p>\n");
        page(q, "記録の詳細", "<meta http-equiv=\"refresh\" content=\"0; url=gumplay://x/detail/show\">", b.toString());
    }
}
