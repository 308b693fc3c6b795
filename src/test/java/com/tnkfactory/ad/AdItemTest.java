/*
 * Exercises AdItem under Robolectric through a fixture built from a ValueObject with a fixed key
 * set. The tests cover parceling, picking error messages from codes, checking click times stored
 * in the tnk_ad shared preferences, and starting activities through gotoMarket. Each test sets
 * single fields directly and reads the outcome back through public methods.
 */
package com.tnkfactory.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AdItem, Tnk's ad record, through its public calls. */
@RunWith(RobolectricTestRunner.class)
public class AdItemTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an AdItem from alternating key and value entries. The assertions below read back
     * values such as app_id 42, actn_desc and pnt_amt 50.
     */
    private static AdItem item(int adType, String clickUrl) {
        Object[] kv = {"app_id", 42L, "app_nm", "Title", "corp_desc", "Sub", "os_type", "A", "app_pkg", "com.example.game",
                "updt_dt", 1000L, "badge_tag", 3, "no_inst", "N", "bimg_url", "http://img/b", "fad_url", "http://img/f",
                "img_dt", 2000L, "vdo_url", "http://v", "clck_url", clickUrl, "free_yn", "Y", "tr_type", "T",
                "ad_type", adType, "actn_id", 0, "pnt_unit", "P", "pnt_amt", 50L, "actn_desc", "Install it",
                "user_desc", "Get 50", "weight", 7, "webview_yn", "N"};
        ValueObject vo = new ValueObject();
        for (int k = 0; k < kv.length; k += 2) vo.put((String) kv[k], kv[k + 1]);
        return new AdItem(vo);
    }

    @Test
    public void builtFromValueObjectParcelsAndOpensClickUrl() throws Exception {
        AdItem ad = item(0, "http://click/42");
        Map data = ad.getData();
        assertEquals(42L, data.get("app_id"));
        assertEquals("Install it", data.get("actn_desc"));
        assertEquals(50L, ad.getPointAmount());

        // Set before writing the parcel, to check that this field survives the round trip.
        ad.a = 12345L;
        Parcel parcel = Parcel.obtain();
        ad.writeToParcel(parcel, 0);
        // The position is rewound so CREATOR reads from the start of what was written.
        parcel.setDataPosition(0);
        AdItem copy = (AdItem) AdItem.CREATOR.createFromParcel(parcel);
        assertEquals(data, copy.getData());
        assertEquals(12345L, copy.a);
        assertTrue(copy.isFreeContents());

        copy.B = 3;
        assertEquals(gv.a().M, copy.getErrorMessage());

        assertTrue(ad.gotoMarket(app, null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("http://click/42", started.getDataString());
        // Started from the application context, the activity intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void errorMessageFollowsTheCodeTable() {
        AdItem ad = new AdItem();
        ad.B = 1;
        assertEquals(gv.a().H, ad.getErrorMessage()); // no app id yet
        ad.b = 9;
        // The index is the code: entry 0 is null, codes 7 and 8 share one message, and code 9
        // gives the same message as code 2.
        String[] expected = {null, gv.a().L, gv.a().H, gv.a().M, gv.a().N, gv.a().R, gv.a().O, gv.a().G, gv.a().G,
                gv.a().H, gv.a().P};
        for (int code = 0; code <= 10; code++) {
            ad.B = code;
            assertEquals("code " + code, expected[code], ad.getErrorMessage());
        }
        ad.B = 7;
        // With C set, code 7 returns C instead of its table entry.
        ad.C = "from server";
        assertEquals("from server", ad.getErrorMessage());
    }

    @Test
    public void clickStaysValidForMHours() {
        AdItem ad = item(1, "http://click/42");
        assertFalse(ad.hasValidClick(app)); // never clicked
        ad.m = 24;
        long hour = 60 * 60 * 1000L;
        // The key suffix 42 is the fixture's app_id. A click stored 23 hours back passes with m at
        // 24, and one stored 24 hours back does not.
        app.getSharedPreferences("tnk_ad", 0).edit().putLong("clk_42", System.currentTimeMillis() - 23 * hour).commit();
        assertTrue(ad.hasValidClick(app));
        app.getSharedPreferences("tnk_ad", 0).edit().putLong("clk_42", System.currentTimeMillis() - 24 * hour).commit();
        assertFalse(ad.hasValidClick(app));
        ad.m = 0; // no expiry
        assertTrue(ad.hasValidClick(app));
    }

    @Test
    public void gotoMarketPerAdType() {
        AtomicInteger done = new AtomicInteger();
        AdLayout.OnCompleteListener listener = done::incrementAndGet;
        // Both items fail, yet done reaches 2, so the listener is called on each failure and no
        // activity is started.
        assertFalse(item(0, "empty://x").gotoMarket(app, null, listener));
        assertFalse(item(0, null).gotoMarket(app, null, listener));
        assertEquals(2, done.get());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Joins and server clicks fail while the ad server is unreachable; a failed join records nothing.
        AdItem join = item(1, "http://click/42");
        assertFalse(join.gotoMarket(app, null, listener));
        assertFalse(join.hasJoinedForInstall(app));
        assertFalse(join.hasValidClick(app));
        // Ad type 2 fails in the same way as the join.
        assertFalse(item(2, "http://click/42").gotoMarket(app, null, listener));
    }
}
