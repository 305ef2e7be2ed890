/*
 * Deletes cached data files from the app's private files directory on a background AsyncTask
 * thread. FileTree selects the files by name prefix. The task logs the new version code on the
 * main thread when it finishes. The version code is used only in that log message.
 */
package de.mirorix.application;

import android.os.AsyncTask;
import android.util.Log;

import de.mirorix.saveoffline.FileTree;

class ClearCacheTask extends AsyncTask<Void, Void, Void> {

    final MyApplication app;
    final int newVersionCode;

    ClearCacheTask(MyApplication app, int newVersionCode) {
        this.app = app;
        this.newVersionCode = newVersionCode;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FileTree tree = new FileTree(app.getFilesDir());
        // Every prefix must be registered before deleteMatching runs below, because only
        // registered prefixes are matched.
        tree.addDeletePrefix("poitree-");
        tree.addDeletePrefix("tourtree-");
        tree.addDeletePrefix("toptiptree-");
        tree.addDeletePrefix("skiresortstree-");
        tree.addDeletePrefix("hutstree-");
        tree.addDeletePrefix("offerstree-");
        tree.addDeletePrefix("routingtree-");
        tree.addDeletePrefix("activitiestree-");
        tree.addDeletePrefix("qualificationstree-");
        tree.addDeletePrefix("community-difficulties-");
        tree.addDeletePrefix("community-properties-");
        tree.addDeletePrefix("oids-");
        tree.addDeletePrefix("regiontree-");
        tree.addDeletePrefix("regionsblacklist");
        tree.addDeletePrefix("lastmodified-");
        tree.addDeletePrefix("tilelists-");
        // While the favorites preferences report that compatibility loading has not happened,
        // "oids-merkzettel" is registered as excluded even though it matches the "oids-" prefix.
        if (!Services.getSearchPreferences().isLoadedCompatibility()) {
            tree.addExcluded(new String[]{"oids-merkzettel"});
        }
        tree.deleteMatching();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // onPostExecute runs on the main thread after doInBackground returns, so this line is
        // logged only once deletion has completed.
        Log.d("MyApplication", "cleared update-data and stored new version code: " + this.newVersionCode);
    }
}
