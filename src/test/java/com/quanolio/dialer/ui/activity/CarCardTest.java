/*
 * Robolectric tests for the car card shown during a call. The first test drives a ringing call
 * through the fake CRM server and checks the card text, the caller name and the order of the
 * lookup requests. The second test fills a VehicleInfo by hand and checks which of the two leads
 * fills the card when it is bound. Both tests share the CrmRule context, and only the first one
 * uses its server, login and request log.
 */
package com.quanolio.dialer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telecom.Call;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import app.crm.CrmRule;
import app.vehicle.VehicleInfo;
import com.quanolio.dialer.R;
import com.quanolio.dialer.service.TelecomFake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarCardTest {
    /**
     * CrmRule supplies the Android context, a fake CRM server with per-client sale and appraisal
     * lead lists, a log of the requests it received, and login and polling helpers.
     */
    @Rule public final CrmRule rule = new CrmRule();

    @Test
    public void incomingCallFetchesTheSaleThenTheAppraisalLeadAndShowsTheNewerValuation() throws Exception {
        // The session is set up before the call, so the lookups the activity makes go out as a
        // logged-in user.
        rule.logIn(rule.crm.addAccount("ana@example.com", "secret"));
        // The client's _id keys both lead lists below. The sale lead is older than the appraisal
        // lead, and its image URL points at the fake server, so image loading stays local.
        String id = rule.crm.addClient("+34600111222", "Ana Cliente").getString("_id");
        rule.crm.saleLeads.get(id).put(new JSONObject().put("created_at", "2024-01-10T10:00:00.000Z").put("computed", new JSONObject()
                .put("car_make", "Seat").put("car_model", "Ibiza").put("car_version", "FR").put("car_year", "2019").put("car_current_price", "9000")
                .put("car_images", new JSONArray().put(rule.crm.server.url("/car.jpg").toString()))));
        rule.crm.appraisalLeads.get(id).put(new JSONObject().put("created_at", "2024-06-01T10:00:00.000Z").put("appraisal_value", "8500")
                .put("car", new JSONObject().put("make", "Seat").put("model", "Ibiza").put("version", "FR").put("year", "2019")));
        // Both permissions are granted before the call arrives, because the call screen reads
        // phone state.
        shadowOf(rule.context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);

        // A ringing call with no extra details is added to the fake telecom. The activity under
        // test is then built from whatever intent the app started in response.
        new TelecomFake().add("c1", "600111222", Call.STATE_RINGING, null);
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, shadowOf(rule.context).getNextStartedActivity()).setup().get();
        TextView car = activity.findViewById(R.id.car_card_text);
        // The lookups run asynchronously, so the test polls until the card text is no longer
        // empty.
        CrmRule.await(() -> car.getText().length() > 0);

        // The layout is make, model and version, then a newline, year and price. The 8500 comes
        // from the newer appraisal lead and not from the sale lead's 9000, because both leads
        // describe the same car.
        assertEquals("Seat Ibiza FR\n2019 8500\u20ac", car.getText().toString());
        // The card container is the text view's parent, and it must be visible once the text is
        // set.
        assertEquals(View.VISIBLE, ((View) car.getParent()).getVisibility());
        assertEquals("Ana Cliente", ((TextView) activity.findViewById(R.id.text_caller)).getText().toString());
        String log = rule.crm.requests.toString();
        // The log is the failure message. The order checked is phone lookup, then sale leads, then
        // appraisal leads, for paths containing c1.
        assertTrue(log, log.indexOf("clients?phone=600111222") < log.indexOf("c1/sale-leads") && log.indexOf("c1/sale-leads") < log.indexOf("c1/appraisal-leads"));
    }

    @Test
    public void aNewerValuationWithoutImagesStillFillsTheCardInsteadOfTheOlderAppraisal() throws Exception {
        // VehicleInfo is built directly, with no network. setComputed takes the sale-lead shape
        // and setAppraisal takes the appraisal shape. Here the computed lead is the newer one and
        // has an empty image array.
        VehicleInfo info = new VehicleInfo("c1", "Ana Cliente", "600111222");
        info.setComputed(new JSONObject().put("created_at", "2024-06-01T10:00:00.000Z").put("computed", new JSONObject()
                .put("car_make", "Seat").put("car_model", "Leon").put("car_version", "FR").put("car_year", "2021").put("car_current_price", "15000")
                .put("car_images", new JSONArray())));
        info.setAppraisal(new JSONObject().put("created_at", "2024-01-10T10:00:00.000Z").put("appraisal_value", "8500")
                .put("car", new JSONObject().put("make", "Seat").put("model", "Ibiza").put("version", "FR").put("year", "2019")));
        // The parent starts GONE, so the test can see bindView make the card visible.
        FrameLayout card = new FrameLayout(rule.context);
        TextView text = new TextView(rule.context);
        card.addView(text);
        card.setVisibility(View.GONE);
        info.bindView(new ImageView(rule.context), text);
        // The values come from the newer computed lead (2021, 15000), even though it has no images
        // and the appraisal holds a different car.
        assertEquals("Seat Leon FR\n2021 15000\u20ac", text.getText().toString());
        assertEquals(View.VISIBLE, card.getVisibility());
    }
}
