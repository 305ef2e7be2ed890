/*
 * Callbacks a condition screen sends to its host: the loaded condition and refresh, edit, share,
 * delete and map requests.
 */
package de.mirorix.community;

import de.mirorix.framework.ProgressListener;

public interface ConditionListener extends ProgressListener {
    public void onConditionLoaded(Condition condition);

    public void onRefreshRequested();

    public void onEditRequested();

    public void onShareRequested();

    public void onDeleteRequested();

    public void onMapRequested();
}
