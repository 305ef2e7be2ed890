/*
 * Draws the AR markers over the camera image. Each onDraw takes the shared point list, frames
 * every point with the pan offset and updates its location, and keeps only those in range and on
 * screen. When map support is on, it pushes overlapping points apart, then draws the kept points
 * in reverse order and finally the density scale. An atomic flag makes a draw that starts while
 * another is running skip its pass.
 */
package de.mirorix.augmentedreality;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class OverlayView extends View
{
	private final PointF				offset			= new PointF(0, 0);
	private final AtomicBoolean			drawing			= new AtomicBoolean(false);
	private final DensityScale			scale;
	private final float[]				projected;
	private final List<ArPoint>			visible;
	private final TreeSet<ArPoint>		occupied;

	public OverlayView(Context context)
	{
		super(context);
		scale = new DensityScale(context.getResources().getDisplayMetrics().density);
		projected = new float[3];
		visible = new ArrayList<ArPoint>();
		occupied = new TreeSet<ArPoint>();
	}

	/**
	 * For each unclaimed on-screen point, every other unclaimed point that overlaps it is moved
	 * down by 100 px times a running count (100, 200, ...) and reframed, then claimed, so each
	 * stack is fanned out once. occupied is a TreeSet without a comparator, so ArPoint must be
	 * Comparable and membership follows compareTo.
	 */
	private void offsetOverlapping(Canvas canvas, List<ArPoint> list)
	{
		occupied.clear();
		for (ArPoint p1 : list)
		{
			if (!occupied.contains(p1) && p1.isOnScreen())
			{
				int c = 1;
				for (ArPoint p2 : list)
				{
					if (!p1.equals(p2) && !occupied.contains(p2) && p2.isOnScreen())
					{
						if (p1.overlaps(p2))
						{
							p2.getVector().get(projected);
							projected[1] += 100 * c;
							p2.getVector().set(projected);
							p2.drawFrame(canvas, offset.x, offset.y);
							c++;
							occupied.add(p2);
						}
					}
				}
				occupied.add(p1);
			}
		}
	}

	/**
	 * Offsets add up, so repeated drags pan further; they take effect at the next drawFrame.
	 */
	public void translate(float x, float y)
	{
		offset.x += x;
		offset.y += y;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// compareAndSet lets only one caller enter; a call that finds the flag already set draws
		// nothing.
		if (canvas != null && drawing.compareAndSet(false, true))
		{
			List<ArPoint> list = DeviceOrientation.getPoints();
			visible.clear();
			for (ArPoint point : list)
			{
				point.drawFrame(canvas, offset.x, offset.y);
				point.updateLocation(DeviceOrientation.getLocation());
				if (point.isInRange() && point.isOnScreen())
				{
					visible.add(point);
				}
			}

			List<ArPoint> list2 = visible;
			if (AugmentedReality.mapSupported)
			{
				offsetOverlapping(canvas, list2);
			}
			// Drawn from last to first, so earlier entries in the list end up on top.
			ListIterator<ArPoint> iter = list2.listIterator(list2.size());
			while (iter.hasPrevious())
			{
				iter.previous().draw(canvas);
			}

			scale.draw(canvas);
			drawing.set(false);
		}
	}
}
