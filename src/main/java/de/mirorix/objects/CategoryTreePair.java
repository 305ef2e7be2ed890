/*
 * Pairs a CategoryItem with a TreeType. Both references are set once in the constructor, have no
 * setters and may be null.
 */
package de.mirorix.objects;

public class CategoryTreePair {
	private CategoryItem categoryItem;
	private TreeType treeType;
	
	public CategoryTreePair(CategoryItem categoryItem, TreeType treeType) {
		super();
		this.categoryItem = categoryItem;
		this.treeType = treeType;
	}
	
	public CategoryItem getCategoryItem() {
		return categoryItem;
	}
	
	public TreeType getTreeType() {
		return treeType;
	}
}
