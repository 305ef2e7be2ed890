/*
 * Converts a two-level CatTree into a TourActivityTree: top-level categories become
 * TourActivityCategory groups, and their children become activities. Each child takes its tour id
 * from the favoured-sports Property whose icon name matches, and its routing profile and way type
 * from its icon name. Children without a matching id are dropped.
 */
package de.mirorix.platform;

import de.mirorix.objects.CatTree;
import de.mirorix.objects.Category;
import de.mirorix.objects.Property;
import de.mirorix.routing.RoutingProfile;
import de.mirorix.routing.WayType;
import de.mirorix.util.TextHelper;

public class TourActivityMapper
{
	private static TourActivity createActivity(String tourId, Category category)
	{
		TourActivity activity;

		// Checked first because a switch on a null String throws.
		if (category.getIconName() == null)
			return createOutdoorActivity(tourId, category);
		switch (category.getIconName())
		{
		case "cycling":
			activity = createRoutedActivity(tourId, category, RoutingProfile.Cycling);
			break;
		case "skitrailCrosscountry":
		case "skifreeride":
			activity = createRoutedActivity(tourId, category, RoutingProfile.LiftsAndPists, WayType.ShortWay);
			break;
		case "mountainbiking":
			activity = createRoutedActivity(tourId, category, RoutingProfile.MTB);
			break;
		case "transalpMountainbiking":
			activity = createRoutedActivity(tourId, category, RoutingProfile.Transalp);
			break;
		case "racingBike":
			activity = createRoutedActivity(tourId, category, RoutingProfile.Racingbike);
			break;
		case "longDistanceCyclingTrack":
			activity = createRoutedActivity(tourId, category, RoutingProfile.LongDistanceCycling);
			break;
		case "sledging":
		case "skitour":
			activity = createRoutedActivity(tourId, category, RoutingProfile.MTB, WayType.ShortWay);
			break;
		// Any other icon name routes as Outdoor on the way network.
		default:
			activity = createOutdoorActivity(tourId, category);
			break;
		}

		return activity;
	}

	private static TourActivity createRoutedActivity(String tourId, Category category, RoutingProfile routingProfile)
	{
		return createRoutedActivity(tourId, category, routingProfile, WayType.WayNetwork);
	}
	
	private static TourActivity createRoutedActivity(String tourId, Category category, RoutingProfile routingProfile, WayType waytype)
	{
		// A null tour id means no favoured sport matched, and the null result makes
		// buildActivityTree skip this category.
		if (tourId == null)
			return null;
		return new TourActivity(tourId, category, routingProfile, waytype);
	}

	public static TourActivityTree buildActivityTree(Property favoredSports, CatTree catTree)
	{
		TourActivityTree tree = new TourActivityTree();
		if (catTree != null)
		{
			TourActivityCategory tmpCategory;
			for (Category category1 : catTree.getCategory())
			{
				tmpCategory = new TourActivityCategory(category1.getName());
				for (Category category2 : category1.getCategory())
				{
					String tourId = findMatchingPropertyId(favoredSports, category2);
					TourActivity activity = createActivity(tourId, category2);
					if (activity != null)
						tmpCategory.addActivity(activity);
				}
				// Groups are added even when none of their children matched, so a group can be
				// empty.
				tree.addCategory(tmpCategory);
			}
		}
		return tree;
	}

	private static String findMatchingPropertyId(Property propertyTree, Category category)
	{
		// Zero marks no match yet, so a property id of 0 can never be returned.
		int propertyId = 0;
		// favoredSports must not be null; when it has no properties, every category gets null.
		if (propertyTree.hasProperties())
		{
			String iconName = category.getIconName();
			for (Property property : propertyTree.getProperties())
			{
				// match if the icon names match
				boolean match = TextHelper.sameText(property.getIconName(), iconName) && TextHelper.isNotBlank(iconName);

				// unnamed categories and ski circuits never match; keep the
				// lowest matching property ID
				if (match && TextHelper.isNotBlank(category.getName()) && !iconName.equals("skiCircuit")
						&& (propertyId == 0 || property.getId() < propertyId))
				{
					propertyId = property.getId();
					// do not break, a lower ID may still follow
				}
			}

			// For matching properties with ids 12 and then 7, the loop keeps 7 and returns "7".
			if (propertyId > 0)
			{
				return Integer.toString(propertyId);
			}
		}

		// null if no match
		return null;
	}

	private static TourActivity createOutdoorActivity(String tourId, Category category)
	{
		// Outdoor profile with the default way-network type.
		return createRoutedActivity(tourId, category, RoutingProfile.Outdoor);
	}
}
