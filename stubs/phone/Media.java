/*
 * Gives Robolectric's MediaPlayer and MediaMetadataRetriever a duration read from the file's own
 * bytes, so that a player prepares and completes after that long. Only RIFF/WAVE and MP4 headers
 * are understood. Any other format, such as MP3 or Ogg, which Android's decoders can read, gets -1
 * and no duration.
 */
package phone;

import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

/**
 * 電話の代役の一部: 音と動画のデコーダー。<br>
 * Stands in for the phone's media decoders: MediaPlayer and MediaMetadataRetriever learn each file's
 * real duration from its own header (RIFF/WAVE: data size / byte rate; MP4: the mvhd box), whether the
 * app names it by a resource Uri, a path or a FileDescriptor. Robolectric's MediaPlayer then prepares
 * at once and completes when that much of its clock has passed. {@link #install()} once per test
 * (Phone does it); Robolectric resets it after each test.
 */
public final class Media {

    private Media() {
    }

    /** MediaPlayer と MediaMetadataRetriever に長さを教える仕組みを入れる。 */
    public static void install() {
        DataSource.setFileDescriptorTransform(Media::fdKey);
        ShadowMediaPlayer.setMediaInfoProvider(Media::info);
    }

    /** ファイルの中身（WAV か MP4）から長さ（ms）。読めなければ -1。 */
    public static int durationMs(byte[] b) {
        if (b.length >= 12 && tag(b, 0).equals("RIFF") && tag(b, 8).equals("WAVE")) {
            return wav(b);
        }
        if (b.length >= 8 && tag(b, 4).equals("ftyp")) {
            return mp4(b, 0, b.length);
        }
        return -1;
    }

    /** ファイル、android.resource:// の Uri、file:// の Uri の長さ（ms）。読めなければ -1。 */
    public static int durationMs(String source) {
        try {
            return durationMs(read(source));
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- Robolectric hooks

    /**
     * FileDescriptor の DataSource の名前。その場で長さを読み、名前に入れ、MediaMetadataRetriever にも登録する。
     * 読み出しは位置指定なので、アプリのストリームの位置は動かさない。
     */
    private static String fdKey(FileDescriptor fd, long offset) {
        int ms;
        try {
            FileChannel ch = new FileInputStream(fd).getChannel(); // 閉じない（閉じると fd も閉じる）
            // Reads at most 64 MiB past the offset, so an MP4 whose moov box lies beyond that gets
            // no duration here, while Android's own extractor finds it anywhere in the file.
            long size = Math.min(ch.size() - offset, 64L << 20);
            ByteBuffer buf = ByteBuffer.allocate((int) Math.max(0, size));
            while (buf.hasRemaining() && ch.read(buf, offset + buf.position()) > 0) {
                // 読み続ける
            }
            ms = durationMs(buf.array());
        } catch (IOException | RuntimeException e) {
            ms = -1;
        }
        String key = "fd:" + System.identityHashCode(fd) + ":" + offset + ":" + ms;
        if (ms >= 0) {
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        }
        return key;
    }

    private static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        String s = ReflectionHelpers.getField(source, "dataSource");
        int ms = s.startsWith("fd:") ? Integer.parseInt(s.substring(s.lastIndexOf(':') + 1)) : durationMs(s);
        return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
    }

    private static byte[] read(String source) throws IOException {
        Uri uri = Uri.parse(source);
        if ("android.resource".equals(uri.getScheme())) {
            Resources res = RuntimeEnvironment.getApplication().getResources();
            String last = uri.getLastPathSegment();
            int id = last.matches("\\d+") ? Integer.parseInt(last)
                    : res.getIdentifier(last, uri.getPathSegments().get(0), uri.getAuthority());
            try (InputStream in = res.openRawResource(id)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        }
        return Files.readAllBytes(new File("file".equals(uri.getScheme()) ? uri.getPath() : source).toPath());
    }

    // ---------------------------------------------------------------- headers

    private static String tag(byte[] b, int at) {
        return new String(b, at, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static long le(byte[] b, int at, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | (b[at + i] & 0xff);
        }
        return v;
    }

    private static long be(byte[] b, int at, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = v << 8 | (b[at + i] & 0xff);
        }
        return v;
    }

    /** チャンクをたどり、fmt の byte rate と data の大きさ（書かれていなければファイルの残り）から。 */
    private static int wav(byte[] b) {
        long byteRate = 0;
        for (int at = 12; at + 8 <= b.length; ) {
            String id = tag(b, at);
            long size = le(b, at + 4, 4);
            if (id.equals("fmt ") && at + 16 <= b.length) {
                byteRate = le(b, at + 16, 4);
            } else if (id.equals("data")) {
                long rest = b.length - at - 8;
                if (size == 0 || size > rest) {
                    size = rest;
                }
                return byteRate == 0 ? -1 : (int) (size * 1000 / byteRate);
            }
            at += 8 + size + (size & 1);
        }
        return -1;
    }

    /** ボックスをたどり、moov の中の mvhd の timescale と duration から。 */
    private static int mp4(byte[] b, int from, int to) {
        for (int at = from; at + 8 <= to; ) {
            long size = be(b, at, 4);
            int head = 8;
            if (size == 1) {
                size = be(b, at + 8, 8);
                head = 16;
            } else if (size == 0) {
                size = to - at;
            }
            String type = tag(b, at + 4);
            if (type.equals("moov")) {
                return mp4(b, at + head, (int) Math.min(to, at + size));
            }
            if (type.equals("mvhd")) {
                int p = at + head;
                boolean v1 = b[p] == 1;
                long scale = be(b, p + (v1 ? 20 : 12), 4);
                long duration = be(b, p + (v1 ? 24 : 16), v1 ? 8 : 4);
                return scale == 0 ? -1 : (int) (duration * 1000 / scale);
            }
            if (size < head) {
                return -1;
            }
            at += size;
        }
        return -1;
    }
}
