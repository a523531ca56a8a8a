package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact extends BaseModel implements Serializable {

    /**
     * This long id hides BaseModel's int id.
     */
    public long id, fax, office, company, mobile;
    public String address;
    public List<BigInteger> pictures;
    public String name;
    public List<String> roles;
    public String email;
    public String url;
    public String notes;
    public String timeZone;
    public String shiftCycle;
    public String driverLicence;
    public String issueState;
    public boolean deleted;

    public Contact() {
    }

    /**
     * optJSONObject returns null for a missing key, so the next call throws. The catch only logs
     * it, leaving fields set so far in place and the rest null. name and notes become "" when
     * absent.
     */
    public Contact(JSONObject jsonObject) {
        try {
            this.name = jsonObject.optString("name");
            this.notes = jsonObject.optString("notes");

            JSONObject emails = jsonObject.optJSONObject("emails");
            this.email = emails.optString("Email", null);

            JSONObject addresses = jsonObject.optJSONObject("addresses");
            this.address = addresses.optString("Home Terminal", null);

            JSONObject options = jsonObject.optJSONObject("options");
            this.driverLicence = options.optString("Driver's Licence", null);
            this.issueState = options.optString("Issued In", null);
            this.shiftCycle = options.optString("Shift Cycle", null);
            this.timeZone = options.optString("Timezone", null);
        } catch (Exception e) {
            Timber.d(e.getLocalizedMessage());
        }
    }
}
