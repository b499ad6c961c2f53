/*
 * Shows a static about screen whose layout sits under the shared title bar, with the title text
 * set again on every resume.
 */
package com.talnevio.anteater.activity;

import android.os.Bundle;

import com.talnevio.anteater.R;

public class AboutActivity extends BaseTitleBarActivity {

  @Override
  public void initTitle() {
    setTitleText("关于我们");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
  }
}
