/*
 * Copies an Android menu item and its submenus into a Parcelable tree whose nodes keep id, title,
 * tree key, action and state flags. addChild records the parent's item id in each child. The
 * collect and find methods walk the tree depth first, visiting a node before its children.
 * Parcelling writes a node's fields and then its children list, which is read back recursively.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * Class: MenuTree
 *
 */
public class MenuTree implements Parcelable {
    private String action;
    private boolean visible;
    private boolean checkable;
    private boolean checked;
    private boolean enabled;
    private String title;
    private int itemId;
    private int parentId;
    private ArrayList<MenuTree> children;
    private String treeKey;
    
    public final static Parcelable.Creator<MenuTree> CREATOR = new MenuTreeCreator();

    /**
     * Reads fields in the same order writeToParcel writes them. readList rebuilds the child nodes
     * through this same constructor by way of CREATOR.
     */
    MenuTree(Parcel source) {
        this.itemId = source.readInt();
        this.parentId = source.readInt();
        this.title = source.readString();
        this.treeKey = source.readString();
        this.action = source.readString();
        this.visible = source.readByte() != 0;
        this.checkable = source.readByte() != 0;
        this.checked = source.readByte() != 0;
        this.enabled = source.readByte() != 0;
        children = new ArrayList<MenuTree>();
        source.readList(children, getClass().getClassLoader());
    }

    /**
     * The tree key comes from the intent extra "menu_tree", or null without an intent. Submenu
     * items are converted recursively and added with addChild, which sets their parentId. This
     * node keeps -1 until it is added to a parent.
     */
    public MenuTree(MenuItem item) {
        this.itemId = item.getItemId();
        this.parentId = -1;
        this.title = (item.getTitle() != null) ? item.getTitle().toString() : null;
        this.treeKey = (item.getIntent() != null) ? item.getIntent()
                .getStringExtra("menu_tree") : null;
        this.visible = item.isVisible();
        this.checkable = item.isCheckable();
        this.checked = item.isChecked();
        this.enabled = item.isEnabled();
        children = new ArrayList<MenuTree>();
        if (item.hasSubMenu()) {
            SubMenu subMenu = item.getSubMenu();
            for (int i = 0; i < subMenu.size(); i++) {
                this.addChild(new MenuTree(subMenu.getItem(i)));
            }
        }
    }

    public MenuTree(String title, int id) {
        this.itemId = id;
        this.parentId = -1;
        this.title = title;
        this.treeKey = null;
        this.visible = true;
        this.checkable = false;
        this.checked = false;
        this.enabled = true;
        children = new ArrayList<MenuTree>();
    }

    /**
     * Nodes built from a tree key alone get item id 0, so their children all record parent id 0.
     */
    public MenuTree(String title, String treeKey) {
        this.itemId = 0;
        this.parentId = -1;
        this.title = title;
        this.treeKey = treeKey;
        this.visible = true;
        this.checkable = false;
        this.checked = false;
        this.enabled = true;
        children = new ArrayList<MenuTree>();
    }

    public MenuTree(String title, String treeKey, int id) {
        this(title, id);
        this.treeKey = treeKey;
    }

    public int getItemId() {
        return itemId;
    }

    public MenuTree getChild(int index) {
        return children.get(index);
    }

    /**
     * Overwrites the child's parentId. Adding the same child twice lists it twice.
     */
    public void addChild(MenuTree child) {
        child.parentId = this.getItemId();
        children.add(child);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public String getTitle() {
        return title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTreeKey() {
        return treeKey;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<Integer> collectItemIds(boolean checked) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        // The second test is already covered by the first, so a checkable node is included exactly
        // when its checked state equals the argument. For example, collectItemIds(false) returns
        // every checkable but unchecked id in the subtree.
        if (this.isCheckable()
                && ((this.isChecked() == checked) || (!this.isChecked() && !checked))) {
            result.add(this.getItemId());
        }

        for (int i = 0; i < this.getChildCount(); i++) {
            result.addAll(this.getChild(i).collectItemIds(checked));
        }

        return result;
    }

    public boolean hasAction() {
        return (action != null) && !(action.equals(""));
    }

    public int describeContents() { return 0; }

    public String getAction() {
        return action;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean hasChildren() {
        return this.getChildCount() > 0;
    }

    /**
     * Looks only at direct children, not deeper descendants.
     */
    public boolean hasVisibleChildren() {
        boolean result = false;
        if (hasChildren()) {
            for (int i = 0; i < this.getChildCount(); i++) {
                if (this.getChild(i).isVisible()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public int getChildCount() {
        return children != null ? children.size() : 0;
    }

    /**
     * Collects keys of checkable, checked nodes. A node with no tree key adds null to the result.
     */
    public ArrayList<String> collectTreeKeys() {
        ArrayList<String> result = new ArrayList<String>();
        if (this.isCheckable() && this.isChecked()) {
            result.add(this.getTreeKey());
        }
        for (int i = 0; i < this.getChildCount(); i++) {
            result.addAll(this.getChild(i).collectTreeKeys());
        }
        return result;
    }

    /**
     * Prefers a checked descendant over this node. For example, if the root is checked and its
     * first child has a checked grandchild, the grandchild is returned. The search stops at the
     * first child subtree that yields a match.
     */
    public MenuTree findCheckedNode() {
        MenuTree theDeepest = this.isCheckable() && this.isChecked() ? this : null;
        for (int i = 0; i < this.getChildCount(); i++) {
            MenuTree current = this.getChild(i).findCheckedNode();
            if (current != null) {
                theDeepest = current;
                break;
            }
        }
        return theDeepest;
    }

    /**
     * Child nodes are written through writeList, each by its own writeToParcel, so the whole
     * subtree travels with its root.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(parentId);
        dest.writeString(title);
        dest.writeString(treeKey);
        dest.writeString(action);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (checkable ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeList(children);
    }
}
