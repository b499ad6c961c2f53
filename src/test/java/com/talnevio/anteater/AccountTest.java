/*
 * Drives the login, registration and password-reset screens against the stub server, typing into
 * their fields and pressing their buttons as a person would. Each test waits for what comes back
 * from the network: a toast, a started screen, a countdown on the code button, or the screen
 * finishing itself. The session and the stored token are then checked against the account the stub
 * server holds.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talnevio.anteater.activity.AgreementActivity;
import com.talnevio.anteater.activity.ForgetpwdActivity;
import com.talnevio.anteater.activity.LoginActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.RegisterActivity;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {

    @Test
    public void loginChecksItsFieldsAndThePassword() {
        // Nothing has been typed yet, so the screen's own empty-field check must answer before any
        // request is sent.
        LoginActivity activity = start(LoginActivity.class);
        click(activity.findViewById(R.id.bt_login));
        waitForToast(activity.getString(R.string.error_editnumber));
        type(activity, R.id.et_login_username, "13800000000");
        type(activity, R.id.et_login_pwd, "wrong");
        click(activity.findViewById(R.id.bt_login));
        // A known number with a wrong password is refused by the server, and its message comes
        // back as a toast while the session stays logged out.
        waitForToast("手机号或密码错误");
        assertFalse(UserSessionManager.getInstance().isLoggedIn());
        type(activity, R.id.et_login_pwd, "123456");
        click(activity.findViewById(R.id.bt_login));
        // The right password leads to MainActivity. The wait is needed because the login answer
        // arrives on the main looper only after the network round trip.
        assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertTrue(UserSessionManager.getInstance().isLoggedIn());
        assertEquals("13800000000", UserSessionManager.getInstance().getUser().mobile);
    }

    @Test
    public void registerWithTheTextedCode() {
        RegisterActivity activity = start(RegisterActivity.class);
        click(activity.findViewById(R.id.tv_register_agreement));
        // The agreement link opens its own screen without leaving the form, so the registration
        // goes on in the same activity.
        assertEquals(AgreementActivity.class.getName(), started(activity).getComponent().getClassName());
        type(activity, R.id.et_register_username, "13911112222");
        click(activity.findViewById(R.id.tv_register_verify_code));
        final android.widget.TextView codeButton = activity.findViewById(R.id.tv_register_verify_code);
        // The countdown text shows only once the code request has been answered, so after this
        // wait the stub server holds a code for the number.
        waitFor(() -> codeButton.getText().toString().startsWith("重新发送("));
        // Picks a code that is sure to be wrong: if the server's last code for the number is
        // 000000 the test types 111111, and otherwise it types 000000.
        type(activity, R.id.et_register_verify_code, "000000".equals(server.accounts.lastCode("13911112222")) ? "111111" : "000000");
        type(activity, R.id.et_register_pwd, "secret");
        click(activity.findViewById(R.id.bt_register));
        waitForToast("验证码错误");
        type(activity, R.id.et_register_verify_code, server.accounts.lastCode("13911112222"));
        click(activity.findViewById(R.id.bt_register));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserSessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() {
        ForgetpwdActivity activity = start(ForgetpwdActivity.class);
        type(activity, R.id.et_forgetpwd_username, "13800000000");
        click(activity.findViewById(R.id.tv_forgetpwd_verify_code));
        // This wait is on the server's record rather than the button, because lastCode stays null
        // until the request has arrived.
        waitFor(() -> server.accounts.lastCode("13800000000") != null);
        type(activity, R.id.et_forgetpwd_verify_code, server.accounts.lastCode("13800000000"));
        type(activity, R.id.et_forgetpwd_pwd, "654321");
        click(activity.findViewById(R.id.bt_forgetpwd));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The token the app stored after the reset must map to the demo account, which shows the
        // reset also leaves the user logged in.
        String token = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString("TOKEN");
        assertEquals("13800000000", server.accounts.byToken(token).mobile);
    }
}
