/*
 * Holds a dispatcher phone number and an optional name, parsed from text of the form number:name
 * and printed as "name (number)" or as just the number.
 */
package com.garmeza.mobilauto;

public class DispatcherPhoneNumberData {

    protected String phoneNumber;
    protected String name;

    public DispatcherPhoneNumberData() {
        super();
        phoneNumber = null;
        name = null;
        clear();
    }

    public DispatcherPhoneNumberData(String phoneNumberData) {
        this();
        setData(phoneNumberData);
    }

    public DispatcherPhoneNumberData(String phoneNumber, String name) {
        this();
        setData(phoneNumber, name);
    }

    public void clear() {
        phoneNumber = null;
        name = null;
    }

    /**
     * A null or empty field reads back as an empty string, never as null.
     */
    public String getPhoneNumber() {
        return Utilities.isStringEmpty(phoneNumber, false) ? "" : phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return Utilities.isStringEmpty(name, false) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(String phoneNumber, String name) {
        setPhoneNumber(phoneNumber);
        setName(name);
    }

    /**
     * Splits at the first colon: "123:Bob" gives number "123" and name "Bob", "123:" gives no
     * name, and "1:a:b" gives name "a:b". Returns false, with both fields cleared, for empty data
     * or a leading colon as in ":Bob".
     */
    public boolean setData(String data) {
        clear();
        if (Utilities.isStringEmpty(data, false)) {
            return false;
        }

        String name = null;
        int idx = data.indexOf(":");
        if (idx >= 0) {
            if (idx == 0) {
                return false;
            }
            if (idx != data.length() - 1) {
                name = data.substring(idx + 1, data.length());
            }
            data = data.substring(0, idx);
        }
        if (Utilities.isStringEmpty(data, false)) {
            return false;
        }
        setData(data, name);
        return true;
    }

    @Override
    public String toString() {
        // With a name this prints "Bob (123)", and without one just "123".
        return (Utilities.isStringEmpty(getName(), false) ?
                "" :
                (getName() + " (")) +
                getPhoneNumber() +
                (Utilities.isStringEmpty(getName(), false) ? "" : ")");
    }
}
