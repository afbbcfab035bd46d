/*
 * Binds one chat-list row whose inflated layout holds every bubble kind for both sides plus three
 * full-width cards. The constructor looks up all those views once. Most set methods then show one
 * kind and set its siblings to GONE, and they return this so calls can chain. The Mine methods
 * fill the right-hand views and the Another methods the left-hand ones. The row and its tappable
 * parts all report to onClick, which forwards the clicked view and the row position to the
 * item-click listener. Recruit, tips, notice and exchange content comes from the message payload,
 * with its extension parsed as JSON by fastjson.
 */
package io.dcloud.youchat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chockqiu.libflextags.view.FlexTags;

import io.dcloud.youchat.R;
import io.dcloud.youchat.model.MessageModel;
import io.dcloud.youchat.model.item.AudioDataModel;
import io.dcloud.youchat.model.item.CallDataModel;
import io.dcloud.youchat.model.item.ImageDataModel;
import io.dcloud.youchat.model.item.MapDataModel;
import io.dcloud.youchat.model.item.VideoDataModel;
import io.dcloud.youchat.utils.Common;
import io.dcloud.youchat.view.custom.VerticalImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * View references filled once by the constructor. findViewById returns null for an id that the
     * inflated layout lacks, and the set methods call these fields without null checks, so the
     * layout must contain every id looked up below.
     */
    public LinearLayout left_bubble;
    public TextView left_name;
    public LinearLayout right_bubble;
    public TextView right_name;
    /**
     * Fallback row index for onClick, used only while getAdapterPosition() is negative; -1 means
     * no position was set.
     */
    private int mPosition=-1;
    /**
     * Receives every click that onClick forwards. It may be null, in which case clicks are
     * ignored.
     */
    private final AdapterView.OnItemClickListener mListener;
    public TextView chatting_tv_sendtime;
    public LinearLayout joinMoneyView;
    public TextView joinMoneyText;
    public ImageView right_avatar;
    public LinearLayout right_text_layout;
    public TextView right_text;
    public LinearLayout right_image_layout;
    public ImageView right_image;
    public LinearLayout right_audio_layout;
    public TextView right_audio;
    public LinearLayout right_audio_length;
    public ImageView right_audio_gif;
    public FrameLayout right_video_layout;
    public ImageView right_video;
    public TextView right_video_time;
    public LinearLayout right_location_layout;
    public TextView right_location_title;
    public TextView right_location_address;
    public ImageView right_location_map_image;
    public LinearLayout right_call_layout;
    public LinearLayout right_call_length;
    public TextView right_call_text;
    public ImageView right_call_image;
    public LinearLayout exchange_show_tips_layout;
    public TextView exchange_show_tips;
    public LinearLayout right_exchange_layout;
    public TextView right_exchange_tips;
    public TextView right_bottom_left_action;
    public TextView right_bottom_right_action;
    public View right_exchange_bottom_border;
    public LinearLayout right_exchange_bottom_action;
    public ImageView right_exchange_icon;
    public View right_bottom_action_center_border;
    public ImageView left_avatar;
    public LinearLayout left_text_layout;
    public TextView left_text;
    public LinearLayout left_image_layout;
    public ImageView left_image;
    public LinearLayout left_audio_red_dot;
    public LinearLayout left_audio_layout;
    public TextView left_audio;
    public LinearLayout left_audio_length;
    public ImageView left_audio_gif;
    public FrameLayout left_video_layout;
    public ImageView left_video;
    public TextView left_video_time;
    public LinearLayout left_location_layout;
    public TextView left_location_title;
    public TextView left_location_address;
    public ImageView left_location_map_image;
    public LinearLayout left_call_layout;
    public LinearLayout left_call_length;
    public TextView left_call_text;
    public ImageView left_call_image;
    public LinearLayout left_exchange_layout;
    public TextView exchange_tips;
    public LinearLayout left_exchange_bottom_action;
    public TextView left_bottom_left_action;
    public TextView left_bottom_right_action;
    public ImageView left_exchange_icon;
    public View left_bottom_action_center_border;
    public View left_exchange_bottom_border;
    /**
     * The three card containers span the row and replace both bubbles, so each card method hides
     * the avatars and every bubble layout.
     */
    public LinearLayout recruit_card;
    public LinearLayout tips_card;
    public LinearLayout safe_tips_card;
    /**
     * Shows the read or unread label filled by setMineMessageReadStatus; the card methods set it
     * to GONE.
     */
    public TextView unreadtext;

    /**
     * Caches all child views up front so that binding does not repeat the lookups. Every row
     * starts with the same light gray background.
     */
    public SmartViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        super(itemView);
        mListener = listener;
        // A tap anywhere on the row reaches onClick with the row view as v, the same path that
        // tappable parts registered later use.
        itemView.setOnClickListener(this);
        itemView.setBackgroundColor(Color.parseColor("#F3F3F3"));

        // The lookups are grouped as shared, right side, right exchange, left side, left exchange
        // and cards, and that grouping matches the set methods that use them.
        this.chatting_tv_sendtime = itemView.findViewById(R.id.chatting_tv_sendtime);
        this.joinMoneyView = itemView.findViewById(R.id.joinMoneyView);
        this.joinMoneyText = itemView.findViewById(R.id.joinMoneyText);

        this.right_avatar = itemView.findViewById(R.id.right_avatar);
        this.right_text_layout = itemView.findViewById(R.id.right_text_layout);
        this.right_text = itemView.findViewById(R.id.right_text);
        this.right_image_layout = itemView.findViewById(R.id.right_image_layout);
        this.right_image = itemView.findViewById(R.id.right_image);
        this.right_audio_layout = itemView.findViewById(R.id.right_audio_layout);
        this.right_audio = itemView.findViewById(R.id.right_audio);
        this.right_audio_length = itemView.findViewById(R.id.right_audio_length);
        this.right_audio_gif = itemView.findViewById(R.id.right_audio_gif);
        this.right_video_layout = itemView.findViewById(R.id.right_video_layout);
        this.right_video = itemView.findViewById(R.id.right_video);
        this.right_video_time = itemView.findViewById(R.id.right_video_time);
        this.right_location_layout = itemView.findViewById(R.id.right_location_layout);
        this.right_location_title = itemView.findViewById(R.id.right_location_title);
        this.right_location_address = itemView.findViewById(R.id.right_location_address);
        this.right_location_map_image = itemView.findViewById(R.id.right_location_map_image);
        this.right_call_layout = itemView.findViewById(R.id.right_call_layout);
        this.right_call_length = itemView.findViewById(R.id.right_call_length);
        this.right_call_text = itemView.findViewById(R.id.right_call_text);
        this.right_call_image = itemView.findViewById(R.id.right_call_image);

        this.exchange_show_tips_layout = itemView.findViewById(R.id.exchange_show_tips_layout);
        this.exchange_show_tips = itemView.findViewById(R.id.exchange_show_tips);
        this.right_exchange_layout = itemView.findViewById(R.id.right_exchange_layout);
        this.right_exchange_tips = itemView.findViewById(R.id.right_exchange_tips);
        this.right_bottom_left_action = itemView.findViewById(R.id.right_bottom_left_action);
        this.right_bottom_right_action = itemView.findViewById(R.id.right_bottom_right_action);
        this.right_exchange_bottom_border = itemView.findViewById(R.id.right_exchange_bottom_border);
        this.right_exchange_bottom_action = itemView.findViewById(R.id.right_exchange_bottom_action);
        this.right_exchange_icon = itemView.findViewById(R.id.right_exchange_icon);
        this.right_bottom_action_center_border = itemView.findViewById(R.id.right_bottom_action_center_border);

        this.left_avatar = itemView.findViewById(R.id.left_avatar);
        this.left_text_layout = itemView.findViewById(R.id.left_text_layout);
        this.left_text = itemView.findViewById(R.id.left_text);
        this.left_image_layout = itemView.findViewById(R.id.left_image_layout);
        this.left_image = itemView.findViewById(R.id.left_image);
        this.left_audio_red_dot = itemView.findViewById(R.id.left_audio_red_dot);
        this.left_audio_layout = itemView.findViewById(R.id.left_audio_layout);
        this.left_audio = itemView.findViewById(R.id.left_audio);
        this.left_audio_length = itemView.findViewById(R.id.left_audio_length);
        this.left_audio_gif = itemView.findViewById(R.id.left_audio_gif);
        this.left_video_layout = itemView.findViewById(R.id.left_video_layout);
        this.left_video = itemView.findViewById(R.id.left_video);
        this.left_video_time = itemView.findViewById(R.id.left_video_time);
        this.left_location_layout = itemView.findViewById(R.id.left_location_layout);
        this.left_location_title = itemView.findViewById(R.id.left_location_title);
        this.left_location_address = itemView.findViewById(R.id.left_location_address);
        this.left_location_map_image = itemView.findViewById(R.id.left_location_map_image);
        this.left_call_layout = itemView.findViewById(R.id.left_call_layout);
        this.left_call_length = itemView.findViewById(R.id.left_call_length);
        this.left_call_text = itemView.findViewById(R.id.left_call_text);
        this.left_call_image = itemView.findViewById(R.id.left_call_image);

        this.left_exchange_layout = itemView.findViewById(R.id.left_exchange_layout);
        this.exchange_tips = itemView.findViewById(R.id.exchange_tips);
        this.left_exchange_bottom_action = itemView.findViewById(R.id.left_exchange_bottom_action);
        this.left_bottom_left_action = itemView.findViewById(R.id.left_bottom_left_action);
        this.left_bottom_right_action = itemView.findViewById(R.id.left_bottom_right_action);
        this.left_exchange_icon = itemView.findViewById(R.id.left_exchange_icon);
        this.left_bottom_action_center_border = itemView.findViewById(R.id.left_bottom_action_center_border);
        this.left_exchange_bottom_border = itemView.findViewById(R.id.left_exchange_bottom_border);

        this.recruit_card = itemView.findViewById(R.id.recruit_card);
        this.tips_card = itemView.findViewById(R.id.tips_card);
        this.safe_tips_card = itemView.findViewById(R.id.safe_tips_card);

        this.unreadtext = itemView.findViewById(R.id.unreadtext);
    }

    /**
     * Stores the position that onClick falls back on while RecyclerView has no adapter position
     * for this holder.
     */
    public void setPosition(int position){
        this.mPosition = position;
    }
    @Override
    public void onClick(View v) {
    	if (null != mListener) {
            // getAdapterPosition() is negative when the holder is not bound to a current adapter
            // item, for example during a pending layout.
            final int position = getAdapterPosition();
            if (position >= 0) {
                // The parent argument is passed as null, so the listener must tell clicks apart by
                // the view v and the position, not by the parent.
                mListener.onItemClick(null, v, position, getItemId());
            }else{
                // When both positions are negative, the click is dropped without calling the
                // listener.
                if(mPosition>-1){
                    mListener.onItemClick(null, v, mPosition, getItemId());
                }
            }
        }
    }

    /**
     * The id 0 is treated as the row itself, so hideView(0), showView(0) and setText(0, ...) act
     * on itemView.
     */
    public View findViewById(int viewId){
        if(viewId==0){
            return itemView;
        }
        return itemView.findViewById(viewId);
    }

    /**
     * Turns the row into a job card built from the JSON in the payload's "extension" string. The
     * payload must contain that string and its "mainbody" key, because equals() is called on the
     * value.
     */
    public SmartViewHolder setRecruitCard(Context context,MessageModel msg){
        recruit_card.setVisibility(View.VISIBLE);
        // Clicking the card reaches onClick with the card as v, so the listener can tell a card
        // tap apart from a row tap.
        recruit_card.setOnClickListener(this);
        this.right_avatar.setVisibility(View.GONE);
        this.left_avatar.setVisibility(View.GONE);

        // Every other card, the avatars and every bubble layout are hidden, so a recycled row that
        // last showed a message bubble does not show through.
        this.unreadtext.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.right_exchange_layout.setVisibility(View.GONE);
        this.right_image_layout.setVisibility(View.GONE);
        this.right_audio_layout.setVisibility(View.GONE);
        this.right_video_layout.setVisibility(View.GONE);
        this.right_location_layout.setVisibility(View.GONE);
        this.right_call_layout.setVisibility(View.GONE);
        this.right_text_layout.setVisibility(View.GONE);
        this.left_exchange_layout.setVisibility(View.GONE);
        this.left_image_layout.setVisibility(View.GONE);
        this.left_audio_layout.setVisibility(View.GONE);
        this.left_video_layout.setVisibility(View.GONE);
        this.left_location_layout.setVisibility(View.GONE);
        this.left_call_layout.setVisibility(View.GONE);
        this.left_text_layout.setVisibility(View.GONE);

        // Job cards carry no send time, so the time header is hidden for them.
        this.chatting_tv_sendtime.setVisibility(View.GONE);

        // Each tag is a JSONObject with "type" and "text". Type "2" gets the orange style in
        // onBindView, type "3" the red style, and other types keep the item layout's default look.
        final List<JSONObject> tags = new ArrayList<>();

        // Title, pay and pay type are set only when their keys exist, so a missing key leaves
        // whatever text the recycled view last showed.
        JSONObject jobInfo = JSONObject.parseObject(msg.getPayload().getString("extension"));
        if(jobInfo.containsKey("jobTitle")){
            ((TextView) itemView.findViewById(R.id.recruit_card_title)).setText(jobInfo.getString("jobTitle"));
        }
        if(jobInfo.containsKey("payMoney")){
            ((TextView)itemView.findViewById(R.id.recruit_card_money)).setText(jobInfo.getString("payMoney"));
        }
        if(jobInfo.containsKey("payType")){
            ((TextView)itemView.findViewById(R.id.recruit_card_paytype)).setText(jobInfo.getString("payType"));
        }
        // Only the exact value "offline" picks the offline icon and the address line. Any other
        // value, null included, takes the online branch.
        String industryType = jobInfo.getString("industryType");
        if(industryType!=null && industryType.equals("offline")){
            ((ImageView)itemView.findViewById(R.id.industryTypeIcon)).setImageResource(R.mipmap.off_icon);
            TextView jobHouseroomText= itemView.findViewById(R.id.jobHouseroom);
            String jobHouseroom=jobInfo.getString("jobHouseroom");
            String jobHousenum=jobInfo.getString("jobHousenum");
            String jobArea=jobInfo.getString("jobArea");
            // Joins room and number and treats null parts as empty. For example, jobArea "A",
            // jobHouseroom "B" and jobHousenum "7" give "A·B7", and with no jobArea the result is
            // just "B7".
            String tmpMsg= (jobHouseroom==null?"":jobHouseroom)+(jobHousenum==null?"":jobHousenum);
            if(jobArea!=null && (!"".equals(jobArea))){
                tmpMsg= jobArea + "·" + tmpMsg;
            }
            jobHouseroomText.setText(tmpMsg);

        }else{
            ((ImageView)itemView.findViewById(R.id.industryTypeIcon)).setImageResource(R.mipmap.on_icon);
            TextView jobHouseroomText= itemView.findViewById(R.id.jobHouseroom);
            // The online text says that no on-site work is needed, prefixed by "jobArea·" when
            // jobArea is non-empty.
            String jobArea=jobInfo.getString("jobArea");
            if(jobArea!=null && (!"".equals(jobArea))){
                jobHouseroomText.setText(jobArea + "·" + "无需到实际地点工作");
            }else{
                jobHouseroomText.setText("无需到实际地点工作");
            }
        }

        // Adds an orange type-2 tag only when jobProperty is exactly the on-behalf recruiting
        // label, and it comes first.
        final String jobProperty = jobInfo.getString("jobProperty");
        if(jobProperty!=null && (!jobProperty.isEmpty()) && jobProperty.equals("代招")){
            tags.add(new JSONObject(new HashMap<String, Object>(){{put("type","2");put("text",jobProperty);}}));
        }

        // Exactly one of the company or individual recruitment tags is always added. "company"
        // picks the company tag, and any other value picks the individual one.
        if(jobInfo.getString("mainbody").equals("company")){
            tags.add(new JSONObject(new HashMap<String, Object>(){{put("type","1");put("text","企业招聘");}}));
        }else{
            tags.add(new JSONObject(new HashMap<String, Object>(){{put("type","1");put("text","个人招聘");}}));
        }
        // The parent industry, industry and pay-type-name tags follow in that order, each only
        // when its value is non-empty. For example, jobProperty "代招", mainbody "company" and
        // industryTitle "X" give the tags 代招, 企业招聘, X.
        String industryParTitle=jobInfo.getString("industryParTitle");
        if(industryParTitle!=null && (!industryParTitle.isEmpty()) && (!industryParTitle.equals(""))){
            tags.add(new JSONObject(new HashMap<String, Object>(){{put("type","1");put("text",industryParTitle);}}));
        }
        String industryTitle=jobInfo.getString("industryTitle");
        if(industryTitle!=null && (!industryTitle.isEmpty()) && (!industryTitle.equals(""))){
            tags.add(new JSONObject(new HashMap<String, Object>(){{put("type","1");put("text",industryTitle);}}));
        }

        String payTypeName=jobInfo.getString("payTypeName");
        if(payTypeName!=null && (!payTypeName.isEmpty()) && (!payTypeName.equals(""))){
            tags.add(new JSONObject(new HashMap<String, Object>(){{put("type","1");put("text",payTypeName);}}));
        }

        String joinDate=jobInfo.getString("joinDate");
        // The join-money strip shows only for a job with a join date. Its text comes from
        // "joinMoney", which is not checked for null.
        if(joinDate!=null && (!joinDate.isEmpty()) && (!joinDate.equals(""))){
            String joinMoney=jobInfo.getString("joinMoney");
            this.joinMoneyView.setVisibility(View.VISIBLE);
            this.joinMoneyText.setText(joinMoney);
        }else{
            this.joinMoneyView.setVisibility(View.GONE);
        }

        // A new adapter is set on every bind, so the tags always reflect this message and none are
        // left over from an earlier one.
        FlexTags flexTags = itemView.findViewById(R.id.flex_tags);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The anonymous adapter reads the final tags list and inflater that it captures. The list
        // must not change after this point, since the count and the binds both read it.
        flexTags.setAdapter(new FlexTags.Adapter() {

            @Override
            public int getItemCount() {
                return tags.size();
            }

            @Override
            public View onCreateView(ViewGroup parent) {
                return layoutInflater.inflate(R.layout.item_tags_text, parent, false);
            }

            @Override
            public void onBindView(View view, int position) {
                // Sets the tag text and then restyles it by type. Type "1" makes no style call, so
                // it keeps the look from item_tags_text.
                LinearLayout tagView=view.findViewById(R.id.tagView);
                TextView textView = view.findViewById(R.id.tv_item_text);
                JSONObject tagItem=tags.get(position);
                textView.setText(tagItem.getString("text"));
                // Calling equals() on getString("type") requires every tag to have a type, which
                // all the tags built above do.
                if(tagItem.getString("type").equals("3")){
                    ImageView money_back=view.findViewById(R.id.money_back);
                    money_back.setVisibility(View.VISIBLE);
                    tagView.setBackgroundResource(R.drawable.shape_tags_bg_red);
                    textView.setTextColor(Color.parseColor("#FF646D"));
                }else if(tagItem.getString("type").equals("2")){
                    tagView.setBackgroundResource(R.drawable.shape_tags_bg_orange);
                    textView.setTextColor(Color.parseColor("#df861e"));
                }
            }
        });
        return this;
    }
    /**
     * Shows a one-line system tip with a warn or forbid icon in front of payload "description".
     * All other cards and bubbles are hidden.
     */
    public SmartViewHolder setTipsCard(Context context,MessageModel msg){
        this.tips_card.setVisibility(View.VISIBLE);
        this.unreadtext.setVisibility(View.GONE);
        this.recruit_card.setVisibility(View.GONE);
        this.right_avatar.setVisibility(View.GONE);
        this.left_avatar.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.right_exchange_layout.setVisibility(View.GONE);
        this.right_image_layout.setVisibility(View.GONE);
        this.right_audio_layout.setVisibility(View.GONE);
        this.right_video_layout.setVisibility(View.GONE);
        this.right_location_layout.setVisibility(View.GONE);
        this.right_call_layout.setVisibility(View.GONE);
        this.right_text_layout.setVisibility(View.GONE);
        this.left_exchange_layout.setVisibility(View.GONE);
        this.left_image_layout.setVisibility(View.GONE);
        this.left_audio_layout.setVisibility(View.GONE);
        this.left_video_layout.setVisibility(View.GONE);
        this.left_location_layout.setVisibility(View.GONE);
        this.left_call_layout.setVisibility(View.GONE);
        this.left_text_layout.setVisibility(View.GONE);
        TextView tips_text = itemView.findViewById(R.id.tips_text);
        String description=msg.getPayload().getString("description");
        // The leading space is a placeholder character that the image span below draws over, so
        // the icon sits before the text.
        SpannableStringBuilder sb = new SpannableStringBuilder(" "+description);
        Drawable d;
        // Only "sys_warn" gets the warn icon, and any other value gets the forbid icon. A null
        // "data" value throws here.
        if(msg.getPayload().getString("data").equals("sys_warn")){
            d = context.getResources().getDrawable(R.mipmap.warn_icon);
        }else{
            d = context.getResources().getDrawable(R.mipmap.forbid_icon);
        }
        // The icon is drawn at half its intrinsic size, with the cast truncating. For example,
        // 45×45 becomes 22×22.
        d.setBounds(0, 0, (int)(d.getIntrinsicWidth()*0.5), (int)(d.getIntrinsicHeight()*0.5));
        VerticalImageSpan span = new VerticalImageSpan(d,0,0);
        // The span covers index 0 to 1, which is exactly the placeholder space, and
        // EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at its edges.
        sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips_text.setText(sb);
        return this;
    }
    /**
     * Shows the plain-text notice card filled from payload "description" and hides every other
     * card, bubble and avatar.
     */
    public SmartViewHolder setSafeTipsCard(Context context,MessageModel msg){
        this.safe_tips_card.setVisibility(View.VISIBLE);
        this.unreadtext.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.recruit_card.setVisibility(View.GONE);
        this.right_avatar.setVisibility(View.GONE);
        this.left_avatar.setVisibility(View.GONE);
        this.right_exchange_layout.setVisibility(View.GONE);
        this.right_image_layout.setVisibility(View.GONE);
        this.right_audio_layout.setVisibility(View.GONE);
        this.right_video_layout.setVisibility(View.GONE);
        this.right_location_layout.setVisibility(View.GONE);
        this.right_call_layout.setVisibility(View.GONE);
        this.right_text_layout.setVisibility(View.GONE);
        this.left_exchange_layout.setVisibility(View.GONE);
        this.left_image_layout.setVisibility(View.GONE);
        this.left_audio_layout.setVisibility(View.GONE);
        this.left_video_layout.setVisibility(View.GONE);
        this.left_location_layout.setVisibility(View.GONE);
        this.left_call_layout.setVisibility(View.GONE);
        this.left_text_layout.setVisibility(View.GONE);
        String description=msg.getPayload().getString("description");
        TextView safe_tips_text = itemView.findViewById(R.id.safe_tips_text);
        safe_tips_text.setText(description);
        return this;
    }

    /**
     * A notice row in the safe-tips card, with the text that the extension carries.
     */
    public SmartViewHolder setSysMsgCard(Context context,MessageModel msg){
        // The extension is parsed before setSafeTipsCard runs, so a parse failure throws before
        // any view is changed.
        String extensionStr = msg.getPayload().getString("extension");

        final JSONObject extension = JSONObject.parseObject(extensionStr);
        // setSafeTipsCard hides the other views and writes the description first. The line after
        // it must run second, because it overwrites that text with extension "text".
        setSafeTipsCard(context, msg);
        ((TextView) itemView.findViewById(R.id.safe_tips_text)).setText(extension.getString("text"));
        return this;
    }
    /**
     * Sets the right avatar to VISIBLE and loads it only for a non-empty URL. Otherwise its
     * visibility stays as it was, so the caller decides whether an empty avatar hides it.
     */
    public SmartViewHolder setMineAvatar(Context context,String headImg){
        if(headImg!=null && (!headImg.equals(""))){
            this.right_avatar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(headImg)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(Common.dip2px(context,20))))
                    .into(this.right_avatar);
        }
        return this;
    }

    /**
     * Sets the read or unread label only. It does not change the label's visibility, which the
     * card methods set to GONE.
     */
    public SmartViewHolder setMineMessageReadStatus(MessageModel message){
        if(message.isPeerRead()){
            this.unreadtext.setText("已读");
        }else{
            this.unreadtext.setText("未读");
        }
        return this;
    }

    /**
     * Shows only the right text bubble. Left-side layouts and the avatars are not touched here.
     */
    public SmartViewHolder setMineTextMessage(String textContent,int maxWidth){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.right_exchange_layout.setVisibility(View.GONE);
        this.right_image_layout.setVisibility(View.GONE);
        this.right_audio_layout.setVisibility(View.GONE);
        this.right_video_layout.setVisibility(View.GONE);
        this.right_location_layout.setVisibility(View.GONE);
        this.right_call_layout.setVisibility(View.GONE);
        this.right_text_layout.setVisibility(View.VISIBLE);
        this.right_text.setMaxWidth(maxWidth);
        this.right_text.setText(textContent);
        return this;
    }

    /**
     * Shows my side of a phone or WeChat exchange card. The bottom bar and banner depend on the
     * payload "data" kind and the extension "status".
     */
    public SmartViewHolder setMineExchangeMessage(Context context,MessageModel message,int maxWidth){
        this.right_exchange_layout.setVisibility(View.VISIBLE);
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.right_image_layout.setVisibility(View.GONE);
        this.right_audio_layout.setVisibility(View.GONE);
        this.right_video_layout.setVisibility(View.GONE);
        this.right_location_layout.setVisibility(View.GONE);
        this.right_call_layout.setVisibility(View.GONE);
        this.right_text_layout.setVisibility(View.GONE);
        // The tips text gets one fixed width, maxWidth minus Common.dip2px(context, 62). For
        // example, with maxWidth 600 and a dip2px result of 186, it is exactly 414.
        this.right_exchange_tips.setMaxWidth(maxWidth - Common.dip2px(context,62));
        this.right_exchange_tips.setMinWidth(maxWidth - Common.dip2px(context,62));

        // The banner is shown by default and hidden again below for the two Result kinds.
        this.exchange_show_tips_layout.setVisibility(View.VISIBLE);
        String extensionStr=message.getPayload().getString("extension");
        String data=message.getPayload().getString("data");
        JSONObject extension = JSONObject.parseObject(extensionStr);
        String text=extension.getString("text");
        String name=extension.getString("name");
        String phone=extension.getString("phone");
        // The extension supplies the request text, the contact name and phone, and the status
        // number that selects the accepted layout.
        Integer status=extension.getInteger("status");
        this.right_exchange_tips.setText(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            right_exchange_tips.setLineHeight(Common.dip2px(context,20));
        }

        //双方同意后手机号均可见
        this.right_bottom_left_action.setOnClickListener(this);
        this.right_bottom_right_action.setOnClickListener(this);
        // Resets the dial button and its divider to VISIBLE, because an earlier WeChat-result bind
        // on this recycled row may have set them to GONE.
        this.right_bottom_action_center_border.setVisibility(View.VISIBLE);
        this.right_bottom_right_action.setVisibility(View.VISIBLE);
        // The data value must be non-null, because it is the receiver of every equals() call
        // below. The phone variants get the phone banner text and icon, the others WeChat's.
        if(data.equals("exchangePhoneResult") || data.equals("exchangePhone")){
            this.exchange_show_tips.setText("双方同意后手机号均可见");
            this.right_exchange_icon.setImageResource(R.mipmap.record_exchange_phone);
            Log.e("s","双方同意后手机号均可见");
        }else{
            this.exchange_show_tips.setText("双方同意后微信号均可见");
            this.right_exchange_icon.setImageResource(R.mipmap.record_exchange_wechat);
        }
        // Unboxing status throws if the extension has no "status" key, so that key is required. A
        // value other than 1 leaves the bottom bar and its border as an earlier bind left them.
        if(status!=0){
            if(status==1){
                this.right_exchange_bottom_action.setVisibility(View.VISIBLE);
                this.right_exchange_bottom_border.setVisibility(View.VISIBLE);
                this.right_exchange_tips.setText(name+"\n"+phone);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    right_exchange_tips.setLineHeight(Common.dip2px(context,20));
                }
                this.right_bottom_left_action.setText("复制");
                this.right_bottom_left_action.setTextColor(Color.parseColor("#1F1F1F"));
                this.right_bottom_right_action.setText("拨号");
                this.right_bottom_right_action.setTextColor(Color.parseColor("#1F1F1F"));
            }
        }
        // Result kinds drop the banner. A WeChat result also drops the dial button, so with status
        // 1 only the copy action remains.
        if(data.equals("exchangeWechatResult") || data.equals("exchangePhoneResult")){
            this.exchange_show_tips_layout.setVisibility(View.GONE);
            if(data.equals("exchangeWechatResult")){
                this.right_bottom_action_center_border.setVisibility(View.GONE);
                this.right_bottom_right_action.setVisibility(View.GONE);
            }
        }
        // A pending request hides the whole bottom bar and restores the plain request text, even
        // if the status-1 branch above filled the name and phone.
        if(data.equals("exchangeWechat") || data.equals("exchangePhone")){
            this.right_exchange_bottom_action.setVisibility(View.GONE);
            this.right_exchange_bottom_border.setVisibility(View.GONE);
            this.right_exchange_tips.setText(text);
        }
        return this;
    }

    /**
     * Shows my image bubble sized from the model and registers the image for clicks.
     */
    public SmartViewHolder setMineImageMessage(Context context,ImageDataModel imageData){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.right_exchange_layout.setVisibility(View.GONE);
        this.right_text_layout.setVisibility(View.GONE);
        this.right_audio_layout.setVisibility(View.GONE);
        this.right_video_layout.setVisibility(View.GONE);
        this.right_location_layout.setVisibility(View.GONE);
        this.right_call_layout.setVisibility(View.GONE);
        this.right_image_layout.setVisibility(View.VISIBLE);
        this.right_image.setOnClickListener(this);

        // The existing params are changed in place and then set again, so the view is laid out
        // again at the model's scaled size before Glide fills it.
        ViewGroup.LayoutParams layoutParams=this.right_image.getLayoutParams();
        layoutParams.width=imageData.getScaleWidth();
        layoutParams.height=imageData.getScaleHeight();
        this.right_image.setLayoutParams(layoutParams);

        // The image is loaded with 2dp-based rounded corners, while avatars use 20.
        Glide.with(context)
                .load(imageData.getUrl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(Common.dip2px(context,2))))
                .into(this.right_image);

        return this;
    }
    /**
     * Shows my voice bubble with its length label, a bar width from the model and a playing or
     * static icon.
     */
    public SmartViewHolder setMineAudioMessage(Context context, AudioDataModel audioData, int maxWidth){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.right_exchange_layout.setVisibility(View.GONE);
        this.right_text_layout.setVisibility(View.GONE);
        this.right_image_layout.setVisibility(View.GONE);
        this.right_video_layout.setVisibility(View.GONE);
        this.right_location_layout.setVisibility(View.GONE);
        this.right_call_layout.setVisibility(View.GONE);
        this.right_audio_layout.setVisibility(View.VISIBLE);
        this.right_audio_layout.setOnClickListener(this);
        this.right_audio.setMaxWidth(maxWidth);
        // The duration is followed by an apostrophe mark, so 5 is shown as 5'.
        this.right_audio.setText(audioData.getDuration()+"'");
        // The fresh LinearLayout params replace those from the layout file, so only the width from
        // getViewWidth() and WRAP_CONTENT height apply.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(audioData.getViewWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        this.right_audio_length.setLayoutParams(layoutParams);
        // While playing, the icon is loaded through Glide, and otherwise the static resource is
        // set directly. Both branches run on every bind, so a recycled row always shows this
        // message's state.
        if(audioData.isPlaying()){
            Glide.with(context).load(Integer.valueOf(R.mipmap.audio_play)).into(this.right_audio_gif);
        }else{
            this.right_audio_gif.setImageResource(R.mipmap.audio_static_play);
        }
        return this;
    }

    /**
     * Shows my video bubble with a thumbnail and a duration label, and registers the thumbnail for
     * clicks. getThumb() must be non-null.
     */
    public SmartViewHolder setMineVideoMessage(Context context,VideoDataModel videoData){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.right_exchange_layout.setVisibility(View.GONE);
        this.right_text_layout.setVisibility(View.GONE);
        this.right_image_layout.setVisibility(View.GONE);
        this.right_audio_layout.setVisibility(View.GONE);
        this.right_location_layout.setVisibility(View.GONE);
        this.right_call_layout.setVisibility(View.GONE);
        this.right_video_layout.setVisibility(View.VISIBLE);
        this.right_video.setOnClickListener(this);

        // Sizes the thumbnail view from the thumb's scaled width and height before loading, in the
        // same way as the image bubble.
        ViewGroup.LayoutParams layoutParams=this.right_video.getLayoutParams();
        layoutParams.width=videoData.getThumb().getScaleWidth();
        layoutParams.height=videoData.getThumb().getScaleHeight();
        this.right_video.setLayoutParams(layoutParams);

        Glide.with(context).load(videoData.getThumb().getUrl()).into(this.right_video);
        this.right_video_time.setText(videoData.getDurationStr());
        return this;
    }
    /**
     * Shows my location bubble with a static map image, a place name and an address. The whole
     * bubble is clickable.
     */
    public SmartViewHolder setMineMapMessage(Context context,MapDataModel mapData){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.right_exchange_layout.setVisibility(View.GONE);
        this.right_text_layout.setVisibility(View.GONE);
        this.right_image_layout.setVisibility(View.GONE);
        this.right_audio_layout.setVisibility(View.GONE);
        this.right_video_layout.setVisibility(View.GONE);
        this.right_call_layout.setVisibility(View.GONE);
        this.right_location_layout.setVisibility(View.VISIBLE);
        this.right_location_layout.setOnClickListener(this);

        // Builds a static-map image request with longitude first and latitude second. It uses zoom
        // 16, a 250*130 image and one marker labeled A at the same point.
        String mapUrl="https://restapi.amap.com/v3/staticmap?location="+mapData.getLongitude()+","+mapData.getLatitude()+"&zoom=16&size=250*130&markers=mid,,A:"+mapData.getLongitude()+","+mapData.getLatitude()+"&scale=1&key=YOUR_AMAP_KEY";
        Glide.with(context).load(mapUrl).into(this.right_location_map_image);
        this.right_location_title.setText(mapData.getName());
        this.right_location_address.setText(mapData.getAddress());
        return this;
    }
    /**
     * Shows my call record with the describe text from the model. The type picks the icon and must
     * be non-null.
     */
    public SmartViewHolder setMineCallMessage(Context context,CallDataModel callData,final String type){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.right_exchange_layout.setVisibility(View.GONE);
        this.right_text_layout.setVisibility(View.GONE);
        this.right_image_layout.setVisibility(View.GONE);
        this.right_audio_layout.setVisibility(View.GONE);
        this.right_video_layout.setVisibility(View.GONE);
        this.right_location_layout.setVisibility(View.GONE);
        this.right_call_layout.setVisibility(View.VISIBLE);
        this.right_call_text.setText(callData.getDescribe());
        // Only "videocall_launch" gets the video icon, and every other type gets the phone icon.
        if(type.equals("videocall_launch")){
            this.right_call_image.setImageResource(R.mipmap.video);
        }else{
            this.right_call_image.setImageResource(R.mipmap.ephone);
        }
        return this;
    }

    /**
     * Like setMineAvatar but for the left side, and the peer's avatar also becomes clickable
     * through onClick.
     */
    public SmartViewHolder setAnotherAvatar(Context context,String headImg){
        if(headImg!=null && (!headImg.equals(""))){
            this.left_avatar.setVisibility(View.VISIBLE);
            // The listener is attached only when a URL is present, so an empty URL leaves any
            // earlier listener in place.
            this.left_avatar.setOnClickListener(this);
            Glide.with(context)
                    .load(headImg)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(Common.dip2px(context,20))))
                    .into(this.left_avatar);
        }
        return this;
    }
    /**
     * Shows only the left text bubble. Right-side layouts and the avatars are not touched here.
     */
    public SmartViewHolder setAnotherTextMessage(String textContent,int maxWidth){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.left_exchange_layout.setVisibility(View.GONE);
        this.left_image_layout.setVisibility(View.GONE);
        this.left_audio_layout.setVisibility(View.GONE);
        this.left_video_layout.setVisibility(View.GONE);
        this.left_location_layout.setVisibility(View.GONE);
        this.left_call_layout.setVisibility(View.GONE);
        this.left_text_layout.setVisibility(View.VISIBLE);
        this.left_text.setMaxWidth(maxWidth);
        this.left_text.setText(textContent);
        return this;
    }
    /**
     * Shows the peer's side of an exchange card. Here the status gives the agree or reject step,
     * the accepted contact, or the rejected state.
     */
    public SmartViewHolder setAnotherExchangeMessage(Context context,MessageModel message,int maxWidth){
        this.left_exchange_layout.setVisibility(View.VISIBLE);
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.left_image_layout.setVisibility(View.GONE);
        this.left_audio_layout.setVisibility(View.GONE);
        this.left_video_layout.setVisibility(View.GONE);
        this.left_location_layout.setVisibility(View.GONE);
        this.left_call_layout.setVisibility(View.GONE);
        this.left_text_layout.setVisibility(View.GONE);
        // Same fixed width rule as the right-side tips: maxWidth minus Common.dip2px(context, 62)
        // for both the minimum and the maximum.
        this.exchange_tips.setMaxWidth(maxWidth - Common.dip2px(context,62));
        this.exchange_tips.setMinWidth(maxWidth - Common.dip2px(context,62));
        String extensionStr=message.getPayload().getString("extension");
        String data=message.getPayload().getString("data");
        JSONObject extension = JSONObject.parseObject(extensionStr);
        String text=extension.getString("text");
        String name=extension.getString("name");
        String phone=extension.getString("phone");
        Integer status=extension.getInteger("status");
        this.exchange_tips.setText(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            exchange_tips.setLineHeight(Common.dip2px(context,20));
        }

        // Resets the banner, the bottom bar, both borders and the dial button to VISIBLE before
        // the branches, because branches on a recycled row may have set any of them to GONE.
        this.exchange_show_tips_layout.setVisibility(View.VISIBLE);
        this.left_exchange_bottom_action.setVisibility(View.VISIBLE);
        this.left_exchange_bottom_border.setVisibility(View.VISIBLE);
        this.left_bottom_action_center_border.setVisibility(View.VISIBLE);
        this.left_bottom_right_action.setVisibility(View.VISIBLE);
        this.left_bottom_left_action.setOnClickListener(this);
        this.left_bottom_right_action.setOnClickListener(this);
        //双方同意后手机号均可见
        if(data.equals("exchangePhoneResult") || data.equals("exchangePhone")){
            this.exchange_show_tips.setText("双方同意后手机号均可见");
            this.left_exchange_icon.setImageResource(R.mipmap.record_exchange_phone);
        }else{
            this.exchange_show_tips.setText("双方同意后微信号均可见");
            this.left_exchange_icon.setImageResource(R.mipmap.record_exchange_wechat);
        }
        //交换中,等待确认
        if(status==0){
            // Status 0 offers reject on the left and a green agree on the right. The status must
            // be present, since comparing it unboxes the Integer.
            this.left_bottom_left_action.setText("拒绝");
            this.left_bottom_right_action.setText("同意");
            this.left_bottom_right_action.setTextColor(Color.parseColor("#00D381"));
        }else if(status==1){
            // Status 1 replaces the request text with the name and phone on two lines and offers
            // copy and dial.
            this.exchange_tips.setText(name+"\n"+phone);
            this.left_bottom_left_action.setText("复制");
            this.left_bottom_left_action.setTextColor(Color.parseColor("#1F1F1F"));
            this.left_bottom_right_action.setText("拨号");
            this.left_bottom_right_action.setTextColor(Color.parseColor("#1F1F1F"));
            // An accepted WeChat request has no dial action, so only copy remains.
            if(data.equals("exchangeWechat")){
                this.left_bottom_action_center_border.setVisibility(View.GONE);
                this.left_bottom_right_action.setVisibility(View.GONE);
            }
        }else if(status==2){
            // Status 2 leaves a single rejected label, and the dial button and its divider are
            // hidden.
            this.left_bottom_action_center_border.setVisibility(View.GONE);
            this.left_bottom_right_action.setVisibility(View.GONE);
            this.left_bottom_left_action.setText("已拒绝");
        }

        // Runs after the status branches, so for result kinds the banner is always hidden, and a
        // WeChat result also loses the dial button whatever its status.
        if(data.equals("exchangeWechatResult") || data.equals("exchangePhoneResult")){
            this.exchange_show_tips_layout.setVisibility(View.GONE);
            if(data.equals("exchangeWechatResult")){
                this.left_bottom_action_center_border.setVisibility(View.GONE);
                this.left_bottom_right_action.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Left-side twin of setMineImageMessage, with the same in-place sizing and 2dp-based rounded
     * corners.
     */
    public SmartViewHolder setAnotherImageMessage(Context context,ImageDataModel imageData){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.left_exchange_layout.setVisibility(View.GONE);
        this.left_text_layout.setVisibility(View.GONE);
        this.left_audio_layout.setVisibility(View.GONE);
        this.left_video_layout.setVisibility(View.GONE);
        this.left_location_layout.setVisibility(View.GONE);
        this.left_call_layout.setVisibility(View.GONE);
        this.left_image_layout.setVisibility(View.VISIBLE);
        this.left_image.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams=this.left_image.getLayoutParams();
        layoutParams.width=imageData.getScaleWidth();
        layoutParams.height=imageData.getScaleHeight();
        this.left_image.setLayoutParams(layoutParams);

        Glide.with(context)
                .load(imageData.getUrl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(Common.dip2px(context,2))))
                .into(this.left_image);
        return this;
    }
    /**
     * Left-side twin of setMineAudioMessage, and it also has an unread red dot.
     */
    public SmartViewHolder setAnotherAudioMessage(Context context,AudioDataModel audioData,int maxWidth){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.left_exchange_layout.setVisibility(View.GONE);
        this.left_text_layout.setVisibility(View.GONE);
        this.left_image_layout.setVisibility(View.GONE);
        this.left_video_layout.setVisibility(View.GONE);
        this.left_location_layout.setVisibility(View.GONE);
        this.left_call_layout.setVisibility(View.GONE);
        this.left_audio_layout.setVisibility(View.VISIBLE);
        this.left_audio_layout.setOnClickListener(this);
        this.left_audio.setMaxWidth(maxWidth);
        this.left_audio.setText(audioData.getDuration()+"'");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(audioData.getViewWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        this.left_audio_length.setLayoutParams(layoutParams);
        // The dot is set on every bind from isRead(), so a recycled row never keeps another
        // message's dot.
        if(audioData.isRead()){
            this.left_audio_red_dot.setVisibility(View.GONE);
        }else{
            this.left_audio_red_dot.setVisibility(View.VISIBLE);
        }
        if(audioData.isPlaying()){
            Glide.with(context).load(Integer.valueOf(R.mipmap.audio_play)).into(this.left_audio_gif);
        }else{
            this.left_audio_gif.setImageResource(R.mipmap.audio_static_play);
        }
        return this;
    }

    /**
     * Left-side twin of setMineVideoMessage, and getThumb() must be non-null here too.
     */
    public SmartViewHolder setAnotherVideoMessage(Context context,VideoDataModel videoData){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.left_exchange_layout.setVisibility(View.GONE);
        this.left_text_layout.setVisibility(View.GONE);
        this.left_image_layout.setVisibility(View.GONE);
        this.left_audio_layout.setVisibility(View.GONE);
        this.left_location_layout.setVisibility(View.GONE);
        this.left_call_layout.setVisibility(View.GONE);
        this.left_video_layout.setVisibility(View.VISIBLE);
        this.left_video.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams=this.left_video.getLayoutParams();
        layoutParams.width=videoData.getThumb().getScaleWidth();
        layoutParams.height=videoData.getThumb().getScaleHeight();
        this.left_video.setLayoutParams(layoutParams);

        Glide.with(context).load(videoData.getThumb().getUrl()).into(this.left_video);
        this.left_video_time.setText(videoData.getDurationStr());
        return this;
    }
    /**
     * Left-side twin of setMineMapMessage, with a clickable bubble and the same static-map
     * request.
     */
    public SmartViewHolder setAnotherMapMessage(Context context,MapDataModel mapData){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.left_exchange_layout.setVisibility(View.GONE);
        this.left_text_layout.setVisibility(View.GONE);
        this.left_image_layout.setVisibility(View.GONE);
        this.left_audio_layout.setVisibility(View.GONE);
        this.left_video_layout.setVisibility(View.GONE);
        this.left_call_layout.setVisibility(View.GONE);
        this.left_location_layout.setVisibility(View.VISIBLE);
        this.left_location_layout.setOnClickListener(this);
         // Same order as the right side: longitude before latitude in both the location and the
         // marker values.
         String mapUrl="https://restapi.amap.com/v3/staticmap?location="+mapData.getLongitude()+","+mapData.getLatitude()+"&zoom=16&size=250*130&markers=mid,,A:"+mapData.getLongitude()+","+mapData.getLatitude()+"&scale=1&key=YOUR_AMAP_KEY";
        Glide.with(context).load(mapUrl).into(this.left_location_map_image);
        this.left_location_title.setText(mapData.getName());
        this.left_location_address.setText(mapData.getAddress());
        return this;
    }
    /**
     * Left-side twin of setMineCallMessage, where "videocall_launch" picks the video icon and any
     * other type the phone icon.
     */
    public SmartViewHolder setAnotherCallMessage(Context context,CallDataModel callData, final String type){
        this.recruit_card.setVisibility(View.GONE);
        this.tips_card.setVisibility(View.GONE);
        this.exchange_show_tips_layout.setVisibility(View.GONE);
        this.safe_tips_card.setVisibility(View.GONE);
        this.left_exchange_layout.setVisibility(View.GONE);
        this.left_text_layout.setVisibility(View.GONE);
        this.left_image_layout.setVisibility(View.GONE);
        this.left_audio_layout.setVisibility(View.GONE);
        this.left_video_layout.setVisibility(View.GONE);
        this.left_location_layout.setVisibility(View.GONE);
        this.left_call_layout.setVisibility(View.VISIBLE);
        this.left_call_text.setText(callData.getDescribe());
        if(type.equals("videocall_launch")){
            this.left_call_image.setImageResource(R.mipmap.video);
        }else{
            this.left_call_image.setImageResource(R.mipmap.ephone);
        }
        return this;
    }

	/**
	 * Hides any child by id, or the row itself for 0. An id that is not found is ignored.
	 */
	public SmartViewHolder hideView(int viewId){
        View v=findViewById(viewId);
        if(v!=null)v.setVisibility(View.GONE);
        return this;
    }
    /**
     * Shows any child by id, or the row itself for 0. An id that is not found is ignored.
     */
    public SmartViewHolder showView(int viewId){
        View v=findViewById(viewId);
        if(v!=null)v.setVisibility(View.VISIBLE);
        return this;
    }
    /**
     * Sets the text and max width only when the id resolves to a TextView. Anything else,
     * including a missing id, is skipped without error.
     */
    public SmartViewHolder setText(int viewId,int maxWidth,CharSequence text){
        View v=findViewById(viewId);
        if(v instanceof TextView){
            TextView tv=(TextView)v;
            tv.setMaxWidth(maxWidth);
            tv.setText(text);
        }
        return this;
    }
}
