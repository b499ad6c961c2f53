/*
 * Tests for the "my" tab and the screens it opens: messages, profile editing with an avatar
 * upload, and password change. The tests run against the stub server that AppTest exposes as
 * `server`. Rows are found by their text inside the tab's scroll view and tapped. The started
 * intent is then read from the activity shadow. Server-side state is checked through the server's
 * accounts store and the session's token.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevio.anteater.activity.EditPwdActivity;
import com.talnevio.anteater.activity.HelpActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.MessageActivity;
import com.talnevio.anteater.activity.SettingActivity;
import com.talnevio.anteater.activity.TopicListActivity;
import com.talnevio.anteater.activity.UserInfoActivity;
import com.talnevio.anteater.activity.bill.AddBillActivity;
import com.talnevio.anteater.activity.bill.BillAllListActivity;
import com.talnevio.anteater.session.UserSessionManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class MyTabTest extends AppTest {

    /** Taps the row's word on the tab, scrolled to as a person scrolls, and gives the screen it opens. */
    private static Intent opens(MainActivity main, String row) {
        // withText searches only the tab's scroll container, so the row's word must be unique
        // within it.
        tap(withText(main.findViewById(R.id.scroll), row));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void myTabShowsTheUserAndOpensEachRow() {
        MainActivity main = startMain();
        main.selectTab(4);
        waitFor(() -> "演示用户".equals(((TextView) main.findViewById(R.id.tv_my_nickname)).getText().toString()));
        // The unread flag arrives asynchronously; selecting tab 4 again after it is set is what
        // refreshes the dot shown here.
        waitFor(main::hasUnreadMessage);
        main.selectTab(4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_my_noread).getVisibility());
        assertNotNull(((ImageView) main.findViewById(R.id.iv_my_noread)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.iv_my)).getDrawable());
        assertEquals(UserInfoActivity.class.getName(), opens(main, "个人信息").getComponent().getClassName());
        assertEquals(MessageActivity.class.getName(), opens(main, "消息").getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), opens(main, "设置").getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), opens(main, "帮助与客服").getComponent().getClassName());
        assertEquals(AddBillActivity.class.getName(), opens(main, "添加账单").getComponent().getClassName());
        assertEquals(BillAllListActivity.class.getName(), opens(main, "账单汇总").getComponent().getClassName());
        Intent feedback = opens(main, "意见反馈");
        assertEquals(TopicListActivity.class.getName(), feedback.getComponent().getClassName());
        // A default of 0 would mean the category extra is missing.
        assertEquals(105, feedback.getIntExtra("TOPIC_CATEGORY", 0));
        assertEquals("意见反馈", feedback.getStringExtra("TOPIC_CATEGORY_NAME"));
        assertEquals("我的钱社", opens(main, "我的钱社").getStringExtra("TOPIC_CATEGORY_NAME"));
        // The invite row starts no activity, so the intent is null; it shows a popup instead.
        assertEquals(null, opens(main, "邀请好友"));
        assertTrue(popup().isShowing());
    }

    @Test
    public void messagesAreListedAndReadSoTheDotGoes() {
        // A second main activity is built from the same intent and kept as a controller, so it can
        // be paused and resumed after the message screen has loaded.
        ActivityController<MainActivity> main = build(MainActivity.class, startMain().getIntent());
        waitFor(main.get()::hasUnreadMessage);
        MessageActivity messages = start(MessageActivity.class);
        ListView list = messages.findViewById(R.id.lv_message);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Position 2 is the third and last message row, built fresh with a null convert view.
        assertEquals("欢迎使用账单日", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_item_message_type)).getText().toString());
        // Pause and resume make the main screen check unread messages again; after the message
        // list was opened, the server reports none.
        main.pause().resume();
        waitFor(() -> !main.get().hasUnreadMessage());
        main.get().selectTab(4);
        assertEquals(View.GONE, main.get().findViewById(R.id.iv_my_noread).getVisibility());
    }

    @Test
    public void profileChecksTheEmailAndUploadsTheAvatar() throws Exception {
        startMain();
        UserInfoActivity profile = start(UserInfoActivity.class);
        assertEquals("13800000000", ((TextView) profile.findViewById(R.id.tv_userinfo_mobile)).getText().toString());
        type(profile, R.id.et_userinfo_nickname, "小明");
        type(profile, R.id.et_userinfo_email, "not-an-email");
        click(profile.findViewById(R.id.bt_userinfo));
        // The bad email is rejected locally at once, so the toast is read without waiting and
        // nothing is sent.
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.et_userinfo_email, "xm@example.com");
        click(profile.findViewById(R.id.bt_userinfo));
        waitForToast("保存成功");
        // The saved nickname is checked on the server account that matches the session token.
        assertEquals("小明", server.accounts.byToken(UserSessionManager.getInstance().getUser().token).nickname);

        click(profile.findViewById(R.id.ll_userinfo_avatar));
        click(popup().getContentView().findViewById(R.id.ll_choosecamera));
        // The camera is started for a result; its EXTRA_OUTPUT URI is the file the app will read
        // the photo from.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // The result carries no data intent, so the app must take the photo from the file it named
        // in the request.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("设置成功");
        assertTrue(UserSessionManager.getInstance().getUser().avatar.contains("/img/upload_"));
        // the My tab asks for it at its size
        try (java.io.InputStream shown = new java.net.URL(UserSessionManager.getInstance().getUser().avatar + "@180h_180w_60Q").openStream()) {
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}, shown.readAllBytes());
        }
        // After the upload, the profile sets RESULT_OK for whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void passwordChangeNeedsTheOldOne() {
        startMain();
        EditPwdActivity activity = start(EditPwdActivity.class);
        type(activity, R.id.et_editpwd_old, "000000");
        type(activity, R.id.et_editpwd_new, "abcdef");
        click(activity.findViewById(R.id.bt_editpwd));
        // The server rejects a wrong old password; the same new password then succeeds with the
        // right one.
        waitForToast("原密码错误");
        type(activity, R.id.et_editpwd_old, "123456");
        click(activity.findViewById(R.id.bt_editpwd));
        waitForToast("修改成功");
        // finish only marks the activity as finishing; nothing here destroys it.
        assertTrue(activity.isFinishing());
        // The session token still finds the account after the change.
        assertNotNull(server.accounts.byToken(UserSessionManager.getInstance().getUser().token));
        assertFalse(activity.isDestroyed());
    }
}
