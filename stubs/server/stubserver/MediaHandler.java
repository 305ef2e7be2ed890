/*
 * Replacement server (test stand-in; see ReplacementServer): the audio and video guide files.
 *  - www.hikingportal.example/media/{name}.mp3|.m4a|.mp4: a file of 24 KiB to 88 KiB whose size and bytes follow from
 *    its name (an ID3 header for audio, an ISO-BMFF "ftyp" box for video, then filler), so a download can be
 *    checked byte for byte with expected(name). Other names under /media give 404.
 *  The seed objects' media URLs and the app's R.array.additionalMedia point here. The files go out at a mobile
 *  network's pace: -Dserver.mediaRate bytes a second (default 16384, i.e. 128 kbit/s; 0: at full speed).
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public final class MediaHandler implements Handler {

    static final String HOST = "www.hikingportal.example";

    @Override
    public boolean handle(Call call) throws IOException {
        if (!call.host().equals(HOST) || !call.path().startsWith("/media/")) {
            return false;
        }
        String name = call.path().substring("/media/".length());
        byte[] data = expected(name);
        if (data == null) {
            call.error(404, "no media file " + name);
            return true;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".m4a") ? "audio/mp4" : "audio/mpeg";
        call.bytes(200, type, data, Integer.getInteger("server.mediaRate", 16384));
        return true;
    }

    /** The bytes the server sends for a media file name, or null if it has no such file. */
    public static byte[] expected(String name) {
        if (name.isEmpty() || name.contains("/") || !name.matches(".+\\.(mp3|m4a|mp4)")) {
            return null;
        }
        Random random = new Random(name.hashCode());
        byte[] data = new byte[24 * 1024 + random.nextInt(64 * 1024)];
        random.nextBytes(data);
        byte[] head = name.endsWith(".mp4") ? "\0\0\0\030ftypmp42".getBytes(StandardCharsets.ISO_8859_1)
                : "ID3\3\0\0\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, data, 0, head.length);
        return data;
    }
}
