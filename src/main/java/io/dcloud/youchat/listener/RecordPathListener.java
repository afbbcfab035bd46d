package io.dcloud.youchat.listener;

/**
 * Receives the path of a video recorded by RecordActivity.
 */
public interface RecordPathListener {

    void event(String path);
}
