package com.garrilin.streannott.inside_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.inside_game.view.CashOutActivity;
import com.garrilin.streannott.inside_game.view.InsideGameMainActivity;
import com.garrilin.streannott.inside_game.view.InsideGamePlayActivity;
import com.garrilin.streannott.inside_game.view.LeaderBoardActivity;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Issue 13: the inside game's home, play screen, leaderboards, extra lives, won prizes and cash out. */
public class InsideGameTest extends AppTest {

    // the home, after the terms are accepted: the user's balance, greeting, lives and prizes, and the countdown to the next game
    @Test
    public void homeShowsUserAndNextGame() {
        Activity home = openGame(true);
        List<String> t = texts(home);
        assertTrue(t.toString(), t.containsAll(List.of("Hi Demo", "$0.25", "x 1", "Extra lives    2", "Next game starts in", "Today's prize: $100.00")));
        assertTrue(t.toString(), t.contains("00:01:39") || t.contains("00:01:40"));
        assertTrue(SharedPreferencesHelper.isInsideGameTermsOfUseAccepted());
    }

    // a game starting now: the play screen opens, shows the first question; a right answer is marked right, a wrong one wrong
    // by the stand-in's check; at the end the game's figures
    @Test
    public void playGameMarksRightAndWrongAnswers() {
        game().addProperty("startsInSeconds", 25);
        openGame(true);
        Activity play = host.advance(5000);
        assertEquals(InsideGamePlayActivity.class, play.getClass());
        host.advance(25000);
        List<String> t = texts(play);
        assertTrue(t.toString(), t.containsAll(List.of("Question 1 of 2", "Which planet is known as the Red Planet?", "Mars", "Venus", "Jupiter")));
        host.tap("Mars");
        assertTrue(texts(play).contains("Correct!"));
        host.advance(20000);
        host.tap("80");
        assertTrue(texts(play).contains("Wrong answer"));
        host.advance(10000);
        assertTrue(texts(play).toString(), texts(play).contains("1 players, 0 winners"));
        assertEquals(View.VISIBLE, view(play, "ig_play_leaderboard").getVisibility());
    }

    // an unanswered question runs out, and a late tap sends nothing
    @Test
    public void unansweredQuestionIsOut() {
        game().addProperty("startsInSeconds", 0);
        openGame(true);
        Activity play = host.launch(InsideGamePlayActivity.class, new Intent());
        host.advance(5000);
        View mars = find(play, "Mars");
        host.advance(10000);
        assertTrue(texts(play).contains("Time is up"));
        mars.performClick();
        host.settle();
        assertFalse(host.backend().requests().toString(), host.backend().requests().toString().contains("/answer"));
    }

    // leaderboards: all time and this week from the home, and one game's: the stand-in's users ranked by winnings
    @Test
    public void leaderboardsListScores() {
        Activity home = openGame(true);
        Activity lb = click(home, "ig_leaderboard");
        assertEquals(LeaderBoardActivity.class, lb.getClass());
        List<String> t = texts(lb);
        assertTrue(t.toString(), t.indexOf("demo") > 0 && t.contains("$0.25"));
        click(lb, "ig_lb_this_week");
        assertTrue(texts(lb).contains("demo"));
        Activity game = host.launch(LeaderBoardActivity.class, LeaderBoardActivity.getIntent(home, "game-1"));
        assertTrue(texts(game).contains("demo"));
    }

    // extra lives: the Google Pay stand-in answers unpaid, so no life is added and the error path runs
    @Test
    public void buyingLivesEndsUnpaid() {
        Activity home = openGame(true);
        click(home, "ig_get_more_lives");
        click(home, "lives_buy_3");
        assertEquals(2, user("demo").get("extraLives").getAsInt());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("onPaymentError: 16", ShadowLog.getLogsForTag("Payment_error").get(0).msg);
    }

    // a payment made (Google Pay set to paid here, among the tests) adds the bought lives on the server
    @Test
    public void paidLivesAreAdded() {
        Activity home = openGame(true);
        click(home, "ig_get_more_lives");
        ShadowGooglePay.paid = true;
        try {
            click(home, "lives_buy_3");
        } finally {
            ShadowGooglePay.paid = false;
        }
        assertEquals(5, user("demo").get("extraLives").getAsInt());
        assertEquals("Payment Successtx-1", ShadowToast.getTextOfLatestToast());
    }

    // won prizes: the list from the stand-in, a prize's page opens, a prize deleted is gone on the server and in the count
    @Test
    public void wonPrizesOpenAndDelete() {
        Activity home = openGame(true);
        click(home, "prizes_layout");
        View dialog = host.dialog().getWindow().getDecorView();
        assertTrue(dialogTexts().containsAll(List.of("Friday Trivia", "$0.25")));
        find(dialog, host.dialog().getContext().getString(R.string.ig_open)).performClick();
        Activity web = host.settle();
        assertEquals(WebViewActivity.class, web.getClass());
        assertTrue(web.getIntent().getStringExtra("intentWebURL").endsWith("/images/prize-win-1.png"));
        host.finish(web);
        find(dialog, home.getString(R.string.ig_delete)).performClick();
        host.settle();
        assertEquals(0, user("demo").getAsJsonArray("wonPrizes").size());
        assertTrue(texts(home).contains("x 0"));
    }

    // cash out: the balance goes to the PayPal e-mail; the server's balance and the screen read 0
    @Test
    public void cashOutPaysBalance() {
        Activity cash = click(openGame(true), "ig_balance_wrapper");
        assertEquals(CashOutActivity.class, cash.getClass());
        assertTrue(texts(cash).containsAll(List.of("$0.25", "demo@example.com")));
        click(cash, "ig_cash_out_btn");
        assertTrue(texts(cash).containsAll(List.of("$0.00", cash.getString(R.string.ig_cash_out_done))));
        assertEquals(0, user("demo").getAsJsonObject("user").get("balanceInsideGame").getAsInt());
        click(cash, "ig_cash_out_btn");
        assertTrue(texts(cash).contains(cash.getString(R.string.ig_cash_out_no_balance)));
    }

    // a user who came in with "skip" is turned away with the toast, before the terms and the game service
    @Test
    public void skipUserIsTurnedAway() {
        Activity main = login();
        SharedPreferencesHelper.putLoggedWithSkip(true);
        Activity a = menu(main, "insideGame");
        assertEquals(MainLayoutActivity.class, a.getClass());
        assertEquals(main.getString(R.string.skip_user_inside_game_restricted), ShadowToast.getTextOfLatestToast());
        assertNull(dialogTexts());
        assertFalse(host.backend().requests().toString().contains("games/next"));
    }

    // declining the terms goes back to the main screen and asks nothing of the game server
    @Test
    public void declinedTermsLeaveTheGame() {
        Activity a = openGame(false);
        assertEquals(MainLayoutActivity.class, a.getClass());
        assertFalse(SharedPreferencesHelper.isInsideGameTermsOfUseAccepted());
        assertFalse(host.backend().requests().toString().contains("games/next"));
    }

    // a game already over is not available: the home says so and offers the sync button
    @Test
    public void finishedGameIsNotAvailable() {
        game().addProperty("startsInSeconds", -3600);
        Activity home = openGame(true);
        assertTrue(texts(home).contains(home.getString(R.string.game_not_available_stay_tuned)));
        assertEquals(View.VISIBLE, view(home, "ig_sync").getVisibility());
        assertEquals(View.GONE, view(home, "ig_next_game_counter").getVisibility());
    }

    private JsonObject game() {
        return host.backend().data("inside_game").getAsJsonObject();
    }

    private JsonObject user(String username) {
        for (com.google.gson.JsonElement e : host.backend().data("users").getAsJsonArray()) {
            if (username.equals(e.getAsJsonObject().get("username").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private Activity login() {
        return logInToMain("demo", "demo1234");
    }

    /** Signs in as demo, taps the game tile and answers the terms. */
    private Activity openGame(boolean accept) {
        Activity home = menu(login(), "insideGame");
        assertEquals(InsideGameMainActivity.class, home.getClass());
        ((AlertDialog) host.dialog()).getButton(accept ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        return host.settle();
    }

    private static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

}
