package de.mirorix.maps;

import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.AlertDialogBuilder;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.markers.MarkerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the actions for a clicked info window. A single action runs directly; several are
 * offered in a dialog with a cancel button.
 */
public class InfoWindowClickHandler implements OnInfoWindowClickListener {

    private MarkerManager markerManager = null;

    private BaseActivity activity = null;

    private MarkerActionsProvider markerActionsProvider;

    public InfoWindowClickHandler(BaseActivity activity, MarkerManager markerManager, MarkerActionsProvider markerActionsProvider) {
        this.markerManager = markerManager;
        this.activity = activity;
        this.markerActionsProvider = markerActionsProvider;
    }

    /**
     * Returns false only for markers the manager does not own. With zero actions it still returns
     * true and does nothing. The list holds the manager's action first, then the provider's
     * actions in their order.
     */
    public static boolean handleMarkerActions(BaseActivity activity, MarkerManager markerManager, Marker marker, MarkerAction... providerActions) {
        if (!markerManager.ownsMarker(marker)) {
            // Only handle our own markers
            return false;
        }

        // Find the options for this marker
        final List<MarkerAction> actions = new ArrayList<>();

        // Add the actions from the marker manager
        MarkerAction action = markerManager.getInfoWindowOption(activity, marker);

        if (action != null) {
            actions.add(action);
        }

        // Add the actions from the caller
        if (providerActions != null && providerActions.length > 0) {
            actions.addAll(Arrays.asList(providerActions));
        }

        // If there is only one action, don't show a dialog
        if (actions.size() == 1) {
            MarkerAction singleAction = actions.get(0);
            // An action without a runnable is skipped silently.
            if (singleAction.action != null) {
                singleAction.action.run();
            }
        }
        // If there are multiple actions, show a dialog asking which to take
        else if (actions.size()>1) {
            List<String> labels = new ArrayList<>();
            for (MarkerAction markerAction : actions) {
                labels.add(markerAction.label);
            }

            // Show the options dialog
            AlertDialogBuilder dialog = AlertDialogFragment.builder()
                    .setItems(labels)
                    .setNegativeButtonId(R.string.Abbrechen)
                    .setCancelable(true);

            // The listener gets this same list, so a selected dialog index matches the label
            // order.
            activity.showDialogWithListener(dialog, new MarkerActionDialogListener(actions));
        }

        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MarkerManager markerManager = this.markerManager;

        // Stays null when there is no provider; handleMarkerActions accepts null.
        MarkerAction[] providerActions = null;
        if (markerActionsProvider != null) {
            providerActions = markerActionsProvider.getMarkerActions(marker);
        }

        // Note that even if we own the marker, it is possible that we handled no actions
        if (!handleMarkerActions(activity, markerManager, marker, providerActions)) {
            if (markerActionsProvider != null) {
                markerActionsProvider.onMarkerDeleted(marker);
            }
        }
    }

}
