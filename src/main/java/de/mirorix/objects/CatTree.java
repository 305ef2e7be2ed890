/*
 * Holds the top-level category list as it arrives and offers two things on it: a depth-first
 * search by name or tag, and a synthetic root Category that CategoryItem uses to build its display
 * tree.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class CatTree {

    private ArrayList<Category> category;

    /**
     * Rekursive Version, findet Id zu Kategorie
     */
    private static String getCategoryIdByNameOrTag(ArrayList<Category> category, String nameOrTag) {
      // Pre-order search: each category is tested before its subtree, and the first hit wins. Null
      // lists and null entries are skipped. Returns null when nothing matches.
      String result = null;
      if (category != null) {
        for (Category cat : category) {
          if (cat != null) {
            if (cat.matchesNameOrTag(nameOrTag)) {
              return cat.getId();
            }

            result = getCategoryIdByNameOrTag(cat.getCategory(), nameOrTag);
            if (result != null) {
              break;
            }
          }

        }
      }
      return result;
    }

    /**
     * The root reuses the same list instance instead of a copy. Its id "0" is what
     * CategoryItem.hasId treats as having no id.
     */
    public Category createCategoryRoot() {
        Category root = new Category();
        root.setId("0");
        root.setName("");
        root.setTag("root");
        root.setCategory(getCategory());
        return root;
    }

    public ArrayList<Category> getCategory() {
        return category;
    }

    public String getCategoryIdByNameOrTag(String nameOrTag) {
      return getCategoryIdByNameOrTag(getCategory(), nameOrTag);
    }
    
    public boolean hasContent() {
	return (this.category != null && this.category.size() > 0);
    }

    public void setCategory(ArrayList<Category> category) {
	this.category = category;
    }

}
