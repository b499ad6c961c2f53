/*
 * Offers a choice between house-loan and car-loan bills; tapping either one logs a tracking event
 * and opens that loan's list screen.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.util.EventTracker;

/**
 * 添加账单手动输入
 */
public class AddBillInputActivity extends BaseTitleBarActivity {

    /**
     * Tap targets wired to this activity's click handling in initListeners and routed in
     * onViewClick.
     */
    private LinearLayout houseLayout, carLayout; //房贷 车贷


    @Override
    public void initTitle() {
        setTitleText("手动添加账单");
    }

    @Override
    protected void initViews() {
        super.initViews();
        houseLayout = findView(R.id.ll_addbillinput_house);
        carLayout = findView(R.id.ll_addbillinput_car);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        houseLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbillinput);
    }


    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // Each entry records its event before starting the list screen. Other ids fall through to
        // the default case and do nothing.
        switch (view.getId()) {
            case R.id.ll_addbillinput_house: //房贷管理
                EventTracker.getInstance().trackEvent("账单管理_房贷账单");
                startActivity(new Intent(this, BillHouseListActivity.class));
                break;
            case R.id.ll_addbillinput_car: //车贷管理
                EventTracker.getInstance().trackEvent("账单管理_车贷账单");
                startActivity(new Intent(this, BillCarListActivity.class));
                break;
            default:
                break;
        }
    }

}
