/*
 * Inflates the way-options panel and keeps its views in step with a WayOptions value.
 * showSpeedRange writes the speed, way type and round-tour state into the views. Two listener
 * objects report user changes back through setOption and setWayType. onCreateView must run before
 * showSpeedRange, because it assigns the three view fields that method reads. Each way-type button
 * carries its WayType as its tag, and the select listener passes that tag on.
 */
package de.mirorix.routing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.WayOptions;
import de.mirorix.views.ButtonGroup;
import de.mirorix.views.ChoiceMode;
import de.mirorix.views.ListButton;

import java.util.Locale;

public class ButtonWayOptionsFragment extends BaseWayOptionsFragment {
    private TextView speedText;
    private ButtonGroup wayTypeGroup;
    private ListButton roundTourButton;

    @Override
    protected void showSpeedRange(WayOptions o) {
        super.showSpeedRange(o);
        // Speed gets one decimal in the device locale, then a blank and the unit string, so 12.5
        // becomes "12.5 " before the unit, or "12,5 " under a German locale.
        String speed = String.format(Locale.getDefault(), "%.1f ", o.getSpeed()) + getString(R.string.km_h);
        speedText.setText(speed);
        WayType wayType = o.getWayType();
        // A null way type, or one with no matching button, leaves the current selection
        // unchanged. The buttons follow the declaration order of WayType.
        if (wayType != null) {
            ListButton button = wayTypeGroup.getButton(wayType.ordinal());
            if (button != null) {
                button.setChecked(true);
            }
        }
        roundTourButton.setChecked(o.isRoundTour());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tourplanning_wayoptions, container, false);
        bindSpeedBar(view, R.id.tourplanning_options_seekbar);
        speedText = (TextView) view.findViewById(R.id.tourplanning_options_speed_text);
        roundTourButton = (ListButton) view.findViewById(R.id.tourplanning_options_roundtour_checkBox);
        roundTourButton.setChoiceMode(ChoiceMode.Multiple);
        roundTourButton.setOnCheckedChangeListener(new RoundTourCheckListener(this));
        ListButton network = (ListButton) view.findViewById(R.id.tourplanning_options_network_button);
        network.setTag(WayType.WayNetwork);
        ListButton shortway = (ListButton) view.findViewById(R.id.tourplanning_options_shortway_button);
        shortway.setTag(WayType.ShortWay);
        ListButton fastway = (ListButton) view.findViewById(R.id.tourplanning_options_fastway_button);
        fastway.setTag(WayType.FastWay);
        ListButton flatway = (ListButton) view.findViewById(R.id.tourplanning_options_flatway_button);
        flatway.setTag(WayType.FlatWay);
        // showSpeedRange looks buttons up by way-type ordinal, so the group order must match it;
        // reordering these arguments would check the wrong button.
        wayTypeGroup = new ButtonGroup(network, shortway, fastway, flatway);
        wayTypeGroup.setListener(new WayTypeSelectListener(this));
        return view;
    }
}
