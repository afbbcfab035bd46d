package io.dcloud.youchat.listener;

/**
 * Callbacks from the emoji panel (EmojiView): an emoji tapped, the delete key, the send button.
 */
public interface EmojiListener {
    // 点击了某个表情, value 是表情字符
    void emojiClick(String value);

    // 点击了删除键
    void closeClick();

    // 点击了发送按钮
    void sendClick();
}
