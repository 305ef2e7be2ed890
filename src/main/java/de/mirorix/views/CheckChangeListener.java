/*
 * Reacts to a multiple-choice menu button being toggled. It stores the new state in its MenuTree
 * first, so MenuBuilder.navigate sees the updated tree, and it navigates after the builder's
 * animation duration.
 */
package de.mirorix.views;

import android.widget.CompoundButton;

import de.mirorix.bundles.MenuTree;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final MenuBuilder builder;
    final MenuTree tree;

    CheckChangeListener(MenuBuilder builder, MenuTree tree) {
        this.builder = builder;
        this.tree = tree;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        tree.setChecked(isChecked);
        builder.navigate(tree, builder.getAnimationDuration());
    }

}
