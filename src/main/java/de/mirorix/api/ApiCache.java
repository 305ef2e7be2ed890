/*
 * Keeps data from the project's web API as JSON files in the app's internal storage and hands it
 * back to callers. Most loaders follow the same pattern: read the stored file, and download and
 * write it back when it is missing, stale or an update is forced. File names join a fixed prefix,
 * the resolved language and an id. All requests pass through appendLanguageToRequest and
 * openWebStream, and Gson reads and writes through JsonSerializer. getInstance must be called
 * first; the single instance keeps the application context, the parsed region tree, the last
 * background update thread and a lazily built user agent.
 */
package de.mirorix.api;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.mirorix.adapters.TourOrPoiTypeAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.apkexpansion.ExpansionRouter;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.ServerUrls;
import de.mirorix.application.VersionInfo;
import de.mirorix.framework.CommaSeparatedSet;
import de.mirorix.framework.HttpRequest;
import de.mirorix.geocoding.ChainedGeocoder;
import de.mirorix.launcher.DateRangeFilter;
import de.mirorix.location.AddressUtils;
import de.mirorix.maps.AvalancheReportMapLayer;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.objects.AvalancheReport.AvalancheRegion;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedWebTourOrPoi;
import de.mirorix.objects.DynamicMenu;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.GeoGames;
import de.mirorix.objects.NearByResult;
import de.mirorix.objects.NearByResult.NearByItem;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.ProjectConfiguration;
import de.mirorix.objects.Region;
import de.mirorix.objects.RegionDescription;
import de.mirorix.objects.RegionType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.objects.Weather;
import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.saveoffline.WorkerPool;
import de.mirorix.sort.NameComparator;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;
import de.mirorix.util.TextHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Cache Access.
 */
public class ApiCache {

	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	private static ApiCache instance = null;

	/**
	 * User agent from VersionInfo, built on the first getAppKey call and kept afterwards.
	 */
	private String appKey;
	/**
	 * Parsed region tree, filled by getRegionTree. It stays null until a load succeeds and is
	 * reset to null when a load fails. updateRegionTree checks it before it replaces the tree
	 * file.
	 */
	ArrayList<Region> regions;
	/**
	 * Thread started by the last background startBackgroundUpdate call; while it is alive, further
	 * background updates are refused.
	 */
	private Thread backgroundThread;
	/**
	 * Always the application context, because getInstance passes getApplicationContext().
	 */
	Context context;
	/**
	 * Session settings from AppConfig2, read for the language, project id and API key on every
	 * request and file name.
	 */
	private AppConfig appSettings;


	/**
	 * Singleton
	 */
	private ApiCache( Context context ) {
		// getInstance is the only caller, so this holds the application context and never an
		// activity.
		this.context = context;
		appSettings = AppConfig2.getSessionProvider();
	}



	/**
	 * Reads and parses the whole stored "regions-all" avalanche report on every call, then returns
	 * the geometry of the region whose id equals regionId. Returns null when the file is missing
	 * or unreadable, or when no region matches.
	 */
	private String findRegionGeometry( String regionId ) {
		AvalancheReport report = readFromStorage( "regions-all", AvalancheReport.class );
		if( report != null ) {
			for( AvalancheRegion r : report.getRegions() ) {
				if( r != null ) {
					if( r.getId().equals( regionId ) ) {
						return r.getGeometry();
					}
				}
			}
		}
		return null;
	}




	/**
	 * File.lastModified gives 0 for a missing file. A caller's age check then equals the current
	 * time in milliseconds, which is far above one hour, so a missing file is treated as stale.
	 */
	private long getRegionFileLastModified( String regionId ) {
		File file = new File( context.getFilesDir(), getAvalancheCacheFileName( regionId ) );
		return file.lastModified();
	}

	/**
	 * Prefix used by readFromStorage and writeToStorage, so "regions-all", "maplayerdata" and each
	 * region id share it; with language "de" and id "regions-all" the name is
	 * "avalanchereport-de-regions-all".
	 */
	private String getAvalancheCacheFileName(String objectId) {
		return "avalanchereport-"+appSettings.resolveLanguage()+"-"+objectId;
	}



	/******************************************************************************************
	 * Dynamisches Menü laden
	 ********************************************************************************************/
	private DynamicMenu downloadDynamicMenu(String menuName) {
		// The URL is built from the scheme, a fixed menu path, the bundle id, "android", the menu
		// name and the language; menu "main" in language "en" ends in ".../android/main/en".
		String base = ServerUrls.getScheme()+"://mobileapps.hikingportal.example/dynamic/menu/";
		base += context.getString(R.string.bundle_id) + "/";
		base += "android/";
		String url = base + menuName + "/";
		url += appSettings.resolveLanguage();
		InputStream dynamicMenuStream =  openWebStream(url);
		// parseStream gives null when the stream is null or the body is not valid JSON for
		// DynamicMenu.
		return parseStream(dynamicMenuStream, DynamicMenu.class);
	}

	/**
	 * Reads the file writeDynamicMenu writes ("dynamicmenus-<menu>-<language>"). Returns null
	 * after logging when the file is missing, unreadable or empty.
	 */
	private DynamicMenu readDynamicMenuFromStorage( String menuName ) {
		String prefix = "dynamicmenus-"+menuName+"-";
		String dynamicMenusFileName = prefix+appSettings.resolveLanguage();
		DynamicMenu dynamicMenu = null;
		try {
			FileInputStream fis = context.openFileInput(dynamicMenusFileName);
			JsonReader jsonReader = JsonSerializer.openReader(fis);
			dynamicMenu = new Gson().fromJson(jsonReader, DynamicMenu.class);
			jsonReader.close();
			fis.close();
			// A null parse result is turned into an IOException, so it is logged like any other
			// read failure; the method still returns null.
			if( dynamicMenu == null ) {
				throw new IOException("error while reading content of "+dynamicMenusFileName);
			}
		} catch( FileNotFoundException e ) {
			DebugLog.error(getClass(), dynamicMenusFileName+" not found in internal storage");
		} catch(UnsupportedEncodingException e) {
			DebugLog.error(getClass(), "content of "+dynamicMenusFileName+" could not be encoded");
		} catch(IOException e) {
			DebugLog.error(getClass(), "error while reading content of "+dynamicMenusFileName);
		}
		return dynamicMenu;
	}

	/**
	 * Sent through getFromWebBase, so the URL lacks the project id. The body must be an object
	 * whose first property is an array of regions. Each element overwrites regionTree, so the last
	 * one is returned. Any exception is printed, and whatever was parsed so far is returned; null
	 * when no stream was opened.
	 */
	private Region downloadRegionTree( String request ) {
		Region regionTree = null;
		InputStream regionTreeStream = getFromWebBase( request );
		if( regionTreeStream != null ) {
			try {
				Gson gson = new Gson();
				JsonReader jsonReader = JsonSerializer.openReader(regionTreeStream);
				jsonReader.beginObject();
				jsonReader.nextName();
				jsonReader.beginArray();
				while(jsonReader.hasNext()) {
					regionTree = gson.fromJson(jsonReader, Region.class);
				}
				jsonReader.close();
				regionTreeStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return regionTree;
	}

	/**
	 * Request-String um den Sprach-Parameter anhand der App-Einstellungen ergänzen
	 * @param request
	 * @return
	 */
	private String appendLanguageToRequest(String request) {

		// Three cases, with language "de": "/x" gives "/x?lang=de"; "/x?key=1" gives
		// "/x?key=1&lang=de"; "/x?lang=en&key=1" gives "/x?lang=de&key=1".
		String res = "";
		String lang = appSettings.resolveLanguage();
		int langIdx = request.indexOf('?');

		if(langIdx == -1) {
			res = request.concat("?lang=" + lang);
		}
		else {
			if(!request.contains("lang=")) {
				res = request.concat("&lang=" + lang);
			}
			else {
				// Only the two characters after "lang=" are replaced, so this case expects a
				// two-letter code already in the request.
				langIdx = request.indexOf("lang=");
				StringBuffer sb = new StringBuffer(request);
				sb.replace(langIdx + 5, langIdx + 7, lang);
				res = sb.toString();
			}
		}

		DebugLog.debug(getClass(), "setLanguageinRequest(): " + res);

		return res;
	}

	/**
	 * Later calls ignore their context argument and return the instance built by the first call.
	 */
	public static ApiCache getInstance( Context context ) {
		if (instance == null)
			instance = new ApiCache( context.getApplicationContext() );
		return instance;
	}

	/**
	 * Returns null for no ids. Otherwise the ids are joined with commas into one request: ids "12"
	 * and "34" give ".../avalanche/regions/12,34?fallback=true&key=<key>&lang=<language>". The
	 * response is parsed with a lenient Gson.
	 */
	private AvalancheReport downloadAvalancheReport(String ...ids) {
		AvalancheReport entity = null;
		if( ids != null && ids.length != 0) {
			String formatRegionIds = TextUtils.join( ",", ids );
			String request = appendLanguageToRequest( ServerUrls.getApiBaseUrl() + appSettings.getProjectId() + "/avalanche/regions/" + formatRegionIds + "?fallback=true&key=" + appSettings.getApiKey() );
			entity = parseStream(openWebStream( request ), AvalancheReport.class, new GsonBuilder().setLenient().create());
		}
		return entity;
	}

	/**
	 * A null stream gives null. Gson I/O and syntax errors are printed and give null too, so
	 * callers only check for null. The stream is not closed here.
	 */
	private <T> T parseStream(InputStream stream, Class<T> clazz, Gson gson) {
		T ret = null;
		if( stream != null ) {
			try {
				ret = gson.fromJson(JsonSerializer.openReader(stream), clazz);
			} catch( com.google.gson.JsonIOException e ) {
				e.printStackTrace();
			} catch( com.google.gson.JsonSyntaxException e ) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * fileName is mapped through getAvalancheCacheFileName, so this only reads files under the
	 * avalanche prefix. The finally block closes the input even when parsing throws. A missing
	 * file, an I/O error or a syntax error gives null.
	 */
	private <T> T readFromStorage(String fileName, Class<T> clazz) {
		T ret = null;
		try {
			fileName = getAvalancheCacheFileName(fileName);
			FileInputStream fis = context.openFileInput( fileName );
			try {
				JsonReader jsonReader  = JsonSerializer.openReader( fis );
				ret = new GsonBuilder().setLenient().create().fromJson(jsonReader, clazz);
				jsonReader.close();
			} finally {
				fis.close();
			}
		} catch( IOException | com.google.gson.JsonSyntaxException e ) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Name of the category list file without a date filter, "oids-<language>-<categoryId>".
	 */
	public static String getOidsFileName(AppConfig settings, String categoryId) {
		return getOidsFileName(settings, categoryId, null);
	}

	/**
	 * A filter appends its day count: language "de", category "42" and a filter of 7 days give
	 * "oids-de-42-7".
	 */
	private static String getOidsFileName(AppConfig settings, String categoryId, DateRangeFilter filter) {
		String fileName = "oids-" + settings.resolveLanguage() + "-" + categoryId;
		return filter != null ? fileName + "-" + filter.getDays() : fileName;
	}

	private String getOidsFileName(String categoryId, DateRangeFilter filter) {
		return getOidsFileName(appSettings, categoryId, filter);
	}

	/**
	 * Stores {"lastmodified": time} in "lastmodified-<language>-<name>". touchLastModified passes
	 * seconds, and getLastModified reads them back as milliseconds. A JSON failure is logged and
	 * nothing is written.
	 */
	private void writeLastModified(String fileName, long time) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("lastmodified", time);

			fileName = "lastmodified-" + appSettings.resolveLanguage() + "-" + fileName;
			writeBytes(fileName, obj.toString().getBytes());
		} catch (JSONException e) {
			DebugLog.error(getClass(), "writeLastModifiedToInternalStorage(): failed: "+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Writes to the file readDynamicMenuFromStorage reads. Mode 0 equals Context.MODE_PRIVATE and
	 * replaces any earlier content. Every exception is printed and ignored.
	 */
	private void writeDynamicMenu(String menuName, DynamicMenu ret) {
		DebugLog.debug(getClass(), "writing dynamic menu to internal storage");
		try {
			String dynamicMenusFileName = "dynamicmenus-"+menuName+"-" + appSettings.resolveLanguage();
			FileOutputStream fos = context.openFileOutput(dynamicMenusFileName, 0);
			JsonWriter jsonWriter = JsonSerializer.openWriter(fos);
			Gson gson = new Gson();
			gson.toJson(ret, DynamicMenu.class, jsonWriter);
			jsonWriter.close();
			fos.close();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written under "regionDesc-<language>-<id>", the name readRegionDescriptionFromStorage opens;
	 * errors are printed and ignored.
	 */
	private void writeRegionDescription(String regiondId, RegionDescription ret) {
		try {
			FileOutputStream fos = context.openFileOutput("regionDesc-" + appSettings.resolveLanguage() + "-" + regiondId, 0);
			JsonWriter jsonWriter = JsonSerializer.openWriter(fos);
			Gson gson = new Gson();
			gson.toJson(ret, RegionDescription.class, jsonWriter);
			jsonWriter.close();
			fos.close();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written under "weather-<language>-<id>", the name readWeatherFromStorage opens; errors are
	 * printed and ignored.
	 */
	private void writeWeather(String regiondId, Weather ret) {
		try {
			FileOutputStream fos = context.openFileOutput("weather-" + appSettings.resolveLanguage() + "-" + regiondId, 0);
			JsonWriter jsonWriter = JsonSerializer.openWriter(fos);
			Gson gson = new Gson();
			gson.toJson(ret, Weather.class, jsonWriter);
			jsonWriter.close();
			fos.close();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The old file is deleted before writing, so a write that fails leaves no cached copy.
	 * getRegionFileLastModified then returns 0 for that name, and the next call treats it as
	 * stale.
	 */
	private <T> void writeToStorage(String fileName, T entity, Class<T> clazz) {
		try {
			fileName = getAvalancheCacheFileName(fileName);
			File cacheFile = new File(context.getFilesDir(), fileName);
			cacheFile.delete();
			FileOutputStream fos = context.openFileOutput( fileName, Context.MODE_PRIVATE );
			JsonWriter jsonWriter = JsonSerializer.openWriter(fos);
			new Gson().toJson( entity, clazz, jsonWriter);
			jsonWriter.close();
			fos.close();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * regionName is the full file name. The bytes replace any earlier content in private mode;
	 * errors are printed and ignored.
	 */
	private void writeBytes(String regionName, byte[] bytes) {
		try {
			FileOutputStream fos = context.openFileOutput(regionName, Context.MODE_PRIVATE);
			fos.write( bytes );
			fos.close();
		} catch( FileNotFoundException e ) {
			e.printStackTrace();
		} catch( IOException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * mode indexes RegionType.values(), and that type's id becomes the territory parameter. The
	 * tree is downloaded through downloadRegionTree, cut down by the blacklist and appended to the
	 * array the caller has opened on jsonWriter. Returns false, with nothing written, when no tree
	 * came back.
	 */
	private boolean writeRegionTreeLevel( int mode, List<Integer> blacklistIds, JsonWriter jsonWriter, Gson gson) {
		boolean success = true;
		String request = String.format( "region/tree?territory=%s&key=", RegionType.values()[mode].getId());
		request += appSettings.getApiKey();
		Region regiontree = downloadRegionTree( request );
		if( regiontree != null) {
			regiontree.filterBlacklist(blacklistIds);
			gson.toJson(regiontree, Region.class, jsonWriter);
		} else {
			DebugLog.error(getClass(), "Error while updating regiontree. Received nulltree from webapi");
			success = false;
		}
		return success;
	}

	/**
	 * Returns the indices of the cached entries whose regions, source id or id match the given filters.
	 * Returns null when no filter is given or the file can't be read.
	 */
	private Set<Integer> filterIdsFromCache(String fileName, String[] regionIds, String[] sourceIds, String[] ids) {
		// Streams over the array of entry objects. In each entry it looks for the first property
		// that an active filter covers ("regions", "sourceId" or "id") and tests it. When that
		// test matches and more filters are active, it looks for the remaining ones only among the
		// properties that follow. The set holds array positions, which getCategoryElements2 and
		// countRegionOccurrences compare with their own counters.
		Set<Integer> indices;
		// Null for all three filters gives null, which callers read as "no filter". Empty but
		// non-null arrays give an empty set: with regionIds = {} and the other two null, no
		// property is tested, so no entry is kept.
		if( fileName != null && (regionIds != null || sourceIds != null || ids != null) ) {
			try {
				boolean byRegion = regionIds != null && regionIds.length > 0;
				boolean bySource = sourceIds != null && sourceIds.length > 0;
				boolean byId = ids != null && ids.length > 0;
				indices = new HashSet<Integer>();
				JsonReader reader;
				try {
					// The stored file comes first; when it is missing, the expansion resource of
					// the same name is read.
					reader = JsonSerializer.openReader(context.openFileInput(fileName));
				} catch( FileNotFoundException e ) {
					reader = JsonSerializer.openReader(ExpansionRouter.openResource(context, fileName));
				}
				reader.beginArray();
				// Position of the current entry, counted for every entry, kept or not, so it lines
				// up with the readers that use the result.
				int index = 0;
				while( reader.hasNext() ) {
					reader.beginObject();
					String name;
					// find the first property that is filtered on
					while( true ) {
						name = reader.nextName();
						if( name.equals("regions") && byRegion || name.equals("sourceId") && bySource
								|| name.equals("id") && byId ) {
							break;
						}
						reader.skipValue();
						if( reader.peek() == JsonToken.END_OBJECT ) {
							name = null;
							break;
						}
					}
					if( name != null ) {
						boolean matched = false;
						if( name.equals("sourceId") ) {
							String sourceId = reader.nextString();
							for( int j = 0; j < sourceIds.length; j++ ) {
								if( sourceIds[j].equals(sourceId) ) {
									matched = true;
									break;
								}
							}
							if( matched && (byRegion || byId) ) {
								matched = false;
								while( true ) {
									String next = reader.nextName();
									if( (!next.equals("regions") || !byRegion) && (!next.equals("id") || !byId) ) {
										reader.skipValue();
										if( reader.peek() != JsonToken.END_OBJECT ) {
											continue;
										}
										next = null;
									}
									if( next != null ) {
										if( next.equals("regions") ) {
											reader.beginArray();
											// Once a region has matched, the remaining region
											// strings are skipped unread, so the array can still
											// be closed with endArray.
											while( reader.peek() != JsonToken.END_ARRAY ) {
												if( !matched ) {
													String region = reader.nextString();
													for( int j = 0; j < regionIds.length; j++ ) {
														if( region.equals(regionIds[j]) ) {
															indices.add(index);
															matched = true;
															break;
														}
													}
													continue;
												}
												reader.skipValue();
											}
											reader.endArray();
											if( matched && byId ) {
												matched = false;
												while( !next.equals("id") ) {
													reader.skipValue();
													if( reader.peek() == JsonToken.END_OBJECT ) {
														next = null;
														break;
													}
												}
												if( next != null ) {
													String id = reader.nextString();
													for( int j = 0; j < ids.length; j++ ) {
														if( ids[j].equals(id) ) {
															matched = true;
															break;
														}
													}
												}
											}
											break;
										}
										if( next.equals("id") ) {
											String id = reader.nextString();
											for( int j = 0; j < ids.length; j++ ) {
												if( ids[j].equals(id) ) {
													matched = true;
													break;
												}
											}
											if( matched && byRegion ) {
												matched = false;
												while( true ) {
													String regionsName = reader.nextName();
													if( !regionsName.equals("regions") ) {
														reader.skipValue();
														if( reader.peek() != JsonToken.END_OBJECT ) {
															continue;
														}
														regionsName = null;
													}
													if( regionsName != null ) {
														reader.beginArray();
														while( reader.peek() != JsonToken.END_ARRAY ) {
															if( !matched ) {
																String region = reader.nextString();
																for( int j = 0; j < regionIds.length; j++ ) {
																	if( region.equals(regionIds[j]) ) {
																		indices.add(index);
																		matched = true;
																		break;
																	}
																}
																continue;
															}
															reader.skipValue();
														}
														reader.endArray();
													}
													break;
												}
											}
										}
									}
									break;
								}
							}
						} else if( name.equals("regions") ) {
							reader.beginArray();
							while( reader.peek() != JsonToken.END_ARRAY ) {
								if( !matched ) {
									String region = reader.nextString();
									for( int j = 0; j < regionIds.length; j++ ) {
										if( region.equals(regionIds[j]) ) {
											indices.add(index);
											matched = true;
											break;
										}
									}
									continue;
								}
								reader.skipValue();
							}
							reader.endArray();
							if( matched && (bySource || byId) ) {
								matched = false;
								while( (!name.equals("sourceId") || !bySource) && (!name.equals("id") || !byId) ) {
									reader.skipValue();
									if( reader.peek() == JsonToken.END_OBJECT ) {
										name = null;
										break;
									}
								}
								if( name != null ) {
									if( name.equals("sourceId") ) {
										String sourceId = reader.nextString();
										for( int j = 0; j < sourceIds.length; j++ ) {
											if( sourceIds[j].equals(sourceId) ) {
												matched = true;
												break;
											}
										}
										if( matched && byId ) {
											matched = false;
											while( !name.equals("id") ) {
												reader.skipValue();
												if( reader.peek() == JsonToken.END_OBJECT ) {
													name = null;
													break;
												}
											}
											if( name != null ) {
												String id = reader.nextString();
												for( int j = 0; j < ids.length; j++ ) {
													if( ids[j].equals(id) ) {
														matched = true;
														break;
													}
												}
											}
										}
									} else if( name.equals("id") ) {
										String id = reader.nextString();
										for( int j = 0; j < ids.length; j++ ) {
											if( ids[j].equals(id) ) {
												matched = true;
												break;
											}
										}
										if( matched && bySource ) {
											matched = false;
											while( true ) {
												String next = reader.nextName();
												if( !next.equals("sourceId") ) {
													reader.skipValue();
													if( reader.peek() != JsonToken.END_OBJECT ) {
														continue;
													}
													next = null;
												}
												if( next != null ) {
													String sourceId = reader.nextString();
													for( int j = 0; j < sourceIds.length; j++ ) {
														if( sourceIds[j].equals(sourceId) ) {
															matched = true;
															break;
														}
													}
												}
												break;
											}
										}
									}
								}
							}
						} else if( name.equals("id") ) {
							String id = reader.nextString();
							for( int j = 0; j < ids.length; j++ ) {
								if( ids[j].equals(id) ) {
									matched = true;
									break;
								}
							}
							if( matched && (byRegion || bySource) ) {
								matched = false;
								while( true ) {
									String next = reader.nextName();
									if( (!next.equals("regions") || !byRegion) && (!next.equals("sourceId") || !bySource) ) {
										reader.skipValue();
										if( reader.peek() != JsonToken.END_OBJECT ) {
											continue;
										}
										next = null;
									}
									if( next != null ) {
										if( next.equals("regions") ) {
											reader.beginArray();
											while( reader.peek() != JsonToken.END_ARRAY ) {
												if( !matched ) {
													String region = reader.nextString();
													for( int j = 0; j < regionIds.length; j++ ) {
														if( region.equals(regionIds[j]) ) {
															indices.add(index);
															matched = true;
															break;
														}
													}
													continue;
												}
												reader.skipValue();
											}
											reader.endArray();
											if( matched && bySource ) {
												matched = false;
												while( true ) {
													String sourceName = reader.nextName();
													if( !sourceName.equals("sourceId") ) {
														reader.skipValue();
														if( reader.peek() != JsonToken.END_OBJECT ) {
															continue;
														}
														sourceName = null;
													}
													if( sourceName != null ) {
														String sourceId = reader.nextString();
														for( int j = 0; j < sourceIds.length; j++ ) {
															if( sourceIds[j].equals(sourceId) ) {
																matched = true;
																break;
															}
														}
													}
													break;
												}
											}
											break;
										}
										if( next.equals("sourceId") ) {
											String sourceId = reader.nextString();
											for( int j = 0; j < sourceIds.length; j++ ) {
												if( sourceIds[j].equals(sourceId) ) {
													matched = true;
													break;
												}
											}
											if( matched && byRegion ) {
												matched = false;
												while( true ) {
													String regionsName = reader.nextName();
													if( !regionsName.equals("regions") ) {
														reader.skipValue();
														if( reader.peek() != JsonToken.END_OBJECT ) {
															continue;
														}
														regionsName = null;
													}
													if( regionsName != null ) {
														reader.beginArray();
														while( reader.peek() != JsonToken.END_ARRAY ) {
															if( !matched ) {
																String region = reader.nextString();
																for( int j = 0; j < regionIds.length; j++ ) {
																	if( region.equals(regionIds[j]) ) {
																		indices.add(index);
																		matched = true;
																		break;
																	}
																}
																continue;
															}
															reader.skipValue();
														}
														reader.endArray();
													}
													break;
												}
											}
										}
									}
									break;
								}
							}
						}
						// The region branches may already have added the index; a Set keeps just
						// one copy.
						if( matched ) {
							indices.add(index);
						}
					}
					// skip the rest of the current entry
					while( reader.peek() != JsonToken.END_OBJECT ) {
						reader.nextName();
						reader.skipValue();
					}
					reader.endObject();
					index++;
				}
				reader.endArray();
				reader.close();
			} catch( IOException e ) {
				e.printStackTrace();
				indices = null;
			}
		} else {
			indices = null;
		}
		return indices;
	}

	/**
	 * For TOPTIP, it fetches the verbose top tips and returns the object in the "tag" array whose
	 * "id" equals countres, or null when none matches. request stays null, so no second request is
	 * made. Other types ask "/category/<id>/<type>s": HUT with id "7" gives
	 * "/category/7/pois?key=<key>&fallback=true", followed by the optional day-of-inspection and
	 * last-modified parameters. receiveJsonFromWeb adds the language and the project base.
	 */
	private JSONObject getCategoryJson( String countres, TreeType treeType, String lastmodified, String dayOfInspection ) {

		String request = null;
		JSONObject object = null;

		if(treeType == TreeType.TOPTIP) {
			object = receiveJsonFromWeb( "/toptipps?display=verbose" + "&key=" + appSettings.getApiKey() );
			if(object != null) {
				try {
					JSONArray jsonArray = object.getJSONArray("tag");
					for(int i = 0; i < jsonArray.length(); i++) {
						object = jsonArray.getJSONObject(i);
						if( object.getString( "id" ).equals( countres ) ) {
							return object;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			object = null;
		} else {
			// HUT is sent as "poi"; every other type uses its constant name lower-cased in the
			// German locale.
			String treeTypeName = treeType == TreeType.HUT ? "poi" : treeType.name().toLowerCase(Locale.GERMANY);
			request = "/category/" + countres + "/" + treeTypeName + "s?key=" + appSettings.getApiKey() + "&fallback=true";

			if(dayOfInspection != null) {
				request = request.concat( "&dayOfInspection=" + dayOfInspection );
			}

			if(lastmodified != null) {
				request = request.concat("&lastModifiedAfter=" + lastmodified);
			}
		}

		if ( request != null ) {
			object = receiveJsonFromWeb( request );
		}

		return object;
	}

	/**
	 * store geogames into internal storage
	 */
	private void writeGeoGames( GeoGames games ) {
		// Written under "geogames-<language>", the name readGeoGamesFromStorage opens; every
		// exception is printed and ignored.
		DebugLog.debug(getClass(), "writing geo games to internal storage");
		try {
			FileOutputStream fos = context.openFileOutput( "geogames-"+appSettings.resolveLanguage(), Context.MODE_PRIVATE );
			JsonWriter jsonWriter = JsonSerializer.openWriter(fos);
			Gson gson = new Gson();
			gson.toJson(games, GeoGames.class, jsonWriter);
			jsonWriter.close();
			fos.close();
		} catch( Exception e ) {
			e.printStackTrace();
		}

	}

	/**
	 * Filters first, then reads the list again, keeping only the positions in the filter set. Null
	 * from the filter means all entries are kept. An empty set returns an empty list without
	 * opening the file. Entries are deserialized with TourOrPoiTypeAdapter. With indices {0, 2}
	 * over four entries, the first and third are returned.
	 */
	private List<TourOrPoi> getCategoryElements2(String file, String[] regionIds, String[] tourOrPoiSourceIds, String[] tagIds) throws IOException {
		DebugLog.debug(getClass(), "getCategoryElements(): filename: "+file);

		Set<Integer> filteredIndices = filterIdsFromCache(file, regionIds, tourOrPoiSourceIds, tagIds);

		List<TourOrPoi> featureList = new ArrayList<TourOrPoi>();


		if( filteredIndices == null || filteredIndices.size() > 0) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter());
			Gson gson = gsonBuilder.create();
			int index = 0;
			JsonReader br;

			try {
				// A failure on the stored file falls back to the expansion resource; a failure
				// there propagates as the declared IOException.
				br = JsonSerializer.openReader(context.openFileInput(file));
			} catch ( IOException e1 ) {
				e1.printStackTrace();
				br = JsonSerializer.openReader(ExpansionRouter.openResource(context,file));
			}

			try {
				br.beginArray();
				while (br.hasNext()) {
					// only entries matching the filter
					if( filteredIndices != null && !filteredIndices.contains( index ) ) {
						br.skipValue();
					}
					else
					{
						TourOrPoi item = gson.fromJson(br, TourOrPoi.class);
						featureList.add(item);
					}
					// Counted for skipped entries too, so positions match filterIdsFromCache's
					// numbering.
					index++;
				}
				br.endArray();
			} finally {
				br.close();
			}
		}
		return featureList;
	}

	/**
	 * ids is a comma-joined id list, and display picks the detail level ("list", "verbose", "full"
	 * or "geometry"). Null or blank ids give an empty set without a request.
	 */
	private Set<DetailedTourOrPoi> fetchOois(String ids, String display) {
		if(ids == null || !TextHelper.isNotBlank(ids) ) {
			return new HashSet<DetailedTourOrPoi>();
		}
		String request = "/oois/" + ids + "?display=" + display + "&categoryHandling=fallback" + "&key=" + appSettings.getApiKey();
		return receiveTourOrPoisFromWeb(request);
	}

	/**
	 * Returns null, meaning "use the stored copy", when no download is due. Only a report that has
	 * at least one region is written, together with the map layer built from its regions; a report
	 * with no regions is returned unsaved.
	 */
	private AvalancheReport updateFullAvalancheReport(boolean allowUpdate) {
		AvalancheReport report = null;

		long fileLastModified = getRegionFileLastModified( "regions-all" );
		long current = System.currentTimeMillis();
		long diff = current - fileLastModified;

		// Download when forced, or when connected and the report is older than an hour
		if( !(allowUpdate || NetworkUtils.isConnectedOrConnecting() && diff >= TimeUnit.HOURS.toMillis( 1 )) ) {
			DebugLog.debug(getClass(), "updateFullAvalancheReport: no update necessary");
			return null;
		}

		DebugLog.debug(getClass(), "updateFullAvalancheReport: loading report from web");
		report = downloadAvalancheRegions();
		List<AvalancheRegion> regions = null;
		if( report != null ) {
			regions = report.getRegions();
		}
		if( report != null && regions != null && regions.size() > 0 ) {
			DebugLog.debug(getClass(), "updateFullAvalancheReport: loaded "+regions.size()+" avalanche regions ");
			writeToStorage( "regions-all", report, AvalancheReport.class );
			AvalancheReportMapLayer layer = AvalancheReportMapLayer.create( regions );
			if( layer != null ) {
				writeToStorage( "maplayerdata", layer, AvalancheReportMapLayer.class );
			}
		} else {
			DebugLog.debug(getClass(), "updateFullAvalancheReport: failed");
		}
		return report;
	}

	/**
	 * Loads the ids of blacklisted regions; falls back to a fixed list when none could be loaded.
	 */
	private List<Integer> getBlacklistIds() {
		// The file is a comma-separated list of region ids. When it cannot be loaded, is empty, or
		// holds any entry that is not a plain integer, the fixed list at the end is returned.
		// Integer.parseInt rejects " 5", so a single space also selects the fixed list.
		DebugLog.info(getClass(), "loading region blacklist");
		InputStream is = openWebStream(ServerUrls.getScheme()+"://mobileapps.hikingportal.example/settings/regionsblacklist.txt");
		StringBuilder response = new StringBuilder();

		String line = null;

		// An unreachable host gives no stream; the fixed list below is used then.
		if (is != null) try {
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			try {
				// Lines are appended without a separator, so "1,2" and "3" on two lines read as
				// "1,23".
				while((line = r.readLine()) != null) {
					response.append(line);
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			DebugLog.error(getClass(), "error while loading region blacklist");
			e.printStackTrace();
		}

		// A StringBuilder never yields null here, so only the length decides whether the loaded
		// text is used.
		String loadedResponse = response.substring(0);

		if( loadedResponse != null && loadedResponse.length() > 0 ) {
			DebugLog.info(getClass(), "region blacklist loaded: "+loadedResponse);

			// String.split drops trailing empty strings, so "1,2," gives just 1 and 2.
			String[] regionIds = loadedResponse.split(",");
			List<Integer> list = new ArrayList<Integer>();

			// Make sure all IDs are valid before using them
			try {
				for( String regionId : regionIds ) {
					list.add( Integer.parseInt( regionId ) );
				}
				return list;
			} catch( NumberFormatException ne ) {
				DebugLog.error(getClass(), "error while parsing region blacklist");
			}
		}

		DebugLog.info(getClass(), "region blacklist not valid");
		// Arrays.asList gives a fixed-size list; callers cannot add to or remove from it.
		return Arrays.asList(3113, 3115, 3117, 3118, 3119, 3120, 3121, 3122, 3123, 3124, 3125, 3126, 3127, 3033);
	}

	/**
	 * Requests every avalanche region with JSON geometry. Returns null unless the response parses
	 * and its status equals "ok", ignoring case.
	 */
	private AvalancheReport downloadAvalancheRegions() {
		AvalancheReport entity = null;
		String request = appendLanguageToRequest( ServerUrls.getApiBaseUrl() + appSettings.getProjectId() + "/avalanche/regions?withJsonGeometry=true&key=" + appSettings.getApiKey() );
		entity = parseStream(openWebStream( request ), AvalancheReport.class, new GsonBuilder().setLenient().create());
		if( entity == null || !entity.getStatus().equalsIgnoreCase("ok")) {
			entity = null;
		}
		return entity;
	}

	/**
	 * Fetched through getFromWeb, so the project and language are added. A parsed result is
	 * stamped with the current time before it is returned.
	 */
	private GeoGames downloadGeoGames() {
		GeoGames geoGames = null;

		InputStream geoGamesStream = getFromWeb( "/geogaming" );
		geoGames = parseStream(geoGamesStream, GeoGames.class);

		if(geoGames != null){
			geoGames.setLastModified(System.currentTimeMillis());
		}

		return geoGames;
	}

	/**
	 * Same pattern as readDynamicMenuFromStorage: null after logging when the file is missing,
	 * unreadable or empty.
	 */
	private GeoGames readGeoGamesFromStorage() {
		GeoGames geoGames = null;
		String geogamesFileName = "geogames-"+appSettings.resolveLanguage();

		FileInputStream fis;
		try {
			fis = context.openFileInput( geogamesFileName );
			JsonReader jsonReader  = JsonSerializer.openReader( fis );
			Gson gson = new Gson();
			geoGames = gson.fromJson(jsonReader, GeoGames.class);
			jsonReader.close();
			fis.close();

			if(geoGames == null){
				throw new IOException("error while reading content of "+geogamesFileName);
			}
		} catch( FileNotFoundException e ) {
			DebugLog.error(getClass(), geogamesFileName+" not found in internal storage");
		} catch(UnsupportedEncodingException e) {
			DebugLog.error(getClass(), "content of "+geogamesFileName+" could not be encoded");
		} catch(IOException e) {
			DebugLog.error(getClass(), "error while reading content of "+geogamesFileName);
		}

		return geoGames;
	}

	/**
	 * Unlike the other names, this uses the preferred content language. It adds the integer
	 * resource region_tree, so language "de" with resource value 3 gives "regiontree-de-3".
	 */
	final String getRegionTreeFileName() {
		return "regiontree-" + appSettings.getPreferredContentLanguage() + "-" + Integer.toString(context.getResources().getInteger( R.integer.region_tree ));
	}

	/**
	 * The language is added before the base URL, so the '?' check in appendLanguageToRequest sees
	 * only the relative request. Returns null unless ApiResponse reports success.
	 */
	private JSONObject receiveJsonFromWeb( String request ) {
		request = appendLanguageToRequest( request );
		request = ServerUrls.getApiBaseUrl() + appSettings.getProjectId() + request;
		DebugLog.debug(getClass(), "receiveJSONObjectFromWeb: RequestString: "+request);
		HttpRequest conn = new HttpRequest(context);
		ApiResponse response = new ApiResponse(conn.get(request));
		return response.isSuccess() ? response.getJson() : null;
	}

	/******************************************************************************************
	 *  Liest eine JSON-Datei aus den Erweiterungsdateien
	 *******************************************************************************************/
	private JSONObject readJsonFromAssets(String fileName) {
		// Reads the whole expansion resource, joining lines without breaks, and parses it as one
		// object. I/O and JSON errors give null.
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(ExpansionRouter.openResource(context, fileName)));
			String receiveString = "";
			StringBuilder stringBuilder = new StringBuilder();
			while((receiveString = br.readLine()) != null) {
				stringBuilder.append(receiveString);
			}

			JSONObject jsonObj = new JSONObject(stringBuilder.toString());
			br.close();
			return jsonObj;
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing file throws FileNotFoundException. getLastModified relies on that to fall back to
	 * the expansion resources.
	 */
	private JSONObject readJsonFromStorage(String fileName) throws IOException, JSONException {
		FileInputStream fis = context.openFileInput(fileName);
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader br = new BufferedReader(isr);
		String receiveString = "";
		StringBuilder stringBuilder = new StringBuilder();

		while((receiveString = br.readLine()) != null) {
			stringBuilder.append(receiveString);
		}

		JSONObject jsonObj;
		jsonObj = new JSONObject(stringBuilder.toString());

		br.close();
		isr.close();
		fis.close();

		return jsonObj;

	}

	/**
	 * A missing file gives an empty list rather than an exception, while parse errors propagate.
	 */
	private ArrayList<TourOrPoi> readTourOrPoisFromStorage(String path) throws IOException {
		ArrayList<TourOrPoi> ret = new ArrayList<TourOrPoi>();
		if(context.getFileStreamPath(path).exists()) {
			JsonReader jsonReader = JsonSerializer.openReader(context.openFileInput(path));
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter( TourOrPoi.class, new TourOrPoiTypeAdapter() );
			Gson gson = gsonBuilder.create();
			jsonReader.beginArray();
			while(jsonReader.hasNext()) {
				TourOrPoi item = gson.fromJson(jsonReader, TourOrPoi.class);
				// && binds before ||: with language fallback on, every entry is kept; otherwise
				// only entries with a non-empty title.
				if(appSettings.isUseLanguageFallback() == true || item.getTitle() != null && !item.getTitle().equals("")) {
					ret.add(item);
				}
			}
			jsonReader.endArray();
			jsonReader.close();
		}
		return ret;
	}

	/**
	 * The response is an object whose properties each hold an array of items; all arrays are
	 * merged into one set. Any failure returns the items collected so far, and a missing stream
	 * gives an empty set.
	 */
	private Set<DetailedTourOrPoi> receiveTourOrPoisFromWeb(String request) {
		InputStream instream = getFromWeb( request );
		Set<DetailedTourOrPoi> ret = new HashSet<DetailedTourOrPoi>();
		if( instream != null ) {
			try {
				JsonReader jsonReader = JsonSerializer.openReader( instream );
				Gson gson = new Gson();
				jsonReader.beginObject();
				while (jsonReader.peek() == JsonToken.NAME) {
					jsonReader.nextName();
					jsonReader.beginArray();
					while (jsonReader.hasNext()) {

						DetailedWebTourOrPoi webtop = gson.fromJson(jsonReader, DetailedWebTourOrPoi.class);
						if ( webtop != null ) {

							// An untitled item takes its category name as title first, so the
							// title check below keeps it whenever it has a category.
							if( !webtop.hasTitle() && webtop.getCategory() != null) {
								webtop.setTitle(webtop.getCategory().getName());
							}
							if ( appSettings.isUseLanguageFallback() || webtop.hasTitle() ) {
								ret.add( webtop.transform() );
							}
						}
					}
					jsonReader.endArray();
				}

				jsonReader.endObject();
				jsonReader.close();
				instream.close();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				DebugLog.verbose(getClass(), "recieveTourOrPoisFromWeb: no json format" );
			} catch ( Exception e ) {
				e.printStackTrace();
				DebugLog.error(getClass(), "Error - Exception catched" );
			}
		} else {
			DebugLog.debug(getClass(), "recieveTourOrPoisFromWeb: Request failed" );
		}
		return ret;
	}

	/**
	 * Looks up the game through getGeoGames(false), which may download the list when the stored
	 * one is missing or stale. The related tour comes only from the detail cache and is never
	 * downloaded here; without a cached tour the game is returned as it is.
	 */
	private GeoGame loadGeoGame(String id) {
		GeoGame ret = getGeoGame(id);
		if(ret == null){
			return null;
		}

		String id2 = ret.getRelatedTourId();
		DetailedTourOrPoi relatedTour = null;

		if(id2 != null)
			relatedTour = getCachedPoi(id2);

		if(relatedTour != null){
			ret.setRelatedOoi(relatedTour);
			ret.setGeoGame(ret);
		}

		return ret;
	}

	/**
	 * API-Anfrage
	 */
	private InputStream openWebStream(String requestString) {
		// Callers treat a null stream as a failed request and check for it before parsing.
		HttpRequest conn = new HttpRequest(context);
		return conn.get(requestString).openStream();
	}

	/**
	 * Throws when the file is missing; getRegionDescription catches that and downloads instead.
	 */
	private RegionDescription readRegionDescriptionFromStorage(String regiondId) throws IOException {
		String regionsFileName = "regionDesc-" + appSettings.resolveLanguage() + "-" + regiondId;
		FileInputStream fis = context.openFileInput(regionsFileName);
		JsonReader jsonReader = JsonSerializer.openReader(fis);
		Gson gson = new Gson();
		RegionDescription regionDesc = gson.fromJson(jsonReader, RegionDescription.class);
		jsonReader.close();
		fis.close();
		return regionDesc;
	}

	private RegionDescription downloadRegionDescription(String regionId) {
		// The base comes from ServerUrls.getRegionApiUrl, not the project API base, followed by
		// the region id, fallback, key and language.
		String url = ServerUrls.getRegionApiUrl() + regionId + "?fallback=true&key="+appSettings.getApiKey();
		url = appendLanguageToRequest(url);
		InputStream inputStream =  openWebStream(url);
		return parseStream(inputStream, RegionDescription.class);
	}

	/**
	 * Throws when the file is missing; getWeather catches that and downloads instead.
	 */
	private Weather readWeatherFromStorage(String pointID) throws IOException {
		String regionsFileName = "weather-" + appSettings.resolveLanguage() + "-" + pointID;
		FileInputStream fis = context.openFileInput(regionsFileName);
		JsonReader jsonReader = JsonSerializer.openReader(fis);
		Gson gson = new Gson();
		Weather weather = gson.fromJson(jsonReader, Weather.class);
		jsonReader.close();
		fis.close();
		return weather;
	}

	private Weather downloadWeather(String id) {
		// Built on the project base as "/weather/<id>", with fallback, key and language.
		String request = ServerUrls.getApiBaseUrl()+appSettings.getProjectId()+"/weather/"+id+"?fallback=true&key=" + appSettings.getApiKey();
		request = appendLanguageToRequest(request);
		InputStream ret =  openWebStream(request);
		return parseStream(ret, Weather.class);
	}

	public DetailedTourOrPoi getDetailedTourOrPoi(String id, String cacheAccess) {
		return (DetailedTourOrPoi) DetailedOoiStore.loadDetailedById(id, cacheAccess);
	}

	/**
	 * Geo games are replaced by loadGeoGame's result, which is null for an unknown id, and that
	 * null is returned. A null offlineIds leaves the saved-offline flag as it was.
	 */
	public TourOrPoi markSavedOffline(TourOrPoi tp, Set<String> offlineIds) {
		if(tp.is(OoiType.GEOGAME)) {
			tp = loadGeoGame(tp.getId());
		}

		if( tp != null && offlineIds != null ) {
			tp.setSavedOffline(offlineIds.contains(tp.getId()));
		}

		return tp;
	}

	/******************************************************************************************
	 * Wetter laden
	 *******************************************************************************************/
	public Weather getWeather(String id, Address address) {
		// Uses the stored weather while it is valid.
		return getWeather( id, address, false );
	}

	/**
	 * Reads storage first even when forced. A download is made when there is no stored weather, it
	 * is invalid, or forceUpdate is set. Only a valid download is labelled and written; an invalid
	 * one is still returned unlabelled.
	 */
	public Weather getWeather(String id, Address address, boolean forceUpdate) {
		Weather weather = null;
		try {
			weather = readWeatherFromStorage(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(weather == null || !(weather.isValid( )) || forceUpdate) {
			weather = downloadWeather(id);
			if(weather != null && weather.isValid()) {
				if( address != null ) {
					// The label starts with the address's feature name. Only when that name is not
					// blank is reverse geocoding tried, and a feature name found that way replaces
					// it.
					String address_str = address.getFeatureName();

					if(TextHelper.isNotBlank(address_str)) {
						ChainedGeocoder coder = new ChainedGeocoder(context);
						Address rev;
						try {
							rev = coder.reverse(AddressUtils.addressToLocation(address));
						} catch (Exception e) {
							e.printStackTrace();
							rev = null;
						}
						if(rev != null && rev.getFeatureName() != null) {
							address_str = rev.getFeatureName();

							// "Unnamed Road, Peak" becomes "Peak"; coordinates are then added,
							// giving for example "Peak (47.1, 11.2)".
							if(address_str.startsWith("Unnamed Road, ")){
								address_str = address_str.replace("Unnamed Road, ", "");
							}
						}
					}

					if(TextHelper.isNotBlank(address_str)) {
						address_str += " ("+address.getLatitude()+", "+address.getLongitude()+")";
					}

					weather.setLocationString( address_str );
				}
				writeWeather(id, weather);
			}
		}
		return weather;
	}

	/**
	 * Uses a fresh default Gson; the null check avoids creating one for a failed request.
	 */
	public <T> T parseStream(InputStream stream, Class<T> clazz) {
		return stream != null ? parseStream(stream, clazz, new Gson()) : null;
	}

	public String getOfflineUserAgent() {
		// String.replace changes every ")": "App/1.0 (Android 12)" becomes "App/1.0 (Android 12;
		// Offline)".
		return getAppKey().replace(")", "; Offline)");
	}

	public String getLastModified(BasketType basketType) {
		String lastModified = getLastModified(basketType.getId());
		// "0" when no timestamp is stored, so callers always get a number string.
		return lastModified == null ? Long.toString(0L) : lastModified;
	}

	public String getShareUrl(TourOrPoi tp) {
		// Non-public content gets an empty string. Otherwise the URL is
		// "<scheme>://<host>/<language>/r/<id>/", with id "123" and language "de" ending in
		// "/de/r/123/"; an empty host resource selects the default host.
		String share_url = "";
		if(tp.isPublicContent())  {
			String host = context.getString( R.string.base_host_for_sharing );
			if ( host.equals( "" ) )
				host = "www.hikingportal.example";
			share_url = String.format("%s://%s/%s/r/%s/", ServerUrls.getScheme(), host, appSettings.resolveLanguage(), tp.getId());
		}
		return share_url;
	}

	/******************************************************************************************
	 * Merkzettel
	 ********************************************************************************************/
	public String getLastModified(String countres) {
		// Reads the seconds written by writeLastModified and returns milliseconds as text: a
		// stored 1700000000 gives "1700000000000". Falls back to an expansion resource of the same
		// name, and gives null when neither exists or the JSON is bad.
		String regiontree_name = "lastmodified-" + appSettings.resolveLanguage() + "-" + countres;
		String ret = null;
		JSONObject obj = null;
		try {
			obj = readJsonFromStorage(regiontree_name);
		} catch( IOException e ) {
			obj = readJsonFromAssets(regiontree_name);
			if( obj == null ) return ret;
		} catch( JSONException e ) {
			DebugLog.error(getClass(), "getLastModifiedForCategory(): exception: "+ e.getMessage());
			return ret;
		}

		try {
			double timestamp =  obj.getDouble("lastmodified" );
			timestamp *= 1000;
			ret = Long.toString((long) timestamp);
		} catch( JSONException e ) {
			DebugLog.error(getClass(), "getLastModifiedForCategory(): exception: "+e.getMessage());
		}

		return ret;
	}

	public String api_scheme(boolean offline) {
		// The API key followed by "://offline" or "://online".
		return appSettings.getApiKey().concat(offline ? "://offline" : "://online");
	}

	public ArrayList<RegionDescription> loadRegionDescriptions(List<String> regions) {
		if ( regions == null || regions.isEmpty()) {
			return null;
		}
		// Besides the caller, min(n - 1, 7) threads run the same ProtectedAreaCollector over the
		// shared list and Vector: one region uses only the caller, twenty regions use eight
		// workers. Null or empty input gives null.
		int number_threads = Math.min(regions.size() - 1, 7);
		LinkedList<String> list = new LinkedList<String>(regions);
		Vector<RegionDescription> vector = new Vector<RegionDescription>();
		int index = 0;
		Runnable target = new ProtectedAreaCollector(this, list, vector);
		List<Thread> threads = new ArrayList<Thread>();
		for(index=0;index< number_threads;) {
			Thread thread = new Thread(target);
			threads.add(thread);
			thread.start();
			index++;
		}
		// The caller works the list too, then waits at most 10 seconds per thread. Results arrive
		// in completion order, which need not follow the input.
		target.run();
		Iterator<Thread> it = threads.iterator();
		while (it.hasNext()) {
			try {
				it.next().join(10000);
			} catch (InterruptedException e5) {
				e5.printStackTrace();
			}
		}
		return new ArrayList<RegionDescription>(vector);
	}

	/**
	 * Returns null for a missing location or type, for CONDITION, OFFER and TOPTIP, or when the
	 * request or parsing fails or the result is invalid. A valid result with no items gives an
	 * empty list.
	 */
	public List<NearByItem> getNearbyItems( Location location, int limit, int radius, TreeType treeType ) {
		List<NearByItem> ret = null;
		if( location == null || treeType == null || treeType == TreeType.CONDITION || treeType == TreeType.OFFER || treeType == TreeType.TOPTIP ) {
			return ret;
		}
		String category = treeType.name().toLowerCase(Locale.ENGLISH);
		// The location parameter is longitude first, then latitude, and the type name is
		// lower-cased in the English locale.
		String request = "/nearby/" + category + "?location="+location.getLongitude()+","+location.getLatitude()+"&sortby=distance&radius="+radius+"&limit="+limit+"&key="+appSettings.getApiKey();
		InputStream inputStream = getFromWeb(request);

		if( inputStream != null ) {
			JsonReader jsonReader;
			try {
				Gson gson = new Gson();
				jsonReader = JsonSerializer.openReader(inputStream);
				NearByResult nearByResult = gson.fromJson(jsonReader, NearByResult.class);
				jsonReader.close();
				if( nearByResult != null ) {
					if( nearByResult.isValid() ) {
						ret = nearByResult.getResult();
						if( ret == null ) {
							ret = new ArrayList<NearByItem>();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (com.google.gson.JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Reads the category list that has no date filter, applying the region, source and id filters.
	 */
	public List<TourOrPoi> getCategoryTourOrPois( String countres, String[] regionIds, String[] tourOrPoiSourceIds, String[] tagIds ) throws IOException {
		String oidsFileName = getOidsFileNameFor( countres );
		List<TourOrPoi> areas = getCategoryElements2(oidsFileName, regionIds, tourOrPoiSourceIds, tagIds );

		return areas;
	}

	/**
	 * Returns regions only when every requested id is found; with three ids, one in storage and
	 * one downloaded, the result is null. Each region gets its geometry from the stored full
	 * report.
	 */
	public List<AvalancheRegion> loadAvalancheRegions( boolean allowUpdate, String ...ids ) {

		if( ids == null || ids.length == 0 ) {
			return null;
		}

		DebugLog.error(getClass(), "Loading avalancheReport for regions: "+Arrays.toString( ids ));
		List<AvalancheRegion> ret = new ArrayList<AvalancheRegion>();

		long current = System.currentTimeMillis();
		List<String> cachedIds = new ArrayList<String>();
		List<String> missingIds = new ArrayList<String>();

		for( String id : ids ) {
			long fileLastModified = getRegionFileLastModified( id );
			long diff = current - fileLastModified;
			// Download regions when update is allowed, connected and the cached file is older than an hour
			if( allowUpdate && NetworkUtils.isConnectedOrConnecting() && diff >= TimeUnit.HOURS.toMillis( 1 ) ) {
				missingIds.add( id );
			} else {
				cachedIds.add( id );
			}
		}

		for( String id : cachedIds ) {
			AvalancheRegion region = null;
			try {
				region = readFromStorage( id, AvalancheRegion.class );
				DebugLog.error(getClass(), "Loaded region from internal storage: "+id);
				// The short circuit keeps a null region from being checked when updates are off.
				// Otherwise the null or out-of-date case throws, and the catch moves the id to the
				// download list.
				if (allowUpdate && region.reportOutOfDate() && NetworkUtils.isConnectedOrConnecting()) {
					throw new Exception("report is out of date");
				}
			} catch (Exception e) {
				e.printStackTrace();
				region = null;
				DebugLog.error(getClass(), "Region not found in internal storage: "+id);
			} finally {
				if( region != null ) {
					region.setGeometry(findRegionGeometry(region.getId()));
					ret.add(region);
				} else {
					missingIds.add(id);
				}
			}
		}

		DebugLog.error(getClass(), "Loading report for " + missingIds.size() + " regions from web");

		// With no missing ids, downloadAvalancheReport returns null and no request is made.
		AvalancheReport regions = downloadAvalancheReport( missingIds.toArray(new String[missingIds.size()]) );
		if( regions != null  && "ok".equalsIgnoreCase(regions.getStatus())) {
			DebugLog.error(getClass(), "Loaded report for " + regions.getRegions().size() + " regions from web");
			for( AvalancheRegion region : regions.getRegions() ) {
				if( region != null ) {
					region.setGeometry(findRegionGeometry(region.getId()));
					ret.add(region);
					// Each downloaded region is stored under its own id, which resets its age for
					// the next call.
					writeToStorage( region.getId(), region, AvalancheRegion.class );
				}
			}
		}

		return ret.size() == ids.length ? ret : null;
	}

	/**
	 * For each region id, counts the entries of the category list that name it, in a TreeMap
	 * sorted by id string. Entries A [1, 2] and B [2] give {1=1, 2=2}. Given regionIds, only
	 * entries kept by filterIdsFromCache are counted, but every region of such an entry is
	 * counted. I/O errors give null.
	 */
	public Map<String, Integer> countRegionOccurrences(String sourceId, String[] regionIds) {
		Map<String, Integer> fileToRegionCountMap = new TreeMap<String, Integer>();
		String file = getOidsFileNameFor(sourceId);
		Set<Integer> filteredIndices = null;
		InputStream is;

		try {
			JsonReader br;

			try {
				is = context.openFileInput(file);
				br = JsonSerializer.openReader(is);
			} catch ( FileNotFoundException e1 ) {
				DebugLog.error(getClass(), "FileNotFound - looking in ApiCache ... ");
				is = ExpansionRouter.openResource(context, file);
				br = JsonSerializer.openReader(is);
			}

			if( regionIds != null && regionIds.length > 0 ) {
				filteredIndices = filterIdsFromCache( file, regionIds, null, null );
			}

			int index = 0;

			br.beginArray();

			while (br.hasNext()) {
				// only entries matching the filter
				if( filteredIndices != null && !filteredIndices.contains( index ) ) {
					br.skipValue();
				} else {
					br.beginObject();
					boolean found = true;

					// Properties are skipped up to "regions"; an entry without it ends at
					// END_OBJECT and adds nothing.
					while (!br.nextName().equals("regions")) {
						br.skipValue();
						if( br.peek() == JsonToken.END_OBJECT ) {
							found = false;
							break;
						}
					}

					if( found ) {
						br.beginArray();
						while( br.peek() != JsonToken.END_ARRAY ) {
							String oisId = br.nextString();
							Integer count = 0;
							if( fileToRegionCountMap.containsKey( oisId )) {
								count = (fileToRegionCountMap.get( oisId ));
							}
							count++;
							fileToRegionCountMap.put(oisId, count );
						}
						br.endArray();

						while( br.peek() != JsonToken.END_OBJECT ) {
							br.nextName();
							br.skipValue();
						}
					}
					br.endObject();
				}
				index++;
			}
			br.endArray();
			br.close();

		} catch (IOException e) {
			e.printStackTrace();
			fileToRegionCountMap = null;
		}

		return fileToRegionCountMap;
	}

	/**
	 * Category ids without last-modified or day-of-inspection parameters.
	 */
	protected Set<String> getIdsForCategory(String id, TreeType treeType) {
		return getIdsForCategory(id, treeType, (String) null);
	}

	/**
	 * Adds only the last-modified parameter.
	 */
	protected Set<String> getIdsForCategory(String id, TreeType treeType, String lastmodified) {
		return getIdsForCategory(id, treeType, lastmodified, null);
	}

	/**
	 * Collects the "id" of each object in the response's "data" array. Returns null when the
	 * request fails or the JSON lacks the expected fields.
	 */
	protected Set<String> getIdsForCategory(String id, TreeType treeType, String lastmodified, String dayOfInspection) {
		HashSet<String> ids = new HashSet<String>();
		JSONObject categoryObject = getCategoryJson(id, treeType, lastmodified, dayOfInspection);

		if(categoryObject != null) {
			try {
				JSONArray features = categoryObject.getJSONArray( "data" );

				for( int i = 0; i< features.length(); i++ ) {
					JSONObject feature = features.getJSONObject(i);
					String oisId = feature.getString("id");
					ids.add(oisId);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			return ids;

		} else {
			return null;
		}
	}

	/**
	 * Null or empty input gives null. Up to eight DetailedObjectCache workers share a copy of the
	 * ids, all in the language resolved at the start. Non-null results are gathered after
	 * executeSilently returns.
	 */
	public Set<DetailedTourOrPoi> loadDetailedOois(Collection<String> poids) {
		Set<DetailedTourOrPoi> ret = null;

		if(poids != null && poids.size() > 0){
			String language = appSettings.resolveLanguage();

			ret = new HashSet<DetailedTourOrPoi>();

			int numParts = Math.min( poids.size(), 8 );
			WorkerPool<String,DetailedTourOrPoi> workers = new DetailedObjectCache(this, numParts, new LinkedList<String>( poids ), language);
			workers.setCollectResults( true );
			workers.executeSilently();

			if( workers.getResults() != null ) {
				for( DetailedTourOrPoi ToP : workers.getResults() ) {
					if( ToP != null ) {
						ret.add( ToP );
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Objects found in the detail cache are removed from the missing list, and the rest come from
	 * the web in id batches from RequestUtils.chunkIds. Web results, plus cached ones when
	 * isFavorite is set, go to AdditionalObjectsLoader on a new thread. The method returns without
	 * waiting for it.
	 */
	public Set<DetailedTourOrPoi> loadAdditionalObjects(Collection<String> oids, boolean isFavorite) {

		Set<DetailedTourOrPoi> tourOrPois = new HashSet<DetailedTourOrPoi>();
		DebugLog.debug(getClass(), "loadAdditionalObjects(): loading " + oids.size() + " elements ...");

		List<String> missing = new ArrayList<String>(oids);
		Set<DetailedTourOrPoi> updateCache = new HashSet<DetailedTourOrPoi>();

		// load Detailed from cache
		try {
			Set<DetailedTourOrPoi> loaded = loadDetailedOois(missing);
			if(loaded != null && loaded.size() > 0) {
				DebugLog.debug(getClass(), "loadAdditionalObjects(): loaded "+loaded.size()+" elements from cache...");
				if(isFavorite == true)
					updateCache.addAll(loaded);
				for (DetailedTourOrPoi toP :loaded) {
					missing.remove(toP.getId());
					tourOrPois.add(toP);
				}
			}
			else{
				DebugLog.debug(getClass(),"loadAdditionalObjects(): threaded loading returned null ?" + (loaded == null));
			}
		} catch (Exception e) {
			DebugLog.error(getClass(),"loadAdditionalObjects(): exception! " + e.getMessage());
			e.printStackTrace();
		}

		// load Detailed from Web (in batches)
		Set<DetailedTourOrPoi> tourList = new HashSet<DetailedTourOrPoi>();

		if (missing.size() > 0) {
			DebugLog.debug(getClass(), "loadAdditionalObjects(): loading " + missing.size() + " elements from web...");
			String[] requestBatches = RequestUtils.chunkIds(missing);
			for (int i = 0; i < requestBatches.length; i++) {
				Set<DetailedTourOrPoi> fetchedOois = getVerboseOois(requestBatches[i]);
				if(fetchedOois != null && fetchedOois.size() > 0){
					DebugLog.debug(getClass(), "loadAdditionalObjects(): loaded " + fetchedOois.size() + " elements from web...");
					tourList.addAll(fetchedOois);
					tourOrPois.addAll(fetchedOois);
				}
			}
		}

		if(tourList.size() > 0 || updateCache.size() > 0){
			AdditionalObjectsLoader additionalObjectsLoader = new AdditionalObjectsLoader( this, updateCache, tourList);
			com.drasator.common.AsyncRunner.runInNewThread( additionalObjectsLoader );
		}

		return tourOrPois;
	}

	/**
	 * Delegates to DetailedOoiStore.saveDetailed.
	 */
	public void saveDetailedPoi(DetailedTourOrPoi tp) {
		DetailedOoiStore.saveDetailed( tp );
	}

	/**
	 * Delegates to DetailedOoiStore.saveDetailedInLanguage with the given language.
	 */
	public void saveDetailedPoi(DetailedTourOrPoi tp, String language) {
		DetailedOoiStore.saveDetailedInLanguage(tp, language);
	}

	/**
	 * Null input does nothing. Tour ids already in the detail store are removed through the set's
	 * iterator. The rest are downloaded in verbose batches and saved in the current language.
	 */
	public void loadGeoGameRelatedTours2(GeoGames geoGames){
		if(geoGames != null){
			Set<String> tourIds = geoGames.getTourIds();
			if(!tourIds.isEmpty() ) {
				DebugLog.debug(getClass(), "loadGeoGameRelatedTours(): found "+tourIds.size()+" related tours ...");
				for (Iterator<String> iterator = tourIds.iterator(); iterator.hasNext();) {
					String next = iterator.next();
					if( DetailedOoiStore.hasDetailed(next) ) {
						iterator.remove();
					}
				}

				DebugLog.debug(getClass(), "loadGeoGameRelatedTours(): estimated "+ tourIds.size()+" missing related tours ...");

				if( !tourIds.isEmpty() ) {
					DebugLog.error(getClass(), "loadGeoGameRelatedTours(): loading " + tourIds.size() + " related tours from web ...");
					String[] requestBatches = RequestUtils.chunkIds(tourIds);

					for (int i = 0; i < requestBatches.length; i++) {
						Set<DetailedTourOrPoi> tourOrPois = getVerboseOois(requestBatches[i]);
						if (tourOrPois != null && tourOrPois.size() > 0) {
							saveAllDetailedPois(tourOrPois);
						}
					}
				}

			} else {
				DebugLog.error(getClass(), "loadGeoGameRelatedTours(): no related tours found ...");
			}


		}
	}

	// Dateiname für Ois
	public void writeTourOrPoiList( String from, ArrayList<TourOrPoi> tourOrPois ) {
		// "merkzettel" maps to "oids-merkzettel", the file getSavedTourOrPois reads. Other names
		// go through getOidsFileNameFor. deleteCondition passes "<categoryId>-<days>", which
		// yields the same name as getOidsFileName(categoryId, filter). The last-modified time is
		// touched only after a successful write.
		try {
			String regionName = "oids-";
			if( from.equals("merkzettel") ){
				regionName += "merkzettel";
			}
			else{
				regionName = getOidsFileNameFor(from);
			}

			FileOutputStream fos = context.openFileOutput( regionName, Context.MODE_PRIVATE );
			JsonWriter jsonWriter = JsonSerializer.openWriter(fos);
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter());
			gsonBuilder.create().toJson( tourOrPois, new TourOrPoiListType(this).getType(), jsonWriter );
			jsonWriter.close();
			fos.close();
			touchLastModified( from );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes empty entries from the region tree and collects the distinct regions of its
	 * third level, sorted by name, into output.
	 */
	public void deduplicateRegions(List<Region> sourceId, List<Region> output){
		// Walks three levels. Top and second-level entries that are null or have no child list are
		// removed from the caller's list. At the third level, later occurrences of an id are
		// replaced by the first object seen: two children both listing region "9" end up sharing
		// one object. Every kept region has its checked flag cleared. output is replaced by the
		// distinct third-level regions.
		if(sourceId != null){

			Map<String,Region> allRegions = new HashMap<String,Region>();

			Iterator<Region> it = sourceId.iterator();
			while(it.hasNext()){
				Region next = it.next();
				if(next != null && next.getRegion() != null){
					next.setCheckedContent(false);
					Iterator<Region> it2 = next.getRegion().iterator();
					while(it2.hasNext()){
						Region tmp = it2.next();
						if(tmp != null && tmp.getRegion() != null){
							tmp.setCheckedContent(false);
							ArrayList<Region> check = tmp.getRegion();
							for(int i=0; i<check.size(); i++){
								Region cur = check.get(i);
								if(cur != null){
									if(!allRegions.containsKey(cur.getId())){
										cur.setCheckedContent(false);
										allRegions.put(cur.getId(), cur);
									}
									else{
										check.set(i, allRegions.get(cur.getId()));
									}
								}
							}
						}
						else{
							it2.remove();
							continue;
						}
					}
				}
				else{
					it.remove();
					continue;
				}
			}
			if(output != null) {
				output.clear();
				output.addAll(allRegions.values());
				Collections.sort(output, new NameComparator());
			}
		}
	}

	public void saveAllDetailedPois(Set<DetailedTourOrPoi> tpoids) {
		// The language is resolved once, so every object is saved under the same language even if
		// the setting changes meanwhile.
		String language = appSettings.resolveLanguage();
		Iterator<DetailedTourOrPoi> tpoids_it = tpoids.iterator();

		while(tpoids_it.hasNext()){
			DetailedTourOrPoi next = tpoids_it.next();
			saveDetailedPoi(next, language);
		}

	}

	/******************************************************************************************
	 * Starten von Hintergrundupdates
	 ********************************************************************************************/
	/**
	 * Über diese Methode beginnt ein Hintergrundupdate
	 *
	 * @return false if a background update is still running
	 */
	@Deprecated
	public boolean startBackgroundUpdate(String id, TreeType treeType, boolean background, CategoryUpdateListener listener, String lastmodified){
		// A foreground call runs the updater on the calling thread and always returns true. A
		// background call is refused while the previous background thread is alive, and otherwise
		// starts at minimum priority.
		CategoryUpdater categoryUpdater = new CategoryUpdater(this, id, treeType, lastmodified, listener);
		if(background) {
			if(backgroundThread != null && backgroundThread.isAlive()) {
				return false;
			}
			backgroundThread = new Thread(categoryUpdater);
			backgroundThread.setPriority(Thread.MIN_PRIORITY);
			backgroundThread.start();
		} else {
			categoryUpdater.run();
		}
		return true;
	}


	/**
	 * Suche nach Regionen, deren Bounding Box den Standort enthält
	 * @param location Standort
	 * @param results weitere Regions-Ids, die dem Ergebnis vorangestellt werden
	 */
	public String[] getRegionIdsForLocation(Location location, String[] results){
		// Uses the cached region tree. deduplicateRegions also removes empty entries from that
		// cached list. Third-level regions whose bounding box contains the location are appended
		// after the given ids: {"a"} plus two matches gives three ids, the matches in set order.
		// Duplicates are not removed. Without a tree, results is returned unchanged.
		ArrayList<Region> allRegions = getRegionTree();

		if(allRegions != null){
			ArrayList<Region> dedulRegions = new ArrayList<Region>();
			deduplicateRegions(allRegions, dedulRegions);



			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			Set<String> regionlist = new HashSet<String>();

			Iterator<Region> iterator = dedulRegions.iterator();

			while(iterator.hasNext()) {
				Region region = iterator.next();
				if (region.isInBbox(latitude, longitude)) {
					regionlist.add(region.getId());
				}
			}

			String[] res = new String[regionlist.size()];
			regionlist.toArray(res);

			if(results != null && results.length > 0){
				int offset = results.length;
				String[] res2 = new String[results.length + res.length];
				System.arraycopy(results, 0, res2, 0, results.length);

				System.arraycopy(res, 0, res2, offset, res.length);
				results = res2;
			}
			else{
				results = res;
			}
		}

		return results;
	}

	/**
	 * A download that produced a report is returned directly. Otherwise the stored "regions-all"
	 * copy is read, which is null when that file is missing.
	 */
	public AvalancheReport getAvalancheReport( boolean forceUpdate ) {
		AvalancheReport regions = updateFullAvalancheReport( forceUpdate );
		if( regions == null ) {
			regions = readFromStorage( "regions-all", AvalancheReport.class );
		}
		return regions;

	}

	public Weather getWeatherForPoi(DetailedTourOrPoi tp) {
		// Weather is stored under the object's id, and the address built from the object supplies
		// the location label.
		Location location = new Location( "temp" );
		location.setLatitude( tp.getLatitude() );
		location.setLongitude( tp.getLongitude() );
		Address address = AddressUtils.poiToAddress( tp );
		return getWeather(tp.getId(), address);
	}

	public String getAppKey() {
		// Built on first use, then reused for the whole process.
		if ( appKey == null ) {
			VersionInfo info = new VersionInfo(context);
			appKey = info.getUserAgent();
		}
		return appKey;
	}

	public ArrayList<String> searchTourOrPois(String keyword,String urlPart) {
		ArrayList<String> ret = new ArrayList<String>();
		InputStream instream;
		try {
			String url = "/search";

			if ( urlPart!=null ) {
				url = url.concat("/" + urlPart);
			}

			// URLEncoder writes spaces as "+", so "lake hut" becomes "q=lake+hut". getFromWeb then
			// appends "&lang=".
			url = url.concat("?q="+URLEncoder.encode(keyword, "UTF-8"));

			instream = getFromWeb(url);
			if(instream != null){
				// The first property of the response must be an array of objects; the string value
				// of each object's first property is collected. Errors return the ids read so far.
				JsonReader jsonReader = JsonSerializer.openReader( instream);
				jsonReader.beginObject();
				jsonReader.nextName();
				jsonReader.beginArray();
				while(jsonReader.hasNext()) {
					jsonReader.beginObject();
					jsonReader.nextName();
					ret.add(jsonReader.nextString());
					jsonReader.endObject();
				}
				jsonReader.endArray();
				jsonReader.endObject();
				jsonReader.close();
				instream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void touchBasket(BasketType basketType) {
		// Stamps the basket's last-modified time with the current second.
		touchLastModified( basketType.getId() );
	}

	public void touchLastModified(String fileName) {
		long now = System.currentTimeMillis();
		// Stored in seconds: 1700000000123 ms becomes 1700000000.
		now = now / 1000;
		writeLastModified( fileName, now );
	}

	/**
	 * Null when geo gaming is disabled. A download happens when nothing is stored, the stored copy
	 * is not up to date, or allowUpdate is set. A successful download first fetches missing
	 * related tours, then replaces the stored file. A failed one keeps the stored copy, which may
	 * be null or stale.
	 */
	public GeoGames getGeoGames( boolean allowUpdate ) {
		GeoGames geoGames = null;

		if( AppConfig2.isGeogamingEnabled() ) {
			geoGames = readGeoGamesFromStorage();

			if( geoGames == null || !( geoGames.isUpToDate( ) ) || allowUpdate ) {
				GeoGames downloaded = downloadGeoGames();
				if( downloaded != null ) {
					loadGeoGameRelatedTours2( downloaded );
					writeGeoGames( downloaded );
					DebugLog.info(getClass(), "took geo games menu loaded from web");
					geoGames = downloaded;
				} else {
					DebugLog.info(getClass(), "took geo games from internal storage");
				}
			}
		}

		return geoGames;
	}

	/**
	 * Synchronized on the instance, so only one manager opens, reads and closes at a time through
	 * this method.
	 */
	public synchronized Set<String> getOfflineEntryIds() {
		OfflineEntryManager manager = new OfflineEntryManager(context);
		manager.open();
		Set<String> list = manager.getOoiEntryIds();
		manager.close();
		return list;
	}

	public void resetLastModified( BasketType basketType ) {
		// Writes 0, which getLastModified returns as "0".
		writeLastModified( basketType.getId(), 0L );
	}

	/**
	 * Removes the object from the detail store, then from every date-filtered condition list. A
	 * list is rewritten only when the id was in it. A failure on one list is logged and the loop
	 * moves to the next filter.
	 */
	public void deleteCondition( String poid ) {
		deleteCachedPoi( poid );
		DebugLog.info(getClass(), "delete condition "+poid+" from internal storage");
		CategoryItem category = TourDataManager.getInstance( context ).getCategoryItem( TreeType.CONDITION );

		for( DateRangeFilter filter : DateRangeFilter.values() ) {
			String tourListFileName = getOidsFileName( category.getId(), filter );
			try {
				ArrayList<TourOrPoi> tourOrPois = readTourOrPoisFromStorage( tourListFileName );
				TourOrPoi tourOrPoi = null;

				for( TourOrPoi poi : tourOrPois ) {
					if( poi.getId().equals( poid ) ) {
						tourOrPoi = poi;
						break;
					}
				}

				if( tourOrPoi != null ) {
					if( tourOrPois.remove( tourOrPoi ) ) {
						DebugLog.info( getClass(), "condition "+poid+" deleted successfully from "+tourListFileName );
						writeTourOrPoiList( category.getId()+"-"+filter.getDays(), tourOrPois );
					}
				}

			} catch( Exception e ) {
				DebugLog.error( getClass(), "error occured while deleting condition "+poid);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parsed once and kept in the field. Storage is tried before the expansion resource.
	 */
	public ArrayList<Region> getRegionTree(){
		if( regions == null ) {
			try {
				JsonReader jsonReader;

				try {
					DebugLog.error( getClass(), "lookin for "+getRegionTreeFileName());
					FileInputStream fis = context.openFileInput( getRegionTreeFileName( ) );
					jsonReader = JsonSerializer.openReader(  fis );
				} catch ( FileNotFoundException e ) {
					jsonReader = JsonSerializer.openReader(  ExpansionRouter.openResource(context, getRegionTreeFileName()));
				}

				// This local list shadows the field inside the try. The field is filled only after
				// the whole array has parsed, so a partial tree is never kept.
				ArrayList<Region> regions = new ArrayList<Region>();
				Gson gson = new Gson();
				jsonReader.beginArray();
				while(jsonReader.hasNext()) {
					regions.add(gson.fromJson(jsonReader, Region.class));
				}
				jsonReader.endArray();
				jsonReader.close();
				this.regions = new ArrayList<Region>( );
				this.regions.addAll( regions );
			} catch (Exception e) {
				e.printStackTrace();
				// Here the name refers to the field. The stored file is deleted, so the next call
				// falls back to the expansion resource.
				regions = null;
				// Fehlerhafte datei lieber loeschen
				context.deleteFile(getRegionTreeFileName());
			}

		}

		return regions;
	}

	/**
	 * List-level details for the comma-joined ids.
	 */
	public Set<DetailedTourOrPoi> getListOois(String joined) {
		return fetchOois(joined, "list");
	}

	/**
	 * Verbose details. When tour creation is enabled, own tours get geometry from one extra
	 * "geometry" request, matched by id.
	 */
	public Set<DetailedTourOrPoi> getVerboseOois(String joined) {
		Set<DetailedTourOrPoi> ret = fetchOois(joined, "verbose");

		if( AppConfig2.canCreateTours() ) {
			CommaSeparatedSet tourIds = new CommaSeparatedSet();
			for( DetailedTourOrPoi ToP : ret ) {
				if( ToP.isOwnTour() ) {
					tourIds.addItems( ToP.getId() );
				}
			}
			if( !tourIds.isEmpty() ) {
				Set<DetailedTourOrPoi> tourList = fetchOois(tourIds.toCsv(), "geometry");
				for( DetailedTourOrPoi ToP : ret ) {
					for( DetailedTourOrPoi tour : tourList ) {
						if( ToP.isOwnTour() && ToP.getId().equals( tour.getId() ) ) {
							ToP.setGeoJson(tour.getGeoJson());
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Builds the new tree in "regiontree-temp" and renames it over the tree file only when every
	 * level downloaded. Returns false for an invalid mode, a failed level, an exception, or when
	 * no tree has been loaded yet but a tree file exists; the temp file is deleted in that last
	 * case. The in-memory tree is not changed here.
	 */
	public boolean updateRegionTree(){
		boolean success = true;

		int mode = AppConfig2.getRegionTreeLevel();

		// make sure region mode is valid
		if( !(mode >= 0 && mode < RegionType.values().length ) ) {
			DebugLog.error( getClass(), "Error while updating regionTree...AlpBuilder set wrong regionTreeMode");
			return false;
		}

		File outputFile = null;

		try {
			List<Integer> blacklistIds = getBlacklistIds();

			JsonWriter jsonWriter = JsonSerializer.openWriter( context.openFileOutput("regiontree-temp", 0));
			Gson gson = new Gson();
			jsonWriter.beginArray();
			// RegionAll loads the trees of all region types except the first one
			if(RegionType.values()[mode] == RegionType.RegionAll) {
				// The loop starts at index 1 and stops at the first level that fails.
				for(int i=1; i < RegionType.values().length; i++) {
					success = writeRegionTreeLevel(i, blacklistIds, jsonWriter, gson);
					if( !success )
						break;
				}
			} else {
				success = writeRegionTreeLevel(mode, blacklistIds, jsonWriter, gson);
			}

			jsonWriter.endArray();
			jsonWriter.close();

			// rename temp region tree file when download was successful
			if( success ) {
				outputFile = new File(context.getFilesDir(), "regiontree-temp");
				String treeFileName = getRegionTreeFileName();
				File treeFile = new File( context.getFilesDir(), treeFileName );

				// keep the existing region tree file while no region tree has been loaded
				if( regions == null && treeFile.exists() ) {
					outputFile.delete();
					return false;
				}

				treeFile.delete();
				return outputFile.renameTo( treeFile );
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		return false;
	}

	/**
	 * Any read error gives an empty list, and a missing file also gives an empty list.
	 */
	public ArrayList<TourOrPoi> getSavedTourOrPois(){
		ArrayList<TourOrPoi> ret;
		try {
			ret = readTourOrPoisFromStorage("oids-merkzettel");
		} catch (Exception e) {
			ret = new ArrayList<TourOrPoi>();
		}
		return ret;
	}

	/**
	 * Full details for the comma-joined ids.
	 */
	public Set<DetailedTourOrPoi> getFullOois(String joined) {
		return fetchOois(joined, "full");
	}

	public AvalancheReportMapLayer getMapLayer() {
		// May download the full report first, which rewrites "maplayerdata" when it succeeds; then
		// reads the stored layer, which is null when none exists.
		updateFullAvalancheReport(false);
		return readFromStorage( "maplayerdata", AvalancheReportMapLayer.class);
	}

	/**
	 * Delegates to DetailedOoiStore.deleteDetailed.
	 */
	public void deleteCachedPoi(String id) {
		DetailedOoiStore.deleteDetailed(id);
	}

	/**
	 * Delegates to DetailedOoiStore.loadDetailedCurrent.
	 */
	public DetailedTourOrPoi getCachedPoi(String id){
		return (DetailedTourOrPoi) DetailedOoiStore.loadDetailedCurrent(id);
	}

	public de.mirorix.objects.VersionInfo getVersionInfo() {
		// Parses the "/version" response as a ProjectConfiguration; null when the request or
		// parsing fails.
		InputStream inputStream = getFromWeb("/version");
		ProjectConfiguration config = parseStream( inputStream, ProjectConfiguration.class);
		if( config != null ) {
			return config.getVersionInfo();
		}
		return null;
	}

	/**
	 * request is relative to the project, for example "/geogaming". The language is added before
	 * the API base and project id.
	 */
	public  InputStream getFromWeb(String request) {
		request = appendLanguageToRequest(request);
		String requestString = ServerUrls.getApiBaseUrl()+ appSettings.getProjectId() + request;
		DebugLog.debug(getClass(), "getFromWeb: RequestString: " + requestString);
		return openWebStream(requestString);
	}

	/**
	 * Downloads unconditionally when geo gaming is enabled. Nothing is written when the download
	 * fails.
	 */
	public void updateGeoGames() {
		if( AppConfig2.isGeogamingEnabled() ) {
			DebugLog.info( this.getClass(), "Updating geo games ..." );
			GeoGames geoGames = downloadGeoGames();

			if(geoGames != null){
				loadGeoGameRelatedTours2(geoGames);
				writeGeoGames( geoGames );
			}
		}
	}

	/**
	 * Like getFromWeb but without the project id; used for region trees.
	 */
	public InputStream getFromWebBase(String request) {
		request = appendLanguageToRequest( request );
		String requestString = ServerUrls.getApiBaseUrl() + request;
		DebugLog.debug(getClass(), "getFromWeb: RequestString: " + requestString);
		return openWebStream( requestString );
	}

	public void scheduleBackgroundWork() {
		// Runs RegionTreePreloader through AsyncRunner.
		com.drasator.common.AsyncRunner.startThread(1, new RegionTreePreloader(this));
	}

	/** Lädt die RegionDescription aus dem Speicher oder, wenn sie fehlt oder veraltet ist, aus dem Web */
	public RegionDescription getRegionDescription(String regionId) {
		// A failed download returns null even when an outdated stored copy was read. A successful
		// one is stamped with the load time before it is written.
		RegionDescription ret = null;
		try {
			ret = readRegionDescriptionFromStorage(regionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(ret == null || !(ret.isUpToDate( ))) {
			ret = downloadRegionDescription(regionId);

			if(ret!=null) {
				ret.setLastLoadedTime(System.currentTimeMillis());
				writeRegionDescription(regionId, ret);
			}
		}
		return ret;
	}

	public void updateDynamicMenu(String menuName) {
		DebugLog.info( this.getClass(), "Updating dynamic menu " + menuName + " ..." );
		// Forced refresh: the download result is written whether or not it is null.
		writeDynamicMenu(menuName, downloadDynamicMenu(menuName));
	}

	/******************************************************************************************
	 * Dynamisches Menü laden
	 ********************************************************************************************/
	public DynamicMenu getDynamicMenu(String menuName) {
		// No age check: a stored menu is returned as it is, and a download happens only when none
		// is stored.
		DynamicMenu ret = null;

		ret = readDynamicMenuFromStorage(menuName);

		if( ret != null ) {
			DebugLog.info( this.getClass(), "took dynamic menu from internal storage" );
		} else {
			ret = downloadDynamicMenu(menuName);
			if(ret != null){
				DebugLog.info( this.getClass(), "took dynamic menu loaded from web" );
				writeDynamicMenu(menuName, ret);
			}
		}

		return ret;
	}

	/**
	 * The list entry of a geo game: the game with its related tour from the detail cache, marked
	 * saved offline when its id is in offlineIds.
	 */
	public TourOrPoi getRelatedTour(GeoGame geoGame, Set<String> offlineIds) {
		// When the lookup fails, the given game is used instead; the saved-offline flag is set on
		// whichever object is returned.
		GeoGame game = loadGeoGame(geoGame.getId());
		if (game == null) {
			game = geoGame;
		}
		if (offlineIds != null) {
			game.setSavedOffline(offlineIds.contains(game.getId()));
		}
		return game;
	}

	/**
	 * May download the geo game list through getGeoGames(false). Null when geo gaming is disabled
	 * or the id is unknown.
	 */
	public GeoGame getGeoGame( String id ) {
		GeoGames geoGames = getGeoGames(false);
		return geoGames != null ? geoGames.getById(id) : null;
	}

	/**
	 * The cast picks the overload that takes a filter; a null filter gives the name without a day
	 * suffix.
	 */
	public String getOidsFileNameFor(String categoryId) {
		return getOidsFileName(categoryId, (DateRangeFilter) null);
	}

}
