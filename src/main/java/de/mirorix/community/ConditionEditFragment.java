package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;

/*
 * This Fragment is used when the user creates a new conditions
 * It is always retained.
 */
public class ConditionEditFragment extends Fragment {
	// Callback
	ConditionListener listener;

	private Activity activity;
	private ApiListener callback;
	/**
	 * Each valid save replaces this task. An earlier task that is still running is no longer
	 * reattached.
	 */
	private CommunityApiTask task;
	private CommunityUrls repository;

	public void saveCondition(Condition condition) {
		// Location is checked before title. Only the first missing field is reported, and no
		// request is sent.
		if (!condition.hasLocation()) {
			if (listener != null) {
				listener.onProgress(R.string.Es_wurde_kein_Ort_fuer_die_aktuelle_Bedingung_festgelegt_);
			}
		} else if (!condition.hasTitle()) {
			if (listener != null) {
				listener.onProgress(R.string.Bitte_gib_einen_Titel_fuer_die_aktuelle_Bedingung_an_);
			}
		} else {
			callback = new NewConditionCallback(ConditionEditFragment.this);
			task = new CommunityApiTask(activity, repository, callback);
			task.setProgressMessage(R.string.Wird_gesendet____);
			task.postCondition(condition);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (ConditionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement IConditionActionListener");
		}

		try {
			activity = (Activity) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " has to extend from Activity");
		}

		// create a repository instance
		repository = new CommunityUrls(context);
		// see if there is a running CommunityApiTask, if yes re-attach this
		// activity
		if (task != null) {
			// The new activity and repository go to the task here. A finished task delivers its
			// result during this call and is then dropped so it is not delivered twice.
			task.reattach(activity, repository, callback);
			if (task.isFinished()) {
				task = null;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps task and callback across activity recreation, which the reattach in
		// onAttach depends on.
		setRetainInstance(true);
	}

	@Override
	public void onDetach() {
		// Callbacks check listener for null, so results that arrive while detached never reach the
		// old activity.
		listener = null;

		if (task != null) {
			task.cancelProgress();
			task.release();
		}

		super.onDetach();
	}

}
