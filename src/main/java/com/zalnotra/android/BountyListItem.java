/*
 * Models one bounty list entry parsed from JSON, including its fighter and its backers, and
 * carries it between Android components as a Parcelable. The strings and ints travel as two
 * fixed-length arrays, followed by the two lists written with writeList. The parcel constructor
 * must read them in exactly that order.
 */
package com.zalnotra.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BountyListItem implements Parcelable 
{
	public String sponsorImageUrl = "";
   	public String finishMethodName;
   	public int fighterId;
   	public int finishMethodId;
   	public int total;
   	public int bountyId;
   	public ArrayList<Fighter> fighters = new ArrayList<Fighter>();
   	public ArrayList<Backer> backers = new ArrayList<Backer>();
   	
	public void parseJson(JSONObject json) throws JSONException
	{
		finishMethodName = json.getString("FinishMethodName");
		fighterId = json.getInt("FighterId");
		finishMethodId = json.getInt("FinishMethodId");
		// Total is read as a double and truncated toward zero, so 12.75 becomes 12.
		total = (int)json.getDouble("Total");
		bountyId = json.getInt("BountyId");
		sponsorImageUrl = json.getString("SponsorImageUrl");
		
		// Parsing adds exactly one fighter, taken from the nested Fighter object.
		Fighter f = new Fighter();
		f.parseJson(json.getJSONObject("Fighter"), -1);
		fighters.add(f);

		// Backers are appended to the existing list, so parsing into the same item twice repeats
		// entries. An empty array leaves the list as it was.
		JSONArray jsonBackers = json.getJSONArray("Backers");
		
		for(int i = 0; i < jsonBackers.length(); ++i)
		{
			Backer backer = new Backer();
			backer.parseJson(jsonBackers.getJSONObject(i));
			backers.add(backer);
		}
	}
	
	public BountyListItem() {}

	public int describeContents() 
	{
		return 0;
	}
	
	public void writeToParcel(Parcel parcel, int flags) 
	{
		// These fixed-size arrays must match the lengths the Parcel constructor reads, 2 and 4.
		// Adding a field means changing both sides in the same order.
		parcel.writeStringArray(new String[] { finishMethodName, sponsorImageUrl });
		parcel.writeIntArray(new int[] { fighterId, finishMethodId, total, bountyId });
		parcel.writeList(fighters);
		parcel.writeList(backers);
	}
	
	public BountyListItem(Parcel parcel)
	{
		String[] strings = new String[2];
		parcel.readStringArray(strings);
		finishMethodName = strings[0];
		sponsorImageUrl = strings[1];
				
		int[] ints = new int[4];
		parcel.readIntArray(ints);
		fighterId = ints[0]; 
		finishMethodId = ints[1];
		total = ints[2];
		bountyId = ints[3];

		// The lists are recreated before reading. readList is given this class's loader so it can
		// rebuild the Fighter and Backer elements.
		fighters = new ArrayList<Fighter>();
		parcel.readList(fighters, getClass().getClassLoader());
		backers = new ArrayList<Backer>();
		parcel.readList(backers, getClass().getClassLoader());
	}
	
 	public static final Parcelable.Creator<BountyListItem> CREATOR = new Parcelable.Creator<BountyListItem>() 
 	{
 		public BountyListItem createFromParcel(Parcel parcel) 
 		{
 			return new BountyListItem(parcel);
 		}

 		public BountyListItem[] newArray(int size) 
 		{
 			return new BountyListItem[size];
 		}
 	};
}
