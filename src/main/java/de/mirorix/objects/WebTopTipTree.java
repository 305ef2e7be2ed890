/*
 * Top-tip tree model that turns its tag list into two forms. One is a request filter map from each
 * category id to its data ids. The other is a CatTree of Category objects built from each entry's
 * id, title and name.
 */
package de.mirorix.objects;

import de.mirorix.api.Transformer;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@OAModel
public class WebTopTipTree implements Transformer<CatTree> {
	private ArrayList<TopTipCategory> tag;

	/**
	 * Categories with no data entries are left out. Null comes back only when tag is null or
	 * empty, so non-empty tags that all lack data give an empty map. A repeated category id keeps
	 * the last list.
	 */
	public Map<String, List<String>> getRequestMap() {
		Map<String, List<String>> filter = new HashMap<String, List<String>>();
		if (tag != null && tag.size() > 0) {
			for (TopTipCategory category : tag) {
				if (category.data != null && category.data.size() > 0) {
					List<String> filterItem = new ArrayList<String>();
					for (TopTipData data : category.data) {
						filterItem.add(data.id);
					}
					filter.put(category.id, filterItem);
				}
			}
			return filter;
		}

		return null;
	}

	@Override
	public CatTree transform() {
		if (tag != null) {
			// A non-null but empty tag list still gives a CatTree, with an empty category list.
			CatTree catTree = new CatTree();
			catTree.setCategory(new ArrayList<Category>());

			for (TopTipCategory adapterCat : tag) {
				Category cat = new Category();
				cat.setId(adapterCat.id);
				// The title becomes the Category's name, and the tag's name becomes the Category's
				// tag.
				cat.setName(adapterCat.title);
				cat.setTag(adapterCat.name);

				catTree.getCategory().add(cat);
			}

			return catTree;
		}
		return null;
	}

	@OAModel
	public static class TopTipCategory {
		String id;
		String name;
		String title;
		ArrayList<TopTipData> data;
	}

	@OAModel
	public static class TopTipData {
		String id;
	}

}
