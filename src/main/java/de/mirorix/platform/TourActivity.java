/*
 * Describes one selectable tour activity: its id, display name, icon, speed definition, the
 * routing profile and way type used for it, and optionally the source Category. The public
 * constructors take a string resource id for the name, while the private ones store a plain
 * fallback name. Both chains start from the four-argument base, which sets Outdoor routing on the
 * way network. Instances are written to and read from Parcels field by field.
 */
package de.mirorix.platform;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.Category;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.routing.RoutingProfile;
import de.mirorix.routing.WayType;

public class TourActivity implements Parcelable
{
	public static final Parcelable.Creator<TourActivity> CREATOR = new TourActivityCreator();

	private String tourId;
	/**
	 * Zero means no resource, and getName then uses fallbackName.
	 */
	private int nameResId;
	private String fallbackName;
	private String iconName;
	private SpeedDefinition speedDefinition;
	private RoutingProfile routingType;
	private WayType routingMode;
	private Category category;

	TourActivity(Parcel parcel)
	{
		this.tourId = parcel.readString();
		this.nameResId = parcel.readInt();
		this.fallbackName = parcel.readString();
		this.iconName = parcel.readString();
		this.speedDefinition = parcel.readParcelable(SpeedDefinition.class.getClassLoader());
		// Enums travel by constant name, so valueOf throws when the stored string matches no
		// constant.
		this.routingType = RoutingProfile.valueOf(parcel.readString());
		this.routingMode = WayType.valueOf(parcel.readString());
		this.category = parcel.readParcelable(Category.class.getClassLoader());
	}

	public TourActivity(String tourId, int nameResId, String iconName, SpeedDefinition speedDefinition)
	{
		this.tourId = tourId;
		this.nameResId = nameResId;
		this.iconName = iconName;
		this.speedDefinition = speedDefinition;
		// Defaults that the longer constructors override after chaining here.
		routingType = RoutingProfile.Outdoor;
		routingMode = WayType.WayNetwork;
	}

	public TourActivity(String tourId, int nameResId, String iconName, SpeedDefinition speedDefinition, RoutingProfile routingType)
	{
		this(tourId, nameResId, iconName, speedDefinition);
		this.routingType = routingType;
	}

	public TourActivity(String tourId, int nameResId, String iconName, SpeedDefinition speedDefinition, RoutingProfile routingType, WayType routingMode)
	{
		this(tourId, nameResId, iconName, speedDefinition, routingType);
		this.routingMode = routingMode;
	}

	public TourActivity(String tourId, Category category, RoutingProfile routingType, WayType routingMode)
	{
		// category.getName() is a String, so this call resolves to the private fallbackName chain
		// and nameResId stays 0; category must not be null.
		this(tourId, category.getName(), category.getIconName(), category.getSpeedDefinition(), routingType, routingMode);
		this.category = category;
	}

	private TourActivity(String tourId, String fallbackName, String iconName, SpeedDefinition speedDefinition)
	{
		this(tourId, 0, iconName, speedDefinition);
		this.fallbackName = fallbackName;
	}

	private TourActivity(String tourId, String fallbackName, String iconName, SpeedDefinition speedDefinition, RoutingProfile routingType)
	{
		this(tourId, fallbackName, iconName, speedDefinition);
		this.routingType = routingType;
	}

	private TourActivity(String tourId, String fallbackName, String iconName, SpeedDefinition speedDefinition, RoutingProfile routingType, WayType routingMode)
	{
		this(tourId, fallbackName, iconName, speedDefinition, routingType);
		this.routingMode = routingMode;
	}

	public String getTourId()
	{
		return tourId;
	}

	public String getName()
	{
		// A resource id above zero wins; otherwise fallbackName is returned, which is null for
		// objects built through the public constructors.
		return (nameResId > 0) ? MyApplication.getResourceString(nameResId) : fallbackName;
	}

	public String getIconName()
	{
		return iconName;
	}

	public String getIconNameOrDefault()
	{
		// Null and "hiking" both map to "hikingTourTrail"; any other icon name is returned as is.
		return (iconName != null && !iconName.equals("hiking")) ? iconName : "hikingTourTrail";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public Category getCategory()
	{
		return category;
	}

	public SpeedDefinition getSpeedDefinition()
	{
		return speedDefinition;
	}

	public RoutingProfile getRoutingType()
	{
		return this.routingType;
	}

	public WayType getRoutingMode()
	{
		return this.routingMode;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(tourId);
		parcel.writeInt(nameResId);
		parcel.writeString(fallbackName);
		parcel.writeString(iconName);
		parcel.writeParcelable(speedDefinition, 0);
		// routingType and routingMode must be non-null here because name() is called on them, and
		// the field order must match the parcel constructor.
		parcel.writeString(routingType.name());
		parcel.writeString(routingMode.name());
		parcel.writeParcelable(category, 0);
	}
}
