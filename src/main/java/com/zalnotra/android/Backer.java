/*
 * Holds one backer entry: user name, image URL and amount. It is parsed from a JSON object and
 * passed between Android components as a Parcelable.
 */
package com.zalnotra.android;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Backer implements Parcelable 
{
	public String userName;
	public String imageUrl;
	public int amount;
	
	public void parseJson(JSONObject json) throws JSONException
	{
		userName = json.getString("UserName");
        // ImageUrl may be JSON null and is then kept as Java null. UserName and Amount must be
        // present, or JSONException is thrown.
        imageUrl = json.isNull("ImageUrl") ? null : json.getString("ImageUrl");
		amount = json.getInt("Amount");
	}
	
	public int describeContents() 
	{
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) 
	{
		parcel.writeString(userName);
		parcel.writeString(imageUrl);
		parcel.writeInt(amount);
	}
	
	public Backer() {}
	
	/**
	 * Reads in the same order writeToParcel writes: name, image URL, then amount. Reordering one
	 * side mixes up the fields.
	 */
	public Backer(Parcel parcel)
	{
		userName = parcel.readString();
		imageUrl = parcel.readString();
		amount = parcel.readInt();
	}

	public static final Parcelable.Creator<Backer> CREATOR = new Parcelable.Creator<Backer>() 
	{
		public Backer createFromParcel(Parcel parcel) 
		{
			return new Backer(parcel);
		}
		
		public Backer[] newArray(int size) 
		{
			return new Backer[size];
		}
	};
	
	public String toString()
	{
		return userName;
	}
}
