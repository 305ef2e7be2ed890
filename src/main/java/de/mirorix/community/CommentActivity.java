package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.framework.ActivityResults;
import de.mirorix.navigation.CommunityMenuLink;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.DebugLog;

/**
 * Writes a comment (rating, text, photos) on the object named by the extras CATEGORY and
 * RELATED_OBJECT. NewCommentFragment is the form, the retained CommentSubmitFragment sends it.
 * Without a login the login screen comes first (request code 17). A sent comment finishes the
 * activity with RESULT_OK.
 */
public class CommentActivity extends SingleFragmentActivity implements CommentActionListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Kommentare);

		// The form is set up anyway; if the login fails, onActivityResult closes the activity.
		if (savedInstanceState == null && !Services.getCommunityPreferences().hasCredentials()) {
			startActivityForResult(CommunityMenuLink.createActivityIntent(this), 17);
		}

		// After recreation the fragment manager restores both fragments.
		if (savedInstanceState == null) {
			final Comment comment = new Comment(getIntent().getStringExtra("CATEGORY"),
					getIntent().getStringExtra("RELATED_OBJECT"));
			final Bundle arguments = new Bundle();
			arguments.putParcelable("newcomment", comment);
			final NewCommentFragment fragment = new NewCommentFragment();
			fragment.setArguments(arguments);

			addFragment(new CommentSubmitFragment());
			replaceFragment(fragment);
		}
	}

	@Override
	public void onCommentSubmit(final Comment commentData) {
		final CommentSubmitFragment submitFragment = findFragmentByClass(CommentSubmitFragment.class);
		if (submitFragment != null && commentData != null) {
			submitFragment.submitComment(commentData);
		}
	}

	/**
	 * The comment has been sent.
	 */
	@Override
	public void clearRoute() {
		ActivityResults.setOkResultIfCalled(this);
		finish();
	}

	@Override
	public void onProgress(final int messageId) {
		showErrorMessage(messageId);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 17 is the login started in onCreate; without it there is nothing to comment with.
		if (requestCode == 17 && !ActivityResults.isResultOk(resultCode)) {
			DebugLog.debug(getClass(), "No community access -> close comment activity");
			finish();
		}
	}
}
