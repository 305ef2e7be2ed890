package de.mirorix.framework;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.mirorix.fragments.RecyclerListFragment;
import de.mirorix.util.HtmlConverter;
import de.mirorix.util.TextHelper;

/**
 * Helper class for various view handling.
 * 
 */
public class ViewUtils {
	/**
	 * Wraps the given view in a SwipeRefreshLayout instance. Pull to refresh will only be available if the recycler view of the given fragment is
	 * currently scrolled to the top.
	 * 
	 * @param view
	 *            the view to wrap
	 * @param parent
	 *            the parent of the view
	 * @param recyclerListFragment
	 *            fragment whose recycler view decides whether pull to refresh is available
	 * @return A SwipeRefreshLayout instance containing the view
	 */
	public static SwipeRefreshLayout wrapInRefreshLayout(View view, ViewGroup parent, RecyclerListFragment recyclerListFragment) {

		// The recycler view of this fragment decides whether a pull gesture starts a refresh.
		ListRefreshLayout refreshLayout = new ListRefreshLayout(parent.getContext(), recyclerListFragment);
		refreshLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Both the wrapped view and the layout fill their parents, so the layout replaces the view
		// one-to-one in the hierarchy.
		refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return refreshLayout;
	}

	/**
	 * Returns the text of an EditText instance converted to HTML, or null if the text is not valid.
	 */
	public static String getValidText(EditText editText) {
		// A null EditText yields null instead of throwing.
		String text = (editText != null) ? HtmlConverter.spannedToHtml(editText.getText()) : null;
		// Text that TextHelper rejects is returned as null, so callers only ever see null or valid
		// HTML.
		return !TextHelper.isNotBlank(text) ? null : text;
	}

	/**
	 * Sets a text in the given EditText.
	 */
	public static void setEditText(EditText editText, String text) {
		// A null text leaves the current content unchanged. editText must be non-null whenever
		// text is non-null.
		if (text != null) editText.setText(HtmlConverter.htmlToSpanned(text));
	}
}
