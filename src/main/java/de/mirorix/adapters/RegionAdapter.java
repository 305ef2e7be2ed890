/*
 * Lists regions with an alphabetical fast-scroll index and opens a region's detail page when a
 * tagged row is tapped. A refresh through notifyDataSetChanged first drops regions without
 * content, then rebuilds the index before the base adapter redraws, so the stored positions refer
 * to the filtered list. The index maps each upper-cased initial letter or digit to the first
 * position whose name starts with it, and the sorted initials become the section titles.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import de.mirorix.activities.BaseActivity;
import de.mirorix.sort.StringComparator;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.objects.Region;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RegionAdapter extends BaseSelectableAdapter<Region> implements View.OnClickListener, SectionIndexer {
    private BaseActivity activity;
    /**
     * Maps a section initial to the lowest list position whose name starts with it.
     */
    private HashMap<String, Integer> sectionIndex;
    /**
     * Starts as an empty array so getSections has titles to return before the first build;
     * clearSections sets it to null.
     */
    private String[] sectionTitles = new String[0];

    public RegionAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected BaseViewHolder<Region> createViewHolder(Context c, ViewGroup parent, int type) {
        RegionItemHolder holder = new RegionItemHolder(this, c, parent);
        holder.setClickListener(this);
        return holder;
    }

    public void buildSectionIndex() {
        this.sectionIndex = new HashMap<>();
        // Walking backwards lets earlier positions overwrite later ones, so each initial keeps its
        // lowest position; e.g. names starting with B at 3 and 5 map "B" to 3.
        for (int i = getItems().size() - 1; i >= 0; i--) {
            String name = ((Region) getItems().get(i)).getName();
            if (!(name == null || name.length() == 0)) {
                // The key is the first character after trimming, upper-cased with German rules;
                // names starting with anything but a letter or digit get no section.
                String initial = name.trim().substring(0, 1).toUpperCase(Locale.GERMAN);
                if (Character.isLetterOrDigit(initial.charAt(0))) {
                    this.sectionIndex.put(initial, i);
                } else {
                    DebugLog.error(getClass(), "indexer: no letter or digit");
                }
            }
        }
        Iterator<String> iterator = this.sectionIndex.keySet().iterator();
        List<String> sectionTitleList = new ArrayList<>();
        while (iterator.hasNext()) {
            sectionTitleList.add(iterator.next());
        }
        // Titles are ordered by StringComparator, since HashMap key order is not defined.
        Collections.sort(sectionTitleList, new StringComparator());
        this.sectionTitles = new String[sectionTitleList.size()];
        sectionTitleList.toArray(this.sectionTitles);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public void clearSections() {
        this.sectionTitles = null;
    }

    @Override
    public int getPositionForSection(int section) {
        // A cleared index or an out-of-range section scrolls to position 0.
        if (this.sectionTitles == null || section >= this.sectionTitles.length) {
            return 0;
        }
        return this.sectionIndex.get(this.sectionTitles[section]).intValue();
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return this.sectionTitles;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        Iterator<Region> iterator = getItems().iterator();
        while (iterator.hasNext()) {
            // Regions without content are removed from the backing list itself, before counts and
            // the index are computed.
            if (!iterator.next().hasContent()) {
                iterator.remove();
            }
        }
        // The index is rebuilt after the filtering above so no position points past the end of the
        // shortened list.
        clearSections();
        buildSectionIndex();
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            DebugLog.error(getClass(), "TAG: " + v.getTag());
            // The tag holds two slash-separated parts used to build the region URL
            String[] split = ((String) v.getTag()).split("/");
            // Missing parts default to "0" for the first and an empty string for the second; e.g.
            // tag "12" builds the URL from "12" and "".
            String str = UrlActionHandler.regionDetailsUrl(split.length > 0 ? split[0] : "0", split.length > 1 ? split[1] : "");
            UrlActionHandler.handleUrl(this.activity, str);
        }
    }
}
