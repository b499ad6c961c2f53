/*
 * Robolectric tests of importing card bills from bank logins, mailbox logins, the SMS inbox and a
 * QQ mail web login. The bank and mailbox tests go from AddBillActivity through each login screen,
 * checking validation toasts, error texts and remembered inputs. Each ends by reading the card
 * tail of the last entry in bills(). Inbox is a ContentProvider that serves test-filled rows to
 * SmsBillOnSubscribe and SmsBillParser. The QQ test drives QQWebClientWithIntercept by hand
 * through the page loads of a login.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.bill.AddBillActivity;
import com.talnevio.anteater.activity.bill.AddBillBankActivity;
import com.talnevio.anteater.activity.bill.AddBillBankResultActivity;
import com.talnevio.anteater.activity.bill.AddBillBankValActivity;
import com.talnevio.anteater.activity.bill.BillCreditEmailListActivity;
import com.talnevio.anteater.activity.bill.EmailLoginActivity;
import com.talnevio.anteater.activity.bill.EmailLoginStatusActivity;
import com.talnevio.anteater.activity.bill.EmailManagerActivity;
import com.talnevio.anteater.fragment.WebFragment;
import com.talnevio.anteater.model.EmailListModel;
import com.talnevio.anteater.model.SmsBillFormatModel;
import com.talnevio.anteater.util.billUtil.QQWebClientWithIntercept;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.SmsHolder;
import com.talnevio.anteater.util.sms.SmsBillOnSubscribe;
import com.talnevio.anteater.util.sms.SmsBillParser;
import com.talnevio.stubserver.Bills;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;

public class ImportTest extends AppTest {

    /**
     * Opens the add-bill screen from the add button in the home header.
     */
    private static AddBillActivity addBill() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.tv_head_home_addbill));
        return start(AddBillActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Waits for the five-entry bank list, then opens the bank at the given row; rows 1 and 3 lead
     * to the two banks used below.
     */
    private static AddBillBankActivity bank(AddBillActivity add, int row) {
        ListView banks = add.findViewById(R.id.lv_addbill);
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 5);
        clickItem(banks, row);
        return start(AddBillBankActivity.class, shadowOf(add).getNextStartedActivity());
    }

    /**
     * Each value goes into the edit text of the form row at the same position, starting from the
     * first row.
     */
    private static void fill(ListView fields, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((TextView) fields.getAdapter().getView(i, null, fields).findViewById(R.id.et_item_addbillbank)).setText(values[i]);
        }
    }

    @Test
    public void bankImportWithItsErrorsAndWithAVerifyCode() {
        AddBillActivity add = addBill();
        AddBillBankActivity zhaoshang = bank(add, 1);
        // This bank's grid shows two cells, and its submit button stays disabled until the
        // checkbox is ticked.
        assertEquals(2, ((android.widget.GridView) zhaoshang.findViewById(R.id.gv_addbillbank)).getAdapter().getCount());
        assertTrue(!zhaoshang.findViewById(R.id.bt_addbillbank).isEnabled());
        click(zhaoshang.findViewById(R.id.cb_addbillbank));
        click(zhaoshang.findViewById(R.id.bt_addbillbank));
        assertEquals("请输入正确信息", ShadowToast.getTextOfLatestToast());
        ListView fields = zhaoshang.findViewById(R.id.lv_addbillbank);
        // The first password is rejected with an error text on the form; the second leads on to
        // the result screen.
        fill(fields, "6225880112345678", "000000");
        click(zhaoshang.findViewById(R.id.bt_addbillbank));
        TextView error = zhaoshang.findViewById(R.id.tv_addbillbank_error);
        waitFor(() -> error.getText().toString().contains("用户名或密码错误"));
        fill(fields, "6225880112345678", "888888");
        click(zhaoshang.findViewById(R.id.bt_addbillbank));
        waitFor(() -> shadowOf(zhaoshang).peekNextStartedActivity() != null);
        AddBillBankResultActivity result = start(AddBillBankResultActivity.class, shadowOf(zhaoshang).getNextStartedActivity());
        Bills.Bill imported = bills().get(bills().size() - 1);
        // The stored card tail is the last four digits of the typed number: 6225880112345678 gives
        // 5678.
        assertEquals(11000, imported.type);
        assertEquals("5678", imported.value("card_no"));
        click(result.findViewById(R.id.bt_addbillbankresult_doing));
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The doing button returns to tab 0 of MainActivity; the again button reopens
        // AddBillActivity.
        assertEquals(0, home.getIntExtra("ACTION_MAIN_TAB", -1));
        click(result.findViewById(R.id.bt_addbillbankresult_again));
        assertEquals(AddBillActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // Opening the same bank again pre-fills the card number entered before.
        AddBillBankActivity remembered = bank(add, 1);
        ListView rememberedFields = remembered.findViewById(R.id.lv_addbillbank);
        assertEquals("6225880112345678", ((TextView) rememberedFields.getAdapter().getView(0, null, rememberedFields).findViewById(R.id.et_item_addbillbank)).getText().toString());

        AddBillBankActivity guangfa = bank(add, 3);
        click(guangfa.findViewById(R.id.cb_addbillbank));
        // This bank's form has three fields and, once they are accepted, asks for a verification
        // code in AddBillBankValActivity.
        fill(guangfa.findViewById(R.id.lv_addbillbank), "6225680012341111", "0828", "666666");
        click(guangfa.findViewById(R.id.bt_addbillbank));
        waitFor(() -> shadowOf(guangfa).peekNextStartedActivity() != null);
        Intent second = shadowOf(guangfa).getNextStartedActivity();
        assertEquals(AddBillBankValActivity.class.getName(), second.getComponent().getClassName());
        AddBillBankValActivity val = start(AddBillBankValActivity.class, second);
        click(val.findViewById(R.id.bt_addbillbankval));
        // An empty code is refused by a toast, while a wrong code gets an error text on the form.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(val, R.id.et_addbillbankval, "000000");
        click(val.findViewById(R.id.bt_addbillbankval));
        TextView valError = val.findViewById(R.id.tv_addbillbankval_error);
        waitFor(() -> valError.getText().toString().contains("验证码错误"));
        // The code last issued for this login id is noted before a new one is requested.
        String first = server.imports.lastBankCode(second.getStringExtra("id"));
        click(val.findViewById(R.id.tv_addbillbankval));
        // The resend view disables itself once clicked.
        waitFor(() -> !val.findViewById(R.id.tv_addbillbankval).isEnabled());
        // the new code goes to the same login, and only the newest one is taken
        waitFor(() -> !first.equals(server.imports.lastBankCode(second.getStringExtra("id"))));
        String code = server.imports.lastBankCode(second.getStringExtra("id"));
        type(val, R.id.et_addbillbankval, code);
        click(val.findViewById(R.id.bt_addbillbankval));
        waitFor(() -> shadowOf(val).peekNextStartedActivity() != null);
        assertEquals(AddBillBankResultActivity.class.getName(), shadowOf(val).getNextStartedActivity().getComponent().getClassName());
        // The accepted code finishes the import; the card tail 1111 comes from 6225680012341111.
        assertEquals("1111", bills().get(bills().size() - 1).value("card_no"));
    }

    @Test
    public void mailboxImportAndItsManager() {
        AddBillActivity add = addBill();
        click(add.findViewById(R.id.ll_addbill_mail));
        BillCreditEmailListActivity sites = start(BillCreditEmailListActivity.class, shadowOf(add).getNextStartedActivity());
        ListView list = sites.findViewById(R.id.lv_billcreditlist_eamil);
        // There are eight mailbox sites. Row 1 opens the login for @163.com addresses, which also
        // has an authorisation-help view whose click shows a popup.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        clickItem(list, 1);
        Intent loginIntent = shadowOf(sites).getNextStartedActivity();
        EmailLoginActivity login = start(EmailLoginActivity.class, loginIntent);
        assertEquals("@163.com", ((TextView) login.findViewById(R.id.tv_emaillogin_name)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_emaillogin_author).getVisibility());
        click(login.findViewById(R.id.tv_emaillogin_author));
        assertTrue(popup().isShowing());
        // Ticking the checkbox and submitting with empty fields gives the same invalid-input toast
        // as the bank form.
        click(login.findViewById(R.id.cb_emaillogin));
        click(login.findViewById(R.id.bt_emaillogin));
        assertEquals("请输入正确信息", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_emaillogin_name, "demo");
        type(login, R.id.et_emaillogin_pwd, "authcode1");
        click(login.findViewById(R.id.bt_emaillogin));
        EmailLoginStatusActivity status = start(EmailLoginStatusActivity.class, shadowOf(login).getNextStartedActivity());
        waitFor(() -> ((TextView) status.findViewById(R.id.tv_emailloginstatus)).getText().toString().startsWith("导入完成"));
        // The finished import stores card tail 3030, and reopening the same login fills in the
        // name used.
        assertEquals("3030", bills().get(bills().size() - 1).value("card_no"));
        EmailLoginActivity again = start(EmailLoginActivity.class, loginIntent);
        assertEquals("demo", ((TextView) again.findViewById(R.id.et_emaillogin_name)).getText().toString());

        EmailManagerActivity manager = start(EmailManagerActivity.class);
        ListView boxes = manager.findViewById(R.id.lv_emailmanager);
        // The manager lists two mailboxes, with the expired sina one first.
        waitFor(() -> boxes.getAdapter() != null && boxes.getAdapter().getCount() == 2);
        View expired = boxes.getAdapter().getView(0, null, boxes);
        assertEquals("demo@sina.com", ((TextView) expired.findViewById(R.id.tv_item_emailmanager)).getText().toString());
        click(expired.findViewById(R.id.iv_item_emailmanager));
        // The row's icon starts a re-login that carries the address as its name extra, which is
        // why the sina login below types only the password.
        Intent relogin = shadowOf(manager).getNextStartedActivity();
        assertEquals(EmailLoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertEquals("demo@sina.com", relogin.getStringExtra("name"));
        click(expired.findViewById(R.id.tv_item_emailmanager_del));
        // Deleting the expired row leaves the 163 mailbox alone in the list.
        waitFor(() -> boxes.getAdapter().getCount() == 1);
        assertEquals("demo@163.com", ((TextView) boxes.getAdapter().getView(0, null, boxes).findViewById(R.id.tv_item_emailmanager)).getText().toString());
        // the expired mailbox's re-login imports again
        EmailLoginActivity sina = start(EmailLoginActivity.class, relogin);
        click(sina.findViewById(R.id.cb_emaillogin));
        type(sina, R.id.et_emaillogin_pwd, "authcode5");
        click(sina.findViewById(R.id.bt_emaillogin));
        EmailLoginStatusActivity imported = start(EmailLoginStatusActivity.class, shadowOf(sina).getNextStartedActivity());
        waitFor(() -> ((TextView) imported.findViewById(R.id.tv_emailloginstatus)).getText().toString().startsWith("导入完成"));
        assertEquals("5050", bills().get(bills().size() - 1).value("card_no"));
    }

    /** The phone's SMS inbox, filled by the test. */
    public static class Inbox extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection and sort order are ignored: the cursor always has the three columns _id,
            // date and body.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "date", "body"});
            // The lower id bound is read from a selection containing "_id > N". For example, "_id
            // > 2" gives 2, so only ids 3 and up are returned; with no such clause every row
            // qualifies.
            int after = selection.contains("_id >") ? Integer.parseInt(selection.replaceAll(".*_id > (\\d+).*", "$1").trim()) : 0;
            // ROWS is walked from its end, so the last row added comes first.
            for (int i = ROWS.size() - 1; i >= 0; i--) if ((int) ROWS.get(i)[0] > after) cursor.addRow(ROWS.get(i));
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query serves data; the other operations return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void smsBillsAreReadOnceEach() {
        startMain();
        // Installs Inbox as the sms provider, so reads of the inbox reach ROWS.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Calendar january = Calendar.getInstance();
        // All messages are dated 5 January 2027; the first message's due date has no year.
        january.set(2027, Calendar.JANUARY, 5);
        Inbox.ROWS.clear();
        Inbox.ROWS.add(new Object[]{1, january.getTimeInMillis(), "【招商银行】您尾号6688的信用卡本期账单3,120.50元，最低还款312.05元，到期还款日12月23日。"});
        Inbox.ROWS.add(new Object[]{2, january.getTimeInMillis(), "【某某商城】您的订单已发货"});
        // a message with no body, read before the others, is skipped alone
        Inbox.ROWS.add(new Object[]{3, january.getTimeInMillis(), null});
        // The observable reads the inbox, and first() takes its first list and then unsubscribes.
        List<SmsBillFormatModel> bills = Observable.create(new SmsBillOnSubscribe()).toBlocking().first();
        // once unsubscribed, the inbox is no longer watched
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(SmsHolder.SMS_INBOX_URI).isEmpty());
        // There are two entries: the first carries the highest id read, 3, and the second the one
        // bill found. The shop message yields nothing.
        assertEquals(2, bills.size());
        assertEquals(3, bills.get(0).sms_lastid);
        SmsBillFormatModel bill = bills.get(1);
        // The bank name drops the trailing 银行 of the bracketed sender, while the card tail and
        // amount are kept as written.
        assertEquals("招商", bill.bank);
        assertEquals("6688", bill.cardnumber);
        assertEquals("3,120.50", bill.money);
        // A due date of 12月23日 in a January 2027 message is dated to December 2026.
        assertEquals("2026-12-23", bill.due_day);
        Inbox.ROWS.add(new Object[]{4, january.getTimeInMillis(), "【广发银行】尾号1111信用卡账单1,530.20元，最低还款153.02元，还款日2027-02-08。"});
        // Parsing again after a fourth message again yields two entries, with the new bill second,
        // so the bill from row 1 is not returned a second time.
        List<SmsBillFormatModel> next = new SmsBillParser().loadBills(RuntimeEnvironment.getApplication());
        assertEquals(2, next.size());
        assertEquals("1111", next.get(1).cardnumber);
        assertEquals("2027-02-08", next.get(1).due_day);
    }

    @Test
    public void qqMailLogsInThroughItsWebPage() throws Exception {
        startMain();
        // A QQ mailbox model with key 2001 makes the status screen use the web login.
        EmailListModel qq = new EmailListModel();
        qq.key = 2001;
        qq.name = "QQ邮箱";
        qq.username = "10001@qq.com";
        qq.password = "qqpass";
        EmailLoginStatusActivity status = start(EmailLoginStatusActivity.class, new Intent().putExtra("model", qq));
        WebFragment web = (WebFragment) status.getSupportFragmentManager().findFragmentById(R.id.fl_emailloginstatus);
        // The fragment's WebView and web client are private fields, so they are read by
        // reflection.
        java.lang.reflect.Field viewField = WebFragment.class.getDeclaredField("webView");
        java.lang.reflect.Field clientField = WebFragment.class.getDeclaredField("webClient");
        viewField.setAccessible(true);
        clientField.setAccessible(true);
        WebView view = (WebView) viewField.get(web);
        QQWebClientWithIntercept client = (QQWebClientWithIntercept) clientField.get(web);
        // The backend's base URL comes from the anteater.api.host system property.
        String host = System.getProperty("anteater.api.host");
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://ui.ptlogin2.qq.com/cgi-bin/login?"));

        // the page loads: the client fills the form in and submits it, as its script does
        client.onPageFinished(view, host + "/qq/login");
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:") && shadowOf(view).getLastLoadedUrl().contains("10001@qq.com"));
        // The test posts the login form itself, in place of the page's submit.
        HttpURLConnection form = (HttpURLConnection) new URL(host + "/qq/check").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        // %40 encodes the @ of the address.
        form.getOutputStream().write("u=10001%40qq.com&p=qqpass".getBytes(StandardCharsets.UTF_8));
        assertEquals(302, form.getResponseCode());
        String mail = form.getHeaderField("Location");
        assertTrue(mail.startsWith("/qq/mail?sid="));
        // Passing the mailbox URL with its sid back as a finished page makes the client import the
        // bills, here with card tail 7070.
        client.onPageFinished(view, host + mail);
        waitFor(() -> ((TextView) status.findViewById(R.id.tv_emailloginstatus)).getText().toString().startsWith("导入完成"));
        assertEquals("7070", bills().get(bills().size() - 1).value("card_no"));

        // A login page with error=1 makes the status screen show the wrong account-or-password
        // text.
        client.onPageFinished(view, host + "/qq/login?error=1");
        assertEquals("QQ邮箱账号或密码错误", ((TextView) status.findViewById(R.id.tv_emailloginstatus)).getText().toString());
    }
}
