package com.zalnotra.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

/**
 * One tutorial page: a picture that advances on tap. The last page also holds the switch that
 * keeps the tutorial showing on start.
 */
public class TutorialPageFragment extends Fragment {

    private static final int[] PICTURES = {
        R.drawable.tutorial_page_1, R.drawable.tutorial_page_2, R.drawable.tutorial_page_3,
        R.drawable.tutorial_page_4, R.drawable.tutorial_page_5, R.drawable.tutorial_page_6
    };

    static SharedPreferences.Editor prefsEditor;

    public static TutorialPageFragment newInstance(int page) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();
        int page = getArguments().getInt("page");

        View view = inflater.inflate(R.layout.tutorial_page, container, false);
        ((ImageView) view.findViewById(R.id.tutorial_image)).setImageResource(PICTURES[page]);
        view.setOnClickListener(new TutorialPageFragment$1(this));
        if (page == PICTURES.length - 1) {
            Switch toggle = (Switch) view.findViewById(R.id.tutorial_show_switch);
            toggle.setVisibility(View.VISIBLE);
            toggle.setChecked(prefs.getBoolean("__show_tutorial_key__", true));
            toggle.setOnCheckedChangeListener(new TutorialPageFragment$2(this, toggle));
        }
        return view;
    }

    /**
     * Shows the next page, or closes the tutorial after the last one.
     */
    void advance() {
        ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
        int next = getArguments().getInt("page") + 1;
        if (next < pager.getAdapter().getCount()) {
            pager.setCurrentItem(next);
        } else {
            getActivity().finish();
        }
    }
}
