package io.dcloud.youchat.model.item;

/**
 * An image bubble's content: its url and the size, in px, that it is shown at.
 */
public class ImageDataModel {
    private String url;
    private int scaleWidth;
    private int scaleHeight;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getScaleWidth() {
        return scaleWidth;
    }

    public void setScaleWidth(int scaleWidth) {
        this.scaleWidth = scaleWidth;
    }

    public int getScaleHeight() {
        return scaleHeight;
    }

    public void setScaleHeight(int scaleHeight) {
        this.scaleHeight = scaleHeight;
    }
}
