/*
 * Creates notification builders with the app's icon setup.
 */
package de.mirorix.framework;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;

public class NotificationHelper {
    /**
     * On Lollipop and later, it uses the given small icon, the accent color and a large icon. On
     * older versions, smallIconId is ignored and icon_notification becomes the small icon.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, int smallIconId) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new NotificationCompat.Builder(context);
            builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
            builder.setSmallIcon(smallIconId)
                    .setLargeIcon(ImageHelper.decodeResourceBitmap(R.drawable.icon_notification));
        } else {
            builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_notification);
        }
        return builder;
    }
}
