package de.mirorix.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.mirorix.views.FloatingLabelLayout;

/**
 * Wrapper class for an inflated view.
 * 
 */
public final class InflatedView {
	private final View view;

	private InflatedView(int layoutId, LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
		// With attachToRoot true and a non-null parent, LayoutInflater returns the parent, so view
		// then holds the parent rather than the inflated layout root.
		this.view = inflater.inflate(layoutId, parent, attachToRoot);
	}

	public InflatedView(View view) {
		this.view = view;
	}

	/**
	 * Creates an instance of {@link InflatedView} by context, attaching the inflated view to the parent.
	 * 
	 * @param layoutId
	 *            layout id of the file to inflate
	 * @param context
	 *            context of the inflater
	 * @param parent
	 *            parent of the inflated view
	 * @return the created instance
	 */
	public static InflatedView inflate(int layoutId, Context context, ViewGroup parent) {
		// Attaches to parent. See the constructor for what getView then returns.
		return new InflatedView(layoutId, LayoutInflater.from(context), parent, true);
	}

	/**
	 * Creates an instance of {@link InflatedView} with the given inflater, without attaching the inflated view to the parent.
	 * 
	 * @param layoutId
	 *            layout id of the file to inflate
	 * @param inflater
	 *            layout inflater
	 * @param parent
	 *            parent of the inflated view
	 * @return the created instance
	 */
	public static InflatedView inflateWithInflater(int layoutId, LayoutInflater inflater, ViewGroup parent) {
		// parent only supplies layout params here; the view is added to no parent.
		return new InflatedView(layoutId, inflater, parent, false);
	}

	public View getView() {
		return view;
	}

	@SuppressWarnings("unchecked")
	public <T> T findView(int id) {
		// Unchecked cast. A wrong target type fails with ClassCastException at the caller's
		// assignment, and an unknown id returns null.
		return (T) view.findViewById(id);
	}

	/**
	 * find FloatingLabel Edit View With ID
	 * 
	 * @param id
	 *            id of the FloatingLabelLayout
	 * @return the contained EditText
	 */
	public EditText findEditText(int id) {
		FloatingLabelLayout floatingLabelEditText = findView(id);
		// id must refer to a FloatingLabelLayout; an unknown id causes a NullPointerException
		// here.
		return floatingLabelEditText.getEditText();

	}
}
