/*
 * Gson type token for Set<TourOrPoi> that also holds a CategoryUpdateResultReceiver set at
 * construction.
 */
package de.mirorix.api;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

class CategoryUpdateTypeToken extends com.google.gson.reflect.TypeToken<Set<TourOrPoi>> {

    final CategoryUpdateResultReceiver receiver;

    CategoryUpdateTypeToken(CategoryUpdateResultReceiver receiver) {
        this.receiver = receiver;
    }
}
