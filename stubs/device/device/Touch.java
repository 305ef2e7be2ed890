package device;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * DEVICE STAND-IN (not part of the app): the user's touches on what shows no text of its own.
 * List and grid items without text by position ("item N"), icons in a list row by their description,
 * a view inside the row showing a text ("ROW > TEXT"), the markers of a shown map (the maps stand-in
 * keeps them; a tap goes through its listeners), long presses on a text or on the map at a point,
 * the pull of a SwipeRefreshLayout, the menu of an action mode, and a tap on a page away from its links.
 */
final class Touch {

    private Touch() {
    }

    // ------------------------------------------------------------------ what the screen lists

    /** "(item N)" for a list or grid row showing no text, "(DESCRIPTION)" for an icon with a description in a row. */
    static String label(View v) {
        ViewParent parent = v.getParent();
        if ((parent instanceof AdapterView || parent instanceof RecyclerView) && !showsText(v)) {
            return "(item " + (position(v) + 1) + ")";
        }
        if (!(v instanceof TextView) && v.getContentDescription() != null && v.isClickable() && row(v) != null) {
            return "(" + v.getContentDescription() + ")";
        }
        String name = name(v);
        return name != null ? "(" + name + ")" : null;
    }

    /**
     * The name of a clickable view that shows no text: its content description, else its image's or its id's
     * resource name; null for other views.
     */
    static String name(View v) {
        if (!v.isClickable() || !v.hasOnClickListeners() || showsText(v)) {
            return null;
        }
        if (v.getContentDescription() != null && v.getContentDescription().toString().trim().length() > 0) {
            return v.getContentDescription().toString().trim();
        }
        int res = 0;
        if (v instanceof android.widget.ImageView) {
            try {
                Field f = android.widget.ImageView.class.getDeclaredField("mResource");
                f.setAccessible(true);
                res = f.getInt(v);
            } catch (ReflectiveOperationException e) {
                res = 0;
            }
        }
        if (res == 0 && v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
            // an image set as a drawable (AppCompat's image views load theirs so): the resource it came from
            try {
                res = org.robolectric.Shadows.shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
            } catch (RuntimeException e) {
                res = 0;
            }
        }
        if (res == 0 || res == -1) {
            res = v.getId();
        }
        try {
            return res != View.NO_ID && res != 0 ? v.getResources().getResourceEntryName(res) : null;
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** The titles of the markers on the shown maps, and the menu of a shown action mode. */
    static List<String> mapTexts(Activity top) {
        List<String> texts = new ArrayList<>();
        for (GoogleMap map : maps(top)) {
            int untitled = 0;
            for (Marker m : map.getMarkers()) {
                if (!m.isVisible()) {
                    continue;
                }
                if (m.getTitle() != null && !m.getTitle().trim().isEmpty()) {
                    texts.add("(marker) " + m.getTitle().trim().replace("\n", " / "));
                } else {
                    untitled++;
                }
            }
            if (untitled > 0) {
                texts.add("(map: " + untitled + " markers without title)");
            }
        }
        return texts;
    }

    private static boolean showsText(View v) {
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().toString().trim().length() > 0) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int position(View row) {
        ViewParent parent = row.getParent();
        if (parent instanceof AdapterView) {
            return ((AdapterView<?>) parent).getPositionForView(row);
        }
        return ((RecyclerView) parent).getChildAdapterPosition(row);
    }

    /** The row of a list or grid the view lies in, or null. */
    private static View row(View v) {
        View child = v;
        ViewParent parent = v.getParent();
        while (parent instanceof View) {
            if (parent instanceof AdapterView || parent instanceof RecyclerView) {
                return child;
            }
            child = (View) parent;
            parent = parent.getParent();
        }
        return null;
    }

    // ------------------------------------------------------------------ taps

    /** "item N": the Nth row of the first list or grid whose rows show no text (scrolled to it). */
    static View item(Phone phone, String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)item\\s+(\\d+)").matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        int position = Integer.parseInt(m.group(1)) - 1;
        for (View root : phone.windows()) {
            List<View> views = new ArrayList<>();
            Phone.collect(root, views);
            for (View v : views) {
                View row = null;
                if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null
                        && position < ((AdapterView<?>) v).getAdapter().getCount()) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                        list.setSelection(position);
                        phone.settle();
                    }
                    row = list.getChildAt(position - list.getFirstVisiblePosition());
                } else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null
                        && position < ((RecyclerView) v).getAdapter().getItemCount()) {
                    ((RecyclerView) v).scrollToPosition(position);
                    phone.settle();
                    RecyclerView.ViewHolder holder = ((RecyclerView) v).findViewHolderForAdapterPosition(position);
                    row = holder != null ? holder.itemView : null;
                }
                if (row != null && !showsText(row)) {
                    return row;
                }
            }
        }
        return null;
    }

    /** "ROW > TEXT": the view showing TEXT (or described so) in the list row, or else the parent, of the view showing ROW. */
    static View inRow(Phone phone, String text) {
        int at = text.indexOf(" > ");
        if (at < 0) {
            return null;
        }
        View label = phone.find(text.substring(0, at));
        if (label == null) {
            return null;
        }
        View row = row(label);
        if (row == null && label.getParent() instanceof View) {
            row = (View) label.getParent();
        }
        String wanted = text.substring(at + 3).trim();
        List<View> views = new ArrayList<>();
        Phone.collect(row != null ? row : label, views);
        for (View v : views) {
            CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            if (shown != null && shown.toString().trim().equalsIgnoreCase(wanted)) {
                return v;
            }
        }
        for (View v : views) {
            if (wanted.equalsIgnoreCase(name(v))) {
                return v;
            }
        }
        return null;
    }

    /** A tap on the marker with this title on a shown map (exact, else a part of it). */
    static boolean tapMarker(Phone phone, String text) {
        String wanted = text.trim().toLowerCase();
        for (boolean exact : new boolean[] {true, false}) {
            for (GoogleMap map : maps(phone.top())) {
                for (Marker m : map.getMarkers()) {
                    String title = m.getTitle() == null ? "" : m.getTitle().trim().toLowerCase();
                    if (m.isVisible() && !title.isEmpty() && (exact ? title.equals(wanted) : title.contains(wanted))) {
                        map.performMarkerClick(m);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A tap on a shown web page whose text shows this (not a link): the finger goes down and up on the page. */
    static boolean tapPage(Phone phone, String text) {
        String wanted = text.trim().toLowerCase();
        for (View root : phone.windows()) {
            List<View> views = new ArrayList<>();
            Phone.collect(root, views);
            for (View v : views) {
                if (v instanceof WebView && Phone.webText((WebView) v).toLowerCase().contains(wanted)) {
                    touch(v);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A finger's tap on the window at the view's centre: the view that takes touches there gets it. False where
     * the centre is not on the screen (a view of no size, or scrolled or clipped out of its window), or where
     * nothing in the window took the touch.
     */
    static boolean touchAtCentre(View v) {
        android.graphics.Rect shown = new android.graphics.Rect();
        if (v.getWidth() == 0 || v.getHeight() == 0 || !v.getGlobalVisibleRect(shown)) {
            return false;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int x = at[0] + v.getWidth() / 2;
        int y = at[1] + v.getHeight() / 2;
        View root = v.getRootView();
        if (!shown.contains(x, y) || x >= root.getWidth() || y >= root.getHeight()) {
            return false;
        }
        return touch(root, x, y);
    }

    /** "tap X Y": a finger's tap at this point of the screen as `shot` shows it, on the top window. */
    static boolean tapAt(Phone phone, String text) {
        java.util.regex.Matcher point = java.util.regex.Pattern.compile("(\\d+(?:\\.\\d+)?)\\s+(\\d+(?:\\.\\d+)?)").matcher(text.trim());
        if (!point.matches() || phone.top() == null) {
            return false;
        }
        List<View> windows = phone.windows();
        View root = windows.get(windows.size() - 1);
        View decor = phone.top().getWindow().getDecorView();
        float x = Float.parseFloat(point.group(1));
        float y = Float.parseFloat(point.group(2));
        if (root != decor) {
            // shot draws a window over the activity's in the middle of the screen
            x -= Math.max(0, (Math.max(decor.getWidth(), 1) - root.getWidth()) / 2f);
            y -= Math.max(0, (Math.max(decor.getHeight(), 1) - root.getHeight()) / 2f);
        }
        touch(root, x, y);
        return true;
    }

    /** The finger goes down and up at (x, y) of the window's root view; true if a view took the touch. */
    private static boolean touch(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0);
        boolean taken = root.dispatchTouchEvent(down);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        taken |= root.dispatchTouchEvent(up);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        down.recycle();
        up.recycle();
        return taken;
    }

    private static void touch(View v) {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0);
        boolean taken;
        try {
            v.dispatchTouchEvent(down);
            taken = v.dispatchTouchEvent(up);
        } catch (RuntimeException e) {
            // the stand-in web view has no touch handling of its own
            taken = false;
        }
        down.recycle();
        up.recycle();
        if (!taken && v.isClickable() && v.isEnabled()) {
            v.performClick();
        }
    }

    // ------------------------------------------------------------------ long presses, pull

    /** A long press on the view showing the text, or on the shown map at "LAT LON". */
    static void longtap(Phone phone, String text) {
        java.util.regex.Matcher point = java.util.regex.Pattern.compile("(-?\\d+(?:\\.\\d+)?)[\\s,]+(-?\\d+(?:\\.\\d+)?)").matcher(text.trim());
        if (point.matches() && phone.find(text) == null) {
            List<GoogleMap> maps = maps(phone.top());
            if (maps.isEmpty()) {
                throw new IllegalArgumentException("no map is shown to long-press at " + text);
            }
            maps.get(maps.size() - 1).performMapLongClick(
                    new LatLng(Double.parseDouble(point.group(1)), Double.parseDouble(point.group(2))));
            return;
        }
        View v = phone.find(text);
        if (v == null) {
            throw new IllegalArgumentException("nothing to long-press shows \"" + text + "\"; the screen shows " + phone.texts());
        }
        // an item of a list: its AdapterView's long-click listener, as the list's long-press check calls it
        View child = v;
        ViewParent parent = v.getParent();
        while (parent instanceof View) {
            if (parent instanceof AdapterView && ((AdapterView<?>) parent).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                if (position != AdapterView.INVALID_POSITION) {
                    list.getOnItemLongClickListener().onItemLongClick(list, child, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            child = (View) parent;
            parent = parent.getParent();
        }
        View target = v;
        while (target != null && !target.isLongClickable()) {
            ViewParent p = target.getParent();
            target = p instanceof View ? (View) p : null;
        }
        (target != null ? target : v).performLongClick();
    }

    /** The finger pulls the shown SwipeRefreshLayout down: its spinner shows and its listener refreshes. */
    static void pull(Phone phone) {
        List<View> windows = phone.windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            List<View> views = new ArrayList<>();
            Phone.collect(windows.get(w), views);
            for (View v : views) {
                // the one on the screen (a pager keeps its neighbour pages beside it)
                if (v instanceof SwipeRefreshLayout && v.isEnabled() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
                    SwipeRefreshLayout layout = (SwipeRefreshLayout) v;
                    layout.setRefreshing(true);
                    try {
                        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
                        f.setAccessible(true);
                        SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("nothing on the screen refreshes by pulling");
    }

    // ------------------------------------------------------------------ maps, action modes

    /** The maps (stand-in SupportMapFragments) the activity shows. */
    static List<GoogleMap> maps(Activity top) {
        List<GoogleMap> maps = new ArrayList<>();
        if (top instanceof FragmentActivity) {
            addMaps(((FragmentActivity) top).getSupportFragmentManager().getFragments(), maps);
        }
        return maps;
    }

    private static void addMaps(List<Fragment> fragments, List<GoogleMap> maps) {
        for (Fragment f : fragments) {
            if (f == null || !f.isVisible()) {
                continue;
            }
            if (f instanceof SupportMapFragment && f.getView() != null && f.getView().isShown()) {
                maps.add(((SupportMapFragment) f).getMap());
            }
            addMaps(f.getChildFragmentManager().getFragments(), maps);
        }
    }

    /** The menu of a shown action mode (its bar over the toolbar, with the overflow items), or null. */
    static Menu actionModeMenu(List<View> windows) {
        for (View root : windows) {
            List<View> views = new ArrayList<>();
            Phone.collect(root, views);
            for (View v : views) {
                if (v instanceof android.support.v7.widget.ActionMenuView
                        && v.getParent() != null && v.getParent().getClass().getSimpleName().equals("ActionBarContextView")) {
                    return ((android.support.v7.widget.ActionMenuView) v).getMenu();
                }
            }
        }
        return null;
    }

    static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getTitle() != null) {
                titles.add(item.getTitle().toString());
            }
        }
        return titles;
    }

    /** Selects the visible item with this title; false if the menu has none. */
    static boolean select(Menu menu, String text) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getTitle() != null && item.getTitle().toString().trim().equalsIgnoreCase(text.trim())) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return true;
            }
        }
        return false;
    }
}
