package com.zalnotra.android;

import android.view.View;

/**
 * Each click on the attached view calls advance on the owning fragment.
 */
class TutorialPageFragment$1
  implements View.OnClickListener
{
  final TutorialPageFragment fragment;

  TutorialPageFragment$1(TutorialPageFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view)
  {
    this.fragment.advance();
  }
}
