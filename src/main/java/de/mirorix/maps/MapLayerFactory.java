/*
 * Builds the layer tree shown to the user: a LayerSelector holding MapLayerGroups, each a base
 * layer with MapSource overlays as children, where every group and overlay except three final base
 * groups depends on an AppFeatures flag. createLayerTree adds the groups in a fixed order, and the
 * private helpers append optional overlays to whichever group they are given. All groups and
 * sources built in one call share a single TileListCache, created from the application context.
 * MapLayerManager keeps the returned tree and finds groups in it by index or by layer type.
 */
package de.mirorix.maps;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppFeatures;
import de.mirorix.application.MyApplication;
import de.mirorix.tiles.TileListCache;

public final class MapLayerFactory {

	protected static LayerSelector createLayerTree(AppFeatures appFeatures) {

		// Created once per call and passed to every group and source, so one tree shares a single
		// cache instance.
		TileListCache tileCache = new TileListCache(MyApplication.getAppContext());
		LayerSelector layerTree = new LayerSelector();
		// Reused for each group: every branch assigns a new group before adding overlays and hands
		// it to the tree, so overlays never reach a group from an earlier branch.
		MapLayerGroup group = null;

		// Outdooractive summer group
		if (appFeatures.isOutdoorActiveSummerEnabled()) {
			// The order of the checks below fixes the order in which overlays are added. For
			// example, with only the topo and historic flags on, the group gets the topo source,
			// then the historic map, then the historic buildings.
			group = new MapLayerGroup(R.string.outdooractive_Sommer, R.string.Grundkarte, MapLayer.OUTDOORACTIVE_SUMMER,
					tileCache);
			if (appFeatures.isOutdoorActiveSummerOsmEnabled()) {
				group.addChild(new MapSource(R.string.OpenStreetMap, R.string.Zusaetzliche_OpenStreetMap_Ebene,
						MapLayer.MIRORIX_OSM, tileCache));
			}
			addHikingLayers(appFeatures, group, tileCache);
			if (appFeatures.isOutdoorActiveSummerTopoEnabled()) {
				group.addChild(new MapSource(R.string.Topokarte, R.string.Zusaetzliche_Topo_Ebene, MapLayer.TOPO_LAYER, tileCache));
			}
			// Only this group gets the historic map overlay; the building overlay is added to
			// several groups.
			addHistoricMapLayer(appFeatures, group, tileCache);
			addHistoricBuildingLayer(appFeatures, group, tileCache);
			layerTree.addLayer(group);
		}
		if (appFeatures.isOutdoorActiveWinterEnabled()) {
			// The winter group reuses the gradient overlay type from the summer helpers, so with
			// both groups enabled that type appears in each group as a separate MapSource.
			group = new MapLayerGroup(R.string.outdooractive_Winter, R.string.Grundkarte, MapLayer.OUTDOORACTIVE_WINTER,
					tileCache);
			if (appFeatures.isOutdoorActiveWinterOsmEnabled()) {
				group.addChild(new MapSource(R.string.OpenStreetMap, R.string.Zusaetzliche_OpenStreetMap_Ebene,
						MapLayer.MIRORIX_OSM_WINTER, tileCache));
			}
			addWinterLayers(appFeatures, group, tileCache);
			// Added after the winter overlays, so when enabled it is this group's last child.
			addAvalancheLayer(appFeatures, group, tileCache);
			layerTree.addLayer(group);
		}

		// The OSM-Summer group is solely available if enabled.
		if (appFeatures.isOsmSummerEnabled()) {
			// Its base type is the same one used for the OSM overlay in the summer group, and
			// MapLayerManager.getSummerGroup looks it up as the fallback when no summer group
			// exists.
			group = new MapLayerGroup(R.string.OpenStreetMap_Sommer, R.string.Grundkarte, MapLayer.MIRORIX_OSM, tileCache);
			if (appFeatures.isOsmSummerCycleWaysEnabled()) {
				group.addChild(new MapSource(R.string.Radwegenetz, R.string.Zusaetzliche_Radwege_Ebene,
						MapLayer.OSM_CYCLE_WAYS_LAYER, tileCache));
			}
			if (appFeatures.isOsmSummerParcBoundariesEnabled()) {
				group.addChild(new MapSource(R.string.Parkgrenzen, R.string.Zusaetzliche_Parkgrenzen_Ebene,
						MapLayer.PAERKE_LAYER, tileCache));
			}
			addHistoricBuildingLayer(appFeatures, group, tileCache);
			layerTree.addLayer(group);
		}

		// The OSM-Winter group is solely available if enabled.
		if (appFeatures.isOsmWinterEnabled()) {
			// Its base type is the one MapLayerManager.getWinterGroup falls back to when no winter
			// group is in the tree.
			group = new MapLayerGroup(R.string.OpenStreetMap_Winter, R.string.Grundkarte, MapLayer.MIRORIX_OSM_WINTER,
					tileCache);
			if (appFeatures.isOsmWinterSkiresortsEnabled()) {
				group.addChild(new MapSource(R.string.Wintersport_OSM, R.string.Zusaetzliche_Ebene_mit_Liften_und_Pisten,
						MapLayer.OSM_SKIRESORTS_LAYER, tileCache));
			}
			if (appFeatures.isOsmWinterFreerideEnabled()) {
				group.addChild(new MapSource(R.string.Freeride, R.string.Zusaetzliche_Freeride_Ebene,
						MapLayer.OSM_FREERIDE_LAYER, tileCache));
			}
			layerTree.addLayer(group);
		}

		// The SwissTopo group is solely available if enabled.
		if (appFeatures.isSwissTopoEnabled()) {
			// Like the summer group, this group can carry an OSM overlay and the same hiking-ways
			// overlay type.
			group = new MapLayerGroup(R.string.SwissTopo, R.string.Grundkarte, MapLayer.SWISSTOPO, tileCache);
			if (appFeatures.isSwissTopoOsmEnabled()) {
				group.addChild(new MapSource(R.string.OpenStreetMap, R.string.Zusaetzliche_OpenStreetMap_Ebene,
						MapLayer.MIRORIX_OSM, tileCache));
			}
			if (appFeatures.isSwissTopoParcBoundariesEnabled()) {
				group.addChild(new MapSource(R.string.Parkgrenzen, R.string.Zusaetzliche_Parkgrenzen_Ebene,
						MapLayer.PAERKE_LAYER, tileCache));
			}
			if (appFeatures.isSwissTopoHikingWaysEnabled()) {
				group.addChild(new MapSource(R.string.Wanderwegenetz, R.string.Zusaetzliche_Wanderwege_Ebene,
						MapLayer.OA_HIKING_WAYS_LAYER, tileCache));
			}
			layerTree.addLayer(group);
		}

		// Google (Maps, Satellite, Terrain)
		group = new MapLayerGroup(R.string.Google_Maps, R.string.Grundkarte, MapLayer.GOOGLE, tileCache);
		addHistoricBuildingLayer(appFeatures, group, tileCache);
		layerTree.addLayer(group);
		group = new MapLayerGroup(R.string.Google_Satellit, R.string.Grundkarte, MapLayer.GOOGLE_SATELLITE, tileCache);
		addHistoricBuildingLayer(appFeatures, group, tileCache);
		layerTree.addLayer(group);
		group = new MapLayerGroup(R.string.Google_Gelaende, R.string.Grundkarte, MapLayer.GOOGLE_TERRAIN, tileCache);
		addHistoricBuildingLayer(appFeatures, group, tileCache);
		layerTree.addLayer(group);

		// Returned without selecting any group; MapLayerInitializer sets the first selection.
		return layerTree;

	}

	/**
	 * Each enabled flag appends one MapSource to the given group. With all flags off, the group
	 * gains no children.
	 */
	private static void addHikingLayers(AppFeatures appFeatures, MapLayerGroup group, TileListCache tileCache) {
		if (appFeatures.isOutdoorActiveSummerHikingWaysEnabled()) {
			group.addChild(new MapSource(R.string.Wanderwege, R.string.Zusaetzliche_Wanderwege_Ebene,
					MapLayer.OA_HIKING_WAYS_LAYER, tileCache));
		}
		if (appFeatures.isOutdoorActiveSummerLongDistanceHikingWaysEnabled()) {
			group.addChild(new MapSource(R.string.Fernwanderwege, R.string.Zusaetzliche_Wanderwege_Ebene,
					MapLayer.OA_LONG_DISTANCE_HIKING_WAYS_LAYER, tileCache));
		}
		if (appFeatures.isOutdoorActiveSummerCycleWaysEnabled()) {
			group.addChild(new MapSource(R.string.Radwege, R.string.Zusaetzliche_Radwege_Ebene,
					MapLayer.OA_CYCLE_WAYS_LAYER, tileCache));
		}
		if (appFeatures.isOutdoorActiveSummerLongDistanceCycleWaysEnabled()) {
			group.addChild(new MapSource(R.string.Fernradwege, R.string.Zusaetzliche_Radwege_Ebene,
					MapLayer.OA_LONG_DISTANCE_CYCLE_WAYS_LAYER, tileCache));
		}
		if (appFeatures.isOutdoorActiveSummerMtbEnabled()) {
			group.addChild(new MapSource(R.string.Mountainbike, R.string.Zusaetzliche_MTB_Ebene,
					MapLayer.OA_MTB_LAYER, tileCache));
		}
		if (appFeatures.isOutdoorActiveSummerHorsebackRidingEnabled()) {
			group.addChild(new MapSource(R.string.Reiten, R.string.Zusaetzliche_Reitwege_Ebene,
					MapLayer.OA_HORSEBACK_RIDING_LAYER, tileCache));
		}
		if (appFeatures.isOutdoorActiveSummerGradient30DegreesEnabled()) {
			group.addChild(new MapSource(R.string.Hangneigung___30_, R.string.Zusaetzliche_Hangneigungsebene,
					MapLayer.OA_GRADIENT_DEGREES_LAYER, tileCache));
		}

	}

	/**
	 * Gradient first, then ski resorts, so with both flags on the gradient overlay comes first in
	 * the group.
	 */
	private static void addWinterLayers(AppFeatures appFeatures, MapLayerGroup group, TileListCache tileCache) {
		if (appFeatures.isOutdoorActiveWinterGradient30DegreesEnabled()) {
			group.addChild(new MapSource(R.string.Hangneigung___30_, R.string.Zusaetzliche_Hangneigungsebene,
					MapLayer.OA_GRADIENT_DEGREES_LAYER, tileCache));
		}
		if (appFeatures.isOutdoorActiveWinterSkiresortsEnabled()) {
			group.addChild(new MapSource(R.string.Wintersport, R.string.Zusaetzliche_Ebene_mit_Liften_und_Pisten,
					MapLayer.OA_SKIRESORTS_LAYER, tileCache));
		}
	}

	/**
	 * Adds the historic map deselected. It uses the same flag as addHistoricBuildingLayer, so on
	 * the summer group the two are added together.
	 */
	private static void addHistoricMapLayer(AppFeatures appFeatures, MapLayerGroup group, TileListCache tileCache) {
		if (appFeatures.isLimesMapsEnabled()) {
			// Historical map
			MapSource historicalMap = null;
			historicalMap = new MapSource(R.string.Historische_Karte, R.string.Zusaetzliche_Ebene_mit_historischem_Relief,
					MapLayer.LIMES_LAYER_HISTORIC, tileCache);
			// Set to deselected explicitly here; restoreLayerState later overwrites each overlay's
			// selection from the preferences.
			historicalMap.setSelected(false);
			group.addChild(historicalMap);
		}
	}

	/**
	 * Unlike the other helpers, this one marks its overlay selected from the start. With the flag
	 * off, the group gets nothing.
	 */
	private static void addHistoricBuildingLayer(AppFeatures appFeatures, MapLayerGroup group, TileListCache tileCache) {
		if (appFeatures.isLimesMapsEnabled()) {
			// Historic buildings
			MapSource historicalBuildings = null;
			historicalBuildings = new MapSource(R.string.Historische_Gebaeude, R.string.Zusaetzliche_Ebene_mit_historischen_Gebaeuden,
					MapLayer.LIMES_LAYER_BUILDINGS, tileCache);
			historicalBuildings.setSelected(true);
			group.addChild(historicalBuildings);
		}
	}
	
	/**
	 * Adds the avalanche overlay deselected, and only when its own feature flag is set.
	 */
	private static void addAvalancheLayer(AppFeatures appFeatures, MapLayerGroup group, TileListCache tileCache) {
		if (appFeatures.isAvalancheReportMapLayerEnabled()) {
			MapSource avalancheReport = null;
			avalancheReport = new MapSource(R.string.Lawinenlage, R.string.Zusaetzliche_Lawinenlageberichts_Ebene,
					MapLayer.DUMMY_AVALANCHE_REPORT_LAYER, tileCache);
			avalancheReport.setSelected(false);
			group.addChild(avalancheReport);
		}
	}

}
