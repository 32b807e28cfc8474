/*
 * Models one fight card entry: event name, location, promoter, both fighters' names and headshots,
 * date, year, closed state, winner and backers. parseJson fills it from a server JSON object. The
 * winner and promoter helpers then read those parsed values. A shared comparator orders items by
 * date. The object crosses Android components as a Parcelable, and its CREATOR reads fields back
 * in the same order writeToParcel writes them.
 */
package com.zalnotra.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FightCardListItem implements Parcelable 
{
   	public String locationName;
   	public String fighterHeadshotUrl;
   	public String opponentHeadshotUrl;
   	public String name;
   	public String fighterName;
   	public String opponentName;
   	public Date date;
   	public int fightCardId;
   	public int year;
   	public String promoter;
   	public boolean closed = false;
   	public ArrayList<Backer> backers = new ArrayList<Backer>();
   	/**
   	 * Set to an empty string when the JSON has no winner. Then neither winner check is true unless
   	 * a fighter's name is itself empty.
   	 */
   	private String winnerName;

	public void parseJson(JSONObject json) throws JSONException
	{
		locationName = json.getString("LocationName");
		fighterHeadshotUrl = json.getString("FighterHeadshotImageUrl");
		opponentHeadshotUrl = json.getString("OpponentHeadshotImageUrl");
		name = json.getString("Name");
		fighterName = json.getString("FighterName");
		opponentName = json.getString("OpponentName");
		fightCardId = json.getInt("FightCardId");
		promoter = json.getString("Promoter");
		// Date strings carry no zone suffix and are read as UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    // A ParseException is logged, not rethrown. The date then keeps its previous value, which
	    // is null for a new item.
	    try 
	    {
			date = sdf.parse(json.getString("Date"));
		} 
	    catch (ParseException e) 
		{
			Log.e("gjfb.FightCard","Error parsing date: " + e);
		}
		
		year = json.getInt("Year");
		// True only when IsClosed exists, is not JSON null and is true; every other case gives
		// false.
		closed = json.has("IsClosed") && !json.isNull("IsClosed") && json.getBoolean("IsClosed");
		winnerName = json.has("WinnerName") && !json.isNull("WinnerName") ? json.getString("WinnerName") : "";
		
		// Backers are required. A missing array throws JSONException after the earlier fields have
		// already been set.
		JSONArray jsonBackers = json.getJSONArray("Backers");
		for (int i=0; i<jsonBackers.length(); i++) 
		{
			Backer backer = new Backer();
			backer.parseJson(jsonBackers.getJSONObject(i));
			backers.add(backer);
		}
	}
	
    /**
     * Compares exact name strings, so fighterName must be non-null.
     */
    public boolean isFighterWinner() 
    {
    	return fighterName.equals(winnerName);
    }

    public boolean isOpponentWinner() 
    {
    	return opponentName.equals(winnerName);
    }

    public boolean isUfcEvent() 
    {
    	return "UFC".equals(promoter);
    }

    public boolean isNotUfcEvent() 
    {
    	return !isUfcEvent();
    }

    /**
     * Orders items by ascending date; both items need a non-null date.
     */
    private static final Comparator<FightCardListItem> DATE_COMPARATOR = new Comparator<FightCardListItem>() {
		public int compare(FightCardListItem lhs, FightCardListItem rhs) 
		{
            return lhs.date.compareTo(rhs.date);
		}
	};
	
	public static Comparator<FightCardListItem> getDateComparator() 
	{
		return DATE_COMPARATOR;
	}
	
	public int describeContents() 
	{
		return 0;
	}
	
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(locationName);
		parcel.writeString(fighterHeadshotUrl);
		parcel.writeString(opponentHeadshotUrl);
		parcel.writeString(name);
		parcel.writeString(fighterName);
		parcel.writeString(opponentName);
		// The date travels as milliseconds since the epoch, so date must be set before parceling.
		parcel.writeLong(date.getTime());
		parcel.writeInt(fightCardId);
		parcel.writeInt(year);
		parcel.writeString(promoter);
		// The boolean is written as 1 or 0 and read back by comparing with 1.
		parcel.writeInt(closed ? 1 : 0);
		parcel.writeString(winnerName);
		parcel.writeTypedList(backers);
	}
	
 	public static final Parcelable.Creator<FightCardListItem> CREATOR = new Parcelable.Creator<FightCardListItem>() 
 	{
 		public FightCardListItem createFromParcel(Parcel parcel) 
 		{
 			return readFromParcel(parcel);
 		}

 		// Mirrors writeToParcel field by field. Changing the order on one side shifts every later
 		// value.
 		public FightCardListItem readFromParcel(Parcel parcel)
 		{
 			FightCardListItem item = new FightCardListItem();
 			
 			item.locationName = parcel.readString();
 			item.fighterHeadshotUrl = parcel.readString();
 			item.opponentHeadshotUrl = parcel.readString();
 			item.name = parcel.readString();
 			item.fighterName = parcel.readString();
 			item.opponentName = parcel.readString();
 			item.date = new Date(parcel.readLong());
 			item.fightCardId = parcel.readInt();
 			item.year = parcel.readInt();
 			item.promoter = parcel.readString();
 			item.closed = parcel.readInt() == 1;
 			item.winnerName = parcel.readString();
 			item.backers = new ArrayList<Backer>();
 			// Backers are rebuilt through Backer.CREATOR, matching writeTypedList on the writing
 			// side.
 			parcel.readTypedList(item.backers, Backer.CREATOR);
 			
 			return item;
 		}
 		
 		public FightCardListItem[] newArray(int size) 
 		{
 			return new FightCardListItem[size];
 		}
 	};

}
