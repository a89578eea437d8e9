/*
 * Loads pages over HTTP on a daemon thread per request and hands each result back to the main
 * looper. There, arrive keeps the cookies, follows 3xx redirects and sets the Page read from the
 * HTML with regular expressions. A counter, generation, is bumped by every new load and by
 * stopLoading, and any callback carrying an older value is dropped. No script engine runs and no
 * real HTML layout is done: link and submit imitate taps, and onDraw paints only text lines.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 電話の代役の一部: WebView のページ読み込み（Robolectric の WebView は何も読み込まない）。<br>
 * Stands in for the phone's web engine. {@code loadUrl} fetches the page over HTTP with CookieManager's
 * cookies and the WebSettings user agent, keeps the cookies the server sets, calls the WebViewClient's
 * onPageStarted and onPageFinished on the main thread, and hands each redirect (HTTP 3xx Location or
 * {@code <meta http-equiv="refresh">}) and each link the user follows to shouldOverrideUrlLoading;
 * what the client does not take is loaded. A {@code javascript:} URL is only recorded (no script engine):
 * {@link #scripts()}. The page is read as plain HTML: title, text, links and forms ({@link Page}).
 * Registered as a shadow of WebView (PhoneRunner adds it); {@link #of(WebView)} gives it.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {

    /** 電話の WebView が名乗る既定のユーザーエージェント。 */
    public static final String USER_AGENT = "PhoneStandIn/1.0 (Linux; Android 15; wv) WebView/1.0 Mobile";

    @RealObject
    private WebView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int generation;
    private String loading;
    private Page page;
    private final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    public static PhoneWebView of(WebView view) {
        return Shadow.extract(view);
    }

    // ---------------------------------------------------------------- WebView methods

    @Implementation
    @Override
    protected WebSettings getSettings() {
        WebSettings s = super.getSettings();
        if (s.getUserAgentString() == null) {
            s.setUserAgentString(USER_AGENT);
        }
        return s;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        // A real WebView runs the script in the current page; here it is only appended to scripts,
        // and the page does not change.
        if (url.startsWith("javascript:")) {
            scripts.add(url);
            return;
        }
        super.loadUrl(url, headers);
        // The extra headers stay with the superclass record and are not sent with the HTTP
        // request, unlike a real WebView.
        open("GET", url, null, true);
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        if (getUrl() != null) {
            open("GET", getUrl(), null, true);
        }
    }

    @Implementation
    protected void stopLoading() {
        // No connection is cut. A fetch already started still runs to its end, and arrive or
        // failed then drops its result because its generation no longer matches.
        generation++;
        loading = null;
    }

    @Implementation
    @Override
    protected void destroy() {
        stopLoading();
        super.destroy();
    }

    /** 入れ物の大きさに合わせる（Robolectric の WebView は大きさを決めない）。 */
    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
                ClassParameter.from(int.class, View.getDefaultSize(0, widthSpec)),
                ClassParameter.from(int.class, View.getDefaultSize(0, heightSpec)));
    }

    /** 置かれた枠を持つ（WebView はこれを描画エンジンに任せ、Robolectric では枠が 0 のままになる）。 */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = view.getLeft() != left || view.getTop() != top || view.getRight() != right || view.getBottom() != bottom;
        ReflectionHelpers.setField(view, "mLeft", left);
        ReflectionHelpers.setField(view, "mTop", top);
        ReflectionHelpers.setField(view, "mRight", right);
        ReflectionHelpers.setField(view, "mBottom", bottom);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view, "mRenderNode"), "setLeftTopRightBottom",
                ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        if (changed) {
            view.invalidate();
        }
        return changed;
    }

    /** 読んだページを描く: 白地に本文の行（リンクは青）。 */
    @Implementation
    protected void onDraw(Canvas canvas) {
        // Only the page's text lines are painted, in one font with link lines in blue, with no
        // HTML layout, images or styles.
        Page p = page;
        if (p == null) {
            return;
        }
        float dp = view.getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.WHITE);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(16 * dp);
        int width = Math.max(1, view.getWidth() - (int) (16 * dp));
        canvas.save();
        canvas.translate(8 * dp, 8 * dp + view.getScrollY());
        for (String line : p.lines) {
            boolean link = false;
            for (String[] l : p.links) {
                link |= l[0].equals(line);
            }
            paint.setColor(link ? 0xFF1A0DAB : 0xFF202020);
            StaticLayout layout = StaticLayout.Builder.obtain(line, 0, line.length(), paint, width).build();
            layout.draw(canvas);
            canvas.translate(0, layout.getHeight() + 6 * dp);
        }
        canvas.restore();
    }

    // ---------------------------------------------------------------- what the user does and sees

    /** 表示中のページ（まだなければ null）。 */
    public Page page() {
        return page;
    }

    /** 読み込み中の URL（なければ null）。 */
    public String loading() {
        return loading;
    }

    /** アプリが読み込ませた javascript: の URL（古い順）。 */
    public List<String> scripts() {
        return scripts;
    }

    /** リンクをタップする（文字か URL の一部で探す）。 */
    public void link(String text) {
        Page p = requirePage();
        for (String[] l : p.links) {
            if (l[0].equals(text)) {
                follow(l[1]);
                return;
            }
        }
        for (String[] l : p.links) {
            if (l[0].contains(text) || l[1].contains(text)) {
                follow(l[1]);
                return;
            }
        }
        throw new Phone.Refused("no link \"" + text + "\" on " + p.url);
    }

    /** フォームに書き込んで送る（書いた名前をすべて持つ最初のフォーム）。 */
    public void submit(Map<String, String> values) {
        Page p = requirePage();
        for (Form f : p.forms) {
            if (!f.fields.keySet().containsAll(values.keySet())) {
                continue;
            }
            Map<String, String> all = new LinkedHashMap<>(f.fields);
            all.putAll(values);
            StringBuilder q = new StringBuilder();
            for (Map.Entry<String, String> e : all.entrySet()) {
                q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
            if (f.method.equals("POST")) {
                super.loadUrl(f.action, null);
                open("POST", f.action, q.toString(), true);
            } else {
                follow(f.action.replaceAll("\\?.*", "") + "?" + q);
            }
            return;
        }
        throw new Phone.Refused("no form with " + values.keySet() + " on " + p.url);
    }

    /** 画面に出す説明。 */
    public String describe(String indent) {
        StringBuilder b = new StringBuilder();
        b.append(indent).append("url: ").append(getUrl()).append(loading != null ? "  (loading " + loading + ")" : "").append('\n');
        if (page != null) {
            b.append(page.describe(indent));
        }
        synchronized (scripts) {
            for (String s : scripts.subList(Math.max(0, scripts.size() - 5), scripts.size())) {
                b.append(indent).append("script: ").append(s.length() > 160 ? s.substring(0, 160) + "…(" + s.length() + " chars)" : s).append('\n');
            }
        }
        return b.toString();
    }

    private Page requirePage() {
        if (page == null) {
            throw new Phone.Refused("no page shown" + (loading != null ? " (loading " + loading + ")" : ""));
        }
        return page;
    }

    // ---------------------------------------------------------------- loading

    /** リンクやリダイレクト先: まずクライアントに渡し、受け取られなければ読み込む。 */
    private void follow(String url) {
        if (override(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            super.loadUrl(url, null);
            open("GET", url, null, true);
        } else {
            failed(generation, url, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME");
        }
    }

    private boolean override(String url) {
        WebViewClient client = getWebViewClient();
        return client != null && client.shouldOverrideUrlLoading(view, request(url));
    }

    private void open(String method, String url, String body, boolean started) {
        final int gen = ++generation;
        loading = url;
        final String cookie = CookieManager.getInstance().getCookie(url);
        final String agent = getSettings().getUserAgentString();
        if (started) {
            main.post(() -> {
                if (gen == generation && getWebViewClient() != null) {
                    getWebViewClient().onPageStarted(view, url, (Bitmap) null);
                }
            });
        }
        Thread t = new Thread(() -> {
            Response r = fetch(method, url, body, cookie, agent);
            main.post(() -> arrive(gen, url, r));
        }, "WebView " + url);
        t.setDaemon(true);
        t.start();
    }

    private void arrive(int gen, String url, Response r) {
        if (gen != generation) {
            return;
        }
        for (String c : r.cookies) {
            CookieManager.getInstance().setCookie(url, c);
        }
        if (r.error != null) {
            failed(gen, url, WebViewClient.ERROR_CONNECT, r.error);
            return;
        }
        if (r.status / 100 == 3 && r.location != null) {
            String next = URI.create(url).resolve(r.location).toString();
            if (override(next)) {
                loading = null;
            } else if (next.startsWith("http")) {
                open("GET", next, null, false);
            } else {
                failed(gen, next, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME");
            }
            return;
        }
        page = new Page(url, r.status, r.body);
        loading = null;
        view.setWillNotDraw(false);
        view.invalidate();
        if (getWebViewClient() != null) {
            getWebViewClient().onPageFinished(view, url);
        }
        if (page.refresh != null && gen == generation) {
            final Page shown = page;
            main.postDelayed(() -> {
                if (page == shown && loading == null) {
                    follow(shown.refresh);
                }
            }, page.refreshSeconds * 1000L);
        }
    }

    @SuppressWarnings("deprecation")
    private void failed(int gen, String url, int code, String description) {
        if (gen != generation) {
            return;
        }
        loading = null;
        page = new Page(url, 0, "<title>Web page not available</title><p>" + description + "</p>");
        WebViewClient client = getWebViewClient();
        if (client != null) {
            // Only the deprecated overload taking an int code is called, not the one taking a
            // WebResourceRequest and WebResourceError, so a client that overrides only the newer
            // one hears of no error here.
            client.onReceivedError(view, code, description, url);
            client.onPageFinished(view, url);
        }
    }

    /**
     * The request always reports GET, main frame, a user gesture and no redirect, even for a 3xx
     * target or a meta refresh, where a real WebView sets these from the navigation.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static final class Response {
        int status;
        String location, body = "", error;
        List<String> cookies = new ArrayList<>();
    }

    /**
     * Redirects are left to arrive, not to the connection. Any IOException or runtime failure,
     * including a 30 s connect or read timeout, becomes one connection-refused text, where a real
     * WebView reports distinct error codes.
     */
    private static Response fetch(String method, String url, String body, String cookie, String agent) {
        Response r = new Response();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(30000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method);
            c.setRequestProperty("User-Agent", agent);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            r.status = c.getResponseCode();
            r.location = c.getHeaderField("Location");
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
                    r.cookies.addAll(h.getValue());
                }
            }
            Charset cs = StandardCharsets.UTF_8;
            Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(String.valueOf(c.getContentType()));
            if (m.find()) {
                cs = Charset.forName(m.group(1));
            }
            try (InputStream in = r.status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    r.body = out.toString(cs);
                }
            }
        } catch (IOException | RuntimeException e) {
            r.error = "net::ERR_CONNECTION_REFUSED (" + e + ")";
        }
        return r;
    }

    // ---------------------------------------------------------------- the page as read from HTML

    /** 一つのフォーム: 送り方、送り先、欄の名前と初期値、欄の種類。 */
    public static final class Form {
        public String method, action;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, String> types = new LinkedHashMap<>();
        public final List<String> buttons = new ArrayList<>();
    }

    /** HTML から読んだページ: 題、本文の行、リンク（文字, URL）、フォーム、meta refresh。 */
    public static final class Page {
        public final String url, title;
        public final int status;
        public final List<String> lines = new ArrayList<>();
        public final List<String[]> links = new ArrayList<>();
        public final List<Form> forms = new ArrayList<>();
        public String refresh;
        public int refreshSeconds;

        Page(String url, int status, String html) {
            this.url = url;
            this.status = status;
            // Markup is read with regular expressions, not a parser. Only double-quoted attributes
            // count, nested or unclosed tags can be missed, and CSS and scripts have no effect.
            Matcher t = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
            title = t.find() ? text(t.group(1)) : "";
            Matcher r = Pattern.compile("(?is)<meta[^>]*http-equiv=\"refresh\"[^>]*content=\"(\\d+)\\s*;\\s*url=([^\"]*)\"").matcher(html);
            if (r.find()) {
                refreshSeconds = Integer.parseInt(r.group(1));
                refresh = resolve(text(r.group(2)));
            }
            Matcher a = Pattern.compile("(?is)<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(html);
            while (a.find()) {
                links.add(new String[]{text(a.group(2)), resolve(text(a.group(1)))});
            }
            Matcher f = Pattern.compile("(?is)<form([^>]*)>(.*?)</form>").matcher(html);
            while (f.find()) {
                Form form = new Form();
                form.method = attr(f.group(1), "method", "GET").toUpperCase();
                form.action = resolve(attr(f.group(1), "action", url));
                Matcher i = Pattern.compile("(?is)<(input|textarea|select|button)([^>]*)>").matcher(f.group(2));
                while (i.find()) {
                    String tag = i.group(1).toLowerCase();
                    String name = attr(i.group(2), "name", null);
                    String type = tag.equals("input") ? attr(i.group(2), "type", "text") : tag;
                    if (tag.equals("button") || type.equals("submit")) {
                        Matcher label = Pattern.compile("(?is)(.*?)</button>").matcher(f.group(2).substring(i.end()));
                        form.buttons.add(tag.equals("button") && label.lookingAt() ? text(label.group(1)) : attr(i.group(2), "value", "submit"));
                    } else if (name != null) {
                        form.fields.put(name, attr(i.group(2), "value", ""));
                        form.types.put(name, type);
                    }
                }
                forms.add(form);
            }
            String body = html.replaceAll("(?is)<head>.*?</head>", "").replaceAll("(?is)<script.*?</script>", "")
                    .replaceAll("(?is)<img[^>]*alt=\"([^\"]*)\"[^>]*>", "[画像 $1]")
                    .replaceAll("(?is)<input[^>]*name=\"([^\"]*)\"[^>]*>", "[$1]")
                    .replaceAll("(?is)</?(p|br|li|ul|tr|h\\d|div|form|table|button)[^>]*>", "\n")
                    .replaceAll("(?is)</t[dh]>", " ");
            for (String line : body.split("\n")) {
                String s = text(line);
                if (!s.isEmpty()) {
                    lines.add(s);
                }
            }
        }

        private String resolve(String href) {
            try {
                return URI.create(url).resolve(href.replace(" ", "%20")).toString();
            } catch (IllegalArgumentException e) {
                return href;
            }
        }

        private static String attr(String tag, String name, String def) {
            Matcher m = Pattern.compile("(?is)\\b" + name + "=\"([^\"]*)\"").matcher(tag);
            return m.find() ? text(m.group(1)) : def;
        }

        /** タグを除き、文字参照を戻し、空白をまとめる。 */
        static String text(String html) {
            String s = html.replaceAll("(?s)<[^>]*>", "").replaceAll("\\s+", " ").trim();
            Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
            StringBuilder b = new StringBuilder();
            while (m.find()) {
                m.appendReplacement(b, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16)))));
            }
            m.appendTail(b);
            // Only these five named entities and numeric references are decoded; any other named
            // entity stays as written, unlike in a browser.
            return b.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
        }

        public String describe(String indent) {
            StringBuilder b = new StringBuilder();
            b.append(indent).append("page: ").append(status == 200 ? "" : "[" + status + "] ").append('"').append(title).append("\"\n");
            for (String line : lines) {
                b.append(indent).append("  | ").append(line).append('\n');
            }
            for (String[] l : links) {
                b.append(indent).append("  link \"").append(l[0]).append("\" -> ").append(l[1]).append('\n');
            }
            for (Form f : forms) {
                b.append(indent).append("  form ").append(f.method).append(' ').append(f.action).append(':');
                for (Map.Entry<String, String> e : f.fields.entrySet()) {
                    b.append(' ').append(e.getKey()).append('(').append(f.types.get(e.getKey())).append(")=\"").append(e.getValue()).append('"');
                }
                for (String button : f.buttons) {
                    b.append(" [").append(button).append(']');
                }
                b.append('\n');
            }
            return b.toString();
        }
    }
}
