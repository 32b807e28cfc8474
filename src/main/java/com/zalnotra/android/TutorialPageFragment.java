/*
 * A pager page that shows one of six pictures, chosen by the "page" argument set in newInstance. A
 * tap calls advance, which moves the host activity's pager on or finishes the activity. On the
 * last page a switch shows the "__show_tutorial_key__" preference, and ShowOnStartListener writes
 * each change through the static prefsEditor that onCreateView sets. The fragment must be made
 * through newInstance, because onCreateView and advance both read the arguments bundle.
 */
package com.zalnotra.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

/**
 * One tutorial page: a picture that advances on tap. The last page also holds the switch that
 * keeps the tutorial showing on start.
 */
public class TutorialPageFragment extends Fragment {

    /**
     * Indexed by the page number, so valid pages are 0 to 5 and page 5 is the last.
     */
    private static final int[] PICTURES = {
        R.drawable.tutorial_page_1, R.drawable.tutorial_page_2, R.drawable.tutorial_page_3,
        R.drawable.tutorial_page_4, R.drawable.tutorial_page_5, R.drawable.tutorial_page_6
    };

    /**
     * Static and replaced by every page's onCreateView, so the switch writes through the editor of
     * the most recently created page. Each one edits the same default preferences.
     */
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
        // The argument set by newInstance; a number outside 0 to 5 makes the PICTURES lookup below
        // throw.
        int page = getArguments().getInt("page");

        View view = inflater.inflate(R.layout.tutorial_page, container, false);
        ((ImageView) view.findViewById(R.id.tutorial_image)).setImageResource(PICTURES[page]);
        view.setOnClickListener(new PageClickListener(this));
        // Only the page whose index is PICTURES.length - 1 (5) gets the switch; it stays hidden on
        // the others.
        if (page == PICTURES.length - 1) {
            Switch toggle = (Switch) view.findViewById(R.id.tutorial_show_switch);
            toggle.setVisibility(View.VISIBLE);
            // A missing key reads as true, so the tutorial counts as on until the switch is turned
            // off.
            toggle.setChecked(prefs.getBoolean("__show_tutorial_key__", true));
            toggle.setOnCheckedChangeListener(new ShowOnStartListener(this, toggle));
        }
        return view;
    }

    /**
     * Shows the next page, or closes the tutorial after the last one.
     */
    void advance() {
        // The pager is looked up in the host activity, so the fragment only works inside an
        // activity whose layout has R.id.pager.
        ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
        int next = getArguments().getInt("page") + 1;
        // The limit comes from the adapter's count, not from PICTURES. With 6 pages, a tap on page
        // 5 gives next = 6, which is not less than 6, so the activity finishes.
        if (next < pager.getAdapter().getCount()) {
            pager.setCurrentItem(next);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Each click on the attached view calls advance on the owning fragment.
     */
    static class PageClickListener implements View.OnClickListener {
        final TutorialPageFragment fragment;

        PageClickListener(TutorialPageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            this.fragment.advance();
        }
    }

    /**
     * Listens to the last page's switch and saves every change to the preference.
     */
    static class ShowOnStartListener implements CompoundButton.OnCheckedChangeListener {
        final TutorialPageFragment fragment;
        final Switch toggle;

        ShowOnStartListener(TutorialPageFragment fragment, Switch toggle) {
            this.fragment = fragment;
            this.toggle = toggle;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The stored flag follows the toggle's current checked state.
            if (this.toggle.isChecked())
                TutorialPageFragment.prefsEditor.putBoolean("__show_tutorial_key__", true);
            else
                TutorialPageFragment.prefsEditor.putBoolean("__show_tutorial_key__", false);
            // commit writes synchronously through the editor that the fragment shares statically, so the
            // choice is saved before this callback returns.
            TutorialPageFragment.prefsEditor.commit();
        }
    }
}
