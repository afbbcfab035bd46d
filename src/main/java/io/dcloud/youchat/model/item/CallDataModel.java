package io.dcloud.youchat.model.item;

/**
 * A call bubble's content: its line of text, e.g. from Common.formatCallDuration2Str.
 */
public class CallDataModel {
    private String describe;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
