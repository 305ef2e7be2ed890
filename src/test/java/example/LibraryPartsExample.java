package example;

import com.google.c.g.b.i;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.detector.Detector;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.lantemex.core.util.CacheKeys;
import com.lantemex.core.util.StreamUtils;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * EXAMPLE (not a test, not part of the app): the library parts no app code calls, each on input made here,
 * printing what came back. README: mvn -q test -Dtest=LibraryPartsExample
 */
public class LibraryPartsExample {

    @Test
    public void run() throws Exception {
        // com.lantemex.core.util.CacheKeys: keys of a Universal Image Loader memory cache, listed and removed by prefix
        MemoryCache cache = new WeakMemoryCache();
        for (String image : new String[]{"tour/1500001", "tour/1500007", "poi/3000001"}) {
            cache.put(CacheKeys.sizedKey(image, new ImageSize(840, 420)), null); // the keys are the point here, not the bitmaps
        }
        System.out.println("CacheKeys: cache keys " + cache.keys());
        System.out.println("CacheKeys.listKeysWithPrefix(\"tour/\"): " + CacheKeys.listKeysWithPrefix("tour/", cache));
        CacheKeys.removeWithPrefix("tour/", cache);
        System.out.println("CacheKeys.removeWithPrefix(\"tour/\"): keys left " + cache.keys());

        // com.lantemex.core.util.StreamUtils: a stream copied with its progress check, one whose check declines, one drained
        byte[] data = new byte[100000];
        Arrays.fill(data, (byte) 'x');
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        IoUtils.CopyListener progress = (copied, total) -> {
            System.out.println("  progress " + copied + " of " + total + " bytes");
            return true;
        };
        boolean whole = StreamUtils.copyWithCheck(new ByteArrayInputStream(data), copy, progress, 32768);
        System.out.println("StreamUtils.copyWithCheck: " + whole + ", " + copy.size() + " bytes copied");
        ByteArrayOutputStream stopped = new ByteArrayOutputStream();
        boolean declined = StreamUtils.copyWithCheck(new ByteArrayInputStream(data), stopped, (copied, total) -> false, 32768);
        System.out.println("StreamUtils.copyWithCheck, check declines: " + declined + ", " + stopped.size() + " bytes copied");
        ByteArrayInputStream rest = new ByteArrayInputStream(data);
        StreamUtils.drain(rest);
        System.out.println("StreamUtils.drain: " + rest.available() + " bytes left to read");

        // com.google.c.g.b.i: the three finder patterns ZXing's detector found in a QR code made here
        BitMatrix code = new QRCodeWriter().encode("https://www.hikingportal.example/en/r/1500001/", BarcodeFormat.QR_CODE, 200, 200);
        ResultPoint[] points = new Detector(code).detect().getPoints();
        i patterns = new i(new FinderPattern[]{(FinderPattern) points[0], (FinderPattern) points[1], (FinderPattern) points[2]});
        System.out.println("i.a(): " + patterns.a() + ", i.b(): " + patterns.b() + ", i.c(): " + patterns.c()
                + " (module size " + patterns.a().getEstimatedModuleSize() + ")");
    }
}
