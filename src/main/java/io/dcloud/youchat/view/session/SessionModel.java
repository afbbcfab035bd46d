/*
 * Plain data holder for one row of the session list, filled field by field through its setters,
 * with no checks and no values derived from one another. It keeps the last-message time twice: as
 * milliseconds and as display text.
 */
package io.dcloud.youchat.view.session;

/**
 * One row of the session list: the conversation, its peer and a preview of the last message.
 */
public class SessionModel {
    private String id;
    private boolean pinned;
    private String name;
    private String avatar;
    // 最后一条消息的时间（毫秒）
    private long time;
    /**
     * Display form of the time, set on its own, since setTime leaves it untouched, so whoever
     * fills the row sets both.
     */
    private String timeStr;
    private int unreadcount;
    // 最后一条消息的预览文字
    private String data;

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
