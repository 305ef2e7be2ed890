/*
 * Shows a dialog holding a MapSelectionListView, preselected with the layer group given through
 * setMapType, and hands that view to a MapTypeListener. The selection is reported when the
 * positive button is pressed, through MapTypeDialogClickListener, and also when the dialog is
 * cancelled, so the listener gets the view either way. The setters return the dialog so they can
 * be chained before showDialog.
 */
package de.mirorix.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.maps.MapLayerGroup;
import de.mirorix.maps.MapSelectionListView;

public class MapTypeDialog extends DialogFragment {

	/**
	 * Cancelling (back key or a touch outside) reports the current selection too, before the
	 * default cancel handling runs.
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
		this.notifyListener();

		super.onCancel(dialog);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Erzeugt einen View, welcher eine Auswahlliste verschiedener Kartenarten darstellt
		mapTypeView = new MapSelectionListView(getActivity());
		// The mapType passed to setMapType must be set before the dialog is created for it to be
		// preselected.
		mapTypeView.setSelection(mapType);

		// Erzeugt einen Dialog mit dem View als Inhalt
		final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppThemeDialog)
											.setTitle(R.string.Kartentyp_waehlen_)
											.setView(mapTypeView)
											.setPositiveButton(R.string.Fertig, new MapTypeDialogClickListener(this))
										.create();

		// Breite anpassen
		dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		return dialog;
	}

	// Attribute
	private MapTypeListener listener;
	/**
	 * Only read when the dialog is created; changing it later does not update an open dialog.
	 */
	private MapLayerGroup mapType;
	private MapSelectionListView mapTypeView;

	/**
	 * Meldet dem Besitzer die aktuelle Auswahl
	 */
	final void notifyListener() {
		// The view is only created in onCreateDialog, so the listener receives the live list view
		// with its current selection.
		if (listener != null)
			listener.onMapTypeSelected(mapTypeView);
	}

	public MapTypeDialog setListener(final MapTypeListener listener) {
		this.listener = listener;
		return this;
	}

	public MapTypeDialog setMapType(final MapLayerGroup mapType) {
		this.mapType = mapType;
		return this;
	}

	public void showDialog(FragmentManager manager) {
		super.show(manager, MapTypeDialog.class.getName());
	}
}
