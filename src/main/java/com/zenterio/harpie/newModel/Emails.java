/*
 * Holds an email address and a second string named work, each with a getter and setter.
 */
package com.zenterio.harpie.newModel;

public class Emails {
    private String Email;
    private String work;

    public String getEmail ()
    {
        return Email;
    }

    public void setEmail (String Email)
    {
        this.Email = Email;
    }

    public String getWork ()
    {
        return work;
    }

    public void setWork (String work)
    {
        this.work = work;
    }

}
