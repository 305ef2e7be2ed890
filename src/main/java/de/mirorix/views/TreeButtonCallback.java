/*
 * Handles clicks on grouped, checkable menu buttons. It reads the MenuTree that
 * MenuBuilder.createButton stored as the button's tag, then navigates after the builder's
 * animation duration.
 */
package de.mirorix.views;

import de.mirorix.bundles.MenuTree;

class TreeButtonCallback implements OnListButtonClickListener {

    final MenuBuilder builder;

    TreeButtonCallback(MenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onButtonClicked(ListButton button) {
        MenuTree selectedTree = (MenuTree) button.getTag();
        builder.navigate(selectedTree, builder.getAnimationDuration());
    }

}
