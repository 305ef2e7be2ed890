package de.mirorix.iconnav;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Emsland.R;
import android.support.v4.content.ContextCompat;
import de.mirorix.application.AppConfig2;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.FontFitTextView;

import java.util.List;

/**
 * Grid adapter that pads the last row with empty cells so its items sit in the middle. Every cell
 * is itemSize square.
 */
public class CenteredNavigationGridAdapter extends BaseAdapter {

    /** inflater for the grid item views */
    private LayoutInflater inflater;

    /** number of columns in the grid */
    private int columns;

    private int itemSize;

    /** how many empty cells must be added to the end of the list */
    private int emptyCellCount;

    /**
     * Text layout params filling the item, used when the label is empty or wraps to several lines.
     */
    LinearLayout.LayoutParams fullLayoutParams;

    /** text layout params of the textView, null initially */
    private LinearLayout.LayoutParams textLayoutParams;

    /** weightSum of the container, NaN until read from the first inflated item */
    private float weightSum = Float.NaN;

    private List<NavigationItem> items;

    private int itemBackgroundRes;

    /**
     * columns must be positive; it is used as a divisor.
     */
    public CenteredNavigationGridAdapter(Context context, List<NavigationItem> items, int columns, int itemSize) {
        this.items = items;
        this.columns = columns;
        this.itemSize = itemSize;
        this.inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.weightSum = Float.NaN;
        this.textLayoutParams = null;
        this.fullLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9);
        // Cells needed to complete the last row. For example, 7 items in 3 columns: 7 % 3 = 1, so
        // 2 empty cells and 9 cells in total. A full last row gives 0.
        this.emptyCellCount = (this.items.size() % this.columns) > 0 ? this.columns - (this.items.size() % this.columns) : 0;
    }

    public void setItemBackgroundRes(int backgroundRes) {
        this.itemBackgroundRes = backgroundRes;
    }

    /**
     * Maps a grid cell to an index in items, or -1 for a padding cell. Rows above the last row map
     * one to one.
     */
    protected int toItemPosition(int adapterPosition) {
        int positionToUse = -1;

        //This whole method is to center the last row, but this gets complicated, because of the empty spaces and the last icon in the 2D grid
        if (emptyCellCount == 0 || adapterPosition < getCount() - columns) {
            //this means either there are no buttons in the last row at all or the current position is above the last row
            positionToUse = adapterPosition;
        } else if (adapterPosition >= getCount() - columns) {
            // Column of the cell within the last row.
            int columnPosition = adapterPosition % columns;

            // An even number of empty cells splits evenly. With 4 columns and 6 items there are 2
            // empty cells, so columns 1 and 2 of the last row show items 4 and 5.
            if (emptyCellCount % 2 == 0) { //even number of empty cells
                int paddingColumns = emptyCellCount / 2;
                if (columnPosition >= paddingColumns && columnPosition <= columns - paddingColumns - 1) {
                    //means columnPosition is between the padding columns or on them
                    positionToUse = adapterPosition - paddingColumns;
                } //else the positionToUse is -1
            } else { //odd number of empty cells
                // An odd number of empty cells leaves the middle column (columns / 2) blank and
                // splits the items around it. With 5 columns and 7 items, columns 1 and 3 show
                // items 5 and 6. With 4 columns and 5 items, the single item lands in column 1.
                int lastColumnIndex = columns / 2;
                int paddingColumns = emptyCellCount / 2; //odd number minus one is even, dividing that by two works
                if (columnPosition >= paddingColumns && columnPosition < lastColumnIndex) {
                    positionToUse = adapterPosition - paddingColumns;
                } else if (columnPosition > lastColumnIndex && columnPosition <= columns - paddingColumns - 1) {
                    // The extra minus one skips the blank middle column.
                    positionToUse = adapterPosition - paddingColumns - 1;
                } //else the positionToUse is -1
            }
        }
        return positionToUse;
    }
    public int getCount() {
        // Includes the padding cells, so the grid always ends on a full row.
        return items.size() + emptyCellCount;
    }

    public Object getItem(int position) {
        // Cells have no item object; callers resolve items through toItemPosition.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int adapterPosition, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navigation_grid_item, parent, false);
            // With the cell not clickable, touches reach the GridView, so its OnItemClickListener
            // fires.
            convertView.setClickable(false);
            holder = new GridItemHolder();
            holder.container = (LinearLayout) convertView;
            holder.text = (FontFitTextView) convertView.findViewById(R.id.gridItemTextView);
            holder.image = (ImageView) convertView.findViewById(R.id.gridItemImageView);

            // Text layout params and weightSum are taken once from the first inflated cell. They
            // are later restored on reused cells that were switched to the full-size layout.
            if (textLayoutParams == null) { //initialze the text layout if it has not been done already
                textLayoutParams = (LinearLayout.LayoutParams) holder.text.getLayoutParams();
            }

            if (Float.isNaN(weightSum)) {
                //initialize weightSum
                weightSum = holder.container.getWeightSum();
            }
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        //position == -1 only when no valid item for the position exists
        int position = toItemPosition(adapterPosition);
        // Padding cells stay invisible but keep their square size, so the row keeps its height and
        // width.
        if (position == -1) {
            //set to invisible and return the converview
            holder.container.setVisibility(View.INVISIBLE);
            //call this to set the view to the right size
            holder.container.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        } else {
            NavigationItem item = items.get(position);
            holder.container.setVisibility(View.VISIBLE);
            holder.container.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            holder.container.setBackgroundColor(ContextCompat.getColor(holder.container.getContext(), AppConfig2.getThemeProvider().getTableColorResId()));
            holder.container.setBackgroundResource(itemBackgroundRes);
            holder.image.setImageDrawable(item.getDrawable());

            //build the special callback from the variables to resize on completion
            final FontFitTextView textView = holder.text;
            final LinearLayout layout = holder.container;

            // The callback is replaced on every bind, so it always resizes the views of the
            // current item.
            holder.text.setMultilineListener(new FontFitCallback(this, layout, textView));

            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.text.getContext().getResources().getDimension(R.dimen.fontfittextview_max));
            holder.text.setTextColor(AppConfig2.getThemeProvider().getListTextColorStateList());
            // A null or blank title switches to the full-size text layout with a weight sum of 11.
            // Otherwise the cached layout and weightSum are restored.
            if (item.getTitle() == null || item.getTitle().trim().equals("")) {
                //if there is no label for this item, resize the text and maximize its size
                holder.container.setWeightSum(11);
                holder.text.setLayoutParams(fullLayoutParams);
                holder.text.setText(item.getLabel());
            } else {
                holder.text.setLayoutParams(textLayoutParams);
                holder.container.setWeightSum(weightSum);
                holder.text.setText(item.getLabel());
            }
        }
        return convertView;
    }
}
