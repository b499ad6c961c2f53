/*
 * Presents five calculator entries and opens the matching calculator screen when one is tapped,
 * logging an analytics event first. setContentView in onCreate triggers the base onContentChanged,
 * which runs initViews and then initListeners, so the row layouts are found before listeners are
 * attached to them. Taps reach onViewClick only after passing the base class's one-second click
 * filter.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.calculator.CarLoanCalculatorActivity;
import com.talnevio.anteater.activity.calculator.FundCalculatorActivity;
import com.talnevio.anteater.activity.calculator.HousingLoanCalculatorActivity;
import com.talnevio.anteater.activity.calculator.SocialCalculatorActivity;
import com.talnevio.anteater.activity.calculator.WagesCalculatorActivity;
import com.talnevio.anteater.util.EventTracker;

public class AllCalculatorActivity extends BaseTitleBarActivity {

    /**
     * Row containers from activity_allcalculator; each one uses this activity as its click
     * listener.
     */
    private LinearLayout housingLoanLayout, carLoanLayout, socialLayout, wagesLayout, fundLayout;

    public void initTitle() {
        setTitleText("万能计算器");
    }

    protected void initViews() {
        housingLoanLayout = findView(R.id.ll_loan_cal_fangdai);
        carLoanLayout = findView(R.id.ll_loan_cal_chedai);
        socialLayout = findView(R.id.ll_loan_cal_shebao);
        wagesLayout = findView(R.id.ll_loan_cal_shuihougongzi);
        fundLayout = findView(R.id.ll_loan_cal_gongjijin);
    }

    @Override
    protected void initListeners() {
        // Keeps the base title bar wiring, which makes the left title text close the screen.
        super.initListeners();
        housingLoanLayout.setOnClickListener(this);
        carLoanLayout.setOnClickListener(this);
        socialLayout.setOnClickListener(this);
        wagesLayout.setOnClickListener(this);
        fundLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allcalculator);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // The intent starts empty and gets a target class only in the matching case below; the
        // default branch leaves it without one.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_loan_cal_fangdai:
                EventTracker.getInstance().trackEvent("贷款_房贷计算");
                intent.setClass(getApplicationContext(), HousingLoanCalculatorActivity.class);
                break;
            case R.id.ll_loan_cal_chedai:
                EventTracker.getInstance().trackEvent("贷款_车贷计算");
                intent.setClass(getApplicationContext(), CarLoanCalculatorActivity.class);
                break;
            case R.id.ll_loan_cal_shebao:
                EventTracker.getInstance().trackEvent("贷款_社保计算");
                intent.setClass(getApplicationContext(), SocialCalculatorActivity.class);
                break;
            case R.id.ll_loan_cal_shuihougongzi:
                EventTracker.getInstance().trackEvent("贷款_税后工资计算");
                intent.setClass(getApplicationContext(), WagesCalculatorActivity.class);
                break;
            case R.id.ll_loan_cal_gongjijin:
                EventTracker.getInstance().trackEvent("贷款_公积金计算");
                intent.setClass(getApplicationContext(), FundCalculatorActivity.class);
                break;
            default:
                break;
        }

        // Starts the screen only when the package manager resolves the intent to an activity;
        // otherwise the tap does nothing.
        if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
