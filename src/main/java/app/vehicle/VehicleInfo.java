/*
 * Holds a vehicle's identifiers plus two JSON payloads, an appraisal and a computed valuation,
 * which are set after construction. bindView compares their created_at timestamps and fills the
 * text view from the newer one. For the computed one it also loads the first car image into the
 * image view with Glide.
 */
package app.vehicle;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInfo {
    private final String vehicleId;
    private final String name;
    private final String reference;

    private Integer width;
    private Integer height;

    private JSONObject appraisal;

    /**
     * Reads computed.car_images[0] from the computed payload; a missing key or an empty array
     * gives null.
     */
    public String getCarImageUrl() {
        try {
            return getComputed().getJSONObject("computed").getJSONArray("car_images").getString(0);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Any exception, such as a missing key, an unparsable date or an absent payload, ends the
     * method silently, and whatever was not yet set stays unchanged.
     */
    public void bindView(ImageView topImage, TextView topText) {
        try {
            // The quoted Z is matched literally, so both timestamps are read in the device's
            // default time zone, which keeps them comparable with each other.
            final String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            String brand = null, model = null, version = null, yearDescription = null, valueDescription = null;
            JSONObject vehicle = null;

            Date computedDate = null;
            Date appraisalDate = null;

            if(getComputed() != null){
                computedDate = sdf.parse(getComputed().getString("created_at"));
            }

            if(getAppraisal() != null){
                appraisalDate = sdf.parse(getAppraisal().getString("created_at"));
            }

            // The appraisal branch is taken when an appraisal date exists and there is no computed
            // date or the computed date is earlier; a newer computed valuation is shown even
            // without an image.
            if (appraisalDate != null && (computedDate == null || computedDate.before(appraisalDate))) {
                if(computedDate == null || computedDate.before(appraisalDate)){
                    // Appraisal fields live under its car object, while the price is taken from
                    // the appraisal itself.
                    vehicle = getAppraisal().getJSONObject("car");
                    brand = vehicle.getString("make");
                    model = vehicle.getString("model");
                    version = vehicle.getString("version");
                    yearDescription = vehicle.getString("year");
                    valueDescription = getAppraisal().getString("appraisal_value");
                }
            }else{
                vehicle = getComputed().getJSONObject("computed");
                brand = vehicle.getString("car_make");
                model = vehicle.getString("car_model");
                version = vehicle.getString("car_version");
                yearDescription = vehicle.getString("car_year");
                valueDescription = vehicle.getString("car_current_price");

                // A view not yet laid out reports 0, so the last nonzero measurement is kept.
                width = topImage.getWidth() != 0 ? Integer.valueOf(topImage.getWidth()) : width;
                height = topImage.getHeight() != 0 ? Integer.valueOf(topImage.getHeight()) : height;
                Glide.with(topImage).load(getCarImageUrl()).fitCenter().into(topImage);
            }

            if(vehicle != null){
                StringBuilder description = new StringBuilder();
                // Builds two lines, brand, model and version, then year and value; the euro sign
                // is added only when the value is not the literal text null.
                description.append(String.format("%s %s %s\n%s %s", brand, model, version, yearDescription, valueDescription.equals("null") ? "null" : valueDescription + "\u20ac"));

                // org.json returns "null" for JSON nulls, so every such text is removed here; e.g.
                // brand "B", model "M" and a null version give a first line of "B M ".
                String finalDescription = description.toString().replaceAll("null", "");
                // The text view's parent must be a FrameLayout; it is made visible only after the
                // text is set.
                topText.setText(finalDescription);
                ((FrameLayout)topText.getParent()).setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {}
    }

    private JSONObject computed;

    public VehicleInfo(String vehicleId, String name, String reference) {
        this.vehicleId = vehicleId;
        this.name = name;
        this.reference = reference;
    }

    public JSONObject getAppraisal() {
        return appraisal;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public JSONObject getComputed() {
        return computed;
    }

    public void setAppraisal(JSONObject appraisal) {
        this.appraisal = appraisal;
    }

    public void setComputed(JSONObject computed) {
        this.computed = computed;
    }
}
