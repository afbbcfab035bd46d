package io.dcloud.youchat.model.item;

/**
 * A voice bubble's content: its duration in seconds, the bubble width in px, and whether it is
 * playing and has been heard.
 */
public class AudioDataModel {
    private int duration;
    private int viewWidth;
    private boolean playing;
    private boolean read;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
