/*
 * Binds an offer row with title, snippet and image. The price area is shown only when the price
 * text is not blank, and the price is prefixed with the R.string.ab text and a space.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.TextHelper;

public class OfferViewHolder extends TourOrPoiItemHolder
{

	private TextView priceView;
	private FrameLayout offerLayout;

	public OfferViewHolder(final Context context, final ViewGroup parent)
	{
		super(R.layout.list_item_offer, context, parent);
		priceView = (TextView) getLayoutHolder().findView(
				R.id.listItemOfferPrice);
		offerLayout = (FrameLayout) getLayoutHolder().findView(
				R.id.listItemOfferLayout);
	}

	@Override
	public void bind(final TourOrPoi item, final int position)
	{
		setTitle(item);

		setDistance(item.getSnippetString(false));

		// A blank price hides the whole offer layout rather than just the price text.
		if (TextHelper.isNotBlank(item.getPriceText()))
		{
			offerLayout.setVisibility(View.VISIBLE);
			showText(priceView,
					resolveString(R.string.ab).concat(" ").concat(item.getPriceText()));
		}
		else
		{
			hide(offerLayout);
		}

		bindImage(item);
	}
}
