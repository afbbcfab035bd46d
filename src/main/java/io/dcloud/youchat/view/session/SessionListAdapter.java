/*
 * RecyclerView adapter over a list that the caller owns and changes. Each SessionModel is read at
 * bind time and the list is not copied, so the caller must use the usual notify calls after
 * changing it. The name and preview width limits are set once per ViewHolder from the screen width
 * in dp. Click and long press are also wired once at creation, and each resolves the row position
 * when the event fires.
 */
package io.dcloud.youchat.view.session;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.dcloud.youchat.R;
import io.dcloud.youchat.utils.Common;

import java.util.List;

/**
 * Binds SessionModel rows (avatar, name, preview, time, unread count) and reports taps and long presses.
 */
public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private static final int COLOR_NORMAL = Color.WHITE;
    private static final int COLOR_PINNED = Color.parseColor("#EDEDF2");

    /**
     * The caller's own list, read again on every bind.
     */
    private final List<SessionModel> list;
    // 屏幕宽度（dp）
    private final int screenWidthDp;
    private OnItemClickListener listener;

    public SessionListAdapter(List<SessionModel> list, int screenWidthDp) {
        this.list = list;
        this.screenWidthDp = screenWidthDp;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // 行内边距 12dp*2，头像 48dp，间距 12dp；名称右侧留 80dp 给时间，预览右侧留 40dp 给未读数
        holder.name.setMaxWidth(Common.dip2px(parent.getContext(), screenWidthDp - 72 - 80));
        // On a 360dp screen the preview may be up to 360 - 72 - 40 = 248dp wide and the name,
        // above, 360 - 72 - 80 = 208dp.
        holder.preview.setMaxWidth(Common.dip2px(parent.getContext(), screenWidthDp - 72 - 40));
        view.setOnClickListener(v -> {
            // The position is read at click time, so a row that moved after binding reports its
            // current index; it is NO_POSITION (-1) while an update is pending.
            if (listener != null) listener.onItemClick(v, holder.getBindingAdapterPosition());
        });
        view.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(v, holder.getBindingAdapterPosition());
            // Returning true consumes the long press, so a plain click does not fire as well.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SessionModel session = list.get(position);
        Glide.with(holder.itemView.getContext())
                .load(session.getAvatar())
                // A Drawable, not a resource id: Glide decodes ids through appcompat, absent here
                .placeholder(holder.avatar.getContext().getDrawable(R.mipmap.session_avatar_default))
                .into(holder.avatar);
        holder.name.setText(session.getName());
        holder.preview.setText(session.getData());
        holder.time.setText(session.getTimeStr());
        // Counts of zero or below hide the badge; GONE is set explicitly because a recycled view
        // may still show an earlier row's badge.
        if (session.getUnreadcount() > 0) {
            holder.unread.setText(String.valueOf(session.getUnreadcount()));
            holder.unread.setVisibility(View.VISIBLE);
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        // Both branches set a colour, so a recycled pinned row does not carry its background into
        // an unpinned one.
        holder.itemView.setBackgroundColor(session.isPinned() ? COLOR_PINNED : COLOR_NORMAL);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the five child views, looked up once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView preview;
        final TextView time;
        final TextView unread;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.session_avatar);
            name = itemView.findViewById(R.id.session_name);
            preview = itemView.findViewById(R.id.session_preview);
            time = itemView.findViewById(R.id.session_time);
            unread = itemView.findViewById(R.id.session_unread);
        }
    }
}
