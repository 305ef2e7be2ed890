/*
 * Turns a CatTree into a display tree of items. The public constructor converts the synthetic root
 * Category recursively and collapses every node that has exactly one child into that child. The
 * ids of the skipped nodes are kept in originalIds, so lookups by those ids still succeed. The
 * filters build one-level copies of the direct children, while findById, findByNameOrTag and
 * getLeaves walk the whole tree depth-first.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wrap a Category in CatTree
 * 
 */
@OAModel
public class CategoryItem {

    ArrayList<CategoryItem> children;
    String                  iconName;
    String                  id;
    boolean                 isRoot;
    /**
     * Ids of the nodes removed by collapsing single-child chains. findById matches them as well.
     */
    List<String>            originalIds;
    String                  name;
    String                  tag;

    /**
     * Sets isRoot after delegation, because the private constructor leaves it false. If the root
     * had a single child, the root itself is collapsed into it.
     */
    public CategoryItem(CatTree catTree) {
	this(catTree.createCategoryRoot());
	isRoot = true;
    }

    private CategoryItem(Category category) {

	id = category.getId();
	name = category.getName();
	tag = category.getTag();
	iconName = category.getIconName();

	children = new ArrayList<CategoryItem>();
	originalIds = new ArrayList<String>();

	ArrayList<Category> childs = category.getCategory();

	if (childs != null) {
	    for (int i = 0; i < childs.size(); ++i) {
		Category child = childs.get(i);
		children.add(new CategoryItem(child));
	    }
	}

	// Example chain A(1) -> B(2) -> leaf C(3). C has no originalIds. B collapses to id 3 with
	// originalIds [2]. A collapses to id 3 with originalIds [1, 2] and C's empty children.
	// iconName is not replaced and stays the one computed for the outer node.
	if (children.size() == 1) {
	    /*
	     * Kategorien überspringen, die nur ein Child haben (Id, Name, Tag
	     * werden ersetzt)
	     */
	    CategoryItem singleChild = children.get(0);

	    originalIds.add(id);
	    originalIds.addAll(singleChild.originalIds);

	    id = singleChild.id;
	    name = singleChild.name;
	    tag = singleChild.tag;

	    children = singleChild.children;
	}
    }

    /**
     * Copies only the scalar fields and starts with empty children and originalIds, so a copy has
     * no subtree and no collapsed ids.
     */
    private CategoryItem(CategoryItem other) {
	isRoot = other.isRoot();

	id = other.getId();
	name = other.getName();
	tag = other.getTag();
	iconName = other.getIconName();

	children = new ArrayList<CategoryItem>();
	originalIds = new ArrayList<String>();
    }

    private static void addLeaves(CategoryItem item, List<CategoryItem> leaves) {

	if (!item.hasChildren()) {
	    leaves.add(item);
	} else {
	    for (CategoryItem child : item.children) {
		addLeaves(child, leaves);
	    }
	}

    }

    /**
     * Collects the childless items in depth-first order. An item without children is returned as
     * its own only leaf.
     */
    public static List<CategoryItem> getLeaves(CategoryItem item) {
	List<CategoryItem> result = new ArrayList<CategoryItem>();
	addLeaves(item, result);
	return result;
    }

    /**
     * Keeps only direct children whose name starts with prefix, as childless copies. replace
     * removes every occurrence of prefix, not only the leading one: prefix "W-" turns "W-Alp" into
     * "Alp". Every child name must be non-null.
     */
    public CategoryItem filterByName(String prefix) {
	CategoryItem filteredCategoryItem = new CategoryItem(this);

	for (int i = 0; i < getChildrenCount(); ++i) {
	    CategoryItem categoryItem = getChild(i);

	    if (categoryItem.getName().startsWith(prefix)) {
		CategoryItem newChild = new CategoryItem(categoryItem);
		newChild.name = categoryItem.getName().replace(prefix, "");

		filteredCategoryItem.children.add(newChild);
	    }
	}

	return filteredCategoryItem;
    }

    /**
     * Same as filterByName, applied to tags, which the Category getter has already trimmed. Every
     * child tag must be non-null.
     */
    public CategoryItem filterByTag(String prefix) {
	CategoryItem filteredCategoryItem = new CategoryItem(this);

	for (int i = 0; i < getChildrenCount(); ++i) {
	    CategoryItem categoryItem = getChild(i);

	    if (categoryItem.getTag().startsWith(prefix)) {
		CategoryItem newChild = new CategoryItem(categoryItem);
		newChild.tag = categoryItem.getTag().replace(prefix, "");

		filteredCategoryItem.children.add(newChild);
	    }
	}

	return filteredCategoryItem;
    }

    /**
     * Matches the current id or any collapsed id, then searches the children depth-first and
     * returns the first hit, or null. id must be non-null.
     */
    public CategoryItem findById(String searchedId) {
	CategoryItem returnValue = null;

	if (id.equals(searchedId) || originalIds.contains(searchedId)) {
	    returnValue = this;
	} else {
	    Iterator<CategoryItem> iterator = children.iterator();
	    while (iterator.hasNext()) {
		returnValue = iterator.next().findById(searchedId);

		if (returnValue != null) {
		    break;
		}
	    }
	}

	return returnValue;
    }

    /**
     * Pre-order search like CatTree's. Because collapsing copies the child's name and tag, the
     * names of skipped intermediate nodes cannot be found.
     */
    public CategoryItem findByNameOrTag(String nameOrTag) {
      CategoryItem returnValue = null;
      
      if ((name != null && name.equals(nameOrTag))
          || (tag != null && tag.equals(nameOrTag))) {
          returnValue = this;
      } else {
        for (CategoryItem child : children) {
            returnValue = child.findByNameOrTag(nameOrTag);

            if (returnValue != null) {
                break;
            }
        }
      }
      return returnValue;
    }

    public CategoryItem getChild(int i) {
	return children.get(i);
    }

    public int getChildrenCount() {
	return children.size();
    }

    /**
     * The item's own id comes first only when requested, when the id is not "0" and when there are
     * at least two children. For example, id 5 with children 7 and 8 gives [5, 7, 8].
     */
    public ArrayList<String> getChildrenIds(boolean addItself) {
	ArrayList<String> retVal = new ArrayList<String>();

	if (addItself && hasId() && children.size() > 1) {
	    retVal.add(getId());
	}

	for (int i = 0; i < children.size(); ++i) {
	    retVal.add(children.get(i).getId());
	}

	return retVal;
    }

    /**
     * Mirrors getChildrenIds. The own entry is built as selfName, a space, then this item's name.
     */
    public ArrayList<String> getChildrenNames(boolean addItself, String selfName) {
	ArrayList<String> retVal = new ArrayList<String>();

	if (addItself && hasId() && children.size() > 1) {
	    retVal.add(selfName + " " + getName());
	}

	for (int i = 0; i < children.size(); ++i) {
	    retVal.add(children.get(i).getName());
	}

	return retVal;
    }

    public String getIconName() {
	return iconName;
    }

    public String getId() {
	return id;
    }

    /**
     * Comma-joined ids of the direct children, for example "7,8", or the item's own id for a leaf.
     */
    public String getIdOrChildIds() {
	String id = "";
	if (hasChildren()) {
	    for (int i = 0; i < children.size(); ++i) {
		if (!id.equals("")) {
		    id += ",";
		}
		id += children.get(i).getId();
	    }
	} else {
	    id = this.id;
	}
	return id;
    }

    public String getName() {
	return name;
    }

    public String getTag() {
	return tag;
    }

    public boolean hasChildren() {
	return getChildrenCount() > 0;
    }

    public boolean hasIconName() {
	return iconName != null;
    }

    /**
     * "0" marks the synthetic root.
     */
    public boolean hasId() {
	return !id.equals("0");
    }

    public boolean isRoot() {
	return isRoot;
    }

    @Override
    public String toString() {
	return name;
    }
}
