/*
 * Drives LoginActivity against the test server: asking for an SMS code, the countdown on the code
 * label, the order of the input checks, and a login that stores PhoneNum and Session. Each test
 * opens the screen from MainActivity's login button. It reads the code the app stored under
 * VerifyCode, so no code has to be guessed.
 */
package com.wellator.streetmap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginActivityTest extends AppTestCase {
    /**
     * Kept so the first test can destroy the activity and then check that the countdown stops.
     */
    private ActivityController<LoginActivity> controller;

    private LoginActivity openFromMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_login).performClick();
        Intent intent = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return controller.get();
    }

    private static void type(LoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    @Test
    public void logsInWithTheSmsCodeAndStoresTheLogin() throws Exception {
        LoginActivity login = openFromMain();
        login.findViewById(R.id.btn_user).performClick();
        // The two links open pages titled 使用条款 and 隐私政策, read from the next started intent.
        assertEquals("使用条款", nextStarted(login).getStringExtra("TITLE"));
        login.findViewById(R.id.btn_privacy).performClick();
        assertEquals("隐私政策", nextStarted(login).getStringExtra("TITLE"));

        type(login, R.id.phone_num, "13900000001");
        login.findViewById(R.id.btn_code).performClick();
        // The wait ends once the app has stored the four-digit code from the reply under
        // VerifyCode.
        waitFor(() -> QukanUtils.getValueString("VerifyCode").length() == 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after asking, the label is counting down and starts with 再次获取(29.
        assertTrue(((TextView) login.findViewById(R.id.code_tips)).getText().toString().startsWith("再次获取(29"));

        type(login, R.id.code_num, QukanUtils.getValueString("VerifyCode"));
        ((CheckBox) login.findViewById(R.id.btn_checkbox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing());
        assertEquals("13900000001", QukanUtils.getValueString("PhoneNum"));
        // A successful login finishes the screen and stores the phone number and a 36-character
        // Session.
        assertEquals(36, QukanUtils.getValueString("Session").length());

        controller.pause().stop().destroy();
        TextView tips = login.findViewById(R.id.code_tips);
        String shown = tips.getText().toString();
        // After destroy, five more seconds leave the label text unchanged, so the countdown must
        // stop when the screen goes away.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, tips.getText().toString());
    }

    @Test
    public void checksPhoneCodeTermsAndCooldownBeforeAsking() throws Exception {
        LoginActivity login = openFromMain();
        type(login, R.id.phone_num, "1390000");
        login.findViewById(R.id.btn_code).performClick();
        // A seven-digit phone number is refused with the same toast by both buttons.
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.phone_num, "13900000002");
        login.findViewById(R.id.btn_code).performClick();
        waitFor(() -> QukanUtils.getValueString("VerifyCode").length() == 4);
        login.findViewById(R.id.btn_code).performClick();
        // A second ask during the cooldown only shows a wait toast; idling 305 seconds brings the
        // label back to 获取验证码.
        assertEquals("请稍后重新获取验证码", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(305));
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.code_tips)).getText().toString());

        type(login, R.id.code_num, "123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请填写四位验证码", ShadowToast.getTextOfLatestToast());
        // Picks a four-digit code that differs from the stored one, so the server has to refuse
        // it.
        String wrong = QukanUtils.getValueString("VerifyCode").equals("0000") ? "1111" : "0000";
        type(login, R.id.code_num, wrong);
        login.findViewById(R.id.btn_login).performClick();
        // The terms check comes after the code-length check and before any request is sent.
        assertEquals("请阅读使用协议、隐私协议，并打上勾", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.btn_checkbox)).setChecked(true);
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // The toast was reset first, so the wait sees only this reply's toast. A refused login
        // shows the network error toast, keeps the screen open and stores no Session.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", QukanUtils.getValueString("Session"));

        login.findViewById(R.id.btn_back).performClick();
        assertTrue(login.isFinishing());
    }
}
