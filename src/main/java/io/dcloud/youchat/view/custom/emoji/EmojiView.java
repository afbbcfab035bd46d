/*
 * Builds the whole emoji panel in code: an 8-column GridView of emoji text cells above a
 * right-aligned row with delete and send buttons. Tapping a cell passes that emoji to the
 * EmojiListener. The two buttons call back only while valuable is true, which the owner switches
 * with setValuableStatus and setNoValueStatus as the input changes. The grid starts at height 0
 * and gets its real height only when initActions receives the panel height.
 */
package io.dcloud.youchat.view.custom.emoji;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.youchat.listener.EmojiListener;
import io.dcloud.youchat.utils.Common;

/**
 * Emoji panel of the chat screen: a grid of Unicode emoji over a row with delete and send buttons,
 * which are disabled (grey) while the input is empty.
 */
public class EmojiView extends LinearLayout {
    // 表情数据
    static final String[] EMOJIS = {
            "😀", "😁", "😂", "🤣", "😃", "😄", "😅", "😆",
            "😉", "😊", "😋", "😎", "😍", "😘", "🙂", "🤗",
            "🤔", "😐", "😑", "😶", "🙄", "😏", "😣", "😥",
            "😮", "😯", "😪", "😫", "😴", "😌", "😛", "😜",
            "😝", "😒", "😓", "😔", "😕", "🙃", "😲", "🙁",
            "😖", "😞", "😟", "😤", "😢", "😭", "😨", "😱",
            "😳", "😵", "😡", "😠", "😷", "👍", "👎", "👏",
            "🙏", "💪", "👌", "✌", "❤", "💔", "🌹", "🎉"
    };
    /**
     * The 64 entries in EMOJIS fill 8 rows of 8 cells, each 48dp tall.
     */
    private static final int COLUMNS = 8;
    /**
     * Height of the button row; initActions subtracts it from the panel height to size the grid.
     */
    private static final float ACTION_ROW_DP = 44;

    private final GridView gridView;
    private final TextView deleteBtn;
    private final TextView sendBtn;
    private EmojiListener listener;
    // 输入框是否有内容
    private boolean valuable = false;

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F5F5"));

        gridView = new GridView(context);
        gridView.setNumColumns(COLUMNS);
        // Layout resource 0 is never inflated, because getView builds its own TextView.
        gridView.setAdapter(new ArrayAdapter<String>(context, 0, EMOJIS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, so every property is set again and the cell shows the
                // emoji for its new position.
                TextView item = convertView != null ? (TextView) convertView : new TextView(getContext());
                item.setGravity(Gravity.CENTER);
                item.setTextSize(24);
                item.setHeight(Common.dip2px(getContext(), 48));
                item.setText(getItem(position));
                return item;
            }
        });
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // position indexes EMOJIS directly because the adapter shows the array in its own
                // order.
                listener.emojiClick(EMOJIS[position]);
            }
        });
        // Height 0 until initActions sets the real value.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        // 删除和发送按钮
        LinearLayout actionRow = new LinearLayout(context);
        actionRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        deleteBtn = newButton(context, "删除");
        sendBtn = newButton(context, "发送");
        deleteBtn.setOnClickListener(v -> {
            // The valuable check is a second guard, in addition to the disabled state that
            // applyStatus sets.
            if (valuable && listener != null) {
                listener.closeClick();
            }
        });
        sendBtn.setOnClickListener(v -> {
            if (valuable && listener != null) {
                listener.sendClick();
            }
        });
        actionRow.addView(deleteBtn);
        actionRow.addView(sendBtn);
        addView(actionRow, new LayoutParams(LayoutParams.MATCH_PARENT, Common.dip2px(context, ACTION_ROW_DP)));

        // Starts with both buttons disabled, matching an empty input.
        setNoValueStatus();
    }

    private TextView newButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        // Each button is 64dp wide and 34dp tall, with a 10dp right margin.
        LayoutParams params = new LayoutParams(Common.dip2px(context, 64), Common.dip2px(context, 34));
        params.rightMargin = Common.dip2px(context, 10);
        button.setLayoutParams(params);
        return button;
    }

    public void setOnEmojiListener(EmojiListener listener) {
        this.listener = listener;
    }

    // height 是面板高度(px), 表格占去按钮行之外的全部高度
    public void initActions(int height) {
        LayoutParams params = (LayoutParams) gridView.getLayoutParams();
        // E.g. a 300dp panel leaves 300 - 44 = 256dp for the grid, converted to px at the device
        // density.
        params.height = height - Common.dip2px(getContext(), ACTION_ROW_DP);
        gridView.setLayoutParams(params);
    }

    // 输入框为空: 删除和发送置灰且不响应
    public void setNoValueStatus() {
        valuable = false;
        applyStatus();
    }

    // 输入框有内容: 删除和发送可用
    public void setValuableStatus() {
        valuable = true;
        applyStatus();
    }

    /**
     * Applies valuable to both buttons' enabled state, background and text colour together.
     */
    private void applyStatus() {
        deleteBtn.setEnabled(valuable);
        sendBtn.setEnabled(valuable);
        if (valuable) {
            deleteBtn.setBackgroundColor(Color.WHITE);
            deleteBtn.setTextColor(Color.parseColor("#333333"));
            sendBtn.setBackgroundColor(Color.parseColor("#07C160"));
            sendBtn.setTextColor(Color.WHITE);
        } else {
            deleteBtn.setBackgroundColor(Color.parseColor("#E0E0E0"));
            deleteBtn.setTextColor(Color.parseColor("#A0A0A0"));
            sendBtn.setBackgroundColor(Color.parseColor("#E0E0E0"));
            sendBtn.setTextColor(Color.parseColor("#A0A0A0"));
        }
    }
}
