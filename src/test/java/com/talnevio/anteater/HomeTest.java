package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.CommonUtils;

import org.junit.Test;

import java.math.BigDecimal;

public class HomeTest extends AppTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheSummaryAndTheComingDues() {
        MainActivity activity = startMain();
        final ListView list = activity.findViewById(R.id.lv_home);
        waitFor(() -> list.getAdapter().getCount() == 2 + 4 && text(activity, R.id.tv_home_allbill).equals("4份"));
        BigDecimal within30 = BigDecimal.ZERO;
        int last = Integer.MIN_VALUE;
        int longestFree = -1;
        for (int i = 1; i <= 4; i++) {
            BillDetailModel due = (BillDetailModel) list.getAdapter().getItem(i);
            assertTrue("soonest first", due.day_limit >= last);
            last = due.day_limit;
            longestFree = Math.max(longestFree, due.max_free_days);
            if (due.day_limit <= 30) within30 = within30.add(new BigDecimal(due.amount));
        }
        assertEquals(CommonUtils.formatAmount(within30.toPlainString()) + "元", text(activity, R.id.tv_home_month));
        assertEquals(String.valueOf(longestFree), text(activity, R.id.tv_home_day));
        assertTrue(text(activity, R.id.tv_head_home).matches("(招商银行\\(6688|广发银行\\(1024)\\)"));
    }
}
