/*
 * Groups images under one time label: a time string plus a list of ImageStateBean entries.
 */
package com.velleno.vstream.model;

import java.io.Serializable;
import java.util.List;

public class ImageBean implements Serializable {
    public String imageTimes;
    public List<ImageStateBean> imageStateBeanLists;

    public ImageBean(String imageTimes, List<ImageStateBean> imageStateBeanLists) {
        this.imageTimes = imageTimes;
        this.imageStateBeanLists = imageStateBeanLists;
    }
}
