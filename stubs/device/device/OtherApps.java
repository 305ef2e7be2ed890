package device;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * DEVICE STAND-IN (not part of the app): the other apps on the phone that the app hands intents to.
 * The camera app (ACTION_IMAGE_CAPTURE) takes a picture, made at run time, into the EXTRA_OUTPUT address
 * it is given (through the ContentResolver, e.g. the app's FileProvider); the gallery (ACTION_PICK,
 * ACTION_GET_CONTENT for images, also behind a chooser) answers with a new picture file in the phone's
 * storage. Every intent for another app can be described whole, as the receiving app would see it:
 * action, address, type, and every extra (a chooser's inner intent, a mail's addresses, subject, text and
 * attachments with their sizes). The phone's mail app reads the mails the replacement server sent (its
 * outbox, {@link #MAILBOX}); {@link #get} fetches an address over the JVM's network, as the phone would,
 * and prints the reply. A link no app on the phone opens (a VIEW of a text without a scheme or of an unknown
 * scheme) throws ActivityNotFoundException from startActivity, as on a phone ({@link Starts}).
 */
public final class OtherApps {

    /** The mailbox of the phone's user: the mails the replacement server sent (its stand-in outbox). */
    static final String MAILBOX = "https://localhost/api/community/outbox";

    /** The schemes the phone's apps open: browser, dialer, mail, maps, store, and the viewers of files. */
    private static final List<String> VIEWED = Arrays.asList("http", "https", "tel", "mailto", "geo", "google.navigation",
            "market", "file", "content");

    private OtherApps() {
    }

    /**
     * Whether an app on the phone takes the intent: a screen of the app, or for a VIEW one of the apps that
     * open its scheme; the camera, gallery, mail (SEND), settings and the chooser take the other actions.
     */
    static boolean taken(Context context, Intent intent) {
        if (intent.getComponent() != null || !Intent.ACTION_VIEW.equals(intent.getAction())
                || context.getPackageManager().resolveActivity(intent, 0) != null) {
            return true;
        }
        return intent.getScheme() != null && VIEWED.contains(intent.getScheme().toLowerCase(Locale.ROOT));
    }

    /** The phone's activity manager: startActivity throws when no app takes the intent. */
    @Implements(Instrumentation.class)
    public static class Starts extends ShadowInstrumentation {
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            check(who, intent);
            return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }

        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                String target, Intent intent, int requestCode, Bundle options) {
            check(who, intent);
            return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }

        private static void check(Context who, Intent intent) {
            if (who != null && !taken(who, intent)) {
                throw new ActivityNotFoundException("No Activity found to handle " + intent);
            }
        }
    }

    /** Prints the reply to a GET of the address: status, type, then the text (JSON laid out) or the size. */
    static String get(String url) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(10000);
        c.setReadTimeout(15000);
        int status = c.getResponseCode();
        String type = c.getContentType();
        StringBuilder sb = new StringBuilder("HTTP " + status + (type != null ? " " + type : ""));
        if (c.getHeaderField("Location") != null) {
            sb.append("\nLocation: ").append(c.getHeaderField("Location"));
        }
        byte[] body;
        try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
            body = in == null ? new byte[0] : in.readAllBytes();
        }
        if (type != null && !type.startsWith("text/") && !type.contains("json") && !type.contains("xml")) {
            return sb.append("\n(").append(body.length).append(" bytes)").toString();
        }
        String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
        try {
            if (type != null && type.contains("json")) {
                text = new com.google.gson.GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                        .toJson(com.google.gson.JsonParser.parseString(text));
            }
        } catch (RuntimeException notJson) {
            // shown as it came
        }
        return sb.append('\n').append(text.trim()).toString();
    }

    private static com.google.gson.JsonArray mailbox() throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(MAILBOX).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(15000);
        try (InputStream in = c.getInputStream()) {
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("mails");
        }
    }

    /** The link in the newest mail (what "{mail}" in a command stands for). */
    static String newestMailLink() throws IOException {
        com.google.gson.JsonArray mails = mailbox();
        if (mails.size() == 0) {
            throw new IllegalArgumentException("the mailbox is empty");
        }
        return mails.get(mails.size() - 1).getAsJsonObject().get("link").getAsString();
    }

    /** The mails in the phone user's mailbox, oldest first: time, address, subject and the link each carries. */
    static String mails() throws IOException {
        com.google.gson.JsonArray mails = mailbox();
        StringBuilder sb = new StringBuilder("(" + mails.size() + " mails)");
        for (com.google.gson.JsonElement e : mails) {
            com.google.gson.JsonObject m = e.getAsJsonObject();
            sb.append('\n').append(m.get("time").getAsString()).append(" to ").append(m.get("to").getAsString())
                    .append(": ").append(m.get("subject").getAsString()).append("\n    ").append(m.get("link").getAsString());
        }
        return sb.toString();
    }

    /**
     * The result another app on the phone gives for this intent (RESULT_OK), with its work done (the picture
     * written); null when no app here answers it.
     */
    public static Intent answer(Context context, Intent intent) throws IOException {
        Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null
                ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                // without an address the camera app hands back a small picture
                return new Intent().putExtra("data", picture(160, 120));
            }
            try (OutputStream os = context.getContentResolver().openOutputStream(output)) {
                picture(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return new Intent();
        }
        boolean pick = Intent.ACTION_PICK.equals(asked.getAction()) || Intent.ACTION_GET_CONTENT.equals(asked.getAction());
        String type = asked.getType();
        if (pick && (type != null ? type.startsWith("image/") : MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(asked.getData()))) {
            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
            dir.mkdirs();
            File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()) + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                picture(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return new Intent().setData(Uri.fromFile(file));
        }
        return null;
    }

    /** A picture as a camera would take it: a sky, a meadow, and the time it was taken. */
    static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(135, 190, 235));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(90, 160, 70));
        canvas.drawRect(0, height * 0.6f, width, height, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 12f);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), width / 20f, height / 6f, paint);
        return bitmap;
    }

    /** The intent as the receiving app sees it: action, address, type, then each extra on its own line. */
    public static String describe(Context context, Intent intent) {
        return describe(context, intent, "    ");
    }

    private static String describe(Context context, Intent intent, String indent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(" type ").append(intent.getType());
        }
        if (intent.getPackage() != null) {
            sb.append(" package ").append(intent.getPackage());
        }
        if (intent.getComponent() != null) {
            sb.append(" for ").append(intent.getComponent().flattenToShortString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                sb.append('\n').append(indent).append(key.replaceFirst("^android\\.intent\\.extra\\.", "")).append(": ")
                        .append(value(context, extras.get(key), indent + "    "));
            }
        }
        return sb.toString();
    }

    private static String value(Context context, Object value, String indent) {
        if (value instanceof Intent) {
            return describe(context, (Intent) value, indent);
        }
        if (value instanceof Uri) {
            return value + " (" + size(context, (Uri) value) + ")";
        }
        if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> list = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            StringBuilder sb = new StringBuilder();
            for (Object item : list) {
                sb.append(list.size() > 1 || item instanceof Uri ? "\n" + indent : sb.length() > 0 ? ", " : "")
                        .append(value(context, item, indent + "    "));
            }
            return sb.toString();
        }
        return String.valueOf(value).replace("\n", "\n" + indent);
    }

    /** The size of what an address holds, as the receiving app would read it. */
    private static String size(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            long n = 0;
            byte[] buffer = new byte[8192];
            for (int r; in != null && (r = in.read(buffer)) > 0; ) {
                n += r;
            }
            return n + " bytes";
        } catch (java.io.FileNotFoundException e) {
            return "nothing there yet";
        } catch (IOException | RuntimeException e) {
            return "unreadable: " + e.getMessage();
        }
    }
}
