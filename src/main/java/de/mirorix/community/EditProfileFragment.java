package de.mirorix.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Image;
import de.mirorix.bundles.MenuTree;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.framework.ActivityResults;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.objects.Property;
import de.mirorix.platform.PropertyMenuBuilder;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LayoutUtils;
import de.mirorix.util.TextHelper;
import de.mirorix.views.FloatingLabelLayout;
import de.mirorix.views.MenuBuilder;
import de.mirorix.views.SelectionButton;

import java.util.ArrayList;

/**
 * EditProfileFragment represents a ui which allows the user to edit his community profile.
 * 
 */
public class EditProfileFragment extends BaseFragment {
    /**
     * Package-visible because the listeners read it. It stays null until setProfile or the
     * "userprofile" argument supplies one.
     */
    EditProfile profile;
    private FloatingLabelLayout forenameLayout;
    private FloatingLabelLayout lastnameLayout;
    private FloatingLabelLayout aboutMeLayout;
    private LinearLayout activitiesLayout;
    private LinearLayout activitiesLayout2;
    private LinearLayout qualificationsLayout;
    /**
     * These are set by showImageChooser and cleared once a picked image is applied. The view's tag
     * holds the Image being edited while the choice is pending.
     */
    ImageView pendingImageView;
    View pendingImageOverlay;

    /**
     * Creates a selection button containing the text and sub text for the given parameters.
     * 
     * @param menuTree
     *            MenuTree to create the button for, cannot be null.
     * @return Button created.
     */
    private SelectionButton createSelectionButton(final MenuTree menuTree) {
        // The sub text starts null and is then replaced by the joined titles of the ids that have
        // a matching entry in the "qualifications" argument.
        final SelectionButton button = new SelectionButton(getActivity());
        // Set some standard attributes.
        button.setEmptySelectionHint(getString(R.string.keine));
        button.setText(menuTree.getTitle());
        button.setSubText(null);
        // Add a standard selector.
        final TypedValue resourceRef = new TypedValue();
        // Resolves the theme attribute to a drawable resource id, following references, so the
        // button gets the theme's pressed-state background.
        getActivity().getTheme().resolveAttribute(R.attr.selectableItemBackground, resourceRef, true);
        button.setSelector(ResourcesCompat.getDrawable(getResources(), resourceRef.resourceId, getActivity().getTheme()));
        // Compile texts; first retrieve the titles from the props.
        final Property qualProperty = getArguments().getParcelable("qualifications");
        final ArrayList<String> textList = new ArrayList<String>();
        // Ids with no matching property add no line, and neither does any id when the
        // "qualifications" argument is missing.
        for(int id : menuTree.collectItemIds(true)) {
            Property property = null;
            if(qualProperty != null) {
                property = qualProperty.findById(id);
            }
            if(property != null) {
                textList.add(property.getText());
            }
        }
        // Set the texts at once.
        button.setSubText(TextHelper.join(textList, "\n", "- "));
        // Attach listener for more.
        button.setOnClickListener(new ActivityItemClickListener(this, menuTree));
        return button;
    }

    /**
     * Shows the picked image and stores its URI in the image waiting for it.
     */
    private void applyPickedImage(Uri imageUri) {
        // This applies only while a chooser is waiting. Clearing the tag and references afterwards
        // makes a second result for the same choice do nothing.
        if(pendingImageView != null && pendingImageView.getTag() != null) {
            pendingImageView.setImageDrawable(BitmapEncoder.loadDrawable(getActivity(), imageUri));
            ((Image)pendingImageView.getTag()).setUri(imageUri);
            pendingImageView.setTag(null);
            pendingImageView = null;
            if(pendingImageOverlay != null) {
                pendingImageOverlay.setVisibility(View.GONE);
                pendingImageOverlay = null;
            }
        }
    }

    /**
     * Saves the current EditProfile to a given bundle.
     * 
     * @param bundle
     *            Bundle to save to, cannot be null.
     */
    private void saveProfileToBundle(Bundle bundle) {
        // Collect data from the ui into the profile.
        EditProfile editProfile = collectProfile();
        // collectProfile can return null when neither a local nor an argument profile exists. The
        // bundle then keeps its previous "userprofile" entry.
        if(editProfile != null) {
            bundle.putParcelable("userprofile", editProfile);
        }
    }

    private void showImageChooser(Image image, ImageView imageView, View imageOverlay, int resetResId, int titleId) {
        // The Image travels in the view's tag so that the gallery result and the remove action can
        // find it later.
        pendingImageView = imageView;
        pendingImageView.setTag(image);
        pendingImageOverlay = imageOverlay;
        // Show chooser for image.
        final ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.Foto_aufnehmen));
        items.add(getString(R.string.Aus_Bibliothek_waehlen));
        // The remove entry is only offered for an image with content that is not already removed.
        // It always lands at index 2, and ImageChooserListener relies on this order: 0 camera, 1
        // gallery, 2 remove.
        if(image.hasContent() && !image.isRemoved()) {
            items.add(getString(R.string.Bild_loeschen));
        }
        showDialogWithListener(AlertDialogFragment.builder()
            .setTitleId(titleId)
            .setItems(items)
            .setNegativeButton(R.string.Abbrechen)
            .setCancelable(true), new ImageChooserListener(this, resetResId));
    }

    /**
     * Updates the UI from the locally stored profile.
     */
    private void refreshFields() {
        // Nothing is filled in before the views exist or while no profile is set.
        if(forenameLayout != null && profile != null) {
            DebugLog.error(getClass(), "Profile: updating profile: " + profile.getFavouredSports().size());
            forenameLayout.getEditText().setText(profile.getForename());
            lastnameLayout.getEditText().setText(profile.getLastname());
            aboutMeLayout.getEditText().setText(profile.getAboutMe());
            rebuildActivities();
            rebuildQualifications();
        }
    }

    /**
     * Tries to load a local profile store only.
     * 
     * @param bundle
     *            Bundle to load from.
     */
    private void loadProfileFromBundle(Bundle bundle) {
        setProfile((EditProfile)bundle.getParcelable("userprofile"));
    }

    /**
     * Rebuilds the activity list from the data in the local profile.
     */
    private void rebuildActivities() {
        // Both layouts are emptied first so that repeated rebuilds don't add duplicate entries.
        activitiesLayout.removeAllViews();
        activitiesLayout2.removeAllViews();
        // Build the menu tree, then the view.
        TourActivityTree tree = getArguments().getParcelable("sports");
        ActivitySelectionListener callback = new ActivitySelectionListener(this);
        Pair<MenuTree,MenuTree> buildResult = CommunityProfileActivity.buildMenuTrees(getActivity(), profile, tree,
            true);
        // A null result shows a single placeholder entry in the first layout and hides the second.
        if(buildResult != null) {
            MenuBuilder menuBuilder = new MenuBuilder(getActivity()).setMenuTree(buildResult.first)
                .setTransparentDividers(true).setListener(callback)
                .setCompoundDrawablePadding(LayoutUtils.dpToPxRounded(getActivity(), 10.0F));
            menuBuilder.populate(activitiesLayout);
            // The second layout is filled only when its tree has children; otherwise it is hidden.
            if(buildResult.second.getChildCount() > 0) {
                menuBuilder = new MenuBuilder(getActivity()).setMenuTree(buildResult.second)
                    .setTransparentDividers(true).setListener(callback)
                    .setCompoundDrawablePadding(LayoutUtils.dpToPxRounded(getActivity(), 10.0F));
                menuBuilder.populate(activitiesLayout2);
                activitiesLayout2.setVisibility(View.VISIBLE);
            } else {
                activitiesLayout2.setVisibility(View.GONE);
            }
        } else {
            // The root has a null title and id -1 and holds one placeholder child with id 0.
            MenuTree tempTuff = new MenuTree(null, -1);
            tempTuff.addChild(new MenuTree(getString(R.string.Noch_keine_Aktivitaeten), 0));
            MenuBuilder menuBuilder = new MenuBuilder(getActivity()).setMenuTree(tempTuff)
                .setTransparentDividers(true).setListener(callback)
                .setCompoundDrawablePadding(LayoutUtils.dpToPxRounded(getActivity(), 10.0F));
            menuBuilder.populate(activitiesLayout);
            activitiesLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the qualifications layout from the data in the local profile.
     */
    private void rebuildQualifications() {
        // Emptied before each rebuild. One button is added per top-level child of the
        // qualification menu.
        qualificationsLayout.removeAllViews();
        // Get the qualifications to display.
        Property tree = getArguments().getParcelable("qualifications");
        // Build a menu tree containing the full set of item, then convert that tree to a view.
        MenuTree qualMenuTree = PropertyMenuBuilder.buildQualificationMenu(tree, profile.getQualifications());
        for(int i = 0; i < qualMenuTree.getChildCount(); ++i) {
            qualificationsLayout.addView(createSelectionButton(qualMenuTree.getChild(i)));
        }
    }

    /**
     * Collects the data in the ui, saves it to an EditProfile object and returns it.
     * 
     * @return Updated local profile, or the profile from the arguments if the views or the local
     *         profile are not yet available.
     */
    public EditProfile collectProfile() {
        EditProfile result = null;
        // Copies the three text fields into the local profile and returns that same object. Before
        // the views exist, the argument profile is returned instead, which may be null.
        if(forenameLayout != null && profile != null) {
            profile.setForename(forenameLayout.getEditText().getText().toString());
            profile.setLastname(lastnameLayout.getEditText().getText().toString());
            profile.setAboutMe(aboutMeLayout.getEditText().getText().toString());
            result = profile;
        } else {
            result = (EditProfile)getArguments().getParcelable("userprofile");
        }
        return result;
    }

    /**
     * Shows a chooser for a profile image.
     * 
     * @param profileImageView
     *            ImageView to set the picked image to.
     */
    public void chooseProfileImage(ImageView profileImageView) {
        // The default user drawable is shown again when the image is removed. profile must be set.
        showImageChooser(profile.getProfileImage(), profileImageView, null, R.drawable.default_user, R.string.Profilbild_aendern);
    }

    /**
     * Shows a chooser for a background image.
     * 
     * @param backgroundImageView
     *            ImageView to set the picked image to.
     * @param backgroundImageOverlay
     *            Reference to the overlay view to hide when the image is set.
     */
    public void chooseBackgroundImage(ImageView backgroundImageView, View backgroundImageOverlay) {
        // Passes 0 as the placeholder; on removal the overlay is made visible again.
        showImageChooser(profile.getBackgroundImage(), backgroundImageView, backgroundImageOverlay, 0, R.string.Hintergrundbild_aendern);
    }

    public void setProfile(EditProfile profile) {
        // A null argument is ignored and the current profile is kept.
        if(profile != null) {
            this.profile = profile;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(ActivityResults.isOkWithData(resultCode, data)) {
            // Request codes: 3 from ActivitySelectionListener, 4 from ActivityItemClickListener,
            // 771 from ImageChooserListener's gallery pick.
            if(requestCode == 3) {
                // Activity dialog returned, rebuild activity list.
                MenuTree tree = data.getParcelableExtra("menu_tree");
                // The list is rebuilt only when replaceSports returns true.
                if(tree != null && profile.replaceSports(tree.collectTreeKeys())) {
                    rebuildActivities();
                }
            } else if(requestCode == 4) {
                // Qualification dialog returned, rebuild qualification list.
                MenuTree tree = data.getParcelableExtra("menu_tree");
                if(tree != null) {
                    // Ids from collectItemIds(false) are removed before those from
                    // collectItemIds(true) are added.
                    profile.removeQualifications(tree.collectItemIds(false));
                    profile.addQualifications(tree.collectItemIds(true));
                    rebuildQualifications();
                }
            } else if(requestCode == 771) {
                // Image picked from the gallery.
                Uri imageUri = data.getData();
                if(imageUri != null) {
                    applyPickedImage(imageUri);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle instanceData) {
        final View fragmentView = inflater.inflate(R.layout.community_editmyprofile_fragment, parent, false);
        forenameLayout = (FloatingLabelLayout)fragmentView.findViewById(R.id.forename_edit);
        // Disable long clicks on all edits.
        forenameLayout.getEditText().setLongClickable(false);
        lastnameLayout = (FloatingLabelLayout)fragmentView.findViewById(R.id.lastname_edit);
        lastnameLayout.getEditText().setLongClickable(false);
        aboutMeLayout = (FloatingLabelLayout)fragmentView.findViewById(R.id.aboutme_edit);
        aboutMeLayout.getEditText().setLongClickable(false);
        activitiesLayout = (LinearLayout)fragmentView.findViewById(R.id.activities);
        activitiesLayout2 = (LinearLayout)fragmentView.findViewById(R.id.activities2);
        qualificationsLayout = (LinearLayout)fragmentView.findViewById(R.id.select_qualifications_layout);
        // Loads from the arguments only if no profile was set yet. onStop writes edits back into
        // the arguments, so a recreated view sees them.
        if(profile == null) {
            loadProfileFromBundle(getArguments());
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields are refilled on every resume, overwriting the text views with the profile's
        // current values.
        refreshFields();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stores the collected profile back into the arguments bundle for a later
        // loadProfileFromBundle.
        saveProfileToBundle(getArguments());
    }
}
