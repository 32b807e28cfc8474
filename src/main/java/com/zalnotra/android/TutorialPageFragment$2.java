package com.zalnotra.android;

import android.widget.CompoundButton;
import android.widget.Switch;

class TutorialPageFragment$2
  implements CompoundButton.OnCheckedChangeListener
{
  final TutorialPageFragment fragment;
  final Switch toggle;

  TutorialPageFragment$2(TutorialPageFragment fragment, Switch toggle)
  {
    this.fragment = fragment;
    this.toggle = toggle;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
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
