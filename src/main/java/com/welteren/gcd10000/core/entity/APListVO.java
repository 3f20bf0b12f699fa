package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * One Wi-Fi network the device sees. Two entries with the same ssid are equal, so a set keeps one
 * of each network.
 */
public class APListVO implements Serializable {

    private String ssid;
    /** Signal strength 0-100, as text. */
    private String signal;
    private boolean selected;
    private boolean savePassword;

    public APListVO(String ssid, String signal) {
        this.ssid = ssid;
        this.signal = signal;
    }

    public String getSsid() {
        return ssid;
    }

    public String getSignal() {
        return signal;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof APListVO && String.valueOf(ssid).equals(String.valueOf(((APListVO) o).ssid));
    }

    @Override
    public int hashCode() {
        return String.valueOf(ssid).hashCode();
    }
}
