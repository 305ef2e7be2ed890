package de.mirorix.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import de.mirorix.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Map marker icons. A marker is a round pin with a pointer at the bottom; it shows the category
 * icon of the object (loaded from the icon server through the image loader, see
 * ImageUrlBuilder(String)), a letter label or, for clusters, the number of objects. Drawn markers
 * and loaded icons are kept until clearCache.
 */
public final class MarkerIcons {

	/** Marker edge length in dp. */
	private static final float MARKER_SIZE_DP = 32f;

	private static final int PIN_COLOR = Color.rgb(0x2E, 0x6B, 0x3A);
	private static final int CLUSTER_COLOR = Color.rgb(0xC0, 0x39, 0x2B);
	private static final int BADGE_COLOR = Color.rgb(0x1F, 0x4E, 0x9A);

	private static final Map<String, Bitmap> icons = new HashMap<String, Bitmap>();
	private static final Map<String, Bitmap> markers = new HashMap<String, Bitmap>();

	private MarkerIcons() {
	}

	/**
	 * Edge length of a marker in pixels.
	 */
	public static int getSize() {
		return Math.round(MARKER_SIZE_DP * MyApplication.getAppResources().getDisplayMetrics().density);
	}

	/**
	 * Edge length of a marker icon in pixels (the same as getSize).
	 */
	public static int getIconSize() {
		return getSize();
	}

	/**
	 * The category icon for the icon name, or null when there is none or it cannot be loaded. The
	 * caller owns the returned bitmap (a copy) and may recycle it.
	 */
	public static Bitmap getBitmap(String iconName) {
		Bitmap icon = loadIcon(iconName);
		return icon != null ? icon.copy(icon.getConfig() != null ? icon.getConfig() : Bitmap.Config.ARGB_8888, false) : null;
	}

	/**
	 * The shared, cached category icon; it must not be recycled.
	 */
	private static Bitmap loadIcon(String iconName) {
		if (iconName == null) {
			return null;
		}
		synchronized (icons) {
			Bitmap cached = icons.get(iconName);
			if (cached != null && !cached.isRecycled()) {
				return cached;
			}
		}
		Bitmap bitmap = ImageHelper.getBitmap(new ImageUrlBuilder(iconName).getUrl());
		if (bitmap != null) {
			synchronized (icons) {
				icons.put(iconName, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * A marker showing the category icon; without a name or icon a plain pin.
	 */
	public static BitmapDescriptor getIcon(String iconName) {
		return BitmapDescriptorFactory.fromBitmap(pin("icon:" + iconName, iconName, null, PIN_COLOR, null));
	}

	/**
	 * The same marker as getIcon.
	 */
	public static BitmapDescriptor getMarkerIcon(String iconName) {
		return getIcon(iconName);
	}

	public static BitmapDescriptor defaultMarker(String iconName) {
		return getIcon(iconName);
	}

	/**
	 * The category marker with a badge for an audio guide.
	 */
	public static BitmapDescriptor audioMarker(String iconName) {
		return BitmapDescriptorFactory.fromBitmap(pin("audio:" + iconName, iconName, null, PIN_COLOR, "A"));
	}

	/**
	 * The category marker with a badge for a video.
	 */
	public static BitmapDescriptor videoMarker(String iconName) {
		return BitmapDescriptorFactory.fromBitmap(pin("video:" + iconName, iconName, null, PIN_COLOR, "V"));
	}

	/**
	 * A pin showing a short label, e.g. the waypoint letters A, B, C.
	 */
	public static BitmapDescriptor createLabelIcon(String label) {
		return BitmapDescriptorFactory.fromBitmap(pin("label:" + label, null, label, PIN_COLOR, null));
	}

	/**
	 * A round cluster marker showing the number of objects it stands for.
	 */
	public static BitmapDescriptor createClusterIcon(String count) {
		final String key = "cluster:" + count;
		synchronized (markers) {
			Bitmap cached = markers.get(key);
			if (cached != null && !cached.isRecycled()) {
				return BitmapDescriptorFactory.fromBitmap(cached);
			}
		}
		final int size = Math.round(getSize() * 1.25f);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = size / 2f;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setColor(CLUSTER_COLOR);
		canvas.drawCircle(radius, radius, radius * 0.85f, paint);
		drawCenteredText(canvas, count, radius, radius, size * 0.4f, Color.WHITE);
		synchronized (markers) {
			markers.put(key, bitmap);
		}
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	/**
	 * Drops the drawn markers and the loaded icons.
	 */
	public static void clearCache() {
		synchronized (markers) {
			markers.clear();
		}
		synchronized (icons) {
			icons.clear();
		}
	}

	private static Bitmap pin(String key, String iconName, String label, int color, String badge) {
		synchronized (markers) {
			Bitmap cached = markers.get(key);
			if (cached != null && !cached.isRecycled()) {
				return cached;
			}
		}
		final int size = getSize();
		final int height = Math.round(size * 1.3f);
		Bitmap bitmap = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = size / 2f;

		// pointer below the circle, its tip at the bottom centre (the marker's anchor)
		Path pointer = new Path();
		pointer.moveTo(radius * 0.45f, radius * 1.6f);
		pointer.lineTo(radius * 1.55f, radius * 1.6f);
		pointer.lineTo(radius, height);
		pointer.close();
		paint.setColor(Color.WHITE);
		canvas.drawPath(pointer, paint);
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setColor(color);
		canvas.drawCircle(radius, radius, radius * 0.86f, paint);

		Bitmap icon = loadIcon(iconName);
		if (icon != null && !icon.isRecycled()) {
			float inner = radius * 0.6f;
			RectF dst = new RectF(radius - inner, radius - inner, radius + inner, radius + inner);
			canvas.drawBitmap(icon, null, dst, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		} else if (label != null) {
			drawCenteredText(canvas, label, radius, radius, size * 0.5f, Color.WHITE);
		} else {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(radius, radius, radius * 0.3f, paint);
		}

		if (badge != null) {
			float badgeRadius = radius * 0.42f;
			float cx = size - badgeRadius;
			float cy = badgeRadius;
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, badgeRadius, paint);
			paint.setColor(BADGE_COLOR);
			canvas.drawCircle(cx, cy, badgeRadius * 0.8f, paint);
			drawCenteredText(canvas, badge, cx, cy, badgeRadius * 1.1f, Color.WHITE);
		}

		synchronized (markers) {
			markers.put(key, bitmap);
		}
		return bitmap;
	}

	private static void drawCenteredText(Canvas canvas, String text, float cx, float cy, float textSize, int color) {
		if (text == null) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		canvas.drawText(text, cx, cy + bounds.height() / 2f, paint);
	}
}
