/*
 * Holds a jackpot tied to one finish method, together with the backers behind it. parseJson fills
 * the fields from JSON and builds one Backer for each entry in the Backers array. For parcels,
 * writeToParcel packs four strings into one string array, then three ints into one int array, then
 * the backer list. The Parcel constructor unpacks them in that same order and at those same
 * lengths.
 */
package com.zalnotra.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JackpotListItem implements Parcelable
{
	public String finishMethodName;
	public String finishMethodDescription;
	public String finishMethodImageUrl;
	public String finishMethodVideoUrl;
	public int jackpotId;
	public int finishMethodId;
	public int bonusTotal;
	public ArrayList<Backer> backers = new ArrayList<Backer>();

	public void parseJson(JSONObject object) throws JSONException
	{
		// The raw JSON is logged only when verbose logging is enabled for this tag.
		if (Log.isLoggable("gjfb.JackpotItem", Log.VERBOSE)) {
			Log.v("gjfb.JackpotItem", "object=" + object);
		}
		
		finishMethodName = object.getString("FinishMethodName");
		finishMethodDescription = object.getString("FinishMethodDescription");
		finishMethodImageUrl = object.getString("FinishMethodImageUrl");
		finishMethodVideoUrl = object.getString("FinishMethodVideoUrl");
		jackpotId = object.getInt("JackpotId");
		finishMethodId = object.getInt("FinishMethodId");
		// Total is read as a double and cast, which drops the fraction toward zero, e.g. 12.9
		// becomes 12.
		bonusTotal = (int)object.getDouble("Total");

		JSONArray backers_array = object.getJSONArray("Backers");

		// Backers are appended to the existing list, so calling parseJson twice keeps the earlier
		// entries, and an empty array adds nothing.
		for (int i = 0; i < backers_array.length(); i++)
		{
			Backer backer = new Backer();
			backer.parseJson(backers_array.getJSONObject(i));
			backers.add(backer);
		}
	}

	public static final Parcelable.Creator<JackpotListItem> CREATOR
			= new Parcelable.Creator<JackpotListItem>()
			{
		@Override
		public JackpotListItem createFromParcel(Parcel in)
		{
			return readItem(in);
		}

		public JackpotListItem readItem(Parcel in)
		{
			return new JackpotListItem(in);
		}

		@Override
		public JackpotListItem[] newArray(int size)
		{
			return newItemArray(size);
		}

		public JackpotListItem[] newItemArray(int size)
		{
			return new JackpotListItem[size];
		}
			};

	/**
	 * Used by the JSON path, where backers starts as an empty list.
	 */
	public JackpotListItem()
	{

	}

	public JackpotListItem(Parcel in)
	{
		// readStringArray fills a preallocated array, so its length must equal the four strings
		// written.
		String[] strings = new String[4];
		in.readStringArray(strings);
		finishMethodName = strings[0];
		finishMethodDescription = strings[1];
		finishMethodImageUrl = strings[2];
		finishMethodVideoUrl = strings[3];
		// Sized to the three ints writeToParcel writes, in the order id, finish method, total.
		int[] ints = new int[3];
		in.readIntArray(ints);
		jackpotId = ints[0];
		finishMethodId = ints[1];
		bonusTotal = ints[2];
		backers = new ArrayList<Backer>();
		// This class's loader is passed so the Backer entries can be recreated from the list.
		in.readList(backers, getClass().getClassLoader());
	}

	@Override
	public int describeContents ()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags)
	{
		String[] strings = new String[] { 
				finishMethodName,
				finishMethodDescription, 
				finishMethodImageUrl,
				finishMethodVideoUrl };
		dest.writeStringArray(strings);
		int[] ints = new int[] { jackpotId, finishMethodId, bonusTotal };
		dest.writeIntArray(ints);
		dest.writeList(backers);
	}

	@Override
	public String toString() {
		return "JackpotListItem [finishMethodName=" + finishMethodName
				+ ", finishMethodDescription=" + finishMethodDescription
				+ ", finishMethodImageUrl=" + finishMethodImageUrl
				+ ", finishMethodVideoUrl=" + finishMethodVideoUrl
				+ ", jackpotId=" + jackpotId + ", finishMethodId="
				+ finishMethodId + ", bonusTotal=" + bonusTotal
				+ ", backers=" + backers + "]";
	}
}
