package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.ShopAdapter;
import com.garrilin.streannott.fragment.BuyVodDialogFragment;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Issue 9: the shop, coupons, free plans, the web checkout, the in-app browser and the tickets. */
public class ShopTest extends AppTest {

    // the stand-in's plans for sale, the one maria holds first and marked, prices, "Free" and the code row
    @Test
    public void shopListsPlansWithOwnedOneMarked() {
        Activity shop = menu(logInToMain("maria", "maria1234"), "shop");
        assertEquals(ShopActivity.class, shop.getClass());
        List<String> t = texts(shop);
        assertEquals("Premium", t.get(0));
        assertTrue(t.indexOf(shop.getString(R.string.shop_current_plan)) < t.indexOf("Free Starter"));
        assertTrue(t.contains("Free"));
        assertFalse(t.contains("Legacy week"));
        assertTrue(t.contains("[" + shop.getString(R.string.shop_enter_code) + "]"));
    }

    // a coupon entered in a plan's dialog makes that plan held, its content purchased and playable on the server
    @Test
    public void couponInPlanDialogMakesPlanOwned() {
        Activity shop = menu(logInToMain("demo", "demo1234"), "shop");
        assertFalse(SharedPreferencesHelper.contentIsPurchased("vod-3"));
        tapPlan(shop, "Premium");
        type(host.dialog().findViewById(R.id.dialog_shop_code), "PREMIUM30");
        host.dialog().findViewById(R.id.dialog_shop_enter).performClick();
        host.settle();
        assertTrue(texts(shop).contains(shop.getString(R.string.plan_purchased)));
        assertTrue(SharedPreferencesHelper.contentIsPurchased("vod-3"));
        assertEquals(200, get("/api/vods/vod-3"));
        shop.recreate();
        host.settle();
        assertTrue(texts(host.current()).contains(shop.getString(R.string.shop_current_plan)));
    }

    // a wrong code in the code row at the end of the list shows the error and buys nothing
    @Test
    public void wrongCodeInCodeRowShowsError() {
        Activity shop = menu(logInToMain("demo", "demo1234"), "shop");
        TextView code = (TextView) view(shop, "shop_code_edit_text");
        code.setText("NOPE");
        code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        host.settle();
        assertTrue(texts(shop).contains(shop.getString(R.string.wrong_access_code)));
        assertFalse(SharedPreferencesHelper.contentIsPurchased("vod-3"));
    }

    // a valid code in the code row (no plan id) adds the plan, and the rebuilt shop marks it
    @Test
    public void codeRowWithoutPlanIdAddsPlan() {
        Activity shop = menu(logInToMain("demo", "demo1234"), "shop");
        TextView code = (TextView) view(shop, "shop_code_edit_text");
        code.setText("premium30");
        code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        List<String> t = texts(host.settle());
        assertEquals("Premium", t.get(0));
        assertTrue(t.contains(shop.getString(R.string.shop_current_plan)));
    }

    // tapping the free plan claims it on the server; the shop marks it and its VOD is purchased
    @Test
    public void freePlanBecomesOwned() {
        Activity shop = menu(logInToMain("demo", "demo1234"), "shop");
        tapPlan(shop, "Free Starter");
        List<String> t = texts(host.current());
        assertEquals("Free Starter", t.get(0));
        assertEquals(shop.getString(R.string.shop_current_plan), t.get(2));
        assertTrue(SharedPreferencesHelper.getUserServicesDTO().getServices().get(0).getPackagePlanId().equals("plan-free"));
    }

    // Buy on a paid plan loads the stand-in's checkout page with the purchase headers; it answers unpaid
    @Test
    public void paidPlanOpensCheckoutAndEndsUnpaid() throws Exception {
        Activity shop = menu(logInToMain("demo", "demo1234"), "shop");
        tapPlan(shop, "Premium");
        host.dialog().findViewById(R.id.dialog_shop_buy).performClick();
        Activity web = settleWeb();
        assertEquals(WebViewActivity.class, web.getClass());
        ShadowWebView sw = shadowOf((WebView) view(web, "webview"));
        assertEquals("http://127.0.0.1:8089/buy", sw.getLastLoadedUrl());
        Map<String, String> h = sw.getLastAdditionalHttpHeaders();
        assertEquals("plan-premium", h.get("dataId"));
        assertEquals("package_plan", h.get("datatype"));
        assertEquals("Premium", h.get("name"));
        assertEquals("USD", h.get("currency"));
        assertEquals(SharedPreferencesHelper.getAccessToken(), h.get("token"));
        assertNotNull(h.get("amount"));
        // the page calls the bridge's paymentError; nothing is bought and the checkout stays
        String page = new Scanner(new URL("http://127.0.0.1:8089/buy").openStream()).useDelimiter("\\A").next();
        assertTrue(page.contains("Android.paymentError()"));
        ((WebViewActivity) web).new WebAppInterface(web).paymentError();
        assertEquals(web, host.settle());
        assertFalse(SharedPreferencesHelper.contentIsPurchased("vod-3"));
        assertEquals(403, get("/api/vods/vod-3"));
    }

    // the single-VOD offer opens the checkout for that VOD with its headers
    @Test
    public void singleVodOpensCheckout() {
        Activity main = logInToMain("demo", "demo1234");
        BuyVodDialogFragment offer = BuyVodDialogFragment.newInstance(new FeaturedContentDTO(SharedPreferencesHelper.getVodById("vod-3")));
        offer.show(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), "buy");
        host.settle();
        offer.getDialog().findViewById(R.id.buyBtnVodDialog).performClick();
        Activity web = settleWeb();
        assertEquals(WebViewActivity.class, web.getClass());
        Map<String, String> h = shadowOf((WebView) view(web, "webview")).getLastAdditionalHttpHeaders();
        assertEquals("vod-3", h.get("dataId"));
        assertEquals("vod", h.get("datatype"));
    }

    // a user without a country is sent to the profile before any checkout
    @Test
    public void userWithoutCountryGoesToProfileFirst() {
        Activity shop = menu(logInToMain("demo", "demo1234"), "shop");
        com.garrilin.streannott.model.user.UserDTO user = SharedPreferencesHelper.getUser();
        user.setCountry("");
        SharedPreferencesHelper.putUser(user);
        tapPlan(shop, "Premium");
        host.dialog().findViewById(R.id.dialog_shop_buy).performClick();
        host.settle();
        assertEquals(ShopActivity.class, host.current().getClass());
        List<String> t = texts(shop);
        assertTrue(t.contains(shop.getString(R.string.need_more_info_text)));
    }

    // the in-app browser loads the page; Back walks the page history before leaving
    @Test
    public void browserBackWalksHistory() {
        Activity web = host.launch(WebViewActivity.class, WebViewActivity.createIntent(host.app(), "http://127.0.0.1:8089/pages/terms"));
        settleWeb();
        WebView wv = (WebView) view(web, "webview");
        assertEquals("http://127.0.0.1:8089/pages/terms", shadowOf(wv).getLastLoadedUrl());
        // the page, then a link followed from it
        shadowOf(wv).pushEntryToHistory("http://127.0.0.1:8089/pages/terms");
        shadowOf(wv).pushEntryToHistory("http://127.0.0.1:8089/pages/privacy");
        web.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(web.isFinishing());
    }

    // a recycled row shows the next plan without the previous free plan's tap
    @Test
    public void recycledRowDropsFreePlanTap() {
        Activity shop = menu(logInToMain("demo", "demo1234"), "shop");
        ListView lv = (ListView) view(shop, "plan_listview");
        ShopAdapter adapter = (ShopAdapter) lv.getAdapter();
        int free = position(adapter, "Free Starter");
        int paid = position(adapter, "Premium");
        View row = adapter.getView(free, null, lv);
        assertTrue(row.findViewById(R.id.item_shop_price).hasOnClickListeners());
        row = adapter.getView(paid, row, lv);
        assertFalse(row.findViewById(R.id.item_shop_price).hasOnClickListeners());
    }

    // back in the shop after a failed plan request, with nobody logged in, opens the login-connect screen
    @Test
    public void backAfterFailedRequestWhenLoggedOut() {
        Activity login = enterApp();
        host.backend().stop();
        RoboMenuItem item = new RoboMenuItem();
        item.setTitle(login.getString(R.string.shop));
        login.onOptionsItemSelected(item);
        Activity shop = host.settle();
        assertEquals(ShopActivity.class, shop.getClass());
        shop.onBackPressed();
        assertEquals(LoginConnectActivity.class, host.settle().getClass());
    }

    // the tickets tile lists the events the user holds tickets for
    @Test
    public void myTicketsListsHeldEvents() {
        Activity tickets = menu(logInToMain("demo", "demo1234"), "tickets");
        assertEquals(MyTicketsActivity.class, tickets.getClass());
        List<String> t = texts(tickets);
        assertTrue(t.contains("Summer Music Festival"));
        assertFalse(t.contains("City Marathon Live"));
    }

    // a user without tickets sees the empty message
    @Test
    public void noTicketsShowsEmptyText() {
        Activity tickets = menu(logInToMain("maria", "maria1234"), "tickets");
        assertTrue(texts(tickets).contains(tickets.getString(R.string.no_tickets)));
    }

    /************************** helpers **************************/

    private void tapPlan(Activity shop, String name) {
        ListView lv = (ListView) view(shop, "plan_listview");
        int i = position(lv.getAdapter(), name);
        lv.performItemClick(lv.getChildAt(i), i, i);
        host.settle();
    }

    private static int position(Adapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            PackagePlan plan = (PackagePlan) adapter.getItem(i);
            if (plan != null && name.equals(plan.getPackagePlanInfo().getName())) {
                return i;
            }
        }
        throw new AssertionError("no plan " + name);
    }

    private static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    /** The redirect resolver loads the page after its background GET. */
    private Activity settleWeb() {
        host.settle();
        return host.advance(500);
    }

    /** The status the backend answers the stored user's token with. */
    private static int get(String path) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
            c.setRequestProperty("Authorization", SharedPreferencesHelper.getFullAccessToken());
            c.setRequestProperty("X-Auth-Token", SharedPreferencesHelper.getXAuthToken());
            return c.getResponseCode();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
