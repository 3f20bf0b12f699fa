package com.velleno.vstream.model;

/**
 * One device in the file manager's by-device list. Two models are equal when their DIDs are, so
 * the files of one device make one row.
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
        if (!(o instanceof VideoFileModel)) {
            return false;
        }
        String other = ((VideoFileModel) o).did;
        return did == null ? other == null : did.equals(other);
    }

    @Override
    public int hashCode() {
        return did == null ? 0 : did.hashCode();
    }
}
