package com.syvetor.store.woorefahdaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginRegisterActivityTest extends ShopTestCase {

    @Test
    public void anEmptyFieldOrAWrongPasswordKeepsTheLoginScreen() throws Exception {
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        login.mUsernameInput.setText("maryam");
        login.mBtnLogin.performClick();
        assertEquals("رمز عبور الزامی است", login.mPasswordInput.getError().toString());
        assertTrue(login.mBtnLogin.isEnabled());

        login.mPasswordInput.setText("golestan");
        login.mBtnLogin.performClick();
        // The reply comes back from Volley's threads, so the test runs the main looper until the
        // message view has text, and fails after ten seconds.
        await(() -> login.mMessage.length() > 0);
        assertEquals("نام کاربری یا رمز عبور اشتباه است", login.mMessage.getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(mApp.getUserSession().userIsLoggedIn());
    }
}
