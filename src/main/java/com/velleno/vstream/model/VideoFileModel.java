package com.velleno.vstream.model;

/**
 * One device's row in the file manager. Rows are the same when the DID is, so each device gets
 * one row; lastModified is that of the newest file seen.
 */
public class VideoFileModel {

    private String did;
    private String deviceName;
    private boolean selected;
    private long lastModified;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoFileModel && String.valueOf(did).equals(String.valueOf(((VideoFileModel) o).did));
    }

    @Override
    public int hashCode() {
        return String.valueOf(did).hashCode();
    }
}
