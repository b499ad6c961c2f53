/*
 * Final screen of a bank bill import, offering two choices: return to the main screen or add
 * another bank. Both choices set FLAG_ACTIVITY_CLEAR_TOP, so when the target activity is already
 * in the task, the activities above it are finished.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.activity.MainActivity;

public class AddBillBankResultActivity extends BaseTitleBarActivity {

    private Button doingButton;
    private Button againButton;

    @Override
    public void initTitle() {
        setTitleText("账单导入");
    }

    @Override
    protected void initViews() {
        super.initViews();
        doingButton = findView(R.id.bt_addbillbankresult_doing);
        againButton = findView(R.id.bt_addbillbankresult_again);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        doingButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbillbankresult);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() == doingButton.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            // Asks MainActivity for tab index 0 through the ACTION_MAIN_TAB extra.
            intent.putExtra("ACTION_MAIN_TAB", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (view.getId() == againButton.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, AddBillActivity.class);
            // Going back to AddBillActivity lets the user start another import from the bank list.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
