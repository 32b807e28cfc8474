package com.zalnotra.android;

import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

class FightsActivity$1
	implements Runnable
{

    public void run()
    {
    	FightsActivity.FightCardsTask fw = activity.new FightCardsTask();
    	// For fightCardId 12 the filter reads FightCardId%20eq%2012. The expand pulls each fight's
    	// Fighter and Opponent inline.
    	String fightcardsUrl = ApiConfig.getBaseUrl() + "breeze/fightcards?$filter=FightCardId%20eq%20" + activity.fightCardId + "&$expand=Fights/Fighter,Fights/Opponent";
    	
    	// AsyncTasks run through the instrumentation wrapper so they are tracked.
    	if (!(fw instanceof AsyncTask)) {
    		fw.execute(fightcardsUrl);
    	} else {
    		AsyncTaskInstrumentation.execute((AsyncTask) fw, fightcardsUrl);
    	}
    }

    FightsActivity$1(FightsActivity fightsactivity)
    {
    	activity = fightsactivity;
    }

    final FightsActivity activity;
}
