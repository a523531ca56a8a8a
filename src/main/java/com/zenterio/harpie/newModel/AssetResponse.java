package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of hos/driver and hos/drivers: the company's drivers, each a person (id and the
 * reference the driver logs in with) and a contact card. errorCode 0 is success.
 */
public class AssetResponse {

    @SerializedName("errorCode")
    @Expose
    private int errorCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("drivers")
    @Expose
    private List<Driver> drivers;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Driver> getDrivers() {
        return drivers;
    }

    /**
     * One driver of the answer.
     */
    public static class Driver {
        @SerializedName("person")
        @Expose
        private Person person;
        @SerializedName("contact")
        @Expose
        private Contact contact;

        public Person getPerson() {
            return person;
        }

        public Contact getContact() {
            return contact;
        }
    }

    /**
     * The driver's account: the asset id and the reference checked at login.
     */
    public static class Person {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("reference")
        @Expose
        private String reference;

        public int getId() {
            return id;
        }

        public String getReference() {
            return reference;
        }
    }

    /**
     * The driver's contact card: full name, company, email, home terminal and HOS options.
     */
    public static class Contact {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("company")
        @Expose
        private int company;
        @SerializedName("emails")
        @Expose
        private Emails emails;
        @SerializedName("addresses")
        @Expose
        private Addresses addresses;
        @SerializedName("options")
        @Expose
        private Options options;

        public String getName() {
            return name;
        }

        public int getCompany() {
            return company;
        }

        public Emails getEmails() {
            return emails;
        }

        public Addresses getAddresses() {
            return addresses;
        }

        public Options getOptions() {
            return options;
        }
    }

    /**
     * The contact's addresses; the key is a display label, like those of Options.
     */
    public static class Addresses {
        @SerializedName("Home Terminal")
        @Expose
        private String homeTerminal;

        public String getHomeTerminal() {
            return homeTerminal;
        }
    }
}
