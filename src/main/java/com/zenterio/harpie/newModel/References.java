/*
 * Maps a JSON object of reference values onto five String fields through Gson; the JSON keys carry
 * spaces and capitals that the field names do not.
 */
package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class References {

    @SerializedName("Reference")
    @Expose
    private String reference;

    /**
     * Keys such as MAC Address must match exactly; a key with different spacing or case leaves its
     * field null.
     */
    @SerializedName("MAC Address")
    @Expose
    private String macAddress;

    /**
     * The key Waybill maps to the field wayBill; only the string decides the mapping.
     */
    @SerializedName("Waybill")
    @Expose
    private String wayBill;

    @SerializedName("Invoice Number")
    @Expose
    private String invoiceNumber;

    @SerializedName("PO Number")
    @Expose
    private String poNumber;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getWayBill() {
        return wayBill;
    }

    public void setWayBill(String wayBill) {
        this.wayBill = wayBill;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

}
