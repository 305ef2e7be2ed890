/*
 * Handles a finished transform: when the transformer is a WebTopTipTree, it fetches details for
 * each request-map key and caches them. The ids of each key are read in chunks from the
 * "WebProvider" read provider. The combined results are written to storage under the oids file
 * name for the session provider and that key. A key filter starts empty, meaning all keys are
 * processed: allowKeys narrows it, and reset lifts it again.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.application.AppConfig2;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.WebTopTipTree;
import de.mirorix.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TipTreeRequestListener implements TransformListener {

    private Context context;
    /**
     * Null means every key is processed. Once allowKeys adds keys, only those keys are processed.
     */
    private Set<String> allowedKeys;

    public TipTreeRequestListener(Context context) {
        this.context = context;
        this.allowedKeys = null;
    }

    public void reset() {
        allowedKeys = null;
    }

    @Override
    public void onTransformed(Transformer<?> transformer, Object source) {
        DebugLog.error(getClass(), "onObjectTransformed()");
        if (transformer instanceof WebTopTipTree) {
            DebugLog.error(getClass(), "onObjectTransformed() -  webtoptiptree");
            WebTopTipTree wttt = (WebTopTipTree) transformer;
            TourDataManager contentManager = TourDataManager.getInstance(context);
            for (Map.Entry<String, List<String>> entry : wttt.getRequestMap().entrySet()) {
                if (allowedKeys == null || allowedKeys.contains(entry.getKey())) {
                    try {
                        List<TourOrPoi> tours = new ArrayList<TourOrPoi>();
                        if (entry.getValue().size() > 0) {
                            // Each chunk string is read as "details-" plus the chunk, with the
                            // wrapper node consumed, and its results are appended to the key's
                            // list.
                            for (String idChunk : RequestUtils.chunkIds(entry.getValue())) {
                                List<TourOrPoi> result = new ArrayList<TourOrPoi>();
                                contentManager
                                        .getStorage()
                                        .getReadProvider("WebProvider")
                                        .read("details-".concat(idChunk), TourOrPoi.class, result,
                                                  SerializationOptions.builder().consumesWrapper(true).build());
                                tours.addAll(result);
                            }
                        }

                        // A key whose reads return nothing writes no file, so any earlier file for
                        // that key is left unchanged.
                        if (tours.size() > 0) {
                            contentManager.getStorage().write(ApiCache.getOidsFileName(AppConfig2.getSessionProvider(), entry.getKey()), tours);
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void allowKeys(String... keys) {
        // A null or empty argument leaves the filter unchanged, so calling this with no keys does
        // not restrict processing.
        if (keys != null && keys.length > 0) {
            if (allowedKeys == null) {
                allowedKeys = new HashSet<String>();
            }
            Collections.addAll(allowedKeys, keys);
        }

    }

}
