/*
 * Holds one fighter, filled from server JSON with a fightId supplied by the caller, and written to
 * or rebuilt from a Parcel so it can travel in intent extras. writeToParcel and createFromParcel
 * use the same order, fighterId, fightId, name, profileImageUrl, and must be changed together.
 */
package com.zalnotra.android;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fighter of a fight (fightId) or of a bounty (fightId -1).
 */
public class Fighter implements Parcelable
{
	public int fighterId;
	public int fightId;
	public String name;
	public String profileImageUrl;

	public void parseJson(JSONObject json, int fightId) throws JSONException
	{
		this.fightId = fightId;
		fighterId = json.getInt("FighterId");
		name = json.getString("Name");
		// A JSON null becomes a Java null rather than the string getString would yield.
		profileImageUrl = json.isNull("ProfileImageUrl") ? null : json.getString("ProfileImageUrl");
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(fighterId);
		parcel.writeInt(fightId);
		parcel.writeString(name);
		parcel.writeString(profileImageUrl);
	}

	public static final Parcelable.Creator<Fighter> CREATOR = new Parcelable.Creator<Fighter>()
	{
		public Fighter createFromParcel(Parcel parcel)
		{
			Fighter fighter = new Fighter();
			fighter.fighterId = parcel.readInt();
			fighter.fightId = parcel.readInt();
			fighter.name = parcel.readString();
			fighter.profileImageUrl = parcel.readString();
			return fighter;
		}

		public Fighter[] newArray(int size)
		{
			return new Fighter[size];
		}
	};
}
