/*
 * Gives each test a fresh app state and a running stub server, then offers helpers that act as a
 * person would. They start screens, click after the app's click guard, tap by touch, type, and
 * pick from popups. Network answers land on the main looper, so waitFor runs that looper alongside
 * real time until a condition holds, and most other helpers build on it. Every activity built here
 * is recorded so the teardown can close it before stopping the server. A few helpers call the stub
 * server directly over HTTP, using the token the app stored, to set up or check data behind the
 * app's back.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.model.UserJsonModel;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app against the stub server, started anew for each test on a
 * free loopback port that the app's host setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    /**
     * Robolectric keeps static fields from one test to the next: the app's singletons start again
     * as in a new process.
     */
    @Before
    public void newProcess() throws Exception {
        // Each named class keeps its singleton in a static field called instance. Setting that
        // field to null makes the next getInstance build a new one, so no preferences, cache,
        // session or fragment carry over from an earlier test.
        for (String name : new String[]{"util.PreferenceHelper", "util.DataCache", "session.UserSessionManager",
                "fragment.HomeFragment", "fragment.CardFragment", "fragment.LoanFragment", "fragment.TopicFragment",
                "fragment.MyFragment"}) {
            Field field = Class.forName("com.talnevio.anteater." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The Volley queue is dropped as well, so a request left over from the last test cannot
        // deliver into this one.
        Field queue = VolleyHelper.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        MyApplication.active = true;
        server = new StubServer(Paths.get("stubs/server/data"));
        // The host property can only be set once the server has started, because start(0) returns
        // the free port that it bound.
        System.setProperty("anteater.api.host", "http://127.0.0.1:" + server.start(0));
    }

    @After
    public void closeScreensAndServer() {
        // Every screen built during the test is paused, stopped and destroyed before the server
        // goes down, so none of them answers a request after the server is gone.
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself is gone already
            }
        }
        // The list is static, so it must be emptied here or the next test would try to destroy
        // these controllers again.
        controllers.clear();
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds
     * (network answers arrive on it), at most 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before any idling, so one that already holds returns at
            // once without advancing the clock.
            while (!condition.call()) {
                // An AssertionError is not an Exception, so a timeout passes straight through the
                // catch below. Only errors thrown by the condition itself get wrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Advancing the looper clock delivers posted answers and timers. The real sleep
                // gives the server and network threads time to reply.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Filled by build and emptied in the teardown.
     */
    private static final java.util.List<ActivityController<?>> controllers = new java.util.ArrayList<>();

    /** Creates, starts and resumes the activity; it is destroyed after the test, as its screen closes. */
    protected static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        // setClass points the intent at cls, so both a blank intent and one taken from started()
        // open the wanted screen with their extras. setup() takes the activity through to resumed
        // and visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        controllers.add(controller);
        return controller;
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return build(cls, new Intent()).get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return build(cls, intent).get();
    }

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity activity) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each started
        // screen is seen only once. A second call gives the next one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts another, and gives that intent. */
    protected static Intent waitForStart(final Activity activity) {
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent that ended the wait, because calling
        // started() again would return the next intent instead.
        waitFor(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** Clicks as a person would: after the app's one-second click guard. */
    protected static void click(View view) {
        // performClick calls the listener directly, whatever the view's position or visibility.
        // Only tap checks that the view can actually be reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Taps the middle of the view as a finger does, once it is scrolled into sight: the touch goes
     * to whatever the screen shows there, so a view out of reach, or outside its clickable row,
     * does nothing.
     */
    protected static void tap(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle of the view in window coordinates. For example, a 100×40 view at (20, 300) is
        // tapped at (70, 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // A view below the bottom of the screen, hidden, or of zero height fails here rather than
        // letting a touch land on whatever lies there.
        assertTrue("not on the screen", view.isShown() && view.getHeight() > 0 && x < screen.getWidth() && y < screen.getHeight());
        long now = android.os.SystemClock.uptimeMillis();
        // The down and the up land on the same point 50 ms apart, so the view system sees a tap
        // rather than a drag or a long press.
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // a list takes the tap once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * The text's colours, its own and its spans', stand apart from the first background under it
     * (a colour, or the middle of a picture): a contrast ratio of at least 1.5.
     */
    protected static void assertReadable(TextView text) {
        // If no colour or picture is found up to the root, white is assumed.
        int under = android.graphics.Color.WHITE;
        // Other background kinds, such as shapes, are passed over and the search goes on to the
        // parent.
        for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            android.graphics.drawable.Drawable background = v.getBackground();
            if (background instanceof android.graphics.drawable.ColorDrawable) {
                under = ((android.graphics.drawable.ColorDrawable) background).getColor();
                break;
            } else if (background instanceof android.graphics.drawable.BitmapDrawable) {
                android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) background).getBitmap();
                under = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
                break;
            }
        }
        // The text's own colour is tested along with every foreground span in the whole text, so
        // one faint span is enough to fail.
        java.util.List<Integer> colours = new java.util.ArrayList<>(java.util.Collections.singletonList(text.getCurrentTextColor()));
        if (text.getText() instanceof android.text.Spanned) {
            android.text.Spanned spanned = (android.text.Spanned) text.getText();
            for (android.text.style.ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), android.text.style.ForegroundColorSpan.class)) {
                colours.add(span.getForegroundColor());
            }
        }
        for (int colour : colours) {
            // For example, black on white gives (1 + 0.05) / (0 + 0.05) = 21, and mid-grey 128 on
            // white gives about 1.05 / 0.266 ≈ 3.9. Both pass the 1.5 bar.
            double a = luminance(colour), b = luminance(under);
            assertTrue(text.getText() + " can't be read", (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 1.5);
        }
    }

    private static double luminance(int colour) {
        double sum = 0, weights[] = {0.2126, 0.7152, 0.0722};
        int[] parts = {android.graphics.Color.red(colour), android.graphics.Color.green(colour), android.graphics.Color.blue(colour)};
        for (int i = 0; i < 3; i++) {
            double c = parts[i] / 255.0;
            // Each channel is linearised before weighting. For example, 128 / 255 ≈ 0.502 becomes
            // about 0.216, and a grey of 128 has that same luminance because the weights add up to
            // 1.
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /** Taps a row as a person would: after the app's one-second click guard. */
    protected static void clickItem(android.widget.AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No row view is passed in, and the position also serves as the row id.
        list.performItemClick(null, position, position);
    }

    /** The popup window shown last. */
    protected static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The list of the shown CommonSelectPopup. */
    protected static android.widget.ListView popupList() {
        return popup().getContentView().findViewById(R.id.ll_popup_commonselect);
    }

    /** Picks row `index` in the shown CommonSelectPopup, as a tap on its text does, once its rows have loaded. */
    protected static void pick(int index) {
        android.widget.ListView list = popupList();
        // The rows come from a request, so the adapter may still be short when the popup first
        // shows.
        waitFor(() -> list.getAdapter().getCount() > index);
        // A fresh row view is built and its text is clicked, because the popup handles picks on
        // the text view rather than as list item clicks.
        list.getAdapter().getView(index, null, list).findViewById(R.id.tv_item_commonselect).performClick();
    }

    /** Picks a day in the shown CalendarMonthPopup. */
    protected static void pickDay(int day) {
        // Day n is cell n − 1, so pickDay(8) clicks position 7.
        clickItem((android.widget.AdapterView<?>) popup().getContentView().findViewById(R.id.gv_calendarmonth), day - 1);
    }

    /** The shown view under root whose text is the given one. */
    protected static View withText(View root, String text) {
        // The search is depth-first in child order, and the first shown match wins, so hidden
        // copies of the same text are skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the button with this text on the dialog shown last, once it shows. */
    protected static void clickInDialog(String text) {
        // The wait covers both the dialog showing and its button being laid out with this text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** The dialog of this kind shown last, once it shows. */
    protected static <T extends android.app.Dialog> T waitForDialog(Class<T> kind) {
        waitFor(() -> kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return kind.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * setText only, with no key events, so any listener that reacts to typing sees one change.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Starts the app from its launcher screen, the guide seen before, as the demo user: the start
     * loads the banks, checks the token and opens the main screen.
     */
    protected static MainActivity startMain() {
        // The session must exist before the welcome screen runs, because the start checks the
        // stored token.
        loginDemoUser();
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("GUIDE_IS_DONE", true);
        prefs.putInt("VERSION_CODE", 1);
        // The welcome screen starts MainActivity on its own once the start-up requests have been
        // answered.
        Intent main = waitForStart(start(WelcomeActivity.class));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started with the intent the welcome screen built, so any extras it set
        // are passed along.
        return start(MainActivity.class, main);
    }

    /** Home, add bill, manual entry, then the row of a kind of bill: the way a person reaches its list. */
    protected static <T extends Activity> ActivityController<T> openFromManualEntry(Class<T> list, int row) {
        MainActivity main = startMain();
        click(main.findViewById(R.id.tv_head_home_addbill));
        // Each step starts the screen with the intent the previous one just asked for, keeping the
        // app's extras along the path.
        Activity add = start(com.talnevio.anteater.activity.bill.AddBillActivity.class, started(main));
        click(add.findViewById(R.id.ll_addbill_input));
        Activity input = start(com.talnevio.anteater.activity.bill.AddBillInputActivity.class, started(add));
        click(input.findViewById(row));
        // The last screen is built rather than started, so the caller gets its controller and can
        // pause and resume it to reload.
        return build(list, started(input));
    }

    /** The logged-in user's bills in the stub server. */
    protected static java.util.List<com.talnevio.stubserver.Bills.Bill> bills() {
        // The account is found through the token the app stored, so this follows whoever the app
        // is logged in as.
        return server.bills.billsOf(server.accounts.byToken(PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString("TOKEN")));
    }

    /** The end of a pull from the end of a list, where its mode lets it. */
    @SuppressWarnings("unchecked")
    protected static void pullUp(com.handmark.pulltorefresh.library.PullToRefreshListView pull) throws Exception {
        // The assertion makes sure the list's mode allows a pull from the end before one is
        // simulated.
        assertTrue(pull.getMode().showFooterLoadingLayout());
        // The refresh listener is private to the pull-to-refresh library, so it is read by
        // reflection and called as a finished pull-up would call it.
        Field listener = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<android.widget.ListView>) listener.get(pull)).onPullUpToRefresh(pull);
    }

    /** Calls a service of the stub server as the logged-in user, as another device of theirs would. */
    protected static void call(String service, String form) {
        String token = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString("TOKEN");
        // A reply that does not begin with res 1 fails the test, so setup calls cannot fail
        // without being noticed.
        assertTrue(post(service + "?token=" + token, form).startsWith("{\"res\":1"));
    }

    /** Posts a form to a service of the stub server and answers the body of its reply. */
    private static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("anteater.api.host") + "/v1/" + path).openConnection();
            // Turning output on makes HttpURLConnection send a POST, with the form as its body.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            // On an error status getInputStream throws, and that becomes an AssertionError below.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the demo user in through the server, and stores the session as LoginActivity does. */
    protected static void loginDemoUser() {
        // The demo credentials are the same ones the login test types, and the reply is parsed
        // into the same model the app uses.
        UserJsonModel user = GsonHelper.createGson().fromJson(post("user.login", "mobile=13800000000&password=123456"), UserJsonModel.class);
        // The token is committed at once, so the app and the server calls read it straight away.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putStringAndCommit("TOKEN", user.data.token);
        UserSessionManager.getInstance().saveUser(user.data);
    }
}
