/*
 * Shows the user agreement layout under a title bar with a fixed title.
 */
package com.talnevio.anteater.activity;

import android.os.Bundle;

import com.talnevio.anteater.R;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }

    @Override
    public void initTitle() {
        setTitleText("用户协议");
    }
}
