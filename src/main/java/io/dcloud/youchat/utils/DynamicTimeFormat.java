package io.dcloud.youchat.utils;

/**
 * The time format that ChatView hands to Common.parseObject2Model; the time strings themselves come
 * from Common.getTimeStringAutoShort2.
 */
public class DynamicTimeFormat {
}
