/*
 * Counts the entries in the own tours, my conditions and my comments baskets and writes them into
 * MyProfileFragment's three count rows. doInBackground returns one int per basket, in the order
 * the types are passed. onPostExecute maps slots 0, 1 and 2 to the tours, conditions and comments
 * rows through setCountText.
 */
package de.mirorix.community;

import com.drasator.common.AsyncJob;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketHelper;
import de.mirorix.objects.BasketType;

class ProfileCountsTask extends AsyncJob<Void, Void, int[]> {
	final MyProfileFragment	fragment;

	ProfileCountsTask(final MyProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected void onPostExecute(final int[] result) {
		// Any other result, such as null or an array of a different length, leaves the rows
		// untouched and unclickable.
		if (result != null && result.length == 3) {
			fragment.setCountText(this.fragment.tourCountView, R.string.Meine_Touren, result[0]);
			fragment.setCountText(this.fragment.conditionCountView, R.string.Meine_aktuellen_Bedingungen, result[1]);
			fragment.setCountText(this.fragment.commentCountView, R.string.Meine_Kommentare, result[2]);
		}
	}

	@Override
	protected int[] doInBackground(final Void... params) {
		return BasketHelper.getBasketStore(this.fragment.getActivity())
				.countPerBasket(BasketType.OWNTOURS, BasketType.MYCONDITIONS, BasketType.MYCOMMENTS);
	}
}
