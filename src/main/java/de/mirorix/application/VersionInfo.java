/*
 * Collects app, device, OS and locale details once in the constructor and formats them as a user
 * agent string or a multi-line support text. When the package lookup fails, placeholder texts
 * stand in and construction still completes. A build date that cannot be read is left null. That
 * date is the timestamp of the classes.dex entry inside the installed package file.
 */
package de.mirorix.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DateFormats;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VersionInfo {
    private Context context;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String osName;
    private String appName;
    private String languageName;
    private String localeTag;
    private String deviceName;
    private String modelName;
    private String buildDate;

    public VersionInfo(Context context) {
        this.context = context;

        // Spaces in the app name become underscores so that the name forms a single user agent
        // token.
        this.appName = context.getString(R.string.app_name).replace(" ", "_");

        try {
            ComponentName comp = new ComponentName(context, VersionInfo.class);
            // Looks up the package of this class's own component; on failure the placeholders
            // below are used and versionCode is 0.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);

            this.packageName = pinfo.packageName;
            this.versionName = pinfo.versionName;
            this.versionCode = pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            this.packageName = "unknown package";
            this.versionName = "unknown version";
            this.versionCode = 0;
            e.printStackTrace();
        }

        this.deviceName = Build.DEVICE;
        if (this.deviceName == null) {
            this.deviceName = "unknown device";
        }

        this.modelName = Build.MODEL;
        if (this.modelName == null) {
            this.modelName = "unknown model";
        }

        // The release string gets a codename appended: fixed names for the listed API levels,
        // otherwise the name of a Build.VERSION_CODES constant whose value equals SDK_INT.
        this.osName = "Android " + Build.VERSION.RELEASE;
        String codeName = null;
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.LOLLIPOP:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                codeName = "Lollipop";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                codeName = "Ice Cream Sandwich";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                codeName = "Jelly Bean";
                break;
            case Build.VERSION_CODES.KITKAT:
                codeName = "KitKat";
                break;
            case Build.VERSION_CODES.KITKAT_WATCH:
                codeName = "Wear";
                break;
            case Build.VERSION_CODES.M:
                codeName = "Marshmallow";
                break;
            default:
                codeName = "";
                // Scans all public fields; a non-int field makes getInt throw, leaving fieldValue
                // at -1 so it never matches. If several constants share the value the last one
                // found wins, and with no match the codename stays empty.
                Field[] fields = Build.VERSION_CODES.class.getFields();
                for (Field field : fields) {
                    int fieldValue = -1;
                    String fieldName = field.getName();
                    try {
                        // The fields are static, so the object passed to getInt is ignored.
                        fieldValue = field.getInt(new Object());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (fieldValue == Build.VERSION.SDK_INT) {
                        codeName = fieldName;
                    }
                }
                break;
        }
        if (codeName != null) {
            this.osName = this.osName.concat(" " + codeName);
        }

        // Uses the configuration locale, so the language name is given in that locale's display
        // form and the tag looks like de_DE.
        this.languageName = context.getResources().getConfiguration().locale.getDisplayLanguage();
        this.localeTag = context.getResources().getConfiguration().locale.toString();

        buildDate = readBuildDate();
    }

    private String readBuildDate() {
        String formattedDate = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // sourceDir is the path of the installed APK; the modification time of its classes.dex
            // entry is formatted as the build date, and null is returned when the entry is absent
            // or reading fails.
            ZipFile zf = applicationInfo != null ? new ZipFile(applicationInfo.sourceDir) : null;
            ZipEntry ze = zf != null ? zf.getEntry("classes.dex") : null;
            if (ze != null) {
                formattedDate = DateFormats.formatGermanDateTime(ze.getTime());
            }
            if (zf != null) {
                zf.close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    public String getUserAgent() {
        // Only lowercase umlauts are transliterated; e.g. app name Mein Ort with version 2.1 makes
        // the string start with Mein_Ort/2.1.
        return (appName + "/" + versionName + " (trailportal; " + deviceName + "-" + modelName + "; " + osName + "; " + localeTag + ")").replace("ä", "ae").replace("ü", "ue").replace("ö", "oe");
    }

    public String getSupportInfo() {
        StringBuilder sb = new StringBuilder();
        // The fixed German locale only affects formatting of the %d values; the headings come from
        // string resources.
        sb.append(String.format(Locale.GERMANY, "%s:\n%s\n%s\n", context.getString(R.string.App), appName, packageName));
        sb.append(String.format(Locale.GERMANY, "version %s (%d)", versionName, versionCode));
        // The build line is left out when readBuildDate returned null.
        if (buildDate != null) {
            sb.append(String.format(Locale.GERMANY, "\nbuild %s", buildDate));
        }
        sb.append(String.format(Locale.GERMANY, "\n\n%s:\n%s (%s)", context.getString(R.string.Geraet), modelName, deviceName));
        sb.append(String.format(Locale.GERMANY, "\n\n%s:\n%s \nsdk %d, release %s", context.getString(R.string.Betriebssystem), osName, Build.VERSION.SDK_INT, Build.VERSION.RELEASE));
        sb.append(String.format(Locale.GERMANY, "\n\n%s:\n%s (%s)", context.getString(R.string.Sprache), languageName, localeTag));

        return sb.toString();
    }
}
