/*
 * Drives an on-screen sync status: an optional rotating spinner, plus an icon and a status text
 * that depend on whether credentials exist and whether a sync is active. startObserving runs a
 * SyncStatusHandler once and then registers it for active-sync changes, and stopObserving removes
 * that registration. The authority list is handed to the community preferences to build the idle
 * status text. Views are attached afterwards through bindViews and setSpinner.
 */
package de.mirorix.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;

import java.util.ArrayList;

/**
 * handles content provider synchronization status indicators
 */
public class SyncIndicator {

    BooleanCallback listener;
    ArrayList<String> authorities;
    private Context context;
    private View spinnerView;
    /**
     * Handle returned by addStatusChangeListener. It is non-null from startObserving until
     * stopObserving.
     */
    private Object syncHandle;
    private RotateAnimation spinAnimation;
    private TextView statusText;
    private View iconView;

    private SyncStatusObserver statusObserver;

    /**
     * Default indicator that covers four fixed authorities: the basket, my tours, my comments and
     * my conditions providers.
     */
    public SyncIndicator(Activity activity) {
        this(activity, "de.mirorix.alpregio.Emsland.basketcontentprovider");
        addAuthority("de.mirorix.alpregio.Emsland.mytourscontentprovider");
        addAuthority("de.mirorix.alpregio.Emsland.mycommentscontentprovider");
        addAuthority("de.mirorix.alpregio.Emsland.myconditionscontentprovider");
    }
    
    public SyncIndicator(Activity activity, String authority) {
        super();
        context = activity;
        authorities = new ArrayList<String>();
        addAuthority(authority);
        // The observer is only created here. It is registered by startObserving.
        statusObserver = new SyncStatusHandler(this, activity);
    }

    /**
     * When showing, the spin animation is attached only if one was configured and the view has
     * none, so an animation already on the view is kept. Hiding detaches it.
     */
    void showSpinner(boolean show) {
        if (spinnerView != null) {
            if (show) {
                if (spinAnimation != null && spinnerView.getAnimation() == null) {
                    spinnerView.setAnimation(spinAnimation);
                }
                spinnerView.setVisibility(View.VISIBLE);
            } else {
                spinnerView.setVisibility(View.GONE);
                if (spinAnimation != null) {
                    spinnerView.setAnimation(null);
                }
            }
        }
    }

    /**
     * iconView is used whenever statusText is set, and bindViews assigns both. Without credentials
     * the icon is hidden and the text is left unchanged. During a sync the text is the localized
     * Synchronisieren string plus "...". Otherwise the preferences build it from all authorities.
     */
    final void updateStatusText(boolean isSync) {
        if (statusText != null) {
            boolean enabled = Services.getCommunityPreferences().hasCredentials();
            iconView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (enabled) {
                if (isSync) {
                    String text = context.getString(R.string.Synchronisieren);
                    statusText.setText(text + "...");
                } else {
                    String txt = Services.getCommunityPreferences().syncStatusText(context, authorities);
                    statusText.setText(txt);
                }
            }
        }
    }

    public void startObserving() {
        // Runs the handler once before registering, so the indicator shows the current state
        // without waiting for a change.
        statusObserver.onStatusChanged(0);
        syncHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, statusObserver);
    }
    
    public void bindViews(View iconView, TextView statusText) {
        this.iconView = iconView;
        this.statusText = statusText;
        
        updateStatusText(false);
    }

    public void setSpinner(View spinnerView, boolean animate) {
        this.spinnerView = spinnerView;
        if (animate) {
            // One full turn about the view's centre every 2500 ms, repeated indefinitely at
            // constant speed.
            spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            spinAnimation.setDuration(2500);
            spinAnimation.setRepeatCount(Animation.INFINITE);
            spinAnimation.setInterpolator(new LinearInterpolator());
        }

        // A newly set spinner starts hidden.
        showSpinner(false);
    }
    
    public void setListener(BooleanCallback listener) {
        this.listener = listener;
    }

    public void addAuthority(String authority) {
        this.authorities.add(authority);
    }

    public void stopObserving() {
        // The check turns a second call, or a call made without startObserving, into a no-op.
        if (syncHandle != null) {
            ContentResolver.removeStatusChangeListener(syncHandle);
            syncHandle = null;
        }
    }

}
