/*
 * Carries one task between the JSON, the lists and the map screen, with no logic beyond toString.
 * Times such as created, eta, duration, arrived and completed stay the server's strings and are
 * never parsed here. Object and boxed fields read null when the JSON lacks them, while the int ids
 * read 0. Only attachments starts filled, as an empty list.
 */
package com.zenterio.harpie.newModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A dispatch task: where to go (place, address, latlng), when (eta, duration on site), its
 * status (a Utilities.TaskStatus name) with the arrival and completion times, the proof of
 * delivery (signatory and signature) and the ids of its attached documents. Field names are the
 * JSON keys. Serializable, as it is handed to the map screen in an intent.
 */
public class Task implements Serializable {

    /**
     * A primitive long, so it reads 0 until setId or the JSON gives a value, unlike the Integer
     * ids of Place and Inspection.
     */
    private long id;
    private String name;
    /**
     * Boxed, so it is true, false, or null when the key is absent. Unboxing a null one into a
     * boolean throws.
     */
    private Boolean deleted;
    private String created;
    private int asset;
    private int company;
    /**
     * The place's id, not a Place object. Without a place it reads 0, which cannot be told apart
     * from an unset one.
     */
    private int place;
    private String address;
    private Latlng latlng;
    private String duration;
    private String eta;
    private String notes;
    /**
     * Kept as plain text, so a value that is not a TaskStatus name is stored as is rather than
     * rejected.
     */
    private String status;
    private String instructions;
    private String arrived;
    private String completed;
    private String signatory;
    /**
     * Stored as the JSON carries it; nothing here checks or decodes the signature.
     */
    private String signature;
    private String reference;
    /**
     * Null unless the JSON or setReferences supplies a map. getReferences hands out the map
     * itself, so changing it changes the task.
     */
    private Map<String, String> references;
    /**
     * Starts as an empty list, so a task made with new Task() has a list to add document ids to.
     * setAttachments replaces this list with the one passed rather than copying it.
     */
    private List<Integer> attachments = new ArrayList<>();
    private List<Integer> v;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getAsset() {
        return asset;
    }

    public void setAsset(int asset) {
        this.asset = asset;
    }

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Latlng getLatlng() {
        return latlng;
    }

    public void setLatlng(Latlng latlng) {
        this.latlng = latlng;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getArrived() {
        return arrived;
    }

    public void setArrived(String arrived) {
        this.arrived = arrived;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getSignatory() {
        return signatory;
    }

    public void setSignatory(String signatory) {
        this.signatory = signatory;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public Map<String, String> getReferences() {
        return references;
    }

    public void setReferences(Map<String, String> references) {
        this.references = references;
    }

    public List<Integer> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Integer> attachments) {
        this.attachments = attachments;
    }

    public List<Integer> getV() {
        return v;
    }

    public void setV(List<Integer> v) {
        this.v = v;
    }

    /**
     * The name, which is what the task lists show and test for the "No Task" placeholder.
     */
    @Override
    public String toString() {
        return name;
    }
}
