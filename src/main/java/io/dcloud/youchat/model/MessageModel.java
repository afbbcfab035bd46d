/*
 * Mutable holder for one chat message: type, sender, receiver and conversation ids, a peer-read
 * flag, the raw payload JSON, the timestamp and a preformatted time string. Content, id,
 * conversationID and toId have setters but no getters in this class.
 */
package io.dcloud.youchat.model;

import com.alibaba.fastjson.JSONObject;

/**
 * One chat message as Common.parseObject2Model reads it from the page's JSON.
 */
public class MessageModel {
    private String type;
    private String content;
    private String id;
    private String conversationID;
    private String fromId;
    private String toId;
    private boolean peerRead;
    /**
     * The body for this type, kept as raw JSON; its keys depend on the type, e.g. text for a text
     * message, or data and extension for a custom one in the example page.
     */
    private JSONObject payload;
    /**
     * The example page sends this value in seconds since the epoch.
     */
    private long time;
    private String timeStr;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public boolean isPeerRead() {
        return peerRead;
    }

    public void setPeerRead(boolean peerRead) {
        this.peerRead = peerRead;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public long getTime() {
        return time;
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
}
