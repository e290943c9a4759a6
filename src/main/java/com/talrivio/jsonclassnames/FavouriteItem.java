/*
 * Carries one place row between screens; list_item_type tells a header, a search result and a
 * saved place apart. writeToParcel writes the eight strings, the two coordinates and the three
 * ints in one fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The fields are public, so callers may set them directly as well as through the
 * few getters and setters.
 */
package com.talrivio.jsonclassnames;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place row: a favourite, popular, recent or searched address, or a section header
 * (list_item_type -2 header, -1 search result, 2 favourite/popular). Parcelable so it can
 * travel as an extra (DROP_LOCATION).
 */
public class FavouriteItem implements Parcelable {
    public String title;
    public String address;
    public String city;
    public String locality;
    public String landmark;
    public String favIconType;
    public String type;
    public String placeId;
    public double latitude;
    public double longitude;
    public int fav_type;
    public int list_item_type;
    public int favorite_id;

    /**
     * For code that fills the public fields itself; the numbers start at 0 and the strings at
     * null.
     */
    public FavouriteItem() {
    }

    /**
     * Must read each field in exactly the order writeToParcel writes it, because a parcel stores
     * no field names. Swapping two reads of the same type silently mixes up values, and a type
     * mismatch misreads every field after it.
     */
    protected FavouriteItem(Parcel in) {
        title = in.readString();
        address = in.readString();
        city = in.readString();
        locality = in.readString();
        landmark = in.readString();
        favIconType = in.readString();
        type = in.readString();
        placeId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        fav_type = in.readInt();
        list_item_type = in.readInt();
        favorite_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(locality);
        dest.writeString(landmark);
        dest.writeString(favIconType);
        dest.writeString(type);
        dest.writeString(placeId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(fav_type);
        dest.writeInt(list_item_type);
        dest.writeInt(favorite_id);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild items from a parcel, and newArray lets
     * typed arrays of them be unparcelled.
     */
    public static final Creator<FavouriteItem> CREATOR = new Creator<FavouriteItem>() {
        @Override
        public FavouriteItem createFromParcel(Parcel in) {
            return new FavouriteItem(in);
        }

        @Override
        public FavouriteItem[] newArray(int size) {
            return new FavouriteItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getLocality() {
        return locality;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
