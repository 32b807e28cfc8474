/*
 * Holds one fight between two Fighter objects, filled either from JSON by parseJson or from a
 * Parcel through CREATOR, and written back out by writeToParcel. The winner is never stored as an
 * object: both fill paths take a winner fighter id and point winner at fighter or opponent when
 * the id matches, otherwise leaving it null. leftLabel and rightLabel come only from setLabels or
 * a parcel, and extraInfo comes only from a parcel. isBonusEarned reads isClosed, winner and
 * winnerMoveFinishMethodId, so it is meaningful only after one of the fill paths has run.
 */
package com.zalnotra.android;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FightListItem implements Parcelable
{
	public int fightId;
	public String heading;
	public String leftLabel;
	public String rightLabel;
	public int fighterFighterId;
	public Fighter fighter;
	public int opponentFighterId;
	public Fighter opponent;
	public Fighter winner;
	public int order;
	public boolean isClosed = false;
	public long winnerMoveFinishMethodId;
	public String extraInfo;
	
	public void parseJson(JSONObject object) throws JSONException
	{
		fightId = object.getInt("FightId");
		fighterFighterId = object.getInt("FighterFighterId");
		opponentFighterId = object.getInt("OpponentFighterId");
		heading = object.getString("Heading");

		fighter = new Fighter();
		fighter.parseJson(object.getJSONObject("Fighter"), fightId);

		opponent = new Fighter();
		opponent.parseJson(object.getJSONObject("Opponent"), fightId);

		// -1 stands for a missing or JSON-null winner id, so neither branch below usually matches
		// and winner stays null on a freshly built item.
		int winnerFighterId = -1;
		if ((object.has("WinnerFighterId") && !object.isNull("WinnerFighterId")))
		{
			winnerFighterId = object.getInt("WinnerFighterId");
		}
		// The fighter is checked first, so if both ids were equal the fighter would be chosen as
		// the winner.
		if (winnerFighterId == fighterFighterId)
		{
			winner = fighter;
		}
		else if (winnerFighterId == opponentFighterId)
		{
			winner = opponent;
		}
		
		// A missing or null IsClosed counts as false rather than throwing.
		isClosed = (object.has("IsClosed") && !object.isNull("IsClosed") && object.getBoolean("IsClosed"));
		// Uses -1 when there is no finish method, so only the wildcard check in isBonusEarned can
		// then pass.
		winnerMoveFinishMethodId = (object.has("WinnerMoveFinishMethodId") && !object.isNull("WinnerMoveFinishMethodId")) ? (object.getLong("WinnerMoveFinishMethodId")) : -1;
		order = object.getInt("Order");
	}
	
	/**
	 * True only when the fight is closed, has a winner whose fighterId equals fighterId, and the
	 * method matches; e.g. with winnerMoveFinishMethodId 3, finishMethodId 3 or 7 gives true, 5
	 * gives false.
	 */
	public boolean isBonusEarned(int fighterId, int finishMethodId)
	{
		// finish method 7 matches any winning finish method
		return (isClosed
				&& winner != null
				&& fighterId == winner.fighterId
				&& (finishMethodId == 7 || finishMethodId == winnerMoveFinishMethodId));
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so any field added or moved
	 * must change both methods together.
	 */
	public static final Parcelable.Creator<FightListItem> CREATOR
			= new Parcelable.Creator<FightListItem>()
			{
		        @Override
		        public FightListItem createFromParcel(Parcel in)
		        {
		            return readItem(in);
		        }

		        public FightListItem readItem(Parcel in)
		        {
		            FightListItem item = new FightListItem();

		            item.fightId = in.readInt();
		            item.heading = in.readString();
		            item.leftLabel = in.readString();
		            item.rightLabel = in.readString();
		            item.fighterFighterId = in.readInt();
		            item.opponentFighterId = in.readInt();
		            item.fighter = in.readParcelable(Fighter.class.getClassLoader());
		            item.opponent = in.readParcelable(Fighter.class.getClassLoader());
		            item.extraInfo = in.readString();
		            item.order = in.readInt();
		            // The boolean travels as an int, with 1 meaning closed.
		            item.isClosed = in.readInt() == 1;
		            item.winnerMoveFinishMethodId = in.readLong();
		            
		            // This is the winner's fighterId, or -1 when there was none, and it is
		            // resolved against the two ids just read.
		            int winnerFighterId = in.readInt();
		            
		            if (winnerFighterId == item.fighterFighterId) {
		                item.winner = item.fighter;
		            } else if (winnerFighterId == item.opponentFighterId) {
		                item.winner = item.opponent;
		            } else {
		                item.winner = null;
		            }

		            return item;
		        }

		        @Override
		        public FightListItem[] newArray (int size)
		        {
		            return newItemArray(size);
		        }

		        public FightListItem[] newItemArray (int size)
		        {
		            return new FightListItem[size];
		        }
			};
			
    @Override
    public int describeContents ()
    {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags)
    {
        dest.writeInt(fightId);
        dest.writeString(heading);
        dest.writeString(leftLabel);
        dest.writeString(rightLabel);
        dest.writeInt(fighterFighterId);
        dest.writeInt(opponentFighterId);
        dest.writeParcelable(fighter, 0);
        dest.writeParcelable(opponent, 0);
        dest.writeString(extraInfo);
        dest.writeInt(order);
        dest.writeInt(isClosed ? 1 : 0);
        dest.writeLong(winnerMoveFinishMethodId);
        // Writes the winner as an id because the reader rebuilds the reference by comparing this
        // value with fighterFighterId and opponentFighterId.
        dest.writeInt((winner == null) ? -1 : winner.fighterId);
    }
    
	public void setLabels(String leftLabel, String rightLabel)
	{
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
	}
}
