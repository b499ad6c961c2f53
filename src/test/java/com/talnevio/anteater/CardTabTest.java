/*
 * Exercises the card tab of the main screen and the screens it leads to: the header's date, hot
 * offers and bank grid, the nearby-shops list with its pinned tabs and its topic tab, an offer's
 * detail page, the web screen and its script bridge, and the invite popup's sharing. cardTab()
 * starts the main screen and switches to tab 1 before any of its views are read. Navigation is
 * checked through the intents Robolectric records, and screens reached that way are then started
 * from those same intents so their content can be checked too.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevio.anteater.activity.CardActDetailActivity;
import com.talnevio.anteater.activity.CardHotMoreActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.TopicDetailActivity;
import com.talnevio.anteater.activity.WebUrlActivity;
import com.talnevio.anteater.activity.calculator.HousingLoanCalculatorActivity;
import com.talnevio.anteater.activity.card.CardDetailActivity;
import com.talnevio.anteater.model.CardShopNearbyModel;
import com.talnevio.anteater.model.TopicModel;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.ShareHelper;
import com.talnevio.anteater.util.billUtil.JsToJava;
import com.talnevio.anteater.util.billUtil.QQWebChromeClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class CardTabTest extends AppTest {

    private static MainActivity cardTab() {
        MainActivity main = startMain();
        main.selectTab(1);
        return main;
    }

    @Test
    public void headerOffersAndBanks() {
        MainActivity main = cardTab();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added; neither part is padded, so 5 March shows
        // as 3.5.
        assertEquals((today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.DAY_OF_MONTH), ((TextView) main.findViewById(R.id.tv_head_card_date)).getText().toString());
        LinearLayout hot = main.findViewById(R.id.ll_head_card_hot);
        // The hot offers are added as child views once loaded; eight are expected.
        waitFor(() -> hot.getChildCount() == 8);
        click(hot.getChildAt(0).findViewById(R.id.iv_item_head_card_hot));
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(CardActDetailActivity.class.getName(), offer.getComponent().getClassName());
        // The tapped offer's id travels as a string extra.
        assertEquals("1", offer.getStringExtra("id"));
        click(main.findViewById(R.id.ll_head_card_hot_more));
        Intent more = shadowOf(main).getNextStartedActivity();
        CardHotMoreActivity all = start(CardHotMoreActivity.class, more);
        // The full offer list holds ten rows.
        assertEquals(10, ((ListView) all.findViewById(R.id.lv_card_hotmore)).getAdapter().getCount());

        GridView banks = main.findViewById(R.id.gv_head_card);
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 8);
        clickItem(banks, 0);
        Intent bank = shadowOf(main).getNextStartedActivity();
        assertEquals(WebUrlActivity.class.getName(), bank.getComponent().getClassName());
        // A bank opens in WebUrlActivity with its apply address in the weburl_url extra.
        assertEquals("https://cards.example/apply/11006", bank.getStringExtra("weburl_url"));
        click(main.findViewById(R.id.ll_head_card_more));
        CardDetailActivity cards = start(CardDetailActivity.class, shadowOf(main).getNextStartedActivity());
        // The card list behind the more link holds nine rows.
        assertEquals(9, ((ListView) cards.findViewById(R.id.lv_card)).getAdapter().getCount());
    }

    @Test
    public void nearbyShopsNearestFirstAndTheStrategyTab() {
        MainActivity main = cardTab();
        ListView list = main.findViewById(R.id.lv_card);
        // the strategy tab, picked before anything has loaded, lists no shops; back on the nearby
        // tab they are listed once
        click(main.findViewById(R.id.rb_head_card_type_2));
        waitFor(() -> list.getAdapter() != null);
        // The single remaining row is no shop.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        click(main.findViewById(R.id.rb_head_card_type_1));
        // the location stand-in reports central Beijing; the Shanghai shop is out of reach
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 6);
        // last starts at −1 so the first distance always passes; dis must parse as a whole number.
        long last = -1;
        // Positions 2 to 6 are the shops, after the list header and the tabs row.
        for (int i = 2; i <= 6; i++) {
            CardShopNearbyModel shop = (CardShopNearbyModel) list.getAdapter().getItem(i);
            assertTrue(Long.parseLong(shop.dis) >= last);
            last = Long.parseLong(shop.dis);
        }
        // the pinned copy of the tabs shows once the header has scrolled away
        assertEquals(View.GONE, main.findViewById(R.id.ll_head_card_type_top).getVisibility());
        // Selecting row 3 scrolls the header out of view; selecting row 0 brings it back.
        list.setSelection(3);
        waitFor(() -> main.findViewById(R.id.ll_head_card_type_top).getVisibility() == View.VISIBLE);
        list.setSelection(0);
        waitFor(() -> main.findViewById(R.id.ll_head_card_type_top).getVisibility() == View.GONE);
        CardShopNearbyModel kfc = (CardShopNearbyModel) list.getAdapter().getItem(2);
        assertEquals("肯德基(王府井店)", kfc.shop_name);
        // A tap toggles isOpen on the listed model itself, so the kfc reference sees each change.
        clickItem(list, 2);
        assertTrue(kfc.isOpen);
        clickItem(list, 2);
        assertTrue(!kfc.isOpen);
        // the list's header and the tabs row are no shop
        clickItem(list, 0);
        // No assertion follows: these taps only must not fail.
        clickItem(list, 1);
        // locating again (the header row's link) loads the shops again: they replace the listed ones
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_cardshopnearbyact_rg_empty));
        // Without location permission the link shows the permission toast, and the shops are still
        // loaded again.
        assertEquals("请到设置打开定位权限", ShadowToast.getTextOfLatestToast());
        // Compares by reference: the reload puts new model objects in the list.
        waitFor(() -> ((CardShopNearbyModel) list.getAdapter().getItem(2)) != kfc);
        assertEquals(6, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        click(main.findViewById(R.id.rb_head_card_type_2));
        ListView topics = main.findViewById(R.id.lv_foot_card);
        waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getCount() > 0);
        int plain = 0, vote = -1;
        // Walking from the end leaves plain and vote at the first index of each kind, and every
        // listed topic must be in category 103.
        for (int i = topics.getAdapter().getCount() - 1; i >= 0; i--) {
            TopicModel topic = (TopicModel) topics.getAdapter().getItem(i);
            assertEquals("103", topic.id_category);
            if (topic.type != 2) plain = i;
            else vote = i;
        }
        // a vote tapped in this list counts for this list's topic
        TopicModel voted = (TopicModel) topics.getAdapter().getItem(vote);
        click(topics.getAdapter().getView(vote, null, topics).findViewById(R.id.tv_item_bbslist_vote_submit2));
        // Submitting the second option marks the topic voted and raises that option's count to 10.
        waitFor(() -> voted.i_vote == 1 && voted.vote_data.get(1).count == 10);
        clickItem(topics, plain);
        // A plain topic opens its detail screen.
        assertEquals(TopicDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offerDetailSplitsItsBodyAndLinks() {
        startMain();
        CardActDetailActivity detail = start(CardActDetailActivity.class, new Intent().putExtra("id", "3"));
        waitFor(() -> "咖啡第二杯半价".equals(((TextView) detail.findViewById(R.id.tv_card_activedetail_title)).getText().toString()));
        // endsWith checks only the period range after the label text.
        assertTrue(((TextView) detail.findViewById(R.id.tv_card_activedetail_endtime)).getText().toString().endsWith("2026-12-01至2026-12-31"));
        LinearLayout body = detail.findViewById(R.id.ll__card_actdetail_content);
        // The body becomes alternating head and text views, six here; index 2 is a head and index
        // 3 its text.
        assertEquals(6, body.getChildCount());
        assertEquals("活动内容", ((TextView) body.getChildAt(2)).getText().toString());
        assertEquals("使用广发银行信用卡享受咖啡第二杯半价。", ((TextView) body.getChildAt(3)).getText().toString());
        click(detail.findViewById(R.id.ll__card_actdetail_original));
        // The original-page link passes its address in weburl_url.
        assertEquals("https://cards.example/offers/3", shadowOf(detail).getNextStartedActivity().getStringExtra("weburl_url"));
        View banner = detail.findViewById(R.id.iv__card_actdetail_footbanner1);
        // The first banner shows only after its data has loaded.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        click(banner);
        assertEquals("https://cards.example/act/banner", shadowOf(detail).getNextStartedActivity().getStringExtra("weburl_url"));
        click(detail.findViewById(R.id.iv__card_actdetail_footbanner2));
        // The second banner leads back to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // a last section with no line break is a head alone
        CardActDetailActivity lounge = start(CardActDetailActivity.class, new Intent().putExtra("id", "10"));
        LinearLayout loungeBody = lounge.findViewById(R.id.ll__card_actdetail_content);
        // Eight views here; index 6 is that last head.
        waitFor(() -> loungeBody.getChildCount() == 8);
        assertEquals("详情以银行公告为准", ((TextView) loungeBody.getChildAt(6)).getText().toString());
    }

    @Test
    public void webPageGetsTheTokenAndItsBridgeRunsActions() {
        startMain();
        String token = PreferenceHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getString("TOKEN");
        WebUrlActivity web = start(WebUrlActivity.class, new Intent().putExtra("weburl_url", "https://loan.example/p?token=")
                .putExtra("weburl_device", "android").putExtra("weburl_title", "贷款"));
        WebView view = web.findViewById(R.id.webview_weburl);
        // The URL ending in token= gets the stored token appended, then &divice= with the device
        // extra.
        assertEquals("https://loan.example/p?token=" + token + "&divice=android", shadowOf(view).getLastLoadedUrl());
        assertEquals("贷款", ((TextView) web.findViewById(R.id.titlebar_title)).getText().toString());
        // A followed link is loaded into the same view instead of leaving the screen.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://loan.example/next");
        assertEquals("https://loan.example/next", shadowOf(view).getLastLoadedUrl());
        // a page calling anteaterandroid.openAction(5) through the bridge
        assertEquals("null", new QQWebChromeClient("anteaterandroid", JsToJava.class)
                .call(view, "{\"obj\":\"anteaterandroid\",\"func\":\"openAction\",\"args\":[5]}"));
        // Action 5 opens the housing loan calculator.
        assertEquals(HousingLoanCalculatorActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invitingFriendsOnEachPlatform() throws Exception {
        MainActivity main = startMain();
        main.selectTab(4);
        int[] rows = {R.id.ll_popup_invitefriend_wechat, R.id.ll_popup_invitefriend_wechatmoments, R.id.ll_popup_invitefriend_sina, R.id.ll_popup_invitefriend_qq};
        for (int row : rows) {
            // Cleared before each platform so the success toast checked below comes from this one.
            ShadowToast.reset();
            click(main.findViewById(R.id.ll_my_invitefriend));
            click(popup().getContentView().findViewById(row));
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        // The share listener is private, so reflection reads it from a new ShareHelper to drive
        // the error and cancel callbacks the rows above do not reach.
        java.lang.reflect.Field field = ShareHelper.class.getDeclaredField("listener");
        field.setAccessible(true);
        PlatformActionListener listener = (PlatformActionListener) field.get(new ShareHelper(main));
        // An error reports a failed share; a cancel below reports a cancelled one.
        listener.onError(ShareSDK.getPlatform(Wechat.NAME), 9, new RuntimeException("no network"));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        listener.onCancel(ShareSDK.getPlatform(Wechat.NAME), 9);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
    }
}
