package de.mirorix.augmentedreality;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.Location;

/**
 *         An instance of this class contains positional and orientation information.
 */
public class ArPoint implements Comparable {

	/**
	 * Zero vector that each projection starts from.
	 */
	private static final Matrix origin = new Matrix(0, 0, 0);

	/*
	 * Static fields are used to express 0, 0, 0 for projectInto.
	 */

	private static volatile CameraProjection viewport = null;

	/*
	 * Static fields are used to reference one common viewport for all ArPoints.
	 */

	private final Matrix screenVector = new Matrix();// final protects reference, not object

	/*
	 * Instance fields are used to avoid object allocation
	 */
	private final Matrix projectedVector = new Matrix();// final protects reference, not object

	// final protects reference, not object
	private final Matrix modelMatrix = new Matrix();
	private final Matrix cameraOffset = new Matrix();

	/**
	 * Reused result buffer for Location.distanceBetween, which writes the distance into index 0.
	 */
	private final float[] distanceResult = new float[1];
	// final protects reference, not object
	private final float[] screenCoords = new float[3];
	private float magnitude = 0f; // length of the vector
	protected ArShape icon = null;
	private volatile IconSprite iconSprite = null;
	protected ArShape secondaryIcon = null;
	private volatile IconSprite secondarySprite = null;
	private String name = null;
	/*
	 * final protects reference, not object
	 */
	private final GeoPosition geoPosition = new GeoPosition();
	private double distance = 0f; // distance in meters, refreshed when the location is updated
	/*
	 * Control flags volatile so that the most up to date value is always read
	 */
	private volatile boolean inRange = false;
	private volatile boolean onScreen = false;
	/*
	 * final protects reference, not object
	 */
	private final Matrix vector = new Matrix();// final protects reference, not object

	private int priority = -1;
	private boolean noAltitude = false;
	private boolean hasRing = false;
	private RingPaint ringPaint = null;
	private volatile IconSprite ringSprite = null;

	private boolean highlighted = false;
	private CircleShape highlightStyle = null;
	private volatile IconSprite highlightSprite = null;

	private float density;
	private Rect textBounds;
	private Paint textPaint;

	/**
	 * The constructor uses configure(String, double, double, double, int) to set its name and position. If the altitude is
	 * zero, the ArPoint's altitude will be set to the user's altitude once a location is given.
	 * 
	 */
	public ArPoint(Context context, String name, double latitude, double longitude, double altitude, int priority) {
		this.density = context.getResources().getDisplayMetrics().density;

		this.textBounds = new Rect();
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setTextSize((int) (14 * this.density));
		this.textPaint.setShadowLayer(1f, 0f, 1f, Color.BLACK);
		configure(name, latitude, longitude, altitude, priority);
	}

	/**
	 * Projects this ArPoint's vector through the specified view.
	 */
	private synchronized void projectInto(CameraProjection viewport, float azimuth, float pitch) {

		if (viewport == null) throw new NullPointerException();

		// set model matrix
		this.modelMatrix.set(origin);
		this.modelMatrix.add(this.vector);
		this.modelMatrix.multiply(DeviceOrientation.getRotationMatrix());
		// project model matrix into viewport based on azimuth / pitch
		viewport.project(this.modelMatrix, this.projectedVector, azimuth, pitch);

		// keep the projected position
		this.cameraOffset.set(this.projectedVector);
	}

	/**
	 * Hit box in normal mode: the icon is centred horizontally on the point and extends its full
	 * height above it. Debug mode rotates the icon by -90°, so width and height swap and the y
	 * test is inverted. A 10 px margin widens the box. Before the first draw the icon size is 0,
	 * leaving a 20 x 20 px box around the point.
	 */
	private synchronized boolean overlapsPoint(float x, float y, ArPoint p) {

		if (p == null) return false;

		// get the screen position of the given point
		p.getScreenVector().getValues(this.screenCoords);

		float originX = this.screenCoords[0];
		float originY = this.screenCoords[1];
		float width = p.getIconWidth();
		float height = p.getIconHeight();
		float leftX = AugmentedReality.debugEnabled ? originX - height / 2 : originX - width / 2;
		float topY = AugmentedReality.debugEnabled ? originY + width / 2 : originY - height;
		float rightX = AugmentedReality.debugEnabled ? leftX + height : leftX + width;
		float bottomY = AugmentedReality.debugEnabled ? topY - width : topY + height;

		float offset = 10f;
		if (AugmentedReality.debugEnabled) {
			if (x >= leftX - offset && x <= rightX + offset && y <= topY + offset && y >= bottomY - offset) {
				return true;
			}
		} else {
			if (x >= leftX - offset && x <= rightX + offset && y >= topY - offset && y <= bottomY + offset) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Tests the centre and four corners of src's box, which is centred vertically here, against
	 * this point's box. The single retest with the roles swapped also catches a small box lying
	 * wholly inside a larger one. Passing false stops further recursion.
	 */
	private synchronized boolean overlapsOther(ArPoint src, boolean retest) {

		if (src == null) return false;

		// get the screen position of src
		src.getScreenVector().getValues(this.screenCoords);

		float originX = this.screenCoords[0];
		float originY = this.screenCoords[1];
		float width = src.getIconWidth();
		float height = src.getIconHeight();
		float leftX = AugmentedReality.debugEnabled ? originX - height / 2 : originX - width / 2;
		float topY = AugmentedReality.debugEnabled ? originY + width / 2 : originY - height / 2;
		float xMidpoint = AugmentedReality.debugEnabled ? leftX + height / 2 : leftX + width / 2;
		float yMidpoint = AugmentedReality.debugEnabled ? topY - width / 2 : topY + height / 2;
		float rightX = AugmentedReality.debugEnabled ? leftX + height : leftX + width;
		float bottomY = AugmentedReality.debugEnabled ? topY - width : topY + height;

		// test the center and the corners of the src box against this ArPoint's box
		if (overlapsPoint(xMidpoint, yMidpoint, this)) {
			return true;
		}

		// top left
		if (overlapsPoint(leftX, topY, this)) {
			return true;
		}

		// top right
		if (overlapsPoint(rightX, topY, this)) {
			return true;
		}

		// bottom left
		if (overlapsPoint(leftX, bottomY, this)) {
			return true;
		}

		// bottom right
		if (overlapsPoint(rightX, bottomY, this)) {
			return true;
		}

		if (retest) {
			return src.overlapsOther(this, false);
		}

		return false;

	}

	private synchronized void updateDistance(Location location) {

		if (location == null) throw new NullPointerException();

		// compute absolute distance to location
		Location.distanceBetween(this.geoPosition.getLatitude(), this.geoPosition.getLongitude(), location.getLatitude(),
				location.getLongitude(), this.distanceResult);

		// result holds the computed distance in meters
		this.distance = this.distanceResult[0];
	}

	private synchronized void drawRing(Canvas canvas) {

		if (canvas == null) throw new NullPointerException();

		// lazy init ring paint
		if (this.ringPaint == null) {
			// The magenta ring paint is created once and reused on later frames.
			this.ringPaint = new RingPaint(Color.MAGENTA, true);
		}

		// get screen position
		getScreenVector().getValues(this.screenCoords);
		float x = this.screenCoords[0];
		float y = this.screenCoords[1];
		float rotation = AugmentedReality.debugEnabled ? -90f : 0f;

		// lazy init ring sprite
		if (this.ringSprite == null) {
			this.ringSprite = new IconSprite(this.ringPaint, x, y, rotation, 1f);
		} else {
			this.ringSprite.update(this.ringPaint, x, y, rotation, 1f);
		}

		// draw ring sprite
		this.ringSprite.draw(canvas);
	}

	private synchronized void drawHighlight(Canvas canvas) {

		if (canvas == null) throw new NullPointerException();

		if (this.icon != null) {
			// lazy init highlight style
			if (this.highlightStyle == null) {
				this.highlightStyle = new CircleShape(getIconWidth(), getIconHeight(), Color.WHITE, Color.argb(100, 0, 255, 0));
			} else {
				this.highlightStyle.setSize(getIconWidth(), getIconHeight());
			}

			// get screen position
			getScreenVector().getValues(this.screenCoords);
			float x = this.screenCoords[0];
			float y = this.screenCoords[1];

			if (AugmentedReality.debugEnabled) {
				y += this.icon.getHeight() / 2;
			} else {
				x -= this.icon.getWidth() / 2;
				y -= this.icon.getHeight();
			}
			float rotation = AugmentedReality.debugEnabled ? -90f : 0f;

			// lazy init highlight sprite
			if (this.highlightSprite == null) {
				this.highlightSprite = new IconSprite(this.highlightStyle, x, y, rotation, 1f);
			} else {
				this.highlightSprite.update(this.highlightStyle, x, y, rotation, 1f);
			}

			// draw highlight sprite
			this.highlightSprite.draw(canvas);

			float centerX = this.screenCoords[0];
			float centerY = this.screenCoords[1];
			float width = getIconWidth();
			float height = getIconHeight();
			
			float topY = AugmentedReality.debugEnabled ? centerY + width / 2 : centerY - height;
			float leftX = AugmentedReality.debugEnabled ? centerX - height / 2 : centerX - width / 2;
			float rightX = AugmentedReality.debugEnabled ? leftX + height : leftX + width;
			float bottomY = AugmentedReality.debugEnabled ? topY - width: topY + height;
			
			Rect tp = new Rect((int) leftX - 10, (int) topY - 10, (int)rightX + 10, (int) bottomY + 10);
			Paint p = new Paint();
			p.setColor(Color.argb(100, 255, 0, 0));
			if (AugmentedReality.debugEnabled) canvas.drawRect(tp, p);
		}
	}

	/**
	 * Range is a 48 dp radius, and ratio scales the x/z components to it. With a 5 km range and
	 * density 2, the range is 96 px and the ratio 5000/96 ≈ 52.1. An x of 3000 then gives dx ≈
	 * 57.6, which is inside the range. The vertical y component is ignored.
	 */
	private synchronized void updateVisibility() {
		this.inRange = false;
		float range = 48f * this.density;
		float ratio = DeviceOrientation.currentRangeKm() * 1000 / range;
		this.vector.getValues(this.screenCoords);

		// Compute distance from x,z axis to ArPoint, skipping a costly sqrt computation by comparing
		// the squared range and comparing it to the radius squared.
		float dx = this.screenCoords[0] / ratio;
		float dz = this.screenCoords[2] / ratio;

		float rangeSquared = range * range;
		float distanceSquared = dx * dx + dz * dz;
		if (distanceSquared < rangeSquared) {
			this.inRange = true;
		}
	}

	/**
	 * Needs inRange and cameraOffset from the current frame. A projected z of -1 or more counts as
	 * at or behind the camera and is never on screen. The box must reach at least 1 px into the
	 * viewport.
	 */
	private synchronized void updateOnScreen() {
		this.onScreen = false;
		if (this.inRange) {
			this.cameraOffset.getValues(this.screenCoords);
			if (this.screenCoords[2] >= -1) {
				return;
			}
			this.cameraOffset.getValues(this.screenCoords);
			float originX = this.screenCoords[0];
			float originY = this.screenCoords[1];
			float width = getIconWidth();
			float height = getIconHeight();
			float leftX = AugmentedReality.debugEnabled ? originX - height / 2 : originX - width / 2;
			float topY = AugmentedReality.debugEnabled ? originY + width / 2 : originY - height / 2;
			float rightX = AugmentedReality.debugEnabled ? leftX + height : leftX + width;
			float bottomY = AugmentedReality.debugEnabled ? topY - width : topY + height;

			if (AugmentedReality.debugEnabled && rightX >= -1 && leftX <= viewport.getWidth() && topY >= -1
					&& bottomY <= viewport.getHeight()) {
				this.onScreen = true;
			} else if (rightX >= -1 && leftX <= viewport.getWidth() && bottomY >= -1 && topY <= viewport.getHeight()) {
				this.onScreen = true;
			}
		}
	}

	/**
	 * Returns the name of this ArPoint.
	 */
	public synchronized String getName() {
		return this.name;
	}

	/**
	 * Draws this ArPoint if it is in range and on the screen.
	 */
	public synchronized void draw(Canvas canvas) {

		if (canvas == null) {
			throw new NullPointerException();
		}

		// Highlight is drawn under the icon and the ring on top of it.
		if (!this.inRange || !this.onScreen) {
			return;
		}

		if (this.highlighted) {
			drawHighlight(canvas);
		}

		drawIcon(canvas);

		if (this.hasRing) {
			drawRing(canvas);
		}

	}

	/**
	 * Projects this ArPoint as viewed after the specified azimuth and pitch and updates its visibility.
	 */
	public synchronized void drawFrame(Canvas canvas, float azimuth, float pitch) {

		if (canvas == null) throw new NullPointerException();

		// Order matters: projection fills cameraOffset, updateVisibility sets inRange, and
		// updateOnScreen reads both.
		if (ArPoint.viewport == null) {
			ArPoint.viewport = new CameraProjection(canvas.getWidth(), canvas.getHeight(), true);
		}
		ArPoint.viewport.setSize(canvas.getWidth(), canvas.getHeight(), false);
		ArPoint.viewport.setFov(CameraProjection.FOV);
		projectInto(ArPoint.viewport, azimuth, pitch);

		updateVisibility();
		updateOnScreen();

	}

	/**
	 * Updates the distance and vector of this ArPoint in respect to the specified location. Also adapts altitude to
	 * location-altitude, if this ArPoint doesn't have one.
	 */
	public synchronized void updateLocation(Location location) {

		if (location == null) throw new NullPointerException();

		updateDistance(location);

		// A point without its own altitude follows the user's altitude on every update.
		if (this.noAltitude) {
			this.geoPosition.setAltitude(location.getAltitude());
		}

		// update vector according to distance and angular offset
		GeoPosition.computeVector(location, this.geoPosition, this.vector);

		// pre-compute magnitude comparators
		this.magnitude = this.vector.length();

		// inRange is refreshed here, but onScreen changes only in the next drawFrame.
		updateVisibility();
	}

	/**
	 * Configures this ArPoint's name and geospatial location. If altitude is 0, this ArPoint's altitude will be set to the
	 * user's location once that is given.
	 */
	public synchronized void configure(String name, double latitude, double longitude, double altitude, int priority) {

		if (name == null) {
			throw new NullPointerException();
		}

		// Text is measured only when the name changes. drawLabel sizes the tag from these bounds.
		if (this.name == null || !this.name.equals(name)) {
			this.textPaint.getTextBounds(name, 0, name.length(), this.textBounds);
		}

		this.name = name;
		this.geoPosition.setPosition(latitude, longitude, altitude);
		this.priority = priority;

		// Resets the flags so a reconfigured point is hidden until its next location update and
		// frame.
		this.inRange = false;
		this.onScreen = false;
		this.vector.set(0, 0, 0);
		this.magnitude = 0;
		// An altitude of exactly 0 is treated as unknown.
		this.noAltitude = altitude == 0;
	}

	/**
	 * Only points currently drawn can be hit.
	 */
	public synchronized boolean containsPoint(float x, float y) {

		if (!this.inRange || !this.onScreen) {
			return false;
		}

		return overlapsPoint(x, y, this);
	}

	/**
	 * Returns whether this ArPoint's boundaries overlap the specified ArPoint.
	 */
	public synchronized boolean overlaps(ArPoint src) {
		return overlapsOther(src, true);
	}

	/**
	 * Returns this ArPoint's priority.
	 */
	public synchronized int getPriority() {
		return this.priority;
	}

	/**
	 * Compares two ArPoints by name.
	 */
	public synchronized int compareToPoint(ArPoint point) {

		if (point == null) throw new NullPointerException();

		// Throws NullPointerException if either name is null. compareTo throws ClassCastException
		// for anything that is not an ArPoint.
		return this.name.compareTo(point.getName());
	}

	protected synchronized void drawIcon(Canvas canvas) {

		if (canvas == null) throw new NullPointerException();

		if (this.icon == null) {
			// The default label icon is created on the first draw and reflects the priority at
			// that time.
			this.icon = new LabelShape(36, 8, true, getPriority());
		}

		// get screen position
		getScreenVector().getValues(this.screenCoords);
		float x = this.screenCoords[0];
		float y = this.screenCoords[1];

		// Shifts the draw origin so the icon sits above the point, with axes swapped in the
		// rotated debug layout.
		if (!AugmentedReality.debugEnabled) {
			x -= this.icon.getWidth() / 2;
			y -= this.icon.getHeight();
		} else {
			x -= this.icon.getWidth() / 2;
			y -= this.icon.getHeight();
		}
		float rotation = AugmentedReality.debugEnabled ? -90f : 0f;

		// lazy init this icon's sprite and then draw the icon
		if (this.iconSprite == null) {
			this.iconSprite = new IconSprite(this.icon, x, y, rotation, 1f);
		} else {
			this.iconSprite.update(this.icon, x, y, rotation, 1f);
		}

		this.iconSprite.draw(canvas);

		if (this.secondaryIcon != null && this.icon != null) {
			// lazy init secondary icon sprite and draw it above the icon
			y -= this.secondaryIcon.getHeight() / 2;
			y -= this.icon.getHeight() / 1.5f;

			x += this.secondaryIcon.getWidth() / 2;

			if (this.secondarySprite == null) {
				this.secondarySprite = new IconSprite(this.secondaryIcon, x, y, rotation, 1f);
			} else {
				this.secondarySprite.update(this.secondaryIcon, x, y, rotation, 1f);
			}
			this.secondarySprite.draw(canvas);
		}

		drawLabel(canvas);
	}

	/**
	 * Returns this ArPoint's distance in meters from current location.
	 */
	public synchronized double getDistance() {
		return this.distance;

	}

	/**
	 * Must run after drawIcon, which initialises icon and fills screenCoords. Each rotate is
	 * undone by the opposite rotate, so later drawing on the canvas is not left rotated.
	 */
	protected synchronized void drawLabel(Canvas canvas) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(100, 0, 0, 0));

		int xStart = Math.round(this.screenCoords[0]);
		int yStart = Math.round(this.screenCoords[1] - this.icon.getHeight() * 1.2f);

		canvas.rotate(45f, xStart, yStart);

		// tag-shaped background, as long as the label text
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		int rightX = (int) (this.density * 11f) + xStart;
		int baseY = yStart - (int) (13.3f * this.density);
		int leftX = xStart - (int) (this.density * 11f);

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(xStart, yStart);
		path.lineTo(rightX, baseY);
		// The tag grows with the text. For a 100 px wide name at density 2, the tag reaches 116 px
		// beyond the base, and it is 22 dp wide.
		path.lineTo(rightX, baseY - (this.textBounds.right - this.textBounds.left) - this.density * 8f);
		path.lineTo(leftX, baseY - (this.textBounds.right - this.textBounds.left) - this.density * 8f);
		path.lineTo(leftX, baseY);
		path.lineTo(xStart, yStart);
		path.close();
		canvas.drawPath(path, paint);

		// stroke
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawPath(path, paint);

		canvas.rotate(-45f, xStart, yStart);

		int textX = Math.round(this.screenCoords[0] + 14f * this.density);
		int textY = Math.round(this.screenCoords[1] - this.icon.getHeight() * 1.5f);

		canvas.rotate(-45f, textX, textY);
		canvas.drawText(getName(), textX, textY, this.textPaint);
		canvas.rotate(45f, textX, textY);
	}

	@Override
	public int compareTo(Object another) {
		return compareToPoint((ArPoint) another);
	}

	/**
	 * Returns the length of this ArPoint's vector
	 */
	public synchronized float getMagnitude() {
		return this.magnitude;
	}

	/**
	 * Returns whether this ArPoint is in range
	 */
	public synchronized boolean isInRange() {
		return this.inRange;
	}

	@Override
	public synchronized boolean equals(Object another) {

		// Points are equal by name alone. Comparing with null or a non-point returns false, and a
		// point that has no name throws.
		if (!(another instanceof ArPoint)) return false;
		if (this.name == null) throw new NullPointerException();

		return this.name.equals(((ArPoint) another).getName());
	}

	@Override
	public synchronized int hashCode() {
		return this.name == null ? 0 : this.name.hashCode();
	}

	/**
	 * Returns whether this ArPoint is on the screen
	 */
	public synchronized boolean isOnScreen() {
		return this.onScreen;
	}

	/**
	 * Returns this ArPoint's projected screen position.
	 */
	public synchronized Matrix getScreenVector() {
		// Returns one shared instance that is overwritten on the next call, so callers must read
		// it straight away.
		this.screenVector.set(this.cameraOffset);
		return this.screenVector;
	}

	/**
	 * Returns this ArPoint's vector.
	 */
	public synchronized Matrix getVector() {
		// Returns the live internal matrix, not a copy.
		return this.vector;
	}

	/**
	 * Returns this ArPoint's icon height.
	 */
	public synchronized float getIconHeight() {
		// The icon size is 0 until the first draw creates the sprite.
		if (this.iconSprite == null) {
			return 0;
		}
		return this.iconSprite.getHeight();
	}

	/**
	 * Returns this ArPoint's icon width.
	 */
	public synchronized float getIconWidth() {
		if (this.iconSprite == null) {
			return 0;
		}
		return this.iconSprite.getWidth();
	}

	/**
	 * Returns this ArPoint's altitude.
	 */
	public synchronized double getAltitude() {
		return this.geoPosition.getAltitude();
	}

	/**
	 * Returns this ArPoint's latitude.
	 */
	public synchronized double getLatitude() {
		return this.geoPosition.getLatitude();
	}

	/**
	 * Returns this ArPoint's longitude.
	 */
	public synchronized double getLongitude() {
		return this.geoPosition.getLongitude();
	}

}
