package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.RegisterDialogFragment;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Settings and the screens it opens, language, login code, instructions and the register dialog. */
public class AccountSettingsTest extends AppTest {

    // a cold first run may take longer than one quiet spell to reach a screen
    private Activity await(Class<?> cls, Activity current) {
        // Settles at most five times and stops once the current activity is a cls. It returns the
        // last activity even when that is not a cls, so the caller's assertion reports the
        // mismatch.
        for (int i = 0; i < 5 && !cls.isInstance(current); i++) {
            current = host.settle();
        }
        return current;
    }

    private Activity open(Class<? extends Activity> cls) {
        // Uses an explicit intent built from the application context; the activity host.launch
        // returns is the one the tests act on.
        return host.launch(cls, new Intent(host.app(), cls));
    }

    private static List<String> rows(Activity activity, String listId) {
        List<String> out = new ArrayList<>();
        // Each row is built by the adapter's getView with no view to recycle and read as a
        // TextView. The list keeps position order, and a row layout that is not a TextView fails
        // the cast.
        ListAdapter adapter = ((ListView) view(activity, listId)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, (ListView) view(activity, listId))).getText().toString());
        }
        return out;
    }

    private Activity tapRow(Activity activity, String listId, String text) {
        ListView list = (ListView) view(activity, listId);
        // The position is the row's index among the texts from rows; the clicked view is passed as
        // null, so only the position and id 0 reach the item listener.
        list.performItemClick(null, rows(activity, listId).indexOf(text), 0);
        return host.settle();
    }

    private Activity confirmDialog() {
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return host.settle();
    }

    // the reseller's rows each open their screen; the version text shows
    @Test
    public void settingsRowsOpenTheirScreens() {
        logInToMain("demo", "demo1234");
        Activity settings = open(SettingsActivity.class);
        assertEquals("v. 3.7.43", ((TextView) view(settings, "version_text")).getText().toString());
        // Insertion order is kept, so the rows are tapped in this order. A key cannot repeat,
        // which is why Privacy policy, another web page, is checked separately by its URL.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Profile", ProfileActivity.class);
        screens.put("Link account", LinkAccountActivity.class);
        screens.put("My services", ProfileServicesActivity.class);
        screens.put("Inbox", InboxActivity.class);
        screens.put("Language", LanguageActivity.class);
        screens.put("Instructions", InstructionActivity.class);
        screens.put("Reminders", ReminderActivity.class);
        screens.put("Login code", LoginCodeActivity.class);
        screens.put("Payment information", WebViewActivity.class);
        screens.put("Cellular data", CellularDataActivity.class);
        screens.put("Terms of use", WebViewActivity.class);
        for (Map.Entry<String, Class<?>> e : screens.entrySet()) {
            Activity screen = tapRow(settings, "settings_listview", e.getKey());
            assertEquals(e.getKey(), e.getValue(), screen.getClass());
            // Finishing the opened screen must bring settings back to the front, so each following
            // tap acts on the same settings list.
            screen.finish();
            assertEquals(settings, host.settle());
        }
        Activity terms = tapRow(settings, "settings_listview", "Privacy policy");
        assertEquals(host.backend().base() + "/pages/privacy", terms.getIntent().getStringExtra("intentWebURL"));
    }

    // logout asks first, then drops the stored user, closes the floating player and restarts at the splash
    @Test
    public void logoutReturnsToSplash() {
        logInToMain("demo", "demo1234");
        Activity settings = open(SettingsActivity.class);
        // Kept so that the splash found after logout can be checked to be a new instance rather
        // than this one.
        Activity firstSplash = host.last(SplashscreenActivity.class);
        tapRow(settings, "settings_listview", "Log out");
        confirmDialog();
        // a new splash was started (it may have entered the login screen by itself since)
        assertNotSame(firstSplash, host.last(SplashscreenActivity.class));
        assertNull(SharedPreferencesHelper.getUser());
        // The close-float action must be among the broadcasts sent during the test.
        assertTrue(shadowOf(host.app()).getBroadcastIntents().stream()
                .anyMatch(i -> settings.getString(R.string.close_float_action).equals(i.getAction())));
    }

    // debug mode turns on at the 8th tap on the image, not before
    @Test
    public void eightTapsTurnOnDebugMode() {
        logInToMain("demo", "demo1234");
        Activity settings = open(SettingsActivity.class);
        // Seven taps leave debug mode off; the eighth turns it on.
        for (int i = 0; i < 7; i++) {
            view(settings, "settings_image").performClick();
        }
        assertFalse(SharedPreferencesHelper.isDebugMode());
        view(settings, "settings_image").performClick();
        assertTrue(SharedPreferencesHelper.isDebugMode());
    }

    // choosing a language stores it; OK on the snackbar restarts the app in it
    @Test
    public void languageRestartsAppInIt() {
        Activity before = logInToMain("demo", "demo1234");
        Activity languages = open(LanguageActivity.class);
        List<String> rows = rows(languages, "recordings_listview");
        assertTrue(rows.contains("English"));
        // Tapping the español row stores the code ES in preferences.
        tapRow(languages, "recordings_listview", "español");
        assertEquals("ES", SharedPreferencesHelper.getSelectedLanguage());
        // click returns the activity in front after the snackbar action, here the restarted one.
        Activity restarted = click(languages, "snackbar_action");
        assertTrue(before.isFinishing() && languages.isFinishing());
        assertEquals("es", restarted.getResources().getConfiguration().locale.getLanguage());
        // enter moves the restarted app past its start screen; await allows extra settles for the
        // main screen to arrive.
        Activity main = await(MainLayoutActivity.class, enter(restarted));
        assertEquals(MainLayoutActivity.class, main.getClass());
        assertEquals("es", main.getResources().getConfiguration().locale.getLanguage());
    }

    // with no reseller stored there are no languages: a logged-out user's OK on the snackbar, and back, open the login
    @Test
    public void noLanguagesWithoutResellerLeadToLogin() {
        // No login happens, so no reseller is stored and the language list stays empty.
        Activity languages = open(LanguageActivity.class);
        click(languages, "snackbar_action");
        Activity login = host.last(LoginActivity.class);
        assertTrue(login != null);
        languages.onBackPressed();
        host.settle();
        // Back opens a login again: a new LoginActivity replaces the one found before.
        assertTrue(host.last(LoginActivity.class) != login);
    }

    // a tap gets a code from the backend with its 60 s countdown; a second tap while it runs gets none
    @Test
    public void loginCodeCountdown() {
        logInToMain("demo", "demo1234");
        Activity code = open(LoginCodeActivity.class);
        assertEquals(code.getString(R.string.get_code), ((TextView) view(code, "login_code_progress_tv")).getText().toString());
        click(code, "login_code_progress_wrapper");
        String shown = ((TextView) view(code, "login_code_tv")).getText().toString();
        // The shown code must be exactly six digits.
        assertTrue(shown, shown.matches("\\d{6}"));
        host.advance(2000);
        // After 2 of the 60 seconds the label is counting down; the pattern accepts 00:50 to
        // 00:59.
        assertTrue(((TextView) view(code, "login_code_progress_tv")).getText().toString().matches("00:5\\d"));

        // Counting the backend requests before the second tap shows that this tap sends none.
        int requests = host.backend().requests().size();
        click(code, "login_code_progress_wrapper");
        assertEquals(code.getString(R.string.code_active), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, host.backend().requests().size());

        // Advancing 60 s more, 62 s in all, passes the end of the countdown, so the label resets
        // and the code is cleared.
        host.advance(60000);
        assertEquals(code.getString(R.string.get_code), ((TextView) view(code, "login_code_progress_tv")).getText().toString());
        assertEquals("", ((TextView) view(code, "login_code_tv")).getText().toString());
    }

    // the profile shows the stored user; an edited country is saved on the backend and stored
    @Test
    public void profileEditSaved() {
        logInToMain("demo", "demo1234");
        Activity profile = open(ProfileActivity.class);
        assertEquals("Demo", ((TextView) view(profile, "profile_firstname")).getText().toString());
        assertEquals("US", ((TextView) view(profile, "profile_country")).getText().toString());
        type(profile, "profile_country", "MX");
        click(profile, "profile_save_btn");
        assertEquals("MX", SharedPreferencesHelper.getUser().getCountry());
        // The backend's users data, read as JSON text, must hold the new country.
        assertTrue(host.backend().data("users").toString().contains("\"country\":\"MX\""));
    }

    // the user's services with their dates; the cellular-data switch is kept
    @Test
    public void servicesAndCellularData() {
        logInToMain("maria", "maria1234");
        Activity services = open(ProfileServicesActivity.class);
        // Only the prefix of the first row is compared, so its date part is left unchecked.
        assertTrue(rows(services, "profile_services_listview").get(0).startsWith("Premium, active to"));

        Activity cellular = open(CellularDataActivity.class);
        CompoundButton toggle = (CompoundButton) view(cellular, "cellular_data_switch");
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // With a default of true, a false read proves the switch wrote false under
        // USE_CELLULAR_DATA.
        assertFalse(AppController.getInstance().getContentSharedPreferences()
                .getBoolean(CellularDataActivity.USE_CELLULAR_DATA, true));
        // A freshly opened screen reads the stored value, so its switch starts off.
        assertFalse(((CompoundButton) view(open(CellularDataActivity.class), "cellular_data_switch")).isChecked());
    }

    // the Spanish instruction image for "ES"; reset turns the instructions back on with an alert
    @Test
    public void instructionsImageAndReset() {
        logInToMain("demo", "demo1234");
        // Stored before the screen opens, so the screen picks its image for ES.
        SharedPreferencesHelper.putLanguage("ES");
        Activity instructions = open(InstructionActivity.class);
        assertEquals(R.drawable.instruction_1_portrait_es,
                shadowOf(((ImageView) view(instructions, "settings_instructions_imageview")).getDrawable()).getCreatedFromResId());
        // Turning the instructions off first gives the reset something to change; the handler is
        // called directly with a null view.
        SharedPreferencesHelper.putInstructions(false);
        ((InstructionActivity) instructions).resetInstructions(null);
        assertTrue(dialogTexts().contains(instructions.getString(R.string.successfully_changed_instructions_text)));
    }

    // the register dialog (no arguments from getInstance) logs the skip user out and opens the login-connect form
    @Test
    public void registerDialogLeadsToLoginConnect() {
        launchApp();
        // Marks the session as logged in with skip, the state the register dialog then clears.
        SharedPreferencesHelper.putLoggedWithSkip(true);
        AppCompatActivity main = (AppCompatActivity) host.launch(MainLayoutActivity.class, new Intent());
        RegisterDialogFragment.getInstance().show(main.getSupportFragmentManager(), "register");
        host.settle();
        assertTrue(dialogTexts().contains(main.getString(R.string.you_need_register_to_use_favorites)));
        ((TextView) host.dialog().findViewById(R.id.dialog_register_btn)).performClick();
        assertEquals(LoginConnectActivity.class, host.settle().getClass());
        assertFalse(SharedPreferencesHelper.getLoggedWithSkip());
    }
}
