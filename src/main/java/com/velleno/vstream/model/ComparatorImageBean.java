package com.velleno.vstream.model;

/**
 * An image path with its time label and lastModified value.
 */
public class ComparatorImageBean {
    public String imagePath;
    public String imageTimes;
    public long lastModified;

    public ComparatorImageBean(String imagePath, String imageTimes, long lastModified) {
        this.imagePath = imagePath;
        this.imageTimes = imageTimes;
        this.lastModified = lastModified;
    }
}
