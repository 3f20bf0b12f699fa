package com.velleno.vstream.model;

/**
 * One image path with its selection state.
 */
public class ImageStateBean {
    public String imagePath;
    public boolean isSelected;

    public ImageStateBean(String imagePath, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }
}
