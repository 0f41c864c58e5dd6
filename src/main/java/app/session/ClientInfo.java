/*
 * Holds a client's contact details, a PhoneNumber type and an int id as public final fields, set
 * once by the constructor without any checks.
 */
package app.session;

import phone.PhoneNumber;

public class ClientInfo {
    public final String name;
    public final String phone;
    public final String email;
    public final String address;
    public final PhoneNumber type;
    public final String notes;
    public final String company;
    public final String tag;

    public final int id;

    public ClientInfo(String name, String phone, String email, String address, PhoneNumber type, String notes, String company, String tag, int id) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.type = type;
        this.notes = notes;
        this.company = company;
        this.tag = tag;
        this.id = id;
    }
}
