package com.zalnotra.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Six-page swipeable tutorial with a circle indicator.
 */
public class TutorialActivity extends android.support.v4.app.FragmentActivity {

    /**
     * Pages are created for positions 0 through 5. Each one is built by
     * TutorialPageFragment.newInstance with its index.
     */
    private static int PAGE_COUNT = 6;
    private ViewPager pager;
    private android.support.v4.view.PagerAdapter pagerAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        
        getActionBar().setDisplayShowTitleEnabled(false);
        
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        Log.d("Tutorial", "Page adapter: " + pagerAdapter);
        Log.d("Tutorial", "View pager: " + pager);
        
        pager.setAdapter(pagerAdapter);
        
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                
            }
        });
        
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.tutorial_pager_indicator);
        // Attached after setAdapter because the indicator needs the pager to have an adapter
        // already.
        pageIndicator.setViewPager(pager);
        
    }
    
    private class TutorialPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public TutorialPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return TutorialActivity.PAGE_COUNT;
        }
        
    }
    
}
