/*
 * Renders one child layer row in the map selection list: the title, the attribution text and a
 * layer-type icon. The adapter calls the three-argument bind with the owning group, which fills
 * the text through the plain bind and then styles the icon. The icon is highlighted only when both
 * the group and the child are selected, so a selected child of an unselected group still looks
 * inactive.
 */
package de.mirorix.maps;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.adapters.BaseViewHolder;
import de.mirorix.alpregio.Emsland.R;

class MapLayerChildViewHolder extends BaseViewHolder<MapSource> {

    final MapSelectionAdapter parentAdapter;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView previewImage;

    /**
     * Inflates the child row layout through the base holder and caches its title, subtitle and
     * preview views.
     */
    public MapLayerChildViewHolder(MapSelectionAdapter adapter, Context c, ViewGroup parent) {
        super(R.layout.map_selection_child_layout, c, parent);
        this.parentAdapter = adapter;

        titleView = (TextView) getLayoutHolder().findView(R.id.mapSelectionTextView);
        subtitleView = (TextView) getLayoutHolder().findView(R.id.mapSelectionTextView2);
        previewImage = (ImageView) getLayoutHolder().findView(R.id.mapSelectionPreviewImage);
    }

    /**
     * Maps the child's layer type to a preview drawable; types not listed keep the default map
     * icon. Several types share an icon, such as both bike layers and both winter sports layers.
     */
    private int layerIconResource(MapSource t) {
        int icon = R.drawable.map_default;

        MapLayer mapLayer = t.getLayerType();
        switch (mapLayer) {
            case MIRORIX_OSM:
            case MIRORIX_OSM_WINTER:
                icon = R.drawable.map_osm;
                break;
            case DUMMY_AVALANCHE_REPORT_LAYER:
                icon = R.drawable.map_avalanche_report;
                break;
            case OA_LONG_DISTANCE_CYCLE_WAYS_LAYER:
                icon = R.drawable.map_long_distance_bike;
                break;
            case OA_LONG_DISTANCE_HIKING_WAYS_LAYER:
                icon = R.drawable.map_long_distance_hike;
                break;
            case OA_GRADIENT_DEGREES_LAYER:
                icon = R.drawable.map_slope;
                break;
            case OA_CYCLE_WAYS_LAYER:
                icon = R.drawable.map_bike;
                break;
            case OSM_CYCLE_WAYS_LAYER:
                icon = R.drawable.map_bike;
                break;
            case OA_HIKING_WAYS_LAYER:
                icon = R.drawable.map_hike;
                break;
            case OA_HORSEBACK_RIDING_LAYER:
                icon = R.drawable.map_horse_riding;
                break;
            case OA_MTB_LAYER:
                icon = R.drawable.map_mtb;
                break;
            case OA_SKIRESORTS_LAYER:
                icon = R.drawable.map_wintersports;
                break;
            case OSM_SKIRESORTS_LAYER:
                icon = R.drawable.map_wintersports;
                break;
            case OSM_FREERIDE_LAYER:
                icon = R.drawable.map_skitouring;
                break;
            case TOPO_LAYER:
                icon = R.drawable.map_topo;
                break;
            default:
                break;
        }
        return icon;
    }

    public void bind(MapLayerGroup owner, MapSource t, int index) {
        bind(t, index);

        // Highlighting requires both flags, so a selected child under an unselected group is drawn
        // gray on a transparent background.
        boolean selected = owner.isSelected() && t.isSelected();
        int imageResId = layerIconResource(t);
        previewImage.setImageResource(imageResId);
        setImageTintRes(previewImage, selected ? R.color.white : R.color.map_icon_gray);
        previewImage.setBackgroundResource(selected ? R.drawable.map_selection_child_background : R.color.transparent);
    }

    /**
     * Fills only the texts; icon styling needs the owning group, which this overload does not
     * receive.
     */
    @Override
    public void bind(MapSource t, int index) {
        titleView.setText(t.getName());
        subtitleView.setText(t.getAttribution());
    }

}
