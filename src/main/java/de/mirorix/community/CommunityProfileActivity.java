package de.mirorix.community;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasator.common.AsyncRunner;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.MenuTree;
import de.mirorix.images.ImageHelper;
import de.mirorix.platform.TourActivity;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.ui.SingleFragmentActivity;

import java.util.ArrayList;

/**
 * The own community profile. MyProfileFragment shows it; the edit item opens EditProfileFragment
 * (saved with the save item), the more item MyAccountFragment (password, newsletter, logout). The
 * retained ProfileEditFragment and CommunityProfileFragment run the requests. After a change the
 * activity reopens itself with the fresh profile (ProfileIntentTask, ProfileFinishCallback).
 * Extras: "userprofile" (EditProfile), "qualifications" (Property), "sports" (TourActivityTree).
 */
public class CommunityProfileActivity extends SingleFragmentActivity
		implements ProfileEditListener, ConnectionRetryListener, ProfileActionListener {

	ImageView		profileImage;
	ImageView		headerImage;
	View			headerEditLabel;
	private boolean	editMode;

	/**
	 * The favoured activities of the profile as two columns (in landscape every second entry goes
	 * to the second column). Null when the profile has none or the activity tree is missing.
	 * Outside the edit mode the entries are shown disabled.
	 */
	public static Pair<MenuTree, MenuTree> buildMenuTrees(final Context context, final EditProfile profile,
			final TourActivityTree tree, final boolean editable) {
		if (profile == null || tree == null || profile.getFavouredSports().isEmpty()) {
			return null;
		}
		final MenuTree first = new MenuTree(null, -1);
		final MenuTree second = new MenuTree(null, -2);
		final boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		final ArrayList<String> sports = profile.getFavouredSports();
		int index = 0;
		for (final String sportId : sports) {
			final TourActivity activity = tree.findActivityById(sportId);
			if (activity != null) {
				final MenuTree node = new MenuTree(activity.getName(), activity.getTourId());
				node.setAction(activity.getIconName());
				node.setEnabled(editable);
				if (landscape && index % 2 == 1) {
					second.addChild(node);
				} else {
					first.addChild(node);
				}
				index++;
			}
		}
		return first.getChildCount() > 0 ? Pair.create(first, second) : null;
	}

	/**
	 * The profile and its catalogues, as the fragments read them from their arguments. The profile is a copy, so
	 * that the save compares the edited profile with the intent's unchanged one.
	 */
	Bundle createProfileArguments() {
		final Bundle args = new Bundle();
		args.putParcelable("userprofile", new EditProfile((EditProfile) getIntent().getParcelableExtra("userprofile")));
		args.putParcelable("qualifications", getIntent().getParcelableExtra("qualifications"));
		args.putParcelable("sports", getIntent().getParcelableExtra("sports"));
		return args;
	}

	/**
	 * The header images become editable.
	 */
	void startEditMode() {
		editMode = true;
		headerEditLabel.setVisibility(View.VISIBLE);
		profileImage.setOnClickListener(new ProfileDialogClickListener(this));
		headerImage.setOnClickListener(new ProfileDialogPairClickListener(this));
		supportInvalidateOptionsMenu();
	}

	private void stopEditMode() {
		editMode = false;
		headerEditLabel.setVisibility(View.GONE);
		profileImage.setOnClickListener(null);
		headerImage.setOnClickListener(null);
		profileImage.setClickable(false);
		headerImage.setClickable(false);
		supportInvalidateOptionsMenu();
	}

	/**
	 * Tints the toolbar's navigation and overflow icons, white over the header image and black on
	 * the collapsed bar.
	 */
	void tintToolbarIcons(final int colorRes) {
		final Toolbar toolbar = getToolbar();
		if (toolbar != null) {
			final int color = ContextCompat.getColor(this, colorRes);
			final Drawable navigationIcon = toolbar.getNavigationIcon();
			if (navigationIcon != null) {
				navigationIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
			final Drawable overflowIcon = toolbar.getOverflowIcon();
			if (overflowIcon != null) {
				overflowIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	/**
	 * Builds the header (background image, profile image, edit label) above the fragment
	 * container. The profile's own images are loaded by their ids; without one the default user
	 * drawable stays.
	 */
	private void buildHeader() {
		final float density = getResources().getDisplayMetrics().density;
		final FrameLayout header = new FrameLayout(this);
		final EditProfile profile = (EditProfile) getIntent().getParcelableExtra("userprofile");

		headerImage = new ImageView(this);
		headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headerImage.setImageResource(R.drawable.default_user);
		if (profile.hasBackgroundImage()) {
			ImageHelper.displayImage(this, profile.getBackgroundImage(), headerImage);
		}
		header.addView(headerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (160 * density)));

		final TextView editLabel = new TextView(this);
		editLabel.setText(R.string.Profilbild_aendern);
		editLabel.setVisibility(View.GONE);
		headerEditLabel = editLabel;
		header.addView(editLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.END));

		profileImage = new ImageView(this);
		profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		profileImage.setImageResource(R.drawable.default_user);
		if (profile.hasProfileImage()) {
			ImageHelper.displayThumbnail(this, profile.getProfileImage(), profileImage);
		}
		header.addView(profileImage, new FrameLayout.LayoutParams((int) (96 * density), (int) (96 * density),
				android.view.Gravity.BOTTOM | android.view.Gravity.START));

		final View container = findViewById(R.id.fragment_container);
		if (container != null && container.getParent() instanceof LinearLayout) {
			((LinearLayout) container.getParent()).addView(header, 0);
		} else if (container != null && container.getParent() instanceof ViewGroup) {
			((ViewGroup) container.getParent()).addView(header);
		}

		// the collapsing header moves the profile image while the content scrolls
		if (getAppBarLayout() != null && container != null && container.getParent() instanceof NestedScrollView) {
			final AppBarScrollListener scrollListener = new AppBarScrollListener(this);
			scrollListener.attach(getAppBarLayout(), (NestedScrollView) container.getParent());
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Profil);
		buildHeader();

		if (savedInstanceState == null) {
			addFragment(new CommunityProfileFragment());
			addFragment(new ProfileEditFragment());
			final MyProfileFragment fragment = new MyProfileFragment();
			fragment.setArguments(createProfileArguments());
			replaceFragment(fragment);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (editMode) {
			getMenuInflater().inflate(R.menu.save_menu, menu);
		} else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			getMenuInflater().inflate(R.menu.edit_menu, menu);
			getMenuInflater().inflate(R.menu.more_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.edit_menu_item) {
			new EditProfileClickListener(this).onClick(null);
		} else if (item.getItemId() == R.id.more_menu_item) {
			final MyAccountFragment fragment = new MyAccountFragment();
			final Bundle args = createProfileArguments();
			// the profile as stored after the last change, not as it was when the screen opened
			final CommunityUser profile = new ProfileCache(this).getProfile();
			args.putBoolean("subscribe", profile != null && profile.getSubscribesNewsletter());
			fragment.setArguments(args);
			pushFragment(fragment);
			supportInvalidateOptionsMenu();
		} else if (item.getItemId() == R.id.save_menu_item) {
			final EditProfileFragment editFragment = findFragmentByClass(EditProfileFragment.class);
			final ProfileEditFragment worker = findFragmentByClass(ProfileEditFragment.class);
			if (editFragment != null && worker != null) {
				worker.saveProfile((EditProfile) getIntent().getParcelableExtra("userprofile"), editFragment.collectProfile());
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (editMode && findFragmentByClass(EditProfileFragment.class) == null) {
			stopEditMode();
		}
		supportInvalidateOptionsMenu();
	}

	/**
	 * Reopens the activity with the profile as now cached.
	 */
	private void reload() {
		AsyncRunner.executeWithResult(new ProfileIntentTask(this), new ProfileFinishCallback(this, true));
	}

	// -- ConnectionRetryListener: the profile has been loaded or saved ------------------------------

	@Override
	public void onRetry() {
		reload();
	}

	@Override
	public void onProgress(final int messageId) {
		showErrorMessage(messageId);
	}

	// -- ProfileEditListener: MyAccountFragment ---------------------------------------------------

	/**
	 * Change the password with the given old and new passwords.
	 */
	@Override
	public void onProfileDataReady(final Bundle bundle) {
		findFragmentByClass(CommunityProfileFragment.class).changePassword(bundle);
	}

	/**
	 * The newsletter switch was toggled.
	 */
	@Override
	public void setSaving(final boolean saving) {
		findFragmentByClass(CommunityProfileFragment.class).subscribeNewsletter(saving);
	}

	/**
	 * Logout.
	 */
	@Override
	public void onProfileSaved() {
		findFragmentByClass(CommunityProfileFragment.class).logout();
		finish();
	}

	/**
	 * The newsletter state as stored.
	 */
	@Override
	public void setEditable(final boolean editable) {
		final MyAccountFragment fragment = findFragmentByClass(MyAccountFragment.class);
		if (fragment != null) {
			fragment.setSubscribed(editable);
		}
	}

	/**
	 * The password has been changed.
	 */
	@Override
	public void clearRoute() {
		final MyAccountFragment fragment = findFragmentByClass(MyAccountFragment.class);
		if (fragment != null) {
			fragment.clearFields();
		}
	}

	// -- ProfileActionListener ----------------------------------------------------------------------

	@Override
	public void showMessage(final int messageId) {
		showErrorMessage(messageId);
	}
}
