/*
 * Checks the five loan and pay calculators and the city picker against amounts worked out
 * independently in the test. annuity() gives the fixed monthly payment and money() rounds half-up
 * to cents and formats with the app's own formatter, so expected strings come from plain
 * arithmetic. Calculators that need a city go through chooseCity. It clicks the city row, runs
 * ChooseCityActivity on the captured request intent and hands the picker's result back to the
 * calculator. Popup entries are chosen by index, and the expected figures show what each chosen
 * entry means.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevio.anteater.activity.AllCalculatorActivity;
import com.talnevio.anteater.activity.ChooseCityActivity;
import com.talnevio.anteater.activity.calculator.CarLoanCalculatorActivity;
import com.talnevio.anteater.activity.calculator.FundCalculatorActivity;
import com.talnevio.anteater.activity.calculator.HousingLoanCalculatorActivity;
import com.talnevio.anteater.activity.calculator.SocialCalculatorActivity;
import com.talnevio.anteater.activity.calculator.WagesCalculatorActivity;
import com.talnevio.anteater.model.CityModel;
import com.talnevio.anteater.util.CommonUtils;
import com.util.shortlistview.SideBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CalculatorsTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The fixed monthly payment of a loan, worked out by hand. */
    private static double annuity(double principal, double yearlyRate, int months) {
        // r is the monthly rate and f the growth over the whole term, (1 + r)^months. Example:
        // 700,000 at 4.9% over 360 months gives r ≈ 0.0040833 and about 3,715.09 a month.
        double r = yearlyRate / 12, f = Math.pow(1 + r, months);
        // With a zero rate r is 0 and f − 1 is 0, so the result is 0/0, which is NaN.
        return principal * r * f / (f - 1);
    }

    private static String money(double amount) {
        // new BigDecimal(double) keeps the exact binary value, so a double just under a half cent
        // rounds down. The expected texts show the formatted result with grouping commas, as in
        // 300,000.00.
        return CommonUtils.formatAmount(new java.math.BigDecimal(amount).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
    }

    /** Picks the city through ChooseCityActivity, as the calculator's city row does. */
    private static void chooseCity(Activity calculator, int row, String cityName) {
        // The click must come first: it queues the for-result intent that CityRequest reads.
        click(calculator.findViewById(row));
        CityRequest request = new CityRequest(calculator);
        ChooseCityActivity choose = start(ChooseCityActivity.class, request.intent);
        ListView list = choose.findViewById(R.id.lv_choosecity);
        // Waits until all ten cities have loaded before searching by name.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (cityName.equals(((CityModel) list.getAdapter().getItem(i)).text)) {
                clickItem(list, i);
                // Passes the picker's result code and data to the calculator by hand, as the
                // screen would receive them on return.
                shadowOf(calculator).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
                return;
            }
        }
        // An unlisted city fails with its name as the message.
        throw new AssertionError(cityName);
    }

    private static class CityRequest {
        final Intent intent;

        CityRequest(Activity activity) {
            // Takes the next for-result intent from the activity's queue; if none was started the
            // lookup yields null and reading intent throws.
            intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
    }

    @Test
    public void eachMenuRowOpensItsCalculator() {
        AllCalculatorActivity menu = start(AllCalculatorActivity.class);
        // rows and screens are parallel arrays: the i-th row must open the i-th calculator.
        int[] rows = {R.id.ll_loan_cal_fangdai, R.id.ll_loan_cal_chedai, R.id.ll_loan_cal_shebao, R.id.ll_loan_cal_shuihougongzi, R.id.ll_loan_cal_gongjijin};
        Class<?>[] screens = {HousingLoanCalculatorActivity.class, CarLoanCalculatorActivity.class, SocialCalculatorActivity.class,
                WagesCalculatorActivity.class, FundCalculatorActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(menu.findViewById(rows[i]));
            // Each getNextStartedActivity call removes one intent, so each click is matched with
            // its own screen.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void housingLoanByEqualInstalmentsAndByEqualPrincipal() {
        startMain();
        HousingLoanCalculatorActivity calc = start(HousingLoanCalculatorActivity.class);
        // Waits for the fund rate tip, which loads after the screen starts, before using the form.
        waitFor(() -> text(calc, R.id.tv_housingloan_fundtips).startsWith("公积金贷款利率"));
        // With type 2 chosen and no price typed, submitting shows the number-error toast.
        click(calc.findViewById(R.id.rb_type_2));
        click(calc.findViewById(R.id.bt_housing));
        assertEquals(calc.getString(R.string.error_editnumber), ShadowToast.getTextOfLatestToast());
        // The price is typed in units of 10,000: 100 becomes 1,000,000, as the expected 300,000.00
        // down payment at 30% shows.
        type(calc, R.id.et_housing_price, "100");
        click(calc.findViewById(R.id.iv_housingloan_sf));
        pick(1);
        click(calc.findViewById(R.id.iv_housingloan_nx));
        pick(3);
        // 100 is taken as 100% of the base rate, since the expected payment uses 4.9% unchanged.
        type(calc, R.id.et_housing_interest, "100");
        click(calc.findViewById(R.id.bt_housing));
        // 1,000,000 with 30% down: 700,000 at the base rate 4.9% over 30 years
        double month = annuity(700000, 0.049, 360);
        waitFor(() -> text(calc, R.id.tv_housing_result).contains("每月还款"));
        // With the payment about 3,715.09, the total over 360 months is about 1,337,432 and the
        // interest about 637,432; the lines come in the order total, down payment, interest,
        // monthly.
        assertEquals("还款总额：" + money(month * 360) + "\n首付金额：300,000.00\n利息总额：" + money(month * 360 - 700000)
                + "\n每月还款：" + money(month), text(calc, R.id.tv_housing_result));

        click(calc.findViewById(R.id.rb_repayment_2));
        click(calc.findViewById(R.id.iv_housingloan_sf));
        // Entry 4 opens a typed down payment, in percent: 35 gives 350,000 down and a 650,000
        // loan.
        pick(4);
        type(calc, R.id.et_housingloan_sf, "35");
        click(calc.findViewById(R.id.bt_housing));
        ListView months = calc.findViewById(R.id.lv_housing_result);
        // Equal principal lists one row per month, 360 in all.
        waitFor(() -> months.getAdapter() != null && months.getAdapter().getCount() == 360);
        // equal principal: 650,000 / 360 each month, plus the interest on what is left
        double principal = 650000;
        // First month: 650,000 / 360 ≈ 1,805.56 principal plus 650,000 × 0.049 / 12 ≈ 2,654.17
        // interest, about 4,459.72.
        assertEquals(money(principal / 360 + principal * 0.049 / 12), text(months.getAdapter().getView(0, null, months), R.id.tv_item_housingloancalc_pay));
        // In the last month only one instalment of principal is still owed, so interest is about
        // 1,805.56 × 0.049 / 12 ≈ 7.37 and the payment about 1,812.93.
        assertEquals(money(principal / 360 + (principal - principal * 359 / 360) * 0.049 / 12), text(months.getAdapter().getView(359, null, months), R.id.tv_item_housingloancalc_pay));
        assertTrue(text(calc, R.id.tv_housing_result).contains("首付金额：350,000.00"));
    }

    /**
     * Overload that reads text from a row view rather than an activity.
     */
    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void carLoanWithATypedTerm() {
        startMain();
        CarLoanCalculatorActivity calc = start(CarLoanCalculatorActivity.class);
        // 15 in units of 10,000 is 150,000; the expected 45,000 down shows entry 0 as 30%, leaving
        // 105,000 to borrow.
        type(calc, R.id.et_carloan_price, "15");
        click(calc.findViewById(R.id.iv_carloan_sf));
        // The popup is filled after it opens, so picking waits until its four entries are listed.
        waitFor(() -> popupList().getAdapter().getCount() == 4);
        pick(0);
        click(calc.findViewById(R.id.iv_carloan_nx));
        waitFor(() -> popupList().getAdapter().getCount() == 4);
        pick(3);
        // Entry 3 lets the term be typed in months; here 18.
        type(calc, R.id.et_carloan_nx, "18");
        // A non-numeric rate is rejected with the same number-error toast.
        type(calc, R.id.et_carloan_interest, "abc");
        click(calc.findViewById(R.id.bt_carloan));
        assertEquals(calc.getString(R.string.error_editnumber), ShadowToast.getTextOfLatestToast());
        type(calc, R.id.et_carloan_interest, "6");
        click(calc.findViewById(R.id.bt_carloan));
        // At 6% a year r = 0.005 and f = 1.005^18 ≈ 1.09393, giving about 6,114.33 a month and
        // about 5,057.90 interest.
        double month = annuity(105000, 0.06, 18);
        waitFor(() -> text(calc, R.id.tv_carloan_result).startsWith("首付款：45,000.00"));
        assertTrue(text(calc, R.id.tv_carloan_result).contains(money(month)));
        assertTrue(text(calc, R.id.tv_carloan_result).contains(money(month * 18 - 105000)));
    }

    @Test
    public void wagesAfterTaxInBeijing() {
        startMain();
        WagesCalculatorActivity calc = start(WagesCalculatorActivity.class);
        type(calc, R.id.et_wagescalculator, "20000");
        click(calc.findViewById(R.id.bt_wages));
        // Without a chosen city the pay alone is rejected.
        assertEquals(calc.getString(R.string.error_editnumber), ShadowToast.getTextOfLatestToast());
        chooseCity(calc, R.id.ll_wages_city, "北京");
        assertEquals("北京", text(calc, R.id.tv_wages_city));
        click(calc.findViewById(R.id.bt_wages));
        // personal social insurance 8% + 2% + 0.5% and housing fund 12% of 20,000; tax on what is over 5,000
        double deduct = 20000 * (0.08 + 0.02 + 0.005 + 0.12);
        double tax = (20000 - deduct - 5000) * 0.10 - 210;
        waitFor(() -> text(calc, R.id.tv_wages_result).startsWith("个人所得税"));
        assertEquals("个人所得税：" + money(tax) + "\n税后工资：" + money(20000 - deduct - tax) + "\n公积金、社保扣除数额：" + money(deduct),
                text(calc, R.id.tv_wages_result));
    }

    @Test
    public void socialInsuranceAndFundOnTheCityBase() {
        startMain();
        SocialCalculatorActivity social = start(SocialCalculatorActivity.class);
        type(social, R.id.et_social, "50000");
        click(social.findViewById(R.id.bt_social));
        assertEquals(social.getString(R.string.error_editnumber), ShadowToast.getTextOfLatestToast());
        chooseCity(social, R.id.ll_social_city, "上海");
        type(social, R.id.et_social, "50000");
        click(social.findViewById(R.id.bt_social));
        ListView parts = social.findViewById(R.id.lv_socialcalculator);
        // The result lists five insurance parts.
        waitFor(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 5);
        // 50,000 is above Shanghai's upper base of 36,549
        assertEquals(money(36549 * 0.08) + "(8%)", text(parts.getAdapter().getView(0, null, parts), R.id.tv_item_social_in));
        // The personal sum is 10.5% of the capped base, about 3,837.6, rounded the same way the
        // screen rounds.
        assertEquals(money(36549 * (0.08 + 0.02 + 0.005)), text(social, R.id.tv_social_in_sum));

        FundCalculatorActivity fund = start(FundCalculatorActivity.class);
        chooseCity(fund, R.id.ll_fund_city, "上海");
        // Clears earlier toasts so the error checked below must come from this calculator.
        ShadowToast.reset();
        click(fund.findViewById(R.id.bt_fund));
        assertEquals(fund.getString(R.string.error_editnumber), ShadowToast.getTextOfLatestToast());
        type(fund, R.id.et_fund, "10000");
        click(fund.findViewById(R.id.bt_fund));
        waitFor(() -> text(fund, R.id.tv_fund_result).startsWith("每月缴存公积金"));
        // 10,000 at 7% from the employer and 7% from the employee gives 700 + 700 = 1,400.
        assertEquals("每月缴存公积金：1,400.00\n其中单位缴存：700.00\n个人缴存：700.00", text(fund, R.id.tv_fund_result));
    }

    @Test
    public void citiesSortedByPinyinAndFoundByNameOrLetters() {
        startMain();
        // The cityType extra selects which city list the picker loads.
        ChooseCityActivity choose = start(ChooseCityActivity.class, new Intent().putExtra("cityType", "city-tax"));
        ListView list = choose.findViewById(R.id.lv_choosecity);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        for (int i = 1; i < 10; i++) {
            // Each neighbouring pair must be in order by sortLetters, so the whole list is sorted.
            assertTrue(((CityModel) list.getAdapter().getItem(i - 1)).sortLetters.compareTo(((CityModel) list.getAdapter().getItem(i)).sortLetters) <= 0);
        }
        assertEquals("北京", ((CityModel) list.getAdapter().getItem(0)).text);
        SideBar bar = choose.findViewById(R.id.sidrbar_choosecity);
        // A touch at a fixed fraction of the side bar's height lands on one letter slot, and the
        // list's selection must move to the Shanghai row.
        float y = bar.getHeight() * (18.5f / 27);
        bar.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, y, 0));
        assertEquals("上海", ((CityModel) list.getAdapter().getItem(list.getSelectedItemPosition())).text);
        // A Chinese character, full pinyin and initials must each narrow the list to the one
        // matching city.
        for (String query : new String[]{"杭", "hangzhou", "hz"}) {
            type(choose, R.id.et_choosecity_search, query);
            waitFor(() -> list.getAdapter().getCount() == 1);
            assertEquals("杭州", ((CityModel) list.getAdapter().getItem(0)).text);
        }
        // Clearing the search restores all ten cities.
        type(choose, R.id.et_choosecity_search, "");
        waitFor(() -> list.getAdapter().getCount() == 10);
    }
}
