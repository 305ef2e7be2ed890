/*
 * Receives the title typed into the new-list dialog, looks up the basket stored under that title
 * and copies the parent listener's items into it, reusing the parent's fragment and action mode.
 */
package de.mirorix.fragments;

import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketHelper;
import de.mirorix.views.TitleCallback;

class CopyCreateCallback implements TitleCallback {

    final CopyResultListener parent;

    CopyCreateCallback(CopyResultListener parent) {
        this.parent = parent;
    }

    @Override
    public void onTitleSet(String newTitle) {
        final BasketEntry createdBasket = BasketHelper.getBasketStore(parent.fragment.getActivity()).getBasket(newTitle);
        // When no basket exists under the title, nothing is copied and the action mode stays open,
        // because only copyItems finishes it.
        if (createdBasket != null) {
            parent.fragment.copyItems(parent.mode, parent.items, createdBasket.getBasketId());
        }
    }
}
