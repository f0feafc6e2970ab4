package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.host.ShadowPlayServices;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Login-connect form (a device with Play services), register and forgot password. */
public class LoginConnectActivityTest extends AppTest {

    @Before
    public void withPlayServices() {
        ShadowPlayServices.present = true;
    }

    @After
    public void withoutPlayServices() {
        ShadowPlayServices.present = false;
    }

    private Activity openLoginConnect() {
        Activity splash = launchApp();
        // the splash may already have entered by itself (no ad to show)
        Activity form = splash instanceof SplashscreenActivity ? click(splash, "login_enter_btn") : splash;
        assertEquals(LoginConnectActivity.class, form.getClass());
        return form;
    }

    private Activity signIn(Activity form, String email, String password) {
        type(form, "email_et", email);
        type(form, "password_et", password);
        return click(form, "sign_in_btn");
    }

    private Activity confirmDialog() {
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return host.settle();
    }

    // a known e-mail and password sign in and land on the main screen with the user stored
    @Test
    public void signInWithEmail() {
        assertEquals(MainLayoutActivity.class, signIn(openLoginConnect(), "demo@example.com", "demo1234").getClass());
        assertEquals("user-1", SharedPreferencesHelper.getUser().getId());
    }

    // the form's checks stop a bad e-mail or a short password before any request; a wrong password gets the alert
    @Test
    public void signInChecksAndWrongPassword() {
        Activity form = openLoginConnect();
        signIn(form, "demo.example.com", "demo1234");
        assertEquals(form.getString(R.string.invalid_value_for_email), ((TextView) view(form, "email_et")).getError().toString());
        signIn(form, "demo@example.com", "abcd");
        assertEquals(form.getString(R.string.invalid_value_for_password), ((TextView) view(form, "password_et")).getError().toString());
        assertEquals(LoginConnectActivity.class, signIn(form, "demo@example.com", "wrong1234").getClass());
        assertTrue(dialogTexts().contains(form.getString(R.string.invalid_parameters)));
        assertNull(SharedPreferencesHelper.getUser());
    }

    // the Facebook and Google stand-ins sign nobody in: an alert, no user
    @Test
    public void socialSignInSignsNobodyIn() {
        Activity form = openLoginConnect();
        for (String button : new String[]{"sign_in_fb_btn", "sign_in_google_btn"}) {
            assertEquals(LoginConnectActivity.class, click(form, button).getClass());
            assertTrue(dialogTexts().contains(form.getString(R.string.social_login_failed)));
            host.dialog().dismiss();
        }
        assertNull(SharedPreferencesHelper.getUser());
    }

    // skipping (the reseller allows it): a skip user's settings have no account rows, but create-account,
    // which restarts at the splash (which may enter the form by itself)
    @Test
    public void skipLogin() {
        Activity main = click(openLoginConnect(), "skip_login_btn");
        assertEquals(MainLayoutActivity.class, main.getClass());
        assertTrue(SharedPreferencesHelper.getLoggedWithSkip());
        assertNull(SharedPreferencesHelper.getUser());

        Activity settings = host.launch(SettingsActivity.class, new Intent());
        ListView list = (ListView) view(settings, "settings_listview");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((AppSetting) list.getAdapter().getItem(i)).getTag());
        }
        assertTrue(rows.contains("language"));
        assertFalse(rows.contains("logout") || rows.contains("profile"));
        list.performItemClick(null, rows.indexOf("createAccount"), 0);
        Activity next = host.settle();
        assertTrue(settings.isFinishing() && (next instanceof SplashscreenActivity || next instanceof LoginConnectActivity));
        assertFalse(SharedPreferencesHelper.getLoggedWithSkip());
    }

    // a new account is created on the backend and signs in; the same e-mail cannot register twice
    @Test
    public void registerThenLogIn() {
        Activity register = click(openLoginConnect(), "sign_up");
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, "register_firstname", "Ana");
        type(register, "register_lastname", "Ruiz");
        type(register, "register_email", "ana@example.com");
        type(register, "register_password", "ana12");
        click(register, "register_btn");
        assertEquals(register.getString(R.string.invalid_value_for_password), ((TextView) view(register, "register_password")).getError().toString());
        type(register, "register_password", "ana123");
        assertEquals(MainLayoutActivity.class, click(register, "register_btn").getClass());
        assertEquals("Ana", SharedPreferencesHelper.getUser().getFirstname());

        SharedPreferencesHelper.logOut();
        Activity again = host.launch(RegisterActivity.class, new Intent());
        type(again, "register_firstname", "Ana");
        type(again, "register_email", "ana@example.com");
        type(again, "register_password", "other1234");
        assertEquals(RegisterActivity.class, click(again, "register_btn").getClass());
        assertTrue(dialogTexts().contains(again.getString(R.string.register_failed)));

        // the new account signs in from the form like any other
        assertEquals(MainLayoutActivity.class, signIn(openLoginConnect(), "ana@example.com", "ana123").getClass());
    }

    // a known e-mail gets the "sent" alert, whose OK opens the login screen
    @Test
    public void forgotPasswordKnownEmail() {
        Activity forgot = click(openLoginConnect(), "forgot_password");
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        type(forgot, "forgot_password_email", "demo@example.com");
        click(forgot, "forgot_password_btn");
        confirmDialog();
        assertTrue(dialogTexts().contains(forgot.getString(R.string.email_has_been_sent)));
        assertEquals(LoginActivity.class, confirmDialog().getClass());
    }

    // an unknown or malformed e-mail gets the "invalid e-mail" alert
    @Test
    public void forgotPasswordUnknownEmail() {
        Activity forgot = click(openLoginConnect(), "forgot_password");
        for (String email : new String[]{"nobody@example.com", "not-an-email"}) {
            type(forgot, "forgot_password_email", email);
            click(forgot, "forgot_password_btn");
            confirmDialog();
            assertTrue(dialogTexts().contains(forgot.getString(R.string.invalid_email_address_text)));
            host.dialog().dismiss();
        }
    }
}
