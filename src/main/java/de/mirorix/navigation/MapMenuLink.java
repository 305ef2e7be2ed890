/*
 * Opens the map screen, optionally with preset layers chosen by a "[mapType=...]" token anywhere
 * in the URI. Each known map type name maps to a summer or winter base layer plus zero to two
 * overlays, and the layer enum names are passed as a string array extra. An absent token or an
 * unknown name yields a plain map intent without that extra.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.GMapActivity;
import de.mirorix.maps.MapLayer;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapMenuLink extends NavigationLink {
	
	/**
	 * Construct a link leading to the map with specific map type, e.g. summer 
	 */
	protected MapMenuLink() {
		super("menu://map");
	}

	@Override
	public Intent createIntent(final Context context,  final String menuLabel,  final String effectiveUri) {
		final Intent intent = new Intent(context, GMapActivity.class);		
		//effectiveUri parsen: substring [mapType=Summer]-> mapType
		DebugLog.debug(getClass(), "MapUri:" + effectiveUri);
		Pattern pattern = Pattern.compile("\\[mapType=(.*?)\\]");
		Matcher matcher = pattern.matcher(effectiveUri);
		// find uses only the first token if several are present.
		if (matcher.find()){
			List<String> selectedLayers = new ArrayList<String>();
			String mapType = matcher.group(1);
			DebugLog.debug(getClass(), "MapUri -> extracted mapType:"+ mapType);
			// Names are compared ignoring case, so "summer" and "SUMMER" both select the summer
			// base layer.
			if (mapType.equalsIgnoreCase("Summer")){
				selectedLayers.add(MapLayer.OUTDOORACTIVE_SUMMER.name());
			} else if (mapType.equalsIgnoreCase("SummerWithHiking")){
				// For example, "SummerWithHiking" yields the summer base layer followed by the
				// hiking ways overlay, with the base always first.
				selectedLayers.add(MapLayer.OUTDOORACTIVE_SUMMER.name());
				selectedLayers.add(MapLayer.OA_HIKING_WAYS_LAYER.name());
			} else if (mapType.equalsIgnoreCase("SummerWithCycling")){
				selectedLayers.add(MapLayer.OUTDOORACTIVE_SUMMER.name());
				selectedLayers.add(MapLayer.OA_CYCLE_WAYS_LAYER.name());
			} else if (mapType.equalsIgnoreCase("SummerWithMTB")){
				selectedLayers.add(MapLayer.OUTDOORACTIVE_SUMMER.name());
				selectedLayers.add(MapLayer.OA_MTB_LAYER.name());
			} else if (mapType.equalsIgnoreCase("SummerWithHorsebackRiding")){
				selectedLayers.add(MapLayer.OUTDOORACTIVE_SUMMER.name());
				selectedLayers.add(MapLayer.OA_HORSEBACK_RIDING_LAYER.name());
			} else if (mapType.equalsIgnoreCase("Winter")){
				selectedLayers.add(MapLayer.OUTDOORACTIVE_WINTER.name());
			} else if (mapType.equalsIgnoreCase("WinterWithSkiresorts")){
				selectedLayers.add(MapLayer.OUTDOORACTIVE_WINTER.name());
				selectedLayers.add(MapLayer.OA_SKIRESORTS_LAYER.name());
			} else if (mapType.equalsIgnoreCase("WinterWithSlope")){
				selectedLayers.add(MapLayer.OUTDOORACTIVE_WINTER.name());
				selectedLayers.add(MapLayer.OA_GRADIENT_DEGREES_LAYER.name());
			} else if (mapType.equalsIgnoreCase("WinterWithSkiresortsAndSlope")){
				selectedLayers.add(MapLayer.OUTDOORACTIVE_WINTER.name());
				selectedLayers.add(MapLayer.OA_SKIRESORTS_LAYER.name());
				selectedLayers.add(MapLayer.OA_GRADIENT_DEGREES_LAYER.name());
			} else if (mapType.equalsIgnoreCase("WinterWithAvalancheReport")){
				selectedLayers.add(MapLayer.OUTDOORACTIVE_WINTER.name());
				selectedLayers.add(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.name());
			}
			
			// An unrecognised map type leaves the list empty, and then the extra is omitted
			// altogether.
			if (!selectedLayers.isEmpty()){
				intent.putExtra("map_layer_names", selectedLayers.toArray(new String[selectedLayers.size()]));
			}
		}
		
		return intent;
	}

}
