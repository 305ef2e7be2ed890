/*
 * Base for poi rows with a title view: stage tours and stage parts get an upper-cased badge prefix
 * before the title, and every other title is rendered from HTML. Subclasses call setTitle from
 * bind and may add a leading drawable or cap the line count.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.BadgeSpan;
import de.mirorix.util.LayoutUtils;

import java.util.Locale;

abstract class TitledPoiHolder extends BaseViewHolder<TourOrPoi> {
    private TextView titleView = ((TextView) getLayoutHolder().findView(R.id.listItemTitle));

    protected TitledPoiHolder(int layoutRes, Context context, ViewGroup parent) {
        super(layoutRes, context, parent);
    }

    private void setPrefixedTitle(TourOrPoi poi, String prefix) {
        SpannableString title = new SpannableString(prefix + " " + poi.getTitle());
        // The badge span covers only the prefix characters, 0 to prefix.length(); flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        title.setSpan(new BadgeSpan(Color.parseColor("#333333"), -1, 0.5f, LayoutUtils.dpToPx(getContext(), 5.0f)), 0, prefix.length(), 33);
        this.titleView.setText(title, TextView.BufferType.SPANNABLE);
    }

    public BaseViewHolder<TourOrPoi> limitTitleLines(boolean limit) {
        // Passing false leaves the current line limit as it is rather than removing an earlier
        // cap.
        if (limit) {
            this.titleView.setMaxLines(5);
        }
        return this;
    }

    protected void setTitleDrawable(int drawableId) {
        this.titleView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    protected void setTitle(TourOrPoi poi) {
        // Stage tours are checked first, so a poi flagged as both a stage tour and a stage part
        // gets the stage-tour prefix.
        if (poi.isStageTour()) {
            setPrefixedTitle(poi, resolveString(R.string.Etappentour).toUpperCase(Locale.ENGLISH));
        } else if (poi.isStageTourPart()) {
            setPrefixedTitle(poi, resolveString(R.string.Etappe).toUpperCase(Locale.ENGLISH));
        } else {
            setTitleHtml(poi.getTitle());
        }
    }

    protected void setTitleHtml(String title) {
        this.titleView.setText(Html.fromHtml(title));
    }
}
