/*
 * Turns Property hierarchies into MenuTree menus with checkable leaves, and filters selected ids
 * back into Property or Difficulties objects. A leaf is checked when its id or tag appears in the
 * given selection list, and left unchecked when that list is null.
 */
package de.mirorix.platform;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.MenuTree;
import de.mirorix.objects.Difficulties;
import de.mirorix.objects.Difficulty;
import de.mirorix.objects.Property;

import java.util.ArrayList;
import java.util.List;

public final class PropertyMenuBuilder
{
	public static MenuTree buildQualificationMenu(Property qualifications, ArrayList<Integer> userQualifications)
	{
		MenuTree menuTree = new MenuTree(MyApplication.getResourceString(R.string.Meine_Qualifikationen), 0);

		// Category and subcategory nodes take ids from this counter in visiting order, while
		// leaves keep their property ids; for two categories with two subcategories each, the ids
		// run 1, 2, 3, then 4, 5, 6.
		int id = 1;
		// qualifications must not be null, and the data is read as exactly three levels: category,
		// subcategory and activity.
		for (final Property category : qualifications.getProperties())
		{
			final MenuTree categoryMenu = new MenuTree(category.getText(), id++);

			for (Property subcategory : category.getProperties())
			{
				final MenuTree subcategoryMenu = new MenuTree(subcategory.getText(), id++);

				for (Property activity : subcategory.getProperties())
				{
					MenuTree activityMenu = new MenuTree(activity.getText(), activity.getId());
					activityMenu.setCheckable(true);
					if (userQualifications != null)
					{
						activityMenu.setChecked(userQualifications.contains(activity.getId()));
					}
					subcategoryMenu.addChild(activityMenu);
				}
				categoryMenu.addChild(subcategoryMenu);
			}
			menuTree.addChild(categoryMenu);
		}
		return menuTree;
	}

	public static MenuTree buildTagMenu(Property tags, List<String> selectedTags)
	{
		MenuTree menuTree = new MenuTree(MyApplication.getResourceString(R.string.Auswaehlen), "0");

		// With null tags, the result is only the root node titled with the selection string.
		if (tags != null)
		{
			for (Property tag : tags.getProperties())
			{
				MenuTree categoryMenu = new MenuTree(tag.getText(), tag.getTag());
				for (Property tagItem : tag.getProperties())
				{
					MenuTree itemMenu = new MenuTree(tagItem.getText(), tagItem.getTag());
					itemMenu.setCheckable(true);
					if (selectedTags != null)
					{
						itemMenu.setChecked(selectedTags.contains(tagItem.getTag()));
					}
					categoryMenu.addChild(itemMenu);
				}
				menuTree.addChild(categoryMenu);
			}
		}
		return menuTree;
	}

	public static Property filterByTags(Property tags, ArrayList<String> selectedTags)
	{
		ArrayList<Property> filteredTags = new ArrayList<Property>();
		// The result follows the order of selectedTags, drops tags that are not found and repeats
		// a tag listed twice; selectedTags and tags must not be null.
		for (String tagId : selectedTags)
		{
			Property tag = tags.findByTag(tagId);
			if (tag != null)
				filteredTags.add(tag);
		}
		return new Property(filteredTags);
	}

	public static MenuTree buildDifficultyMenu(Property difficulties, ArrayList<Integer> selectedDifficulties)
	{
		final MenuTree menu = new MenuTree(MyApplication.getResourceString(R.string.Schwierigkeit), "0");
		if (difficulties != null)
		{
			for (Property category : difficulties.getProperties())
			{
				MenuTree categoryMenu = new MenuTree(category.getText(), category.getId());

				// Each category gets this "no statement" entry with id -1 as its first child.
				MenuTree noSelectionMenu = new MenuTree(MyApplication.getResourceString(R.string.Keine_Angabe), -1);
				noSelectionMenu.setCheckable(true);
				categoryMenu.addChild(noSelectionMenu);

				for (Property difficulty : category.getProperties())
				{
					MenuTree difficultyMenu = new MenuTree(difficulty.getText(), difficulty.getId());
					difficultyMenu.setCheckable(true);
					if (selectedDifficulties != null)
					{
						difficultyMenu.setChecked(selectedDifficulties.contains(difficulty.getId()));
					}
					categoryMenu.addChild(difficultyMenu);
				}

				// When no difficulty of this category was selected, the -1 entry is checked
				// instead; e.g. a selection of [7] against difficulties 5 and 6 checks only the -1
				// entry.
				if (categoryMenu.findCheckedNode() == null)
				{
					noSelectionMenu.setChecked(true);
				}

				menu.addChild(categoryMenu);
			}
		}
		return menu;
	}

	public static Difficulties filterDifficulties(Property difficulties, ArrayList<Integer> selectedDifficulties)
	{
		ArrayList<Difficulty> filteredDifficulties = new ArrayList<Difficulty>();
		for (int diffId : selectedDifficulties)
		{
			// Only ids found in the difficulty tree are kept, each wrapped as a new Difficulty;
			// order and duplicates follow selectedDifficulties.
			Property match = difficulties.findById(diffId);
			if (match != null)
				filteredDifficulties.add(new Difficulty(diffId));
		}
		return new Difficulties(filteredDifficulties);
	}
}
