/*
 * Holds a contact read either by Jackson or from an org.json object. The JSONObject constructor
 * reads name and notes from the top level and picks single values out of the nested emails,
 * addresses and options objects by fixed label keys.
 */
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
     * This long id hides BaseModel's int id; getId and setId still use the base field.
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

    /**
     * Both constructors run BaseModel() first, so each new Contact gets a fresh fleet_id.
     */
    public Contact() {
    }

    /**
     * A missing emails, addresses or options object is read as empty, so only its own fields stay
     * null. The catch only logs other errors. name and notes become "" when
     * absent.
     */
    public Contact(JSONObject jsonObject) {
        try {
            this.name = jsonObject.optString("name");
            this.notes = jsonObject.optString("notes");

            JSONObject emails = jsonObject.optJSONObject("emails") != null ? jsonObject.optJSONObject("emails") : new JSONObject();
            // Label keys such as "Email" must match exactly, including case and spaces; the null
            // default keeps a missing label null.
            this.email = emails.optString("Email", null);

            JSONObject addresses = jsonObject.optJSONObject("addresses") != null ? jsonObject.optJSONObject("addresses") : new JSONObject();
            this.address = addresses.optString("Home Terminal", null);

            JSONObject options = jsonObject.optJSONObject("options") != null ? jsonObject.optJSONObject("options") : new JSONObject();
            this.driverLicence = options.optString("Driver's Licence", null);
            this.issueState = options.optString("Issued In", null);
            this.shiftCycle = options.optString("Shift Cycle", null);
            this.timeZone = options.optString("Timezone", null);
        } catch (Exception e) {
            // Fields assigned before a failure keep their values; later ones stay at their
            // defaults.
            Timber.d(e.getLocalizedMessage());
        }
    }
}
