package com.syvetor.store.woorefahdaro.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syvetor.store.woorefahdaro.AppContainer;
import com.syvetor.store.woorefahdaro.utils.HttpUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Starts the shop server's stand-in on a free loopback port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

    ShopServer mServer;
    AppContainer mApp;

    @Before
    public void startShop() throws IOException {
        mServer = new ShopServer(0);
        mApp = (AppContainer) RuntimeEnvironment.getApplication();
        HttpUrlBuilder.setBaseUrl("http://localhost:" + mServer.port() + "/api/");
    }

    @After
    public void stopShop() {
        mServer.stop();
    }

    /** Keeps the stand-in's customer 7, as it stands now, in the session. */
    void signIn() throws JSONException {
        mApp.getUserSession().setCustomerJson(new JSONObject(mServer.customer(7).toString()));
    }

    /** Lays the given JSON over the shop settings that the app shipped. */
    void shopOptions(String json) throws IOException {
        mApp.getObjectMapper().readerForUpdating(mApp.getShopOptionsV2()).readValue(json);
    }

    /** A finger lifted at x, y on the view. */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper until the condition holds; Volley answers from its own threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
