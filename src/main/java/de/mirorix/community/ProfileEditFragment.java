package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;

/*
 * This Fragment is used when the user wants to edit his Community
 * profile. It is always retained.
 */
public class ProfileEditFragment extends Fragment {
	// Callback
	ConnectionRetryListener listener;

	private Activity activity;
	/**
	 * Kept so that onAttach can hand the same callback to a task that outlives the activity.
	 */
	private ApiListener callback;
	/**
	 * Each action below replaces this task. An earlier task that is still running is no longer
	 * reattached.
	 */
	private CommunityApiTask task;
	private CommunityUrls repository;

	final void removeProfileImage() {
		callback = new RemoveProfileImageCallback(this);
		task = new CommunityApiTask(activity, repository, callback);
		task.setProgressMessage(R.string._Wird_gespeichert____);
		task.removeProfileImage();
	}

	final void removeBackgroundImage() {
		callback = new RemoveBackgroundCallback(this);
		task = new CommunityApiTask(activity, repository, callback);
		task.setProgressMessage(R.string._Wird_gespeichert____);
		task.removeBackgroundImage();
	}

	public void loadProfile() {
		callback = new LoadProfileCallback(this);
		task = new CommunityApiTask(activity, repository, callback);
		task.loadProfile();
	}

	public void saveProfile(EditProfile oldProfile, EditProfile newProfile) {
		callback = new SaveProfileCallback(this, newProfile);
		task = new CommunityApiTask(activity, repository, callback);
		task.setProgressMessage(R.string._Wird_gespeichert____);
		task.saveProfile(oldProfile, newProfile);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (ConnectionRetryListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement ICommunityProfileActionListener");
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
			// stored result during this call, so it is dropped afterwards to avoid a second
			// delivery.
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
			// Release drops the task's repository. The next onAttach supplies a fresh one through
			// reattach.
			task.release();
		}

		super.onDetach();
	}
}
