/*
 * Holds activities both grouped by category and as one flat list, and offers lookups and menus
 * over them. addCategory keeps the two lists in step, and the parcel constructor reads them back
 * in the order writeToParcel writes them. Lookups by id or icon fall back to the activity last
 * used according to the routing preferences, then to the first activity. Menus are built from the
 * grouped view, navigation items from the flat one.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.bundles.MenuTree;
import de.mirorix.bundles.Tour;
import de.mirorix.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TourActivityTree implements Parcelable
{
	public static final Parcelable.Creator<TourActivityTree> CREATOR = new TourActivityTreeCreator();

	private List<TourActivityCategory> categories;
	/**
	 * Flat view in category order, filled only through addCategory.
	 */
	private List<TourActivity> activities;

	public TourActivityTree()
	{
		this.categories = new ArrayList<TourActivityCategory>();
		this.activities = new ArrayList<TourActivity>();
	}

	TourActivityTree(Parcel parcel)
	{
		this.categories = new ArrayList<TourActivityCategory>();
		parcel.readList(categories, getClass().getClassLoader());
		this.activities = new ArrayList<TourActivity>();
		parcel.readList(activities, getClass().getClassLoader());
	}

	private TourActivity findActivityByIconName(String iconName)
	{
		// The first match in flat-list order wins.
		for (TourActivity activity : getActivities())
		{
			if (activity.getIconName().equals(iconName))
			{
				return activity;
			}
		}
		return null;
	}

	private TourActivity getDefaultActivity()
	{
		TourActivity activity = findActivityById(Services.getRoutingPreferences().getLastActivityId());
		// On an empty tree get(0) throws, so callers relying on the default need at least one
		// activity.
		return (activity == null) ? getActivities().get(0) : activity;
	}

	public int getActivityCount()
	{
		return activities.size();
	}

	public MenuTree buildMenuForTour(Tour tour)
	{
		HashSet<String> selectedIDs = new HashSet<String>();
		// With no tour or no activity id, nothing in the menu is checked.
		if(tour != null && tour.hasActivity() && tour.getActivityId() != null)
		{
			selectedIDs.add(tour.getActivityId());
		}
		
		return buildSelectableMenu(selectedIDs);
	}

	public MenuTree buildMenu(String title, Set<String> selectedIDs)
	{
		MenuTree rootMenu = new MenuTree(title, "0");
		for (TourActivityCategory category : getCategories())
		{
			// Category nodes all use id "0"; only activity leaves carry tour ids, with the icon
			// name as their action.
			MenuTree categoryMenu = new MenuTree(category.getName(), "0");
			for (TourActivity activity : category.getActivities())
			{
				MenuTree activityMenu = new MenuTree(activity.getName(), activity.getTourId());
				activityMenu.setCheckable(true);
				activityMenu.setChecked((selectedIDs != null && selectedIDs.contains(activity.getTourId())));
				activityMenu.setAction(activity.getIconName());
				categoryMenu.addChild(activityMenu);
			}
			rootMenu.addChild(categoryMenu);
		}
		return rootMenu;
	}

	public MenuTree buildSelectableMenu(Set<String> selectedIDs)
	{
		return buildMenu(MyApplication.getResourceString(R.string.Aktivitaet_waehlen), selectedIDs);
	}

	public NavigationItem buildNavigationItem(String action)
	{
		NavigationItem rootItem = new NavigationItem(action, "submenu://" + getActivityCount(), null);
		for (TourActivity activity : getActivities())
		{
			rootItem.addChild(new NavigationItem(activity.getName(), "menu://tourPlannerAToB/".concat(activity.getTourId()), activity.getIconName()));
		}
		return rootItem;
	}

	public void addCategory(TourActivityCategory category)
	{
		this.categories.add(category);
		// Appends the activities the category holds right now; activities added to it later are
		// not in the flat list.
		activities.addAll(category.getActivities());
	}

	public TourActivity getActivityByIconNameOrDefault(String iconName)
	{
		TourActivity activity = findActivityByIconName(iconName);
		return (activity == null) ? getDefaultActivity() : activity;
	}

	public List<TourActivity> getActivities()
	{
		return activities;
	}

	public TourActivity getFirstActivity()
	{
		// Throws on an empty tree.
		return getActivities().get(0);
	}

	public TourActivity getActivityByIdOrDefault(String activityId)
	{
		TourActivity activity = findActivityById(activityId);
		return (activity == null) ? getDefaultActivity() : activity;
	}

	public MenuTree buildDefaultMenu()
	{
		return buildSelectableMenu(new HashSet<String>());
	}

	public TourActivity findActivityById(String activityId)
	{
		for (TourActivity activity : getActivities())
		{
			// A null activityId matches nothing, so getActivityByIdOrDefault then returns the
			// default.
			if (activity.getTourId().equals(activityId))
				return activity;
		}
		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public List<TourActivityCategory> getCategories()
	{
		return this.categories;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeList(categories);
		parcel.writeList(activities);
	}
}
