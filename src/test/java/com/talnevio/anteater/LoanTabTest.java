/*
 * Robolectric tests for the loan tab, a service list hosted as a fragment, and an opened push
 * notification, all built on the AppTest helpers. Each test waits with waitFor for asynchronous
 * loads, then taps views. It checks the app's choice by reading the next started intent from the
 * activity or application shadow. That queue is consumed as it is read, so the assertions follow
 * the order of the taps.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.activity.AllCalculatorActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.MessageActivity;
import com.talnevio.anteater.activity.WebUrlActivity;
import com.talnevio.anteater.fragment.ServiceFragment;
import com.talnevio.anteater.receiver.JPushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class LoanTabTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void loanProductsShortcutsAndBlocks() throws Exception {
        MainActivity main = startMain();
        main.selectTab(2);
        PullToRefreshListView pull = main.findViewById(R.id.lv_loan);
        ListView list = pull.getRefreshableView();
        // The adapter count includes header and footer views, so "+ 3" means exactly three product
        // rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 3);
        // The pull-to-refresh listener is kept in the library's private field mOnRefreshListener2,
        // so reflection calls onPullDownToRefresh as a pull gesture would. The next wait then
        // requires three rows again; a reload that appended would reach six and time out.
        java.lang.reflect.Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull)).onPullDownToRefresh(pull);
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 3);

        // The header blocks load separately from the product list, so their text is awaited too.
        waitFor(() -> "在线办卡".equals(((TextView) main.findViewById(R.id.tv_loan_cardname)).getText().toString()));
        assertEquals("稳健理财，收益可查", ((TextView) main.findViewById(R.id.tv_loan_licaiinfo)).getText().toString());
        GridView acts = main.findViewById(R.id.gv_head_loan);
        waitFor(() -> acts.getAdapter() != null && acts.getAdapter().getCount() == 4);
        // with the header blocks and the shortcuts loaded, the first product still shows on the tab
        waitFor(() -> acts.getChildCount() == 4 && list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()) != null);
        tap(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()));
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(WebUrlActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("https://loan.example/products/1", product.getStringExtra("weburl_url"));
        clickItem(acts, 1);
        assertEquals(AllCalculatorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Tapping the card block switches to tab 1 in place rather than starting another activity.
        tap(main.findViewById(R.id.tv_loan_cardname));
        assertEquals(1, main.currentTab);
    }

    @Test
    public void theServiceListRunsAsATabFragment() {
        MainActivity main = startMain();
        ServiceFragment service = new ServiceFragment();
        // commitNow attaches the fragment synchronously, so its views can be found right after
        // this line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_main, service).commitNow();
        ListView list = main.findViewById(R.id.lv_service);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("服务", ((TextView) main.findViewById(R.id.titlebar_title)).getText().toString());
        click(main.getRightTextView());
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOpenedPushOpensTheMainScreenWithItsAct() {
        startMain();
        // The extras carry act_type 1 and act_data "10". The receiver turns them into an intent
        // for the main screen, which in turn starts the calculators screen.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"act_type\":1,\"act_data\":\"10\"}");
        new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Robolectric only records started intents, so the recorded one is started here by hand to
        // see what the main screen does with it.
        MainActivity activity = start(MainActivity.class, main);
        assertEquals(AllCalculatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
