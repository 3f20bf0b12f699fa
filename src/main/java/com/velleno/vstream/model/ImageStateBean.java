/*
 * Holds one image path and whether it is selected, both as mutable public fields.
 */
package com.velleno.vstream.model;

import java.io.Serializable;

public class ImageStateBean implements Serializable {
    public String imagePath;
    public boolean isSelected;

    public ImageStateBean(String imagePath, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }
}
