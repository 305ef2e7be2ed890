/*
 * Turns layout callbacks into drop results for a target view. onBoundsChangedWithPadding shows the
 * view and records its screen position, onBoundsChanged tints it by whether the pending Y lies
 * within the view's height, and onBoundsChangedWithMargins hides it and notifies the listeners.
 * Only Y is compared, and the recorded position stays 0,0 until onBoundsChangedWithPadding has
 * run.
 */
package de.mirorix.util;

import android.graphics.Color;
import android.view.View;

import de.mirorix.views.LayoutCallback;

import java.util.ArrayList;
import java.util.List;

public class DragTracker implements LayoutCallback {

    private View view;
    private int[] location;
    private List<DropListener> listeners;

    public DragTracker(View view) {
        this.view = view;
        this.location = new int[2];
        this.listeners = new ArrayList<DropListener>();
    }

    @Override
    public void onBoundsChanged(int l, int t, int pendingPosX, int pendingPosY) {
        DebugLog.error(getClass(), "vx=" + location[0] + " vy=" + location[1]);
        DebugLog.error(getClass(), "X=" + pendingPosX + " Y=" + pendingPosY);
        if (pendingPosY >= location[1] && pendingPosY <= location[1] + view.getHeight()) {
            view.setBackgroundColor(Color.argb(200, 255, 50, 50));
        } else {
            view.setBackgroundColor(Color.argb(170, 170, 170, 170));
        }
    }

    @Override
    public void onBoundsChangedWithPadding(int startindex, int endindex, int pendingPosX, int pendingPosY, int padding) {
        view.setVisibility(View.VISIBLE);
        view.getLocationOnScreen(location);
    }

    @Override
    public void onBoundsChangedWithMargins(int startindex, int endindex, int l, int t, int r, int b) {
        view.setVisibility(View.INVISIBLE);
        // A bottom edge inside the target reports a drop onto it; otherwise a move is reported
        // only when endindex is not -1.
        if (b >= location[1] && b <= location[1] + view.getHeight()) {
            for (DropListener listener : listeners) {
                if (listener != null) {
                    listener.onItemDropped(startindex);
                }
            }
        } else {
            if (endindex != -1) {
                for (DropListener listener : listeners) {
                    if (listener != null) {
                        listener.onItemDroppedAt(startindex, endindex);
                    }
                }
            }
        }
    }

    public void addListener(DropListener listener) {
        // Duplicates by equals are ignored; a null entry can be added once and is skipped when
        // notifying.
        if (!listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

}
