package io.dcloud.youchat.model;

/**
 * The size, in px, that Common.scaleImageSize gives an image in a bubble.
 */
public class ImageSizeModel {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
