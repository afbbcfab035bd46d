/*
 * Binds chat messages into the single list_item layout and decides at bind time which parts of
 * each row are shown. Each bind first settles whether the send-time label appears. It then picks a
 * system card for custom messages by their payload "data" value; other messages get a right-hand
 * bubble when the sender id equals the user's userID and a left-hand bubble when it does not. user
 * supplies the own id and avatar, session the other party's avatar, and textMaxWidth caps text
 * widths. The safeTips flag decides whether sys_tips rows are shown or collapsed to zero height.
 */
package io.dcloud.youchat.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.youchat.R;
import io.dcloud.youchat.model.MessageModel;
import io.dcloud.youchat.view.SmartViewHolder;

import java.util.Collection;

public class MessageAdapter extends BaseRecyclerAdapter<MessageModel> {
    final Context context;
    JSONObject user;
    JSONObject session;

    /**
     * Width limit passed to every text, exchange and time setter.
     */
    final int textMaxWidth;
    /**
     * When false, sys_tips rows are still bound but hidden at zero height; it is changed through
     * enableSafeTips.
     */
    boolean safeTips = true;

    public MessageAdapter(Collection<MessageModel> collection, Context context, JSONObject user, JSONObject session, int textMaxWidth) {
        super(collection, R.layout.list_item);
        this.context = context;
        this.user = user;
        this.session = session;
        this.textMaxWidth = textMaxWidth;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, MessageModel messageModel, int position) {
        // The time label is decided first, by comparing with the item just before this position.
        onItemBindingTime(holder, messageModel, position);
        // Rows are recycled, so each bind starts from a shown row at its own height.
        holder.showView(0);
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // A custom element without a "data" key gets no card or bubble beyond the reset row above.
        if(messageModel.getType().equals("TIMCustomElem")){

            if(messageModel.getPayload().containsKey("data")){

                String dataType = messageModel.getPayload().getString("data");
                // A data value that matches no system card is drawn as an ordinary message; e.g.
                // exchangePhone falls through to the bubble branch below.
                if(dataType.equals("sys_recruit")){
                    holder.setRecruitCard(context, messageModel);
                }else if(dataType.equals("sys_warn") || dataType.equals("sys_forbid")){
                    holder.setTipsCard(context, messageModel);
                }else if(dataType.equals("sys_tips")){
                    holder.setSafeTipsCard(context, messageModel);
                    // A hidden sys_tips row takes no room in the list.
                    if(!safeTips){
                        holder.hideView(0);
                        holder.itemView.getLayoutParams().height = 0;
                    }
                }else if(dataType.equals("sys_msg")){
                    holder.setSysMsgCard(context, messageModel);
                }else{

                    // getFromId is null-checked first, so a message with no sender is drawn as the
                    // other party's.
                    if(messageModel.getFromId() != null && messageModel.getFromId().equals(user.getString("userID"))){
                        onItemBindingMine(holder, messageModel);
                    }else{
                        onItemBindingAnother(holder, messageModel);
                    }

                }
            }
        }else{
            if(messageModel.getFromId() != null && messageModel.getFromId().equals(user.getString("userID"))){
                onItemBindingMine(holder, messageModel);
            }else{
                onItemBindingAnother(holder, messageModel);
            }
        }
    }

    /**
     * Shows or hides the sys_tips rows.
     */
    public void enableSafeTips(boolean show) {
        this.safeTips = show;
        // Rebinds every row so existing sys_tips rows pick up the new flag at once.
        notifyDataSetChanged();
    }

    private void onItemBindingMine(SmartViewHolder holder, MessageModel messageModel){
        // Both bubbles share one layout, so the unused side has to be hidden on every bind.
        holder.hideView(R.id.left_bubble);
        holder.showView(R.id.right_bubble);
        holder.setMineAvatar(context, user.getString("avatar"));
        holder.setMineMessageReadStatus(messageModel);

        if(messageModel.getType().equals("TIMTextElem")){
            holder.setMineTextMessage(messageModel.getPayload().getString("text"), textMaxWidth);
        }else{
            // Non-text messages fill the bubble only for the four exchange data types; any other
            // type sets no content here.
            String dataType = messageModel.getPayload().getString("data");
            if (dataType != null && (dataType.equals("exchangeWechat") || dataType.equals("exchangeWechatResult") || dataType.equals("exchangePhone") || dataType.equals("exchangePhoneResult"))) {
                holder.setMineExchangeMessage(context, messageModel, textMaxWidth);
            }
        }
    }

    private void onItemBindingAnother(SmartViewHolder holder, MessageModel messageModel){
        holder.hideView(R.id.right_bubble);
        holder.showView(R.id.left_bubble);
        // The other party's avatar comes from session, not from the message.
        holder.setAnotherAvatar(context, session.getString("avatar"));

        if(messageModel.getType().equals("TIMTextElem")){
            holder.setAnotherTextMessage(messageModel.getPayload().getString("text"), textMaxWidth);
        }else{
            String dataType = messageModel.getPayload().getString("data");
            if (dataType != null && (dataType.equals("exchangeWechat") || dataType.equals("exchangeWechatResult") || dataType.equals("exchangePhone") || dataType.equals("exchangePhoneResult"))) {
                holder.setAnotherExchangeMessage(context, messageModel, textMaxWidth);
            }
        }
    }

    private void onItemBindingTime(SmartViewHolder holder, MessageModel messageModel, int position){

        // Custom and system types never get a time label, and their label is not touched here, so
        // it keeps whatever visibility it already had.
        if(messageModel.getType().equals("TIMCustomElem") || messageModel.getType().equals("sys_warn") || messageModel.getType().equals("sys_forbid") || messageModel.getType().equals("sys_tips")){
            //不显示时间
        }else{
            MessageModel messageModel_prev = null;
            if (position > 0) {
                // The previous item may be a custom or system message, and its time still counts
                // in the comparison.
                messageModel_prev = get(position - 1);
            }

            long time = messageModel.getTime();

            if (messageModel_prev != null) {

                // The label is hidden when less than 300 000 getTime units have passed since the
                // previous item; e.g. 1 200 000 after 1 000 000 differs by 200 000, so it is
                // hidden.
                if (time - messageModel_prev.getTime() < 300 * 1000) {
                    holder.hideView(R.id.chatting_tv_sendtime);

                } else {
                    holder.showView(R.id.chatting_tv_sendtime);
                    holder.setText(R.id.chatting_tv_sendtime,textMaxWidth,messageModel.getTimeStr());
                }
            } else {
                // The first item has nothing to compare with, so it always shows its time.
                holder.showView(R.id.chatting_tv_sendtime);
                holder.setText(R.id.chatting_tv_sendtime,textMaxWidth,messageModel.getTimeStr());
            }
        }
    }
}
