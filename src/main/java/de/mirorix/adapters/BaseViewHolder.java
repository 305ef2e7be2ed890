package de.mirorix.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.images.ImageHelper;

/**
 * Base class for a view holder. The holder gets created with a layout id and an
 * context. The view is inflated and provided via {@link #getLayoutHolder()}.
 * The layout contains an optional layout with a check box that is hidden
 * initially and will be shown if it should be displayed as a selectable list. <br>
 * <br>
 * Listeners for checkbox and item click event get created externally, since the
 * holder does not have access to the {@link ItemEventListener}.
 *
 */
public abstract class BaseViewHolder<T> {

    private Context context;

    private InflatedView layoutHolder;

    /**
     * Both are null when the layout has no selection views, and every use checks for that first.
     */
    private ViewGroup selectionLayout;
    private CheckBox checkBox;


    protected BaseViewHolder(int layoutId, Context context, ViewGroup root) {
        this.context = context;
        this.layoutHolder = InflatedView.inflateWithInflater(layoutId, LayoutInflater.from(context), root);
        this.selectionLayout = (ViewGroup) layoutHolder.findView(R.id.snippet_selection_layout);
        this.checkBox = (CheckBox) layoutHolder.findView(R.id.snippet_selection_checkbox);

        if (this.checkBox != null) {
            // The box itself is not clickable, so taps reach the row. Its state changes only
            // through setSelected() and updateSelectionVisibility().
            this.checkBox.setClickable(false);
        }
    }

    /**
     * Find and return a view holder in the given view. If the view does not contain a holder
     * or it's not one of the expected type a null reference is returned.
     *
     * @param view View to search.
     * @param expectedType Type the holder is expected to have.
     * @param <T> Type of the view holder.
     * @return View holder or null.
     */
    public static <T> T findHolder(View view, int expectedType) {
        // instanceof also rejects null and tags of other types. A view without tags, or with the
        // wrong type, yields null so the caller builds a new holder.
        if (view != null && view.getTag(R.string.KEY_VIEWTYPE) instanceof Integer) {
            Integer actualType = (Integer) view.getTag(R.string.KEY_VIEWTYPE);

            if (actualType != null && actualType == expectedType) {
                //noinspection unchecked
                return (T) view.getTag(R.string.KEY_VIEWHOLDER);
            }
        }

        return null;
    }


    /**
     * Hide the view.
     *
     * @param view
     *            View to hide.
     */
    protected void hide(View view) {
        // GONE removes the view from layout, not just from sight.
        view.setVisibility(View.GONE);
    }

    // ================================ SETTER ==================================

    /**
     * Sets the image view with the color represented by the resource id.
     *
     * @param view
     *            Image view to change the tint color.
     * @param colorId
     *            Resource id of color to apply to image view.
     */
    protected void setImageTintRes(ImageView view, int colorId) {
        setTintColor(view, getColor(colorId));
    }

    /**
     * Set the string represented by the resource id to the text view and show the text view.
     *
     * @param view
     *            Text view to set.
     * @param stringResId
     *            Resource id of string to set.
     */
    protected void setTextRes(TextView view, int stringResId) {
        showText(view, resolveString(stringResId));
    }

    /**
     * Set the string to the text view and show the text view.
     *
     * @param view
     * @param text
     */
    protected void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    public abstract void bind(T item, int position);

    /**
     * Checks or unchecks the check box.
     *
     * @param item
     *            Item to set as checked/unchecked.
     * @param checked
     *            True if item has been checked, false otherwise.
     */
    public void setSelected(T item, boolean checked) {
        // Does nothing without a check box.
        if (hasCheckBox()) {
            checkBox.setChecked(checked);
        }
    }

    /**
     * Loads an image and sets it to the image view.
     *
     * @param imageId
     *            Id of the image.
     * @param imageView
     *            Image view to set.
     */
    protected void loadImage(String imageId, ImageView imageView) {
        ImageHelper.displayUrl(getContext(), imageId, imageView);
    }

    /**
     * Hides or show the views for selecting views.
     *
     * @param selecting
     *            True if in selection mode, false otherwise.
     * @param selectable
     */
    public void updateSelectionVisibility(boolean selecting, boolean selectable) {
        // Selection views show only when the adapter is in selection mode and this item is
        // selectable. Hiding them also unchecks the box, so a reused row shows no stale check.
        if (selectionLayout != null) {
            boolean showSelection = selecting && selectable;
            selectionLayout.setVisibility(showSelection ? View.VISIBLE : View.GONE);
            if (!showSelection && hasCheckBox()) {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * @return True if the view has a check box for selecting items. False otherwise.
     */
    public boolean hasCheckBox() {
        return checkBox != null;
    }

    // ============================= GETTER =============================

    /**
     * @return Returns the context.
     */
    protected Context getContext() {
        return context;
    }

    /**
     * Returns the inflated view with its holder attached.
     *
     * @param viewType View type according to {@link android.widget.BaseAdapter#getViewTypeCount()}.
     * @return The created and initialized view.
     */
    public View createView(int viewType) {
        // Always returns the single view inflated in the constructor. findHolder() reads both tags
        // back, so viewType must match the adapter's type for this row, or the view is never
        // reused.
        View view = getLayoutHolder().getView();
        view.setTag(R.string.KEY_VIEWTYPE, viewType);
        view.setTag(R.string.KEY_VIEWHOLDER, this);

        return view;
    }


    /**
     * Set the tint color of an image view.
     *
     * @param imageView
     *            Image view to tint.
     * @param color
     *            Tint color.
     */
    protected void setTintColor(ImageView imageView, int color) {
        // MULTIPLY scales each pixel by the tint, so white areas take the tint color and
        // transparent areas stay transparent.
        imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Treats the string as html text and sets it to the text view.
     *
     * @param text
     * @param view
     */
    protected void setHtmlText(TextView view, String text) {
        view.setText(Html.fromHtml(text));
        view.setVisibility(View.VISIBLE);
    }


    /**
     * Returns the holder to the inflated layout.
     *
     * @return Returns the layoutHolder.
     */
    protected InflatedView getLayoutHolder() {
        return layoutHolder;
    }

    /**
     * Returns the string by resource id.
     *
     * @param id
     *            Id of the string.
     * @return Returns the string.
     */
    protected String resolveString(int id) {
        return getContext().getString(id);
    }

    /**
     * Returns the color by resource id.
     *
     * @param id
     *            Id of the color.
     * @return Returns the color.
     */
    protected int getColor(int id) {
        // ContextCompat resolves colors also on API levels where Context.getColor is unavailable.
        return ContextCompat.getColor(getContext(), id);
    }

}
