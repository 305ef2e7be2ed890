/*
 * Bundles an activity tree, one chosen activity and two optional property sets so they can travel
 * together through an Android Parcel. The parcel constructor reads the four fields in the same
 * order that writeToParcel writes them, and ActivityDataCreator feeds parcels into that
 * constructor.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.Property;

public class ActivityData implements Parcelable
{
	public static final Parcelable.Creator<ActivityData> CREATOR = new ActivityDataCreator();

	private TourActivityTree tree;
	private TourActivity activity;
	private Property properties;
	private Property difficulties;
	
	ActivityData(Parcel parcel)
	{
		tree = parcel.readParcelable(TourActivityTree.class.getClassLoader());
		activity = parcel.readParcelable(TourActivity.class.getClassLoader());
		properties = parcel.readParcelable(Property.class.getClassLoader());
		difficulties = parcel.readParcelable(Property.class.getClassLoader());
	}
	
	public ActivityData(TourActivityTree tree, TourActivity activity)
	{
		// Both property sets stay null.
		this(tree, activity, null, null);
	}

	public ActivityData(TourActivityTree tree, TourActivity activity, Property properties, Property difficulties)
	{
		this.tree = tree;
		this.activity = activity;
		this.properties = properties;
		this.difficulties = difficulties;
	}
	
	public TourActivityTree getTree()
	{
		return tree;
	}
	
	public TourActivity getActivity()
	{
		return activity;
	}

	public String getActivityName()
	{
		// Returns the activity's tour id, not a display name, and throws if activity is null.
		return activity.getTourId();
	}

	public Property getProperties()
	{
		return properties;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public Property getDifficulties()
	{
		return difficulties;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// These four writes must stay in step with the parcel constructor; reordering them swaps
		// fields when the object is read back.
		parcel.writeParcelable(tree, 0);
		parcel.writeParcelable(activity, 0);
		parcel.writeParcelable(properties, 0);
		parcel.writeParcelable(difficulties, 0);
	}
}
