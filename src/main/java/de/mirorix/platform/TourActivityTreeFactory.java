/*
 * Builds a fixed TourActivityTree from the comma-separated selector list in the
 * tour_planner_network_selectors resource. A group is added only if at least one of its selectors
 * is listed. Activities inside a group follow the order coded here, not the order in the resource.
 */
package de.mirorix.platform;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.routing.RoutingProfile;
import de.mirorix.routing.WayType;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class TourActivityTreeFactory
{
	public static TourActivityTree createTree()
	{
		TourActivityTree tree = new TourActivityTree();
		String[] avStr = MyApplication.getResourceString(R.string.tour_planner_network_selectors).split(",");
		// Entries are compared exactly, without trimming, so "Outdoor, MTB" yields " MTB" and
		// leaves mountain biking out.
		ArrayList<String> av = new ArrayList<String>(Arrays.asList(avStr));
		boolean hasActivity;
		TourActivityCategory category;

		// Zu Fuss
		hasActivity = av.contains("Outdoor") || av.contains("Jogging") || av.contains("NordicWalking");
		if (hasActivity)
		{
			category = new TourActivityCategory(R.string.Zu_Fuss);
			if (av.contains("Outdoor"))
			{
				// Uses the public four-argument constructor, so routing is Outdoor on the way
				// network.
				category.addActivity(new TourActivity("5143", R.string.Wandern, "hiking", new SpeedDefinition(1f, 10f, 4f)));
			}
			if (av.contains("Jogging"))
			{
				category.addActivity(new TourActivity("5170", R.string.Jogging, "running", new SpeedDefinition(1f, 25f, 9f)));
			}
			if (av.contains("NordicWalking"))
			{
				category.addActivity(new TourActivity("5172", R.string.Nordic_Walking, "nordicwalkingTrail", new SpeedDefinition(1f, 15f, 6f)));
			}
			tree.addCategory(category);
		}

		// Mit dem Rad
		hasActivity = av.contains("Cycling") || av.contains("LongDistanceCycling") || av.contains("MTB") || av.contains("RacingBike") || av.contains("Transalp");
		if (hasActivity)
		{
			category = new TourActivityCategory(R.string.Mit_dem_Rad);
			if (av.contains("Cycling"))
			{
				// Bike activities set their own routing profile and keep the way-network type.
				category.addActivity(new TourActivity("5103", R.string.Radfahren, "cycling", new SpeedDefinition(1f, 50f, 15f), RoutingProfile.Cycling));
			}
			if (av.contains("LongDistanceCycling"))
			{
				category.addActivity(new TourActivity("5104", R.string.Fernradwege, "longDistanceCyclingTrack", new SpeedDefinition(1f, 50f, 15f), RoutingProfile.LongDistanceCycling));
			}
			if (av.contains("MTB"))
			{
				category.addActivity(new TourActivity("5101", R.string.Mountainbike, "mountainbiking", new SpeedDefinition(1f, 50f, 11f), RoutingProfile.MTB));
			}
			if (av.contains("RacingBike"))
			{
				category.addActivity(new TourActivity("5102", R.string.Rennrad, "racingBike", new SpeedDefinition(1f, 50f, 20f), RoutingProfile.Racingbike));
			}
			if (av.contains("Transalp"))
			{
				category.addActivity(new TourActivity("5100", R.string.Transalp, "transalpMountainbiking", new SpeedDefinition(1f, 50f, 11f), RoutingProfile.Transalp));
			}

			tree.addCategory(category);
		}

		// Mit den Ski
		if (av.contains("Skiing"))
		{
			category = new TourActivityCategory(R.string.Mit_den_Ski);
			// The only activity built here with the short-way type, routed as LiftsAndPists.
			category.addActivity(new TourActivity("5121", R.string.Skifahren, "skifreeride", new SpeedDefinition(1f, 50f, 15f), RoutingProfile.LiftsAndPists, WayType.ShortWay));
			tree.addCategory(category);
		}

		// With no known selector the tree is empty, and its default lookups would then throw.
		return tree;
	}
}
