/*
 * Holds an area name, its country names and a numeric area id, all set once by the constructor.
 */
package com.velleno.vstream.model;

public class AreaModel {

    public String area;
    public String[] country;
    public int areasId;

    public AreaModel(String area, String[] country,int areasId) {
        super();
        this.area = area;
        this.country = country;
        this.areasId=areasId;
    }
}
