/*
 * Holds a delivery address as two JSON-mapped strings, address and area, plus a nick set through
 * the constructor; the getters only return the stored values.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class Address {
    @SerializedName("address")
    public String address;
    @SerializedName("area")
    public String area;
    /**
     * Unlike the other two fields, nick carries no SerializedName annotation.
     */
    String nick;

    public Address(String address, String area, String nick) {
        this.address = address;
        this.area = area;
        this.nick = nick;

    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getNick() {
        return nick;
    }
}
