/*
 * Receives the codes that the category update service sends and passes each one to every
 * registered non-null listener. Code 99 goes to onIdsUpdated and 102 to onIdsDeleted, both with
 * the id array. Code 100 goes to onObjectsUpdated when the bundle carries parsed objects,
 * otherwise to onIdUpdated. Code 101 goes to onIdDeleted.
 */
package de.mirorix.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.mirorix.adapters.TourOrPoiTypeAdapter;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class CategoryUpdateResultReceiver extends ResultReceiver
{
	private Gson gson;
	private List<CategoryUpdateListener> listeners;

	/**
	 * Called with no listeners, the varargs array is empty rather than null. Duplicates passed
	 * here are kept, unlike in addListener.
	 */
	public CategoryUpdateResultReceiver(Handler handler, CategoryUpdateListener... cat)
	{
		super(handler);

		GsonBuilder b = new GsonBuilder();
		b.registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter());
		gson = b.create();
		listeners = new ArrayList<CategoryUpdateListener>();
		if(cat != null)
		{
			listeners.addAll(Arrays.asList(cat));
		}
	}
	
	/**
	 * A listener that is already present, as judged by equals, is not added a second time.
	 */
	public void addListener(CategoryUpdateListener cat)
	{
		if(!listeners.contains(cat))
		{
			listeners.add(cat);
		}
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		DebugLog.error(getClass(), "onReceiveResult() " + resultCode);
		// This is null for codes 99 and 102, because their bundle holds only "categoryIds".
		String categoryId = resultData.getString("categoryId");
		if (resultCode == 100)
		{
			if(resultData.containsKey("updateElements"))
			{
				Set<TourOrPoi> objects = gson.fromJson(resultData.getString("updateElements"), new CategoryUpdateTypeToken(this).getType());
				// An empty set reaches no listener at all, not even through onIdUpdated.
				if(objects.size() > 0)
				{
					for(CategoryUpdateListener l : listeners)
					{
						if(l != null)
						{
	
							l.onObjectsUpdated(categoryId, objects);
						}
					}
				}
			}
			else
			{
				for(CategoryUpdateListener l : listeners)
				{
					if(l != null)
					{
	
						l.onIdUpdated(categoryId);
					}
				}
			}
		}
		else if (resultCode == 101)
		{
			for(CategoryUpdateListener l : listeners)
			{
				if(l != null)
				{

					l.onIdDeleted(categoryId);
				}
			}
		}
		else if (resultCode == 99)
		{
			for(CategoryUpdateListener l : listeners)
			{
				if(l != null)
				{

					l.onIdsUpdated(resultData.getStringArray("categoryIds"));
				}
			}
		}
		else if (resultCode == 102)
		{
			for(CategoryUpdateListener l : listeners)
			{
				if(l != null)
				{

					l.onIdsDeleted(resultData.getStringArray("categoryIds"));
				}
			}
		}

	}
}
