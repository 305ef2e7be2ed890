/*
 * Binds a condition row. It shows the risk description if present; otherwise it shows the long
 * text, or the weather description when there is no long text, and hides the unused text view. The
 * date is shown only when DateFormats.parseAnyDate can read the inspection day.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DateFormats;

public class ConditionViewHolder extends TourOrPoiItemHolder
{
	private TextView riskView;
	private TextView shortDescriptionView;
	private TextView dateView;

	public ConditionViewHolder(final Context context, final ViewGroup parent)
	{
		super(R.layout.list_item_condition, context, parent);
		riskView = (TextView) getLayoutHolder().findView(
				R.id.listItemRiskDescription);
		shortDescriptionView = (TextView) getLayoutHolder().findView(
				R.id.listItemShortDescription);
		dateView = (TextView) getLayoutHolder().findView(R.id.listItemDate);
	}

	@Override
	public void bind(final TourOrPoi item, final int position)
	{
		setTitle(item);

		// Example: no risk, no long text, but a weather description shows the weather text; all
		// three missing hides both text views.
		final String risk = item.getRiskDescription();
		if (risk != null)
		{
			setHtmlText(riskView, risk);
			hide(shortDescriptionView);
		}
		else
		{
			hide(riskView);

			String text = item.getLongText();
			if (text == null)
			{
				text = item.getWeatherDescription();
			}

			if (text != null)
			{
				setHtmlText(shortDescriptionView, text);
			}
			else
			{
				hide(shortDescriptionView);
			}
		}

		final String date = DateFormats.parseAnyDate(item
				.getDayOfInspection());
		if (date != null)
		{
			showText(dateView, date);
		}
		else
		{
			hide(dateView);
		}

		bindImage(item);
	}
}
