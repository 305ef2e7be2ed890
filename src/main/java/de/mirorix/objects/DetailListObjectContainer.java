/*
 * Central store of the currently shown tours and POIs, plus a separate set of search results. Each
 * change is pushed to the registered TourListView listeners. Adds ignore elements that the set
 * already holds, mark each new element as saved offline when its id is in the offline id set, and
 * notify listeners only when something was added. Most mutators are synchronized. iterator returns
 * a snapshot. add and addAll read mOfflineSet without a null check, so setOfflineSet must run
 * first.
 */
package de.mirorix.objects;

import de.mirorix.fragments.TourListView;
import de.mirorix.framework.OAModel;
import de.mirorix.launcher.DateRangeFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * zentrale Datenstruktur der Ooi
 * 
 */
@OAModel
public class DetailListObjectContainer implements Iterable<TourOrPoi> {

    /**
     * HashSet order is unspecified, so first returns an arbitrary element.
     */
    private Set<TourOrPoi>         mElements    = new HashSet<TourOrPoi>();
    private Set<String> mOfflineSet;
    private Set<TourOrPoi> mSearchResult       = new HashSet<TourOrPoi>();

    private List<TourListView> mListeners = new ArrayList<TourListView>();

    /**
     * Listeners get the whole element set plus the new elements to highlight. An empty list
     * triggers no callback.
     */
    private void informListenersOnNewElements(List<TourOrPoi> newElements) {
	if (newElements.size() > 0) {

	    for (TourListView view : mListeners) {
		if (view != null) {
		    view.setItemsAndHighlights(mElements, newElements);
		}
	    }
	}
    }

    /**
     * The element is added only when it is non-null, has a title and is not already held. Only
     * then are its offline flag set and listeners notified.
     */
    public synchronized void add(final TourOrPoi element) {
	List<TourOrPoi> newElements = new ArrayList<TourOrPoi>();

	if (element != null && element.hasTitle() && mElements.add(element)) {
	    element.setSavedOffline(mOfflineSet.contains(element.getId()));

	    newElements.add(element);
	}

	informListenersOnNewElements(newElements);
    }

    /**
     * A null collection adds nothing. Entries must be non-null, because hasTitle is called on each
     * one.
     */
    public synchronized void addAll(final Collection<? extends TourOrPoi> elements) {
	List<TourOrPoi> newElements = new ArrayList<TourOrPoi>();

	if (elements != null) {
	    for (TourOrPoi element : elements) {
		if (element.hasTitle()) {
		    if (mElements.add(element)) {
			element.setSavedOffline(mOfflineSet.contains(element
				.getId()));

			newElements.add(element);
		    }
		}
	    }
	}

	informListenersOnNewElements(newElements);
    }

    public void addListener(TourListView listener) {
	if (listener != null && !mListeners.contains(listener)) {
	    mListeners.add(listener);
	}
    }

    /**
     * nur veroeffentlichte touren oder meine eigenen touren werden gezeigt
     */
    public synchronized List<TourOrPoi> addPublishedOrOwn(
	    final Collection<? extends TourOrPoi> elements) {
	// Removing first makes equal elements already held be replaced by the incoming instances. Only
	// enabled elements are re-added, regardless of title. Listeners may thus get a removal
	// callback followed by an add callback. The return value lists only the elements actually
	// added.
	if (elements != null) {
	    removeAll(elements);
	}

	List<TourOrPoi> outNewElements = new ArrayList<TourOrPoi>();

	if (elements != null) {
	    for (final TourOrPoi element : elements) {
		if (element.isEnabled() && mElements.add(element)) {
		    if (mOfflineSet != null) {
			element.setSavedOffline(mOfflineSet.contains(element
				.getId()));
		    }

		    outNewElements.add(element);
		}
	    }
	}

	informListenersOnNewElements(outNewElements);

	return outNewElements;
    }

    public synchronized void clearElements() {
	mElements.clear();

	for (TourListView listener : mListeners) {
	    if (listener != null) {
		listener.clearItems();
	    }
	}
    }

    /**
     * Restores the full element set in the listeners. Unlike the other mutators, it does not
     * synchronize.
     */
    public void clearSearchResult() {
	mSearchResult.clear();

	for (TourListView listener : mListeners) {
	    if (listener != null) {
		listener.addItems(mElements);
	    }
	}
    }

    /**
     * Removes only CONDITION elements outside the date range. They are collected before removal,
     * because removing from the HashSet while iterating over it would throw
     * ConcurrentModificationException.
     */
    public synchronized void filterElements(DateRangeFilter rangeFilter) {
	if (rangeFilter != null) {
	    List<TourOrPoi> toBeRemoved = new ArrayList<TourOrPoi>();

	    for (TourOrPoi element : mElements) {
		if (element.is(OoiType.CONDITION)) {
		    if (!element.isInTime(rangeFilter)) {
			toBeRemoved.add(element);
		    }
		}
	    }

	    removeAll(toBeRemoved);
	}
    }

    public synchronized TourOrPoi first() {
	return (mElements.size() > 0 ? mElements.iterator().next() : null);
    }

    public Set<TourOrPoi> getElements() {
	return mElements;
    }

    public boolean hasSearchResult() {
	return mSearchResult.size() > 0;
    }

    public void informListenerOnCategoryObjectsLoaded(final List<Category> objects,
                                final TreeType treeType) {

            for (TourListView listener : mListeners) {
                if (listener != null) {
                    listener.showCategories(objects, treeType);
                        }
                }
    }

    public boolean isEmpty() {
       return size() == 0;
    }

    /**
     * Iterates over a copy, so concurrent adds cannot break a running loop, and remove on this
     * iterator leaves the container unchanged.
     */
    @Override
    public Iterator<TourOrPoi> iterator() {
	synchronized (this) {
	    return new ArrayList<TourOrPoi>(this.mElements).iterator();
	}
    }
    
    public void refreshListeners() {
	for (TourListView listener : mListeners) {
	    if (listener != null) {
		listener.setItemsAndHighlights(mElements,
			new ArrayList<TourOrPoi>());
	    }
	}
    }

    /**
     * Listeners are notified only when the element was actually held. They receive it as the
     * element to select.
     */
    public synchronized void remove(final TourOrPoi element) {
        if (mElements.remove(element)) {
            for (TourListView listener : mListeners) {
        	if (listener != null) {
        	    listener.setItemsAndSelect(mElements, element);
        	}
            }
        }
   }

    /**
     * Listeners are notified only if something was removed. They receive the whole argument
     * collection as highlights, even entries that were not held.
     */
    public synchronized void removeAll(Collection<? extends TourOrPoi> elements) {
	if (mElements.removeAll(elements)) {
	    for (TourListView listener : mListeners) {
		if (listener != null) {
		    listener.addItemsAndHighlights(mElements, elements);
		}
	    }
	}
    }

    public void setOfflineSet(Set<String> offlineSet) {
	mOfflineSet = offlineSet;
    }

    /**
     * Accumulates results without clearing earlier ones. An empty collection is ignored and
     * triggers no callback.
     */
    public void setSearchResult(final Collection<TourOrPoi> objects) {
	if (objects.size() > 0) {
	    mSearchResult.addAll(objects);

	    for (TourListView listener : mListeners) {
		if (listener != null) {
		    listener.setItems(mSearchResult);
		}
	    }
	}
    }

    public int size() {
	return mElements.size();
    }
}
