package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * The image quality of one channel's stream, 0 (lowest) to 6 (HD), as text.
 */
public class ImageQualityVO implements Serializable {

    private Video video;

    public ImageQualityVO(String quality) {
        video = new Video(quality);
    }

    public Video getVideo() {
        return video;
    }

    public static class Video implements Serializable {

        private String quality;

        public Video(String quality) {
            this.quality = quality;
        }

        public String getQuality() {
            return quality;
        }
    }
}
