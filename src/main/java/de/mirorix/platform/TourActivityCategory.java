/*
 * Groups tour activities under a name that is either a string resource or plain text, and can pass
 * through a Parcel. TourActivityTree copies the activities when a category is added, so activities
 * added later do not reach the tree's flat list.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class TourActivityCategory implements Parcelable
{
	public static final Parcelable.Creator<TourActivityCategory> CREATOR = new TourActivityCategoryCreator();

	private int nameResId;
	private String name;
	private List<TourActivity> activities;

	public TourActivityCategory(int nameResId)
	{
		this.activities = new ArrayList<TourActivity>();
		this.nameResId = nameResId;
	}
	
	TourActivityCategory(Parcel parcel)
	{
		this.nameResId = parcel.readInt();
		this.name = parcel.readString();
		this.activities = new ArrayList<TourActivity>();
		// Reads the list that writeToParcel wrote, resolving the TourActivity entries with this
		// class's loader.
		parcel.readList(activities, getClass().getClassLoader());
	}
	
	public TourActivityCategory(String name)
	{
		this(0);
		// Chaining through this(0) creates the activity list and leaves nameResId at 0, so getName
		// returns this name.
		this.name = name;
	}

	public String getName()
	{
		return (nameResId > 0) ? MyApplication.getResourceString(nameResId) : name;
	}

	public void addActivity(TourActivity activity)
	{
		this.activities.add(activity);
	}

	public List<TourActivity> getActivities()
	{
		return this.activities;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(this.nameResId);
		parcel.writeString(this.name);
		parcel.writeList(activities);
	}
}
