/*
 * Runs an AR screen as a small state machine that advances on each resume. On the first resume it
 * asks the base activity for camera permission through an ArModeListener. If a later resume
 * arrives with no result, it shows a permission panel whose button is wired to a
 * CloseClickListener. An activity result with request code 165 moves it to HAS_RESULT and
 * remembers the matching item from the list filled by setItemsAndHighlights. The next resume then
 * returns to the previous tab and opens the details screen for that item.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.ui.TabsActivity;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArFragment extends BaseFragment implements TourListView {

	/**
	 * Holds the items searched by objectId in onActivityResult; it is created in onCreate and
	 * replaced wholesale by setItemsAndHighlights.
	 */
	List<TourOrPoi> tours;
	LinearLayout permissionLayout;

	/**
	 * Drives the branch taken in onResume and starts as START_AR in onCreate.
	 */
	ArStatus arState;
	private TourOrPoi selectedPoi;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.debug(getClass(), "onActivity result " + requestCode + " " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 165 is handled, and any result code for it, including a cancel, sets
		// HAS_RESULT so the next resume leaves this tab.
		if (requestCode == 165) {
			arState = ArStatus.HAS_RESULT;
			if (resultCode == Activity.RESULT_OK) {
				// The intent is read only on RESULT_OK; if no item id matches, selectedPoi keeps
				// its previous value.
				String objectId = data.getStringExtra("objectId");
				for (TourOrPoi tour : tours) {
					if (tour.getId().equals(objectId)) {
						selectedPoi = tour;
						break;
					}
				}
			}
		}
	}

	@Override
	public void setItems(Collection<? extends TourOrPoi> contentTours) {
		//not needed here
	}

	@Override
	public void addItems(Collection<? extends TourOrPoi> items) {
		//not needed here
	}

	@Override
	public void setItemsAndSelect(Collection<? extends TourOrPoi> items, TourOrPoi activeItem) {
		//not needed here
	}

	@Override
	public void setItemsAndHighlights(Collection<? extends TourOrPoi> items, Collection<? extends TourOrPoi> highlights) {
		// The highlights are ignored; only the items replace the stored list.
		tours.clear();
		tours.addAll(items);
	}

	@Override
	public void showCategories(List<Category> categories, TreeType type) {
		//not needed here
	}

	@Override
	public void addItemsAndHighlights(Collection<? extends TourOrPoi> items, Collection<? extends TourOrPoi> highlights) {
		//not needed here
	}

	@Override
	public void showEmptyState() {
		//not needed here
	}

	@Override
	public void clearItems() {
		//not needed here
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tours = new ArrayList<>();
		arState = ArStatus.START_AR;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		InflatedView inflated = InflatedView.inflateWithInflater(R.layout.fragment_ar_background, inflater, container);
		permissionLayout = (LinearLayout) inflated.findView(R.id.permission_layout);
		// Stays hidden until a resume finds the state still at NO_PERMISSION.
		permissionLayout.setVisibility(View.INVISIBLE);
		Button permissionButton = (Button) inflated.findView(R.id.permission_button);
		permissionButton.setOnClickListener(new CloseClickListener(this));
		return inflated.getView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (arState == ArStatus.NO_PERMISSION) {
			permissionLayout.setVisibility(View.VISIBLE);
		} else if (arState == ArStatus.START_AR) {
			// The state is set before the request, so a resume that arrives without a result in
			// between shows the permission panel.
			arState = ArStatus.NO_PERMISSION;
			sortByDistance();
		} else if (arState == ArStatus.HAS_RESULT) {
			TabsActivity activity = ((TabsActivity) getActivity());
			activity.selectPreviousTab();
			// Reset so the next visit to this tab starts the AR request again.
			arState = ArStatus.START_AR;
			if (selectedPoi != null) {
				DetailsTabActivity.open(getActivity(), selectedPoi);
				// Cleared so a later result with no match does not reopen the same item.
				selectedPoi = null;
			}
		}
	}

	final void sortByDistance() {
		// When no activity is attached the request is skipped and the state stays at
		// NO_PERMISSION.
		if (isActivityAttached()) {
			getBaseActivity().requestCameraPermission(new ArModeListener(this));
		}
	}

}
