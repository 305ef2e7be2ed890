/*
 * Runs each intent in turn on the IntentService worker thread. It resolves the category ids, sends
 * 99 with them, and then updates each category. At the end it sends 102 with the same bundle. For
 * TOPTIP the whole category tree is persisted instead of updating categories one by one.
 * updateCategory2 merges fresh objects from ApiCache with the stored oids JSON file: it writes a
 * temp file and renames it over the old file, then reports 100, or 101 on an IOException.
 */
package de.mirorix.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.mirorix.apkexpansion.ExpansionRouter;
import de.mirorix.application.Services;
import de.mirorix.adapters.TourOrPoiTypeAdapter;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryUpdateService extends IntentService
{
	
	
	/**
	 * The tree type travels by name so onHandleIntent can rebuild it with valueOf, which means
	 * treeType must not be null here. The filename extension is appended to the category id, both
	 * for the last-modified key and for the oids file name.
	 */
	public static Intent createIntent(Context context, String[] catIds, TreeType treeType, String filename, ResultReceiver resultReceiver)
	{
		Intent intent = new Intent(context, CategoryUpdateService.class);
		intent.putExtra("categoryIds", catIds);
		intent.putExtra("treeType", treeType.name());
		intent.putExtra("filenameExtension", filename);
		intent.putExtra("resultReceiver", resultReceiver);
		return intent;
	}
	

	public CategoryUpdateService()
	{
		super("CategoryUpdateService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void updateCategory2(String pCategoryId, TreeType pTreeType, String filenameExtension, ResultReceiver rec)
	{

		ApiCache cache = ApiCache.getInstance(this);
		
		Bundle b = new Bundle();
		b.putString("categoryId", pCategoryId);
		
		// objects that have been newly added and need to be serialized
		Set<TourOrPoi> updateElements;

		Set<DetailedTourOrPoi> listOois;
		
		Set<String> objectIdList = null;
		
		// For an outdated category, the cache's full id list enables a deletion check. An empty
		// list is turned into null, which leaves doUpdate false and skips that check.
		if(Services.getAppPreferences().isOutdated(pCategoryId, pTreeType))
		{
			objectIdList = cache.getIdsForCategory(pCategoryId, pTreeType);
			DebugLog.error(getClass(), "Checking for deleted objects");
			if (objectIdList != null)
			{
				DebugLog.error(getClass(), "ObjectIdList size: " + objectIdList.size());
				if (objectIdList.size() == 0)
				{
					//make sure objectIdList goes null
					objectIdList = null;
				}
			}
			else
			{
				DebugLog.error(getClass(), "ObjectIdList is null");
			}
		}

		boolean isSmallList = pTreeType.equals(TreeType.POI) || pTreeType.equals(TreeType.TOUR) || pTreeType.equals(TreeType.SKIRESORT);

		// get last-modified date, if there is some
		String lastModified = cache.getLastModified(pCategoryId + filenameExtension);

		// ids whose objects get loaded now
		Set<String> idsToLoad;

		// Without a previous sync, idsToLoad can be the very set objectIdList. It is only read
		// before the later removals start.
		if (lastModified == null)
		{
			// without a previous sync the known id list is loaded instead of the modified ids
			if (objectIdList != null)
			{
				idsToLoad = objectIdList;
			}
			else
			{
				idsToLoad = cache.getIdsForCategory(pCategoryId, pTreeType, lastModified);
			}
		}
		else
		{
			idsToLoad = cache.getIdsForCategory(pCategoryId, pTreeType, lastModified);
		}
		
		String[] chunkedIds = RequestUtils.chunkIds(idsToLoad);
		
		Set<TourOrPoi> updateElementsSet = new HashSet<TourOrPoi>();

		if(chunkedIds != null && chunkedIds.length != 0)
		{
			for (String s : chunkedIds)
			{
				if (isSmallList)
				{
					listOois = cache.getListOois(s);
				}
				else
				{
					listOois = cache.getVerboseOois(s);
				}
				
				if(listOois != null)
				{
					updateElementsSet.addAll(listOois);
					listOois.clear();
				}
			}
		}
		else
		{
			DebugLog.error(getClass(), "No category update necessary.");
		}
		
		
		
		updateElements = updateElementsSet;
		// length of the whole cat
		int newCatSize = 0;
		// already contained
		int alreadyContained = 0;
		// length of the update
		int updateElementsSize = updateElements.size();
		int deletedElements = 0;
		
		// The deletion check runs only when the category was outdated and its id list was
		// non-empty.
		boolean doUpdate = objectIdList != null;
				
		// When nothing is new and there is no deletion check, 100 is sent without
		// "updateElements", so the receiver calls onIdUpdated.
		if (!doUpdate && updateElements.size() <= 0)
		{
			// nothing saved and nothing new
			DebugLog.debug(getClass(), "updateCategory(): nothing saved: no update necessary");

			if(rec != null)
			rec.send(100, b);

		}
		else
		{
			DebugLog.verbose(getClass(), "updateCategory(): objects update length =  " + updateElements.size());
			
			JsonWriter writer = null;
			JsonReader r = null;
			try
			{
				// read old data and write to temp
				GsonBuilder builder = new GsonBuilder();
				builder.registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter());
				Gson gson2 = builder.create();
				// Every category shares the same temp name. This works only because IntentService
				// handles intents one at a time.
				writer = JsonSerializer.openWriter(openFileOutput("oids-temp", Context.MODE_PRIVATE));
				
				String oidsFileName = cache.getOidsFileNameFor(pCategoryId) + filenameExtension;
				
				r = null;
				
				// The old file is read from internal storage first, with the expansion resource as
				// the fallback. If both fail, r stays null and only new and missing objects are
				// written.
				try
				{
					r = JsonSerializer.openReader(this.openFileInput(oidsFileName));
				}
				catch(Exception e)
				{
					try
					{
						r = JsonSerializer.openReader(ExpansionRouter.openResource(this, oidsFileName));
					}
					catch(Exception e_)
					{
						e_.printStackTrace();
					}
				}
				writer.beginArray();
				
				// Each new object is written first, and its id is taken off objectIdList so it is
				// not counted as missing later.
				for(TourOrPoi toP : updateElements)
				{
					if(doUpdate)
					{
						objectIdList.remove(toP.getId());
					}

					gson2.toJson(toP, TourOrPoi.class, writer);
					++newCatSize;
				}
			// for deletion check
			if(r != null)
			{
				r.beginArray();
				while (r.hasNext())
				{
					TourOrPoi t = gson2.fromJson(r, TourOrPoi.class);
					if(updateElements.contains(t))
					{
						++alreadyContained;
						
					}
					else
					{
						// Example: with the list {a,b,c}, the update {a} and the old file {a,b,d}:
						// a is written and the list becomes {b,c}. The old a is skipped and b is
						// kept, leaving {c}. d is dropped as deleted, and c is then loaded as
						// missing.
						if(!doUpdate || objectIdList.remove(t.getId()))
						{
							++newCatSize;
							gson2.toJson(t, TourOrPoi.class, writer);
						}
						else
						{
							++deletedElements;
						}

					}

				}
				r.endArray();
				r.close();
			}
				
				//output elements that are still missing
				if(doUpdate && objectIdList.size() > 0)
				{
					DebugLog.error(getClass(), "trying to load " + objectIdList.size() + " missing elements");
					
					for(String s : RequestUtils.chunkIds(objectIdList))
					{
						if (isSmallList)
						{
							listOois = cache.getListOois(s);
						}
						else
						{
							listOois = cache.getVerboseOois(s);
						}
						
						if(listOois != null)
						{
							for(TourOrPoi t : listOois)
							{
								objectIdList.remove(t.getId());
								gson2.toJson(t, TourOrPoi.class, writer);
								++newCatSize;
							}
							listOois.clear();
						}
						
					}
					
					if(objectIdList.size() > 0)
					{
						DebugLog.error(getClass(), "category still has " + objectIdList.size() + " missing elements");
					}
				}

				writer.endArray();
				writer.close();
				
				
				DebugLog.error(getClass(), "NewCatSize = " + newCatSize + " updateElementsSize = " + updateElementsSize + " and alreadyContained = " + alreadyContained + " deleted = " + deletedElements);
				
				// After the rename, openFileInput finds the local file, so it takes the place of
				// any copy from the expansion resource.
				File oidsFile = new File(getFilesDir(), oidsFileName);
				oidsFile.delete();
				File temp = new File(getFilesDir(), "oids-temp");
				temp.renameTo(oidsFile);
				DebugLog.debug(getClass(), "updateCategory(): all saved : update sucessful");
				// The sync time is recorded under the same key that was read at the start.
				cache.touchLastModified(pCategoryId + filenameExtension);
				if(doUpdate)
				{
					DebugLog.error(getClass(), "Checked for deleted objects: new whole size=" + newCatSize + " and deleted" + deletedElements);
					Services.getAppPreferences().markUpdated(pCategoryId, pTreeType);
				}
				
				// A run that only checked for deletions and found nothing new sends no code for
				// this category.
				if (rec != null && updateElements.size() > 0)
				{
					
					b.putString("updateElements", gson2.toJson(updateElements));
					rec.send(100, b);
				}

			}
			catch(IOException e)
			{
				e.printStackTrace();
				try { if(writer != null) writer.close(); } catch(IOException e2) { }
				try { if(r != null) r.close(); } catch(IOException e2) { }
				if(rec != null)
				{
					rec.send(101, b);

				}
				
			}
			

		}

	}
	
	

	@Override
	protected void onHandleIntent(Intent intent)
	{

		String[] categoryId = intent.getStringArrayExtra("categoryIds");
		String treeTypeS = intent.getStringExtra("treeType");



		// With missing extras the method returns without sending any code.
		if (treeTypeS == null || categoryId == null || categoryId.length == 0)
		{
			DebugLog.error(getClass(), "category update failed: treeType or catIds missing");
			return;
		}
		TreeType treeType = TreeType.valueOf(treeTypeS);
		
		// A lone "0" expands to the leaf category ids. If there are no leaves, it stays {"0"}.
		if(categoryId.length == 1 && categoryId[0].equals("0"))
		{
			List<CategoryItem> catItemList = CategoryItem.getLeaves(TourDataManager.getInstance(this).getCategoryItem(treeType));

			if(catItemList != null && catItemList.size() > 0)
			{
				categoryId = new String[catItemList.size()];
				
				for(int i = 0; i < categoryId.length; ++i)
				{
					categoryId[i] = catItemList.get(i).getId();
				}
			}
		}

		
		Bundle b = new Bundle();
		b.putStringArray("categoryIds", categoryId);
		
		String filenameExtension = intent.getStringExtra("filenameExtension");

		ResultReceiver rec = intent.getParcelableExtra("resultReceiver");
		
		// start update of multiple categories
		if(rec != null)
		{
			rec.send(99, b);
		}
		
		// allowKeys is given the ids before persistCatTree, and reset is called after it.
		if (treeType == TreeType.TOPTIP )
		{
			
			TourDataManager sap = TourDataManager.getInstance(this);
			
			sap.getObjectListener().allowKeys(categoryId);
			sap.persistCatTree(treeType);
			sap.getObjectListener().reset();
		
		}
		else
		{
			for(String catId : categoryId)
			{

				
				updateCategory2(catId, treeType, filenameExtension, rec);
			
			}
			
			
		}
		
		if(rec != null)
		rec.send(102, b);
		
	}
	
	
}
