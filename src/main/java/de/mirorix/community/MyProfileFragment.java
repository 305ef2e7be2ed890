/*
 * Shows a user's community profile from the "userprofile", "sports" and "qualifications"
 * arguments. It displays the about-me text, the activities and qualifications as menu lists, and
 * three count rows for own tours, conditions and comments. showProfile fills the static parts at
 * once and starts ProfileCountsTask, which later calls setCountText with the basket counts.
 * setCountText stores each count as the view's tag and makes this fragment the click handler.
 * onClick reads the tag back and either opens the matching basket in DetailListTabActivity or, for
 * empty conditions or comments, shows a message through setTitleRes.
 */
package de.mirorix.community;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasator.common.AsyncJob;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.MenuTree;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Property;
import de.mirorix.objects.TreeType;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.util.LayoutUtils;
import de.mirorix.views.MenuBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class MyProfileFragment extends BaseFragment implements View.OnClickListener {
	private TextView		aboutMeView;
	TextView			tourCountView;
	TextView			conditionCountView;
	TextView			commentCountView;
	private LinearLayout	activitiesContainer;
	private LinearLayout	activitiesContainer2;
	private LinearLayout	qualificationsContainer;
	private LinearLayout	qualificationsContainer2;
	private View		activitiesSeparator;
	private View		qualificationsSeparator;
	/**
	 * Kept so that a new showProfile call can cancel a count task that is still pending.
	 */
	private AsyncJob<Void, Void, int[]>	profileTask;

	/**
	 * For example, a count of 4 gives "label (4)", while 0 or a negative count shows the bare
	 * label. Locale.ENGLISH keeps the number in ASCII digits whatever the device locale is. The
	 * tag is set only here, so the rows ignore clicks until counts arrive.
	 */
	void setCountText(final TextView textView, final int textRes, final int count) {
		if (count > 0) {
			textView.setText(String.format(Locale.ENGLISH, "%s (%d)", getString(textRes), count));
		} else {
			textView.setText(textRes);
		}

		textView.setOnClickListener(this);
		textView.setTag(count);
	}

	private void showProfile(final EditProfile profile) {
		// A null profile leaves the whole layout as it was inflated, and no count task is started.
		if (profile != null) {
			if (this.profileTask != null) {
				this.profileTask.cancel(false);
			}

			this.profileTask = new ProfileCountsTask(this);
			this.profileTask.runOnPool(new Void[0]);

			this.aboutMeView.setText(profile.getAboutMe());

			final TourActivityTree sports = getArguments().getParcelable("sports");
			final Property qualifications = getArguments().getParcelable("qualifications");

			// A null result hides the activities separator. Otherwise the first tree always fills
			// activitiesContainer, and the second fills activitiesContainer2 only if it has
			// children; if not, that container is hidden.
			final Pair<MenuTree, MenuTree> trees = CommunityProfileActivity.buildMenuTrees(getActivity(), profile, sports, false);

			if (trees != null) {
				// The 10 dp spacing between each entry's icon and its text is converted to pixels
				// for the current screen density.
				new MenuBuilder(getActivity())
					.setMenuTree(trees.first)
					.setTransparentDividers(true)
					.setCompoundDrawablePadding(LayoutUtils.dpToPxRounded(getActivity(), 10.0F))
					.populate(this.activitiesContainer);

				if (trees.second.getChildCount() > 0) {
					new MenuBuilder(getActivity())
						.setMenuTree(trees.second)
						.setTransparentDividers(true)
						.setCompoundDrawablePadding(LayoutUtils.dpToPxRounded(getActivity(), 10.0F))
						.populate(this.activitiesContainer2);
				} else {
					this.activitiesContainer2.setVisibility(View.GONE);
				}
			} else {
				this.activitiesSeparator.setVisibility(View.GONE);
			}

			final ArrayList<Integer> userQualificationIds = profile.getQualifications();
			// An empty list hides the qualifications separator and leaves both containers
			// unfilled.
			if (!userQualificationIds.isEmpty()) {
				// The two roots carry no label, one per column.
				final MenuTree tree = new MenuTree(null, -1);
				final MenuTree tree2 = new MenuTree(null, -2);

				// Every qualification id in the profile must be present in the qualifications
				// argument, because the lookup result is used directly. With five ids in
				// landscape, indexes 0, 2 and 4 go to the first column and 1 and 3 to the second.
				// In portrait all five go to the first column, tree2 stays empty and the second
				// container is hidden.
				for (int i = 0; i < userQualificationIds.size(); i++) {
					final Property qualification = qualifications.findById(userQualificationIds.get(i));
					final MenuTree node = new MenuTree(qualification.getText(), qualification.getId());
					node.setEnabled(false);

					// in landscape the qualifications are split into two columns
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && i % 2 == 1) {
						tree2.addChild(node);
					} else {
						tree.addChild(node);
					}
				}

				new MenuBuilder(getActivity())
					.setMenuTree(tree)
					.setTransparentDividers(true)
					.populate(this.qualificationsContainer);

				if (tree2.getChildCount() > 0) {
					new MenuBuilder(getActivity())
						.setMenuTree(tree2)
						.setTransparentDividers(true)
						.populate(this.qualificationsContainer2);
				} else {
					this.qualificationsContainer2.setVisibility(View.GONE);
				}
			} else {
				this.qualificationsSeparator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens DetailListTabActivity for one basket. The basket id, header label and tree type name
	 * are passed as extras, together with fixed mode and result-key values.
	 */
	private void openBasket(final BasketType basketType, final TreeType treeType, final String label) {
		final Intent intent = new Intent(getActivity(), DetailListTabActivity.class);
		intent.putExtra("ACTIVITY_MODE", 12);
		intent.putExtra("basket_id", basketType.getId());
		intent.putExtra("headerText", label);
		intent.putExtra("treeType", treeType.name());
		intent.putExtra("ACTIVITY_RESULT_KEY", 433);
		startActivity(intent);
	}

	@Override
	public void onClick(final View view) {
		// A null tag means the counts have not arrived yet, so the click is ignored.
		if (view.getTag() != null) {
			final int count = (Integer) view.getTag();

			// The tours row opens its basket even when the count is 0, unlike the other two rows.
			if (view == this.tourCountView) {
				openBasket(BasketType.OWNTOURS, TreeType.TOUR, getString(R.string.Meine_Touren));
			}

			if (view == this.conditionCountView) {
				// With no conditions, a message is shown through setTitleRes instead of opening an
				// empty list.
				if (count == 0) {
					setTitleRes(R.string.Es_gibt_noch_keine_aktuellen_Bedingungen_);
				} else {
					openBasket(BasketType.MYCONDITIONS, TreeType.CONDITION, getString(R.string.Meine_aktuellen_Bedingungen));
				}
			}

			if (view == this.commentCountView) {
				if (count == 0) {
					setTitleRes(R.string.Es_gibt_noch_keine_Kommentare_);
				} else {
					openBasket(BasketType.MYCOMMENTS, TreeType.POI, getString(R.string.Meine_Kommentare));
				}
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.fragment_myprofile, container, false);

		this.aboutMeView = (TextView) contentView.findViewById(R.id.aboutme);
		this.tourCountView = (TextView) contentView.findViewById(R.id.tourcount);
		this.conditionCountView = (TextView) contentView.findViewById(R.id.conditioncount);
		this.commentCountView = (TextView) contentView.findViewById(R.id.commentcount);
		this.activitiesContainer = (LinearLayout) contentView.findViewById(R.id.activities);
		this.activitiesContainer2 = (LinearLayout) contentView.findViewById(R.id.activities2);
		this.qualificationsContainer = (LinearLayout) contentView.findViewById(R.id.qualifications);
		this.qualificationsContainer2 = (LinearLayout) contentView.findViewById(R.id.qualifications2);
		this.activitiesSeparator = contentView.findViewById(R.id.separator_activities);
		this.qualificationsSeparator = contentView.findViewById(R.id.separator_qualications);

		// Without arguments, the views keep their inflated content and no count task runs.
		if (this.getArguments() != null) {
			final EditProfile userprofile = getArguments().getParcelable("userprofile");
			showProfile(userprofile);
		}

		return contentView;
	}
}
