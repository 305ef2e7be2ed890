/*
 * Loads platform reference data (category tree, favoured sports, tags, difficulties and outdoor
 * qualifications) through the DataCache base, pairing each request from PlatformDataRequests with
 * a language-specific cache key. Each loader first calls loadWithFallback. When that gives a
 * non-null but empty result, it retries once with reloadFromWeb on the same request and key.
 * getActivityTree combines the category tree and favoured sports into a TourActivityTree, and
 * getActivityData picks one activity from that tree and loads tags and difficulties for it.
 */
package de.mirorix.platform;

import android.content.Context;

import de.mirorix.api.ApiRequestBase;
import de.mirorix.api.DataCache;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Property;

public class PlatformDataCache extends DataCache
{
	private PlatformDataRequests requests;

	public PlatformDataCache(Context context)
	{
		super(context);
		requests = new PlatformDataRequests(context);
	}

	private String communityPropertiesKey(String category, String lang)
	{
		// Keys hold the language and then the category, e.g. lang "de" and category "5143" give
		// "community-properties-de-5143", so each pair is cached on its own.
		return "community-properties-" + lang + "-" + category;
	}

	private String communityDifficultiesKey(String category, String lang)
	{
		return "community-difficulties-" + lang + "-" + category;
	}

	private Property loadTags(String category)
	{
		String language = getLanguage();

		Property properties = loadWithFallback(requests.getTags(category, language), communityPropertiesKey(category, language), Property.class);
		if (properties != null && properties.hasProperties() == false)
		{
			properties = reloadFromWeb(requests.getTags(category, language), communityPropertiesKey(category, language), Property.class);
		}

		// Unlike loadDifficulties, an empty result becomes null here, so callers see either tags
		// with content or null.
		if (properties != null && properties.hasProperties())
		{
			return properties;
		}

		return null;
	}

	private Property loadDifficulties(String category)
	{
		String language = getLanguage();
		Property properties = loadWithFallback(requests.getDifficulties(category, language), communityDifficultiesKey(category, language), Property.class);

		if (properties != null && properties.hasProperties() == false)
		{
			properties = reloadFromWeb(requests.getDifficulties(category, language), communityDifficultiesKey(category, language), Property.class);
		}

		return properties;
	}

	private String routingTreeKey(String lang)
	{
		return "routingtree-nonpruned-" + lang;
	}

	private String activitiesTreeKey(String lang)
	{
		return "activitiestree-nonpruned-" + lang;
	}

	private CatTree loadCategoryTree()
	{
		String language = getLanguage();
		CatTree tree = loadWithFallback(requests.getCategoryTree(language), routingTreeKey(language), CatTree.class);
		// if the loaded tree is empty, load it again
		if (tree != null && tree.hasContent() == false)
		{
			tree = reloadFromWeb(requests.getCategoryTree(language), routingTreeKey(language), CatTree.class);
		}

		// A tree still empty after the reload becomes null, while a null from loading passes
		// through unchanged.
		if (tree != null && tree.hasContent() == false)
		{
			return null;
		}
		else
		{
			return tree;
		}
	}

	private String qualificationsTreeKey(String lang)
	{
		return "qualificationstree-nonpruned-" + lang;
	}

	@Override
	protected ApiRequestBase buildRequest()
	{
		// The base class gets the single request object created in the constructor.
		return this.requests;
	}

	public ActivityData getActivityData(String category)
	{
		TourActivityTree categoryTree = getActivityTree();
		// An unknown category falls back to the tree's default activity, so the chosen activity's
		// tour id, not the argument, keys the difficulty and tag requests.
		TourActivity activity = categoryTree.getActivityByIdOrDefault(category);
		Property properties = loadDifficulties(activity.getTourId());
		Property tags = loadTags(activity.getTourId());
		return new ActivityData(categoryTree, activity, properties, tags);
	}

	@Override
	protected boolean isApiCacheEnabled()
	{
		return true;
	}

	public TourActivityTree getActivityTree()
	{
		CatTree catTree = loadCategoryTree();
		Property properties = loadFavouredSports();
		TourActivityTree categoryTree = TourActivityTreeProvider.getTree(properties, catTree);
		return categoryTree;
	}

	public Property loadFavouredSports()
	{
		String language = getLanguage();
		Property properties = loadWithFallback(requests.getFavouredSports(language), activitiesTreeKey(language), Property.class);

		if (properties != null && properties.hasProperties() == false)
		{
			properties = reloadFromWeb(requests.getFavouredSports(language), activitiesTreeKey(language), Property.class);
		}

		return properties;
	}

	public Property loadOutdoorQualifications()
	{
		String language = getLanguage();
		Property properties = loadWithFallback(requests.getOutdoorQualifications(language), qualificationsTreeKey(language), Property.class);

		if (properties != null && properties.hasProperties() == false)
		{
			properties = reloadFromWeb(requests.getOutdoorQualifications(language), qualificationsTreeKey(language), Property.class);
		}

		return properties;
	}
}
