package de.mirorix.navigation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import de.mirorix.application.MyApplication;
import de.mirorix.images.MarkerIcons;
import de.mirorix.images.StateTintDrawable;
import de.mirorix.util.AssetUtils;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LocalizedLabels;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class NavigationItem implements Parcelable {
  public static final Parcelable.Creator<NavigationItem> CREATOR = new NavigationItemCreator();
  private String title;
  private String label;
  private String uri;
  private boolean submenu;
  private int menuId;
  private int iconResId;
  private String iconFileName;
  private String iconName;
  private ArrayList<NavigationItem> children;
  private StateTintDrawable cachedDrawable;

  /**
   * Reads fields in exactly the order writeToParcel writes them, including the submenu flag as a
   * one-element boolean array.
   */
  NavigationItem(Parcel in) {
    title = in.readString();
    label = in.readString();
    uri = in.readString();
    menuId = in.readInt();
    iconResId = in.readInt();
    iconFileName = in.readString();
    iconName = in.readString();
    boolean sub[] = new boolean[1];
    in.readBooleanArray(sub);
    submenu = sub[0];
    children = new ArrayList<>();
    in.readTypedList(children, CREATOR);
  }

  public NavigationItem(String text, String uri) {
    // Joins words split by a hyphen before a space or a line break, e.g. "Rad- weg" becomes
    // "Radweg"; label keeps the original text.
    title = text != null ? text.replaceAll("(\\w)- ", "$1").replaceAll("(\\w)-\n", "$1") : null;
    label = text;
    this.uri = null;

    try {
      this.uri = URLDecoder.decode(uri, "utf-8");
    } catch (UnsupportedEncodingException ex) {
      DebugLog.error(NavigationItem.class, "Cant handle navigation uri: " + uri);
    }

    submenu = this.uri != null && this.uri.startsWith("submenu://");

    // the menu id follows the "submenu://" prefix
    menuId = submenu ? Integer.parseInt(this.uri.substring(10)) : 0;
    iconResId = 0;

    // Only submenus get a children list; getChildCount and getChildren return empty results for
    // links rather than touching it.
    if (submenu) {
      children = new ArrayList<>();
    }
  }

  public NavigationItem(String text, String uri, int iconResId) {
    this(text, uri);
    this.iconResId = iconResId;
  }

  public NavigationItem(String text, String uri, String mode) {
    this(text, uri);
    if (mode != null) {
      // A mode with no matching resource may instead set iconFileName or iconName as a side
      // effect.
      iconResId = resolveIconResource(mode);
    }
  }

  public static NavigationItem createSubmenu(int menuId) {
    return new NavigationItem(null, "submenu://" + menuId, null);
  }

  private int resolveIconResource(String mode) {
    // Strips the last four characters, e.g. "bike.png" looks up the drawable iconnav_bike. Failing
    // that, an additional image file named by the full mode is tried, and failing that the mode
    // itself is kept as a marker icon name. Modes of four characters or fewer give no icon.
    if (mode != null && mode.length() > 4) {
      Resources resources = MyApplication.getAppResources();
      int resId =
          resources.getIdentifier("iconnav_" + mode.substring(0, mode.length() - 4), "drawable",
              MyApplication.getAppContext().getPackageName());

      if (resId != 0) {
        return resId;
      } else {
        iconFileName = AssetUtils.findAdditionalImage(MyApplication.getAppContext(), mode);

        if (iconFileName == null) {
          iconName = mode;
        }
      }
    }
    return 0;
  }

  private boolean hasIconFile() {
    return iconFileName != null;
  }

  public NavigationItem findChildByTitle(String title) {
    if (isSubmenu()) {
      for (NavigationItem entry : children) {
        // Searches direct children only and compares current titles, so after applyTranslation the
        // translated text is needed.
        if (entry.getTitle().equals(title)) {
          return entry;
        }
      }
    }
    return null;
  }

  public String getTitle() {
    return title;
  }

  public void addChildAt(int index, NavigationItem item) {
    children.add(index, item);
  }

  public void applyTranslation(LocalizedLabels l) {
    String translation = l.translate(title);
    // Title and label change only when a translation exists and differs; the whole subtree is
    // translated either way.
    if (translation != null && !translation.equals(title)) {
      title = translation;
      label = translation;
    }

    for (int i = 0, m = getChildCount(); i < m; i++) {
      getChild(i).applyTranslation(l);
    }
  }

  public void addChild(NavigationItem item) {
    children.add(item);
  }

  public NavigationItem getChild(int i) {
    return children.get(i);
  }

  public String getLabel() {
    return label;
  }

  public ArrayList<NavigationItem> findAllByUriPrefix(String uriPrefix) {
    ArrayList<NavigationItem> list = new ArrayList<>();

    if (isSubmenu()) {
      for (NavigationItem item : children) {
        if (item.getUri().startsWith(uriPrefix)) {
          list.add(item);
        }

        for (NavigationItem result : item.findAllByUriPrefix(uriPrefix)) {
          list.add(result);
        }
      }
    }
    return list;
  }

  public NavigationItem findChildByUri(String uri) {
    // Uses the exact uri as the prefix, so only items starting with it are compared, and returns
    // the first equal one in depth-first order.
    for (NavigationItem item : findAllByUriPrefix(uri)) {
      if (item.getUri().equals(uri)) {
        return item;
      }
    }

    return null;
  }

  public String getUri() {
    return uri;
  }

  public int getMenuId() {
    return isSubmenu() ? menuId : 0;
  }
  
  public NavigationItem findDescendantByUriPart(String uriPart) {
    NavigationItem result = null;
    
    if(isSubmenu()) {
      for(NavigationItem item : children) {
        // A substring match, checked on each child before descending into it; returns the first
        // hit.
        if (item.getUri().contains(uriPart)) {
          return item;
        }
        
        result = item.findDescendantByUriPart(uriPart);
        if (result != null) {
          return result;
        }
      }
    }
    
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public boolean hasIcon() {
    // True for a resource id or an icon file; a marker icon name alone does not count here, see
    // hasIconName.
    return iconResId > 0 || hasIconFile();
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof NavigationItem) {
      NavigationItem other = (NavigationItem) o;
      // Equality uses only uri, title and the submenu flag; icons, label and children are ignored.
      if (getUri().equals(other.getUri()) &&
          getTitle().equals(other.getTitle()) &&
          isSubmenu() == other.isSubmenu()) {
        return true;
      }
    }

    return false;
  }

  public boolean hasIconName() {
    return iconName != null;
  }

  public StateTintDrawable getDrawable() {
    if (cachedDrawable == null) {
      Drawable drawable = null;

      // The priority is icon file, then resource id, then marker bitmap. A missing image leaves
      // the cache empty, so the lookup is retried on the next call.
      if (hasIconFile()) {
        drawable = AssetUtils.loadDrawable(MyApplication.getAppContext(), iconFileName);
      } else if (iconResId > 0) {
        drawable = ContextCompat.getDrawable(MyApplication.getAppContext(), iconResId);
      } else if (iconName != null) {
        Bitmap img = MarkerIcons.getBitmap(iconName);

        if (img != null) {
          drawable = new BitmapDrawable(MyApplication.getAppResources(), img);
        }
      }

      if (drawable != null) {
        cachedDrawable = new StateTintDrawable(drawable);
      }
    }
    return cachedDrawable;
  }

  public boolean isSubmenu() {
    return submenu;
  }

  public int getChildCount() {
    return isSubmenu() ? children.size() : 0;
  }

  public List<NavigationItem> getChildren() {
    return isSubmenu() ? children : new ArrayList<NavigationItem>();
  }

  public void removeUnmatchedChildren() {
    if (!isSubmenu()) {
      return;
    }

    // Walks backwards so removing index i does not shift children not yet visited; each child is
    // pruned before its own uri is checked.
    for (int i = children.size() - 1; i >= 0; --i) {
      NavigationItem child = children.get(i);
      child.removeUnmatchedChildren();

      if (!NavigationRouter.canHandle(child.getUri())) {
        DebugLog.error(NavigationItem.class, "Cant handle navigation uri: " + child.getUri());
        children.remove(i);
      }
    }
  }

  public void removeEmptySubmenus() {
    if (!isSubmenu()) {
      return;
    }

    for (int i = children.size() - 1; i >= 0; --i) {
      NavigationItem child = children.get(i);
      child.removeEmptySubmenus();

      // The bottom-up order lets a submenu whose children were all removed be removed in the same
      // pass.
      if (child.isSubmenu() && child.getChildCount() == 0) {
        DebugLog.debug(NavigationItem.class, "Removed empty menu point: " + child.getTitle());
        children.remove(i);
      }
    }
  }

  // optimization - replace the submenu entry with the child link to streamline the
  // structure
  public void collapseSingleChildSubmenus() {
    if (!isSubmenu()) {
      return;
    }

    for (int i = children.size() - 1; i >= 0; --i) {
      NavigationItem child = children.get(i);
      child.collapseSingleChildSubmenus();

      // The child keeps its own title and icon but takes the single grandchild's uri, submenu
      // flag, menuId and children list.
      if (child.getChildCount() == 1) {
        DebugLog.debug(NavigationItem.class, "Removed single menu point: " + child.getTitle());
        NavigationItem newChild = child.getChild(0);
        // E.g. a child "Tours" holding only a link to tour 3 becomes that link, still titled
        // "Tours". Since the child was collapsed first, chains of single-child submenus shrink to
        // one item.
        child.uri = newChild.uri;
        child.submenu = newChild.submenu;
        child.menuId = newChild.menuId;
        child.children = newChild.children;
      }
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The field order must match the Parcel constructor; cachedDrawable is not written.
    boolean sub[] = new boolean[1];
    sub[0] = submenu;
    dest.writeString(title);
    dest.writeString(label);
    dest.writeString(uri);
    dest.writeInt(menuId);
    dest.writeInt(iconResId);
    dest.writeString(iconFileName);
    dest.writeString(iconName);
    dest.writeBooleanArray(sub);
    dest.writeTypedList(children);
  }
}
