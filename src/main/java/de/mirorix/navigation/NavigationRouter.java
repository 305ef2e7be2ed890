/*
 * A central entry point that maps URIs to intents through a shared NavigationRegistry and builds
 * navigation menu trees from flat string arrays. buildNavigationItem turns each string triple into
 * an item, and attachChildren then restores nesting depth-first from the child counts stored on
 * submenu items. After that the tree is pruned, collapsed and translated.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.util.DebugLog;
import de.mirorix.util.LocalizedLabels;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class NavigationRouter {
    /**
     * A single static registry serves all callers; intentForUri and canHandle both consult it.
     */
    static private NavigationRegistry linkResolver = new NavigationRegistry();

    /**
     * Children of a submenu must follow it directly in pre-order, and its getMenuId must hold its
     * child count. The method returns the index after the last node it consumed. For root count 2
     * with nodes [A (submenu, 1), B, C], A takes B and returns 2, the root takes C, and the result
     * is 3.
     */
    private static int attachChildren(NavigationItem item, NavigationItem[] nodes, int index) {
        if (item.isSubmenu()) {
            int count = item.getMenuId();
            // The loop stops early when the nodes run out, even if the declared count is larger.
            for (int i = 0; i < count && index < nodes.length; i++) {
                NavigationItem child = nodes[index];
                item.addChild(child);
                index = attachChildren(child, nodes, index + 1);
            }
        }
        return index;
    }

    /**
     * analyse a uri and return an intent appropriate for showing it.
     *
     * @return the intent, or null
     */
    public static Intent intentForUri(Context context, String uri, String menuLabel) {
        // This is logged at error level on every call.
        DebugLog.error(NavigationRouter.class, "Getting intent for uri " + uri);
        return linkResolver.createIntent(context, menuLabel, uri);
    }

    /**
     * turn a flat array of n*3 strings into a NavigationItem tree
     *
     * @param nodes
     * @return the tree root
     */
    public static NavigationItem buildNavigationItem(Context context, String[] nodes) {
        NavigationItem[] items = toItems(nodes);
        // The root count equals the number of items, which is an upper bound. Recursion consumes
        // the nested nodes, and the loop ends once every node is attached.
        NavigationItem result = NavigationItem.createSubmenu(items.length);
        attachChildren(result, items, 0);
        // These cleanup steps run on the finished tree in this order, and translation comes last,
        // so it applies only to the items that remain.
        result.removeUnmatchedChildren();
        result.removeEmptySubmenus();
        result.collapseSingleChildSubmenus();
        result.applyTranslation(new LocalizedLabels(context));
        return result;
    }

    /**
     * Checks the second string of each triple (index 1, 4, 7 and so on), URL-decoding it as UTF-8.
     * It returns the first decoded value starting with item, or null if none does. An encoding
     * failure ends the search with null.
     */
    public static String findDecodedParam(String[] uriParts, String item) {
        String result = null;
        String uriDecoded;
        for (int i = 1; i < uriParts.length; i += 3) {
            try {
                uriDecoded = URLDecoder.decode(uriParts[i], "utf-8");
                if (uriDecoded.startsWith(item)) {
                    result = uriDecoded;
                    break;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                break;
            }
        }
        return result;
    }

    public static boolean canHandle(String uri) {
        return linkResolver.canHandle(uri);
    }

    private static NavigationItem[] toItems(String[] nodes) {
        ArrayList<NavigationItem> list = new ArrayList<>();
        // The nodes array length must be a multiple of three; otherwise nodes[i + 1] or nodes[i +
        // 2] throws an index exception.
        for (int i = 0; i < nodes.length; i += 3) {
            list.add(new NavigationItem(nodes[i], nodes[i + 1], nodes[i + 2]));
        }
        return list.toArray(new NavigationItem[list.size()]);
    }

}
