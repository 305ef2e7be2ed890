/*
 * Feeds the map layer groups and their children from the MapLayerManager singleton into an
 * expandable list and handles its clicks. Rows are built by the group and child view holders and
 * reused through the holder stored on a recycled view. Tapping a group or child row removes that
 * entry from the model and redraws the list. The expand button on a group row toggles expansion
 * through onClick instead. Positions double as ids, which hasStableIds reports as stable.
 */
package de.mirorix.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import de.mirorix.adapters.BaseViewHolder;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DebugLog;

public class MapSelectionAdapter extends BaseExpandableListAdapter
        implements View.OnClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    private Context context;
    private MapSelectionListView listView;
    private MapLayerManager groupsModel;

    /**
     * Registers itself as the list's group and child click listener on construction, so creating
     * the adapter is enough to wire up click handling.
     */
    public MapSelectionAdapter(Context context, MapSelectionListView listView) {
        this.context = context;
        this.listView = listView;

        this.listView.setOnGroupClickListener(this);
        this.listView.setOnChildClickListener(this);

        groupsModel = MapLayerManager.getInstance();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupsModel.getGroupAt(groupPosition).getChild(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // A null holder means there is no reusable view, so a new holder inflates one; otherwise
        // the recycled view is rebound.
        MapLayerChildViewHolder holder = (MapLayerChildViewHolder) BaseViewHolder.findHolder(convertView, 0);
        if (holder == null) {
            holder = new MapLayerChildViewHolder(this, context, parent);
            convertView = holder.createView(0);
        }
        MapLayerGroup owner = groupsModel.getGroupAt(groupPosition);
        MapSource child = owner.getChild(childPosition);
        holder.bind(owner, child, childPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupsModel.getGroupAt(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupsModel.getGroupAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupsModel.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MapLayerGroupViewHolder holder = (MapLayerGroupViewHolder) BaseViewHolder.findHolder(convertView, 0);
        if (holder == null) {
            holder = new MapLayerGroupViewHolder(this, context, parent, this);
            convertView = holder.createView(0);
        }
        holder.bind(groupsModel.getGroupAt(groupPosition), groupPosition, isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView v, View childView, int groupPosition, int childPosition, long id) {
        // Returning true consumes the click, so the list applies no default handling after the
        // removal.
        groupsModel.removeLayer(groupPosition, childPosition);
        listView.invalidateViews();
        return true;
    }

    @Override
    public void onClick(View v) {
        DebugLog.error(getClass(), " " + v.getTag());
        // Reads the group position from the button's tag, which the group holder sets as a decimal
        // string. It then toggles expansion and updates the arrow on the clicked view directly.
        int groupPos = Integer.parseInt((String) v.getTag());
        if (listView.isGroupExpanded(groupPos)) {
            listView.collapseGroup(groupPos);
            ((ImageView) v).setImageResource(R.drawable.pfeil_ausklappen);
        } else {
            listView.expandGroup(groupPos);
            ((ImageView) v).setImageResource(R.drawable.pfeil_einklappen);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView v, View t, int groupPosition, long id) {
        DebugLog.error(getClass(), "Group Selected");
        // Consuming the click with true stops the list from expanding or collapsing the group on a
        // row tap, leaving that to the expand button.
        groupsModel.removeGroupAt(groupPosition);
        listView.invalidateViews();
        return true;
    }
}
