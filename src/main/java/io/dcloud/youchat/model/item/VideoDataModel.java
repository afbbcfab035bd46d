package io.dcloud.youchat.model.item;

/**
 * A video bubble's content: its thumbnail and its duration as shown, e.g. 02:20.
 */
public class VideoDataModel {
    private ImageDataModel thumb;
    private String durationStr;

    public ImageDataModel getThumb() {
        return thumb;
    }

    public void setThumb(ImageDataModel thumb) {
        this.thumb = thumb;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }
}
