// Stand-in for the market's server, used by the tests and the start command: it is no part of the app.
// The files the app downloads, made in code from the store: PNG images (icons, screenshots,
// banners, posters), APKs (a small zip with a manifest entry), audio books (a zip of short MP3
// tracks), MP3 and PDF files, and HLS video (m3u8 playlists and MPEG-TS segments). Nothing is
// fetched from anywhere.
package marketserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class GeneratedFiles {

    private final Store store;

    GeneratedFiles(Store store) {
        this.store = store;
    }

    private static final Pattern SIZE = Pattern.compile("(\\d{1,4})(?:x(\\d{1,4}))?");
    private static final Pattern NUMBER = Pattern.compile("(\\d+)");

    /** Answers a GET for a file, or null when the path names no file this server makes. */
    Reply serve(Req req) {
        if (!req.method.equals("GET") && !req.method.equals("HEAD")) return null;
        String[] s = req.segments;
        if (s.length == 0) return null;
        String last = s[s.length - 1];
        String lower = last.toLowerCase(Locale.ROOT);

        // Avatars: storage/avatars/<base64 of "avatar_" + userId * 2043>
        if (s.length >= 3 && s[s.length - 3].equals("storage") && s[s.length - 2].equals("avatars")) {
            return avatar(last);
        }

        // Icons: .../<package or book id>/icon/<size>.png
        int iconAt = indexOf(s, "icon");
        if (iconAt > 0 && iconAt == s.length - 2 && isImage(lower) && knownItem(s[iconAt - 1])) {
            int[] wh = size(last, 128, 128);
            return png(wh[0], wh[1], s[iconAt - 1]);
        }

        // Screenshots: .../<package>/screenshot/<type>/[thumb/]<n>.jpg, n from 1 to the app's count
        int shotAt = Math.max(indexOf(s, "screenshot"), indexOf(s, "screenshots"));
        if (shotAt > 0 && isImage(lower) && store.app(s[shotAt - 1]) != null) {
            Store.App app = store.app(s[shotAt - 1]);
            Matcher m = NUMBER.matcher(last);
            if (!m.find()) return null;
            int n = Integer.parseInt(m.group(1));
            if (n < 1 || n > app.screenshots) return Reply.error(404, "no such screenshot");
            boolean thumb = indexOf(s, "thumb") > shotAt || lower.contains("thumb");
            return png(thumb ? 90 : 270, thumb ? 160 : 480, app.packageId + "#" + n);
        }

        // APKs: any path ending in .apk, or .../<package>/apk|multiapk|download, that names a known package
        if (lower.endsWith(".apk") || lower.equals("apk") || lower.equals("multiapk") || lower.equals("download")) {
            for (String segment : s) {
                String pkg = segment.endsWith(".apk") ? segment.substring(0, segment.length() - 4) : segment;
                if (store.app(pkg) != null) {
                    Store.App app = store.app(pkg);
                    return Reply.bytes("application/vnd.android.package-archive", apk(app.packageId, app.versionCode, app.versionName, app.title));
                }
                if (store.data.market.packageId.equalsIgnoreCase(pkg)) {
                    Store.Market mk = store.data.market;
                    return Reply.bytes("application/vnd.android.package-archive", apk(mk.packageId, mk.versionCode, mk.versionName, "market"));
                }
            }
        }

        // Audio books: api/books/<id>/<version>[/...]: the zip of tracks; a .mp3 or .pdf below a book id is one file
        int booksAt = indexOf(s, "books");
        if (booksAt >= 0 && booksAt + 2 < s.length && store.book(s[booksAt + 1]) != null) {
            Store.Book book = store.book(s[booksAt + 1]);
            if (lower.endsWith(".mp3")) return Reply.bytes("audio/mpeg", mp3(2));
            if (lower.endsWith(".pdf")) return Reply.bytes("application/pdf", pdf(book.titleFa));
            if (isImage(lower)) return png(300, 300, book.id);
            return Reply.bytes("application/zip", bookZip(book));
        }

        // Videos: videos/<slug>/master.m3u8, videos/<slug>/<quality>/index.m3u8, .../seg<n>.ts, poster images
        int videosAt = indexOf(s, "videos");
        if (videosAt >= 0 && videosAt + 1 < s.length && store.video(s[videosAt + 1]) != null) {
            Store.Video video = store.video(s[videosAt + 1]);
            if (lower.equals("master.m3u8")) return Reply.bytes("application/vnd.apple.mpegurl", masterPlaylist().getBytes(StandardCharsets.UTF_8));
            if (lower.endsWith(".m3u8")) return Reply.bytes("application/vnd.apple.mpegurl", mediaPlaylist().getBytes(StandardCharsets.UTF_8));
            if (lower.endsWith(".ts")) return Reply.bytes("video/mp2t", tsSegment());
            if (isImage(lower)) return png(320, 480, video.slug);
        }

        // Other pictures the app shows: contents/sliders/<name>, contents/posts/<name>, contents/... (banners, posters, lottery)
        if (indexOf(s, "contents") >= 0 && isImage(lower)) {
            int[] wh = size(last, 720, 300);
            return png(wh[0], wh[1], last);
        }
        if (lower.endsWith(".mp3")) return Reply.bytes("audio/mpeg", mp3(2));
        return null;
    }

    private boolean knownItem(String id) {
        return store.app(id) != null || store.book(id) != null || store.data.market.packageId.equalsIgnoreCase(id);
    }

    private Reply avatar(String name) {
        try {
            String decoded = new String(Base64.getMimeDecoder().decode(name.trim()), StandardCharsets.UTF_8);
            if (decoded.startsWith("avatar_")) {
                long n = Long.parseLong(decoded.substring(7).trim());
                if (n % 2043 == 0 && store.avatars.containsKey(n / 2043)) {
                    return Reply.bytes("image/png", store.avatars.get(n / 2043));
                }
            }
        } catch (IllegalArgumentException e) {
            // not one of ours
        }
        return Reply.error(404, "no avatar");
    }

    private static int indexOf(String[] segments, String name) {
        for (int i = segments.length - 1; i >= 0; i--) if (segments[i].equals(name)) return i;
        return -1;
    }

    private static boolean isImage(String name) {
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp");
    }

    /** "128x128.png" gives 128x128, "96.png" 96x96; anything else the default; at most 1024. */
    private static int[] size(String name, int w, int h) {
        Matcher m = SIZE.matcher(name);
        if (m.find() && name.startsWith(m.group(0))) {
            int a = Math.min(1024, Math.max(1, Integer.parseInt(m.group(1))));
            int b = m.group(2) == null ? a : Math.min(1024, Math.max(1, Integer.parseInt(m.group(2))));
            return new int[]{a, b};
        }
        return new int[]{w, h};
    }

    private static Reply png(int w, int h, String seed) {
        return Reply.bytes("image/png", png(w, h, colorFor(seed)));
    }

    /** A colour of its own for each name, so pictures of different items differ. */
    static int colorFor(String seed) {
        int hash = seed.hashCode();
        int r = 64 + ((hash >>> 16) & 0x7f);
        int g = 64 + ((hash >>> 8) & 0x7f);
        int b = 64 + (hash & 0x7f);
        return (r << 16) | (g << 8) | b;
    }

    /** A PNG of one colour with a lighter band across its middle (8-bit RGB, no interlace). */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
            for (int y = 0; y < height; y++) {
                raw.write(0); // filter: none
                boolean band = y >= height / 3 && y < 2 * height / 3;
                for (int x = 0; x < width; x++) {
                    raw.write(band ? Math.min(255, r + 60) : r);
                    raw.write(band ? Math.min(255, g + 60) : g);
                    raw.write(band ? Math.min(255, b + 60) : b);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
            deflater.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter method, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", compressed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** A small zip shaped like an APK: a manifest entry naming the package and version, a dex header, a jar manifest. */
    static byte[] apk(String packageId, int versionCode, String versionName, String label) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                // Unlike a real APK, whose AndroidManifest.xml is compiled binary XML, this entry
                // is plain text. The zip also carries no APK signature, so Android's package
                // installer will not install it.
                zip.putNextEntry(entry("AndroidManifest.xml"));
                zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                        + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                        + "    package=\"" + packageId + "\"\n"
                        + "    android:versionCode=\"" + versionCode + "\"\n"
                        + "    android:versionName=\"" + versionName + "\">\n"
                        + "    <application android:label=\"" + label.replace("\"", "'") + "\" />\n"
                        + "</manifest>\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(entry("classes.dex"));
                // Unlike a real classes.dex, this holds no code: a 112-byte dex header with only
                // its 8-byte magic set and every other field left zero.
                byte[] dex = new byte[112];
                System.arraycopy("dex\n035\0".getBytes(StandardCharsets.US_ASCII), 0, dex, 0, 8);
                zip.write(dex);
                zip.closeEntry();
                zip.putNextEntry(entry("META-INF/MANIFEST.MF"));
                zip.write("Manifest-Version: 1.0\r\nCreated-By: market stand-in server\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A zip entry with a fixed time, so the same file comes out byte for byte on every request (split downloads join). */
    private static ZipEntry entry(String name) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(1577836800000L); // 2020-01-01
        return entry;
    }

    /** An MP3 of about the given seconds of silence: an empty ID3v2 tag and MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz). */
    static byte[] mp3(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('I');
        out.write('D');
        out.write('3');
        out.write(3);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 4; i++) out.write(0); // tag size 0
        int frames = Math.max(1, seconds * 38);
        for (int f = 0; f < frames; f++) {
            out.write(0xFF);
            out.write(0xFB);
            out.write(0x90);
            out.write(0x64);
            for (int i = 4; i < 417; i++) out.write(0);
        }
        return out.toByteArray();
    }

    /** A one-page PDF with the title in its info dictionary. */
    static byte[] pdf(String title) {
        String body = "%PDF-1.4\n"
                + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >> endobj\n"
                + "4 0 obj << /Title (" + (title == null ? "" : title.replaceAll("[^A-Za-z0-9 ]", "")) + ") >> endobj\n"
                + "trailer << /Root 1 0 R /Info 4 0 R >>\n%%EOF\n";
        return body.getBytes(StandardCharsets.US_ASCII);
    }

    /** An audio book package: one short MP3 per track and a cover image. */
    static byte[] bookZip(Store.Book book) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                int tracks = Math.max(1, book.tracks);
                for (int t = 1; t <= tracks; t++) {
                    zip.putNextEntry(entry(String.format(Locale.ROOT, "track-%02d.mp3", t)));
                    zip.write(mp3(1));
                    zip.closeEntry();
                }
                zip.putNextEntry(entry("cover.png"));
                zip.write(png(64, 64, colorFor(book.id)));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String masterPlaylist() {
        return "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=426x240,CODECS=\"avc1.42c015\"\n240/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42c01e\"\n360/index.m3u8\n";
    }

    /** Two minutes: 60 segments of 2 seconds. */
    static String mediaPlaylist() {
        StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int n = 0; n < 60; n++) list.append("#EXTINF:2.0,\nseg").append(n).append(".ts\n");
        return list.append("#EXT-X-ENDLIST\n").toString();
    }

    /** An MPEG-TS segment of null packets (PID 0x1FFF), 188 bytes each. */
    static byte[] tsSegment() {
        // A real HLS segment carries a PAT, a PMT and the H.264 stream that the master playlist's
        // CODECS announce. These 20 packets (20 × 188 = 3,760 bytes) are all null packets, so a
        // player finds no program to decode, though the media playlist gives each segment 2
        // seconds.
        byte[] out = new byte[188 * 20];
        for (int p = 0; p < 20; p++) {
            int o = p * 188;
            out[o] = 0x47;
            out[o + 1] = 0x1F;
            out[o + 2] = (byte) 0xFF;
            out[o + 3] = (byte) (0x10 | (p & 0x0F));
            for (int i = 4; i < 188; i++) out[o + i] = (byte) 0xFF;
        }
        return out;
    }
}
