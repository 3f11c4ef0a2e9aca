package com.hello.hellochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;

import com.android.vending.billing.InAppBillingStandIn;
import com.hello.hellochat.activities.CashPointActivity;
import com.hello.hellochat.activities.MainActivity;
import com.quickblox.chat.QBChatService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final InAppBillingStandIn billing = new InAppBillingStandIn();

    @After
    public void tearDown() {
        Host.stop();
    }

    /** The Play Store's part: it answers the billing service's bind with the stand-in. */
    private CashPointActivity openStore(boolean withBilling) throws Exception {
        if (withBilling) {
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    bind, new ComponentName("com.android.vending", "InAppBillingService"), billing);
        }
        Host.startServer("2.0.3");
        MainActivity main = Host.signUp().get();
        main.findViewById(R.id.cash_point).performClick();
        CashPointActivity store = Host.<CashPointActivity>follow(main).get();
        Host.idleUntil(() -> true);
        return store;
    }

    @Test
    public void showsProductsConsumesOwnedAndSellsNothingUnpaid() throws Exception {
        // Held before the store opens, so the store finds it through getPurchases. The empty owned
        // list asserted below can only come from consumePurchase removing the entry whose token is
        // t1.
        billing.own("{\"productId\":\"point_500\",\"purchaseToken\":\"t1\"}");
        CashPointActivity store = openStore(true);
        assertEquals("500 points", ((Button) store.findViewById(R.id.innappbtn_1)).getText().toString());
        assertEquals("33000 points", ((Button) store.findViewById(R.id.innappbtn_6)).getText().toString());
        assertTrue(billing.getOwned().isEmpty());

        // With no sellWith call, getBuyIntent answers unavailable. The loop drains every started
        // activity and requires that none used 1001, the request code the paid test sees for the
        // purchase screen.
        store.findViewById(R.id.innappbtn_1).performClick();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(store).getNextStartedActivityForResult()) != null) {
            assertNotEquals(1001, started.requestCode);
        }
    }

    @Test
    public void paidPurchaseCreditsPoints() throws Exception {
        // Any pending intent serves, since getBuyIntent only hands it back with RESULT_OK.
        billing.sellWith(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"),
                PendingIntent.FLAG_IMMUTABLE));
        CashPointActivity store = openStore(true);
        store.findViewById(R.id.innappbtn_2).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(1001, buy.requestCode);

        // Nothing runs the pending intent, so the purchase screen's OK reply is played by hand;
        // the credited total then shows in the chat user's tag at index 3.
        shadowOf(store).callOnActivityResult(1001, Activity.RESULT_OK, new Intent());
        assertEquals("P1300", QBChatService.getInstance().getUser().getTags().get(3));
        assertEquals(store.getString(R.string.put_point), ShadowToast.getTextOfLatestToast());
        assertTrue(store.isFinishing());
    }

    @Test
    public void setupFailureToasts() throws Exception {
        // No service is registered for the bind here, so the store's billing setup cannot succeed.
        CashPointActivity store = openStore(false);
        assertEquals(store.getString(R.string.buy_error), ShadowToast.getTextOfLatestToast());
    }
}
