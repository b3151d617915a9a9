/*
 * Renders a red-packet chat message in one of three layouts, exclusive, reward or plain, chosen by
 * redpkgExtType, and forwards taps to a SystemMsgListener. bindRedPaper parses paramJson first,
 * hides every variant and then fills the chosen one. A template id switches the background to the
 * template skin. Exclusive packets list their recipients in a RecyclerView through the inner
 * AvatarAdapter, laid out as a single-row grid.
 */
package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ShareUser;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.entity.RedPacketMsg;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.listener.SystemMsgListeners;

import java.util.List;

public class RedPacketMsgHolder extends BaseViewHolder{

    private Activity hostActivity;
    /**
     * May be null, in which case taps on the packet are ignored.
     */
    private SystemMsgListeners.SystemMsgListener listener;

    View redPaperView;
    TextView redPaperTitle;
    View exclusiveView;
    TextView exclusiveTitle;
    RecyclerView avatarList;
    View rewardView;
    TextView rewardTitle;
    TextView formAppView;

    public RedPacketMsgHolder(Activity activity, View view, SystemMsgListeners.SystemMsgListener listener) {
        super(view);

        this.hostActivity = activity;
        this.listener = listener;

        redPaperView = view.findViewById(R.id.xtchating_item_msg_redpaper);
        redPaperTitle = view.findViewById(R.id.xtchating_item_msg_redpaper_title);

        exclusiveView = view.findViewById(R.id.xtchating_item_msg_exclusive_redpaper);
        exclusiveTitle = view.findViewById(R.id.exclusive_redpaper_title);
        avatarList = view.findViewById(R.id.avatarRecyclerView);

        rewardView = view.findViewById(R.id.reward_layout);
        rewardTitle = view.findViewById(R.id.reawrd_redpaper_title);
        formAppView = view.findViewById(R.id.form_app);
    }

    public void bindRedPaper(final RedPacketMsg redPacket) {
        // A null packet or null paramJson returns early and leaves the views as they were.
        if(redPacket == null || redPacket.paramJson == null) {
            return;
        }

        // Parsing must come before the reads below, because every field they use is filled from
        // paramJson.
        redPacket.parseParam();

        // Each variant is hidden first so a recycled row shows only the layout chosen below.
        redPaperView.setVisibility(View.VISIBLE);
        redPaperTitle.setVisibility(View.GONE);
        exclusiveView.setVisibility(View.GONE);
        rewardView.setVisibility(View.GONE);

        if(TextUtils.equals(redPacket.redpkgExtType, "exclusive")){
            exclusiveView.setVisibility(View.VISIBLE);
            showAvatars(redPacket.users, hostActivity);
            setExclusiveTitle(redPacket.title);

            // An empty template id keeps the exclusive default background; any other value uses
            // the template skin.
            if(TextUtils.isEmpty(redPacket.redpkgTemplateId)) {
                exclusiveView.setBackgroundResource(R.drawable.message_bg_lucky_exclusive);
            } else {
                exclusiveView.setBackgroundResource(R.drawable.new_year_redpacket_msg_skin);
            }
        } else if(TextUtils.equals(redPacket.redpkgExtType, "reward")) {
            rewardView.setVisibility(View.VISIBLE);
            setRewardInfo(redPacket.title, redPacket.fromAppName);

            if(TextUtils.isEmpty(redPacket.redpkgTemplateId)) {
                rewardView.setBackgroundResource(R.drawable.message_bg_lucky_reward);
            } else {
                rewardView.setBackgroundResource(R.drawable.new_year_redpacket_msg_skin);
            }
        }else{
            redPaperTitle.setVisibility(View.VISIBLE);

            // Only the plain variant also treats the literal text "null" as no template; the
            // exclusive and reward checks test for emptiness alone.
            if(TextUtils.isEmpty(redPacket.redpkgTemplateId) || TextUtils.equals("null", redPacket.redpkgTemplateId)) {
                redPaperTitle.setBackgroundResource(R.drawable.message_bg_lucky_normal);
            } else {
                redPaperTitle.setBackgroundResource(R.drawable.new_year_redpacket_msg_skin);
            }
            // Unlike the exclusive and reward setters, an empty title here clears the old text.
            redPaperTitle.setText(TextUtils.isEmpty(redPacket.title) ? "" : redPacket.title);
        }

        // The click handler reads the packet back from the tag, so it always gets the packet from
        // the latest bind.
        redPaperView.setTag(redPacket);
        redPaperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    final RedPacketMsg redPacketMsg = (RedPacketMsg) v.getTag();
                    listener.onClick(redPacketMsg);
                }
            }
        });
    }

    /**
     * The span count equals the recipient count, so all avatars sit in one row; for example, 3
     * users give 3 columns. A null or empty list leaves the previous adapter in place.
     */
    public void showAvatars(List<ShareUser> persons, Context context){

        if(persons != null && persons.size() > 0){
            avatarList.setLayoutManager(new GridLayoutManager(context, persons.size()));
            avatarList.setHasFixedSize(true);
            AvatarAdapter avatarAdapter = new AvatarAdapter(persons, context);
            avatarList.setAdapter(avatarAdapter);
        }
    }

    //设置奖励红包标题和来源应用
    public void setRewardInfo(String title, String fromApp){
        // Blank values keep the previously shown text rather than clearing it.
        if(!StringUtils2.isBlank(title)){
            rewardTitle.setText(title);
        }
        if(!StringUtils2.isBlank(fromApp)){
            formAppView.setText(fromApp);
        }
    }

    //设置专属标题
    public void setExclusiveTitle(String title){
        // A blank title keeps the previously shown exclusive title.
        if(!StringUtils2.isBlank(title)){
            exclusiveTitle.setText(title);
        }
    }

    /**
     * A raw adapter: onCreateViewHolder only ever returns AvatarViewHolder, which lets
     * onBindViewHolder cast to it.
     */
    public class AvatarAdapter extends RecyclerView.Adapter {
        private List<ShareUser> persons;
        private Context context;

        public class AvatarViewHolder extends RecyclerView.ViewHolder{
            ImageView avatarImage;
            TextView nameText;

            AvatarViewHolder(View view){
                super(view);
                avatarImage = view.findViewById(R.id.avatar);
                nameText = view.findViewById(R.id.name);
            }
        }

        public AvatarAdapter(List<ShareUser> persons, Context context){
            this.persons = persons;
            this.context = context;
        }


        @Override
        public int getItemCount(){
            // A null list counts as zero items.
            return persons == null ? 0 : persons.size();
        }

        public void bindItem(AvatarViewHolder holder, int position){
            if(persons != null && persons.size() > 0){
                ImageLoader.loadDefaultImage(context, persons.get(position).avatarUrl, holder.avatarImage);

                // An empty name leaves the recycled item's earlier name text.
                if(!TextUtils.isEmpty(persons.get(position).name)){
                    holder.nameText.setText(persons.get(position).name);
                }
            }
        }


        public AvatarViewHolder createItemView(ViewGroup parent, int viewType){
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated without attaching to the parent, because the RecyclerView attaches item
            // views itself.
            View itemView = layoutInflater.inflate(R.layout.exclusive_redpaper_adapter_item,
                    parent, false);

            return new AvatarViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
            this.bindItem((AvatarViewHolder) holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            return this.createItemView(parent, viewType);
        }
    }



}
