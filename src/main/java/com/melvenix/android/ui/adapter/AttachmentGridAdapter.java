/*
 * Feeds a grid of status attachment thumbnails followed by one add-button cell, with at most nine
 * cells in all. Image thumbnails are loaded either from the thumbnail URL or as a file path,
 * depending on useNetworkThumb, and each completed image load notifies the OnLoadCompleteListener.
 * Video thumbnails become the cell background, with a play icon drawn on top. The add cell is made
 * invisible when the first attachment is a video and removed from layout when hideAddButton is
 * set. Cells are reused ImageViews, so every visual property is reset before a cell is filled.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.welrirex.imagechoose.naming.ImageLoadingListener;
import com.hqy.yzj.R;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.StatusAttachment.AttachmentType;
import com.melvenix.android.image.ImageLoader;

import java.util.ArrayList;

public class AttachmentGridAdapter extends BaseAdapter {

    /**
     * Called after each completed image thumbnail load; video loads and failed loads do not call
     * it.
     */
    public interface OnLoadCompleteListener{
        void onComplete();
    }
    private Context mContext;
    private int iconId;// 添加按钮图标ID
    private boolean hideAddButton;// 是否隐藏添加按钮
    private boolean useNetworkThumb;// 直接用缩略图地址加载，否则按本地文件加载
    private final int maxCount = 9;
    /**
     * setAttachments stores the caller's list itself, so the adapter reads that list directly.
     */
    private ArrayList<StatusAttachment> attachments = new ArrayList<StatusAttachment>();
    /**
     * Returned by getItem for the add-button slot, where no attachment exists.
     */
    private StatusAttachment placeholder = new StatusAttachment();
    private OnLoadCompleteListener listener;

    private int itemWidth=0;
    private int spacing = 0;

    public AttachmentGridAdapter(Context context) {
        mContext = context;
        // A quarter of the screen width in pixels, for example 270 on a 1080-pixel-wide screen.
        itemWidth=mContext.getResources().getDisplayMetrics().widthPixels/4;
        iconId=R.drawable.message_tip_add;
    }

    /**
     * The kind of the whole set is taken from its first attachment; an empty list gives UNKNOWN.
     */
    public StatusAttachment.AttachmentType getFirstType(){
        if(attachments.size()>0){
            return attachments.get(0).getType();
        }
        return StatusAttachment.AttachmentType.UNKNOWN;
    }

    public void setListener(OnLoadCompleteListener listener) {
        this.listener = listener;
    }

    public void setAttachments(ArrayList<StatusAttachment> list){
        attachments = list;
    }

    public void setHideAddButton(boolean hideAddButton) {
        this.hideAddButton = hideAddButton;
    }

    public void setUseNetworkThumb(boolean bool){
        this.useNetworkThumb = bool;
    }

    /**
     * 设置添加按钮图标。
     */
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    /**
     * 设置item(图片)的间距。
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }


    @Override
    public int getCount() {
        // One extra slot for the add cell, capped at nine: 3 attachments give 4 cells, while 9 or
        // 12 attachments give 9, with no add cell.
        return Math.min(maxCount, attachments.size()+1);
    }

    @Override
    public Object getItem(int position) {
        // Positions past the last attachment map to the shared placeholder.
        if(attachments.size()>position){
            return attachments.get(position);
        }
        return placeholder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setClickable(true);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            imageView = (ImageView) convertView;
        }

        // A recycled cell may still be hidden or carry an old thumbnail or video background, so
        // all three are cleared before the cell is filled.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        imageView.setBackgroundResource(0);

        imageView.setTag(position);

        if(position<attachments.size()){
            imageView.setScaleType(ScaleType.CENTER_CROP);
            StatusAttachment statusAttachment= attachments.get(position);
            if (statusAttachment.getType() == AttachmentType.IMAGE) {
                String url=null;
                // Network thumbnails are used as given; local ones become file URIs built from the
                // same thumbnail field.
                if(useNetworkThumb){
                    url=attachments.get(position).getThumbUrl();
                }else{
                    url="file://"+attachments.get(position).getThumbUrl();
                }
                ImageLoader.loadImageWithCallback(mContext,url,imageView,
                        R.drawable.dm_img_forpic_normal,R.drawable.dm_img_forpic_normal,new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if(listener!=null){
                                    listener.onComplete();
                                }
                            }
                        });
            } else if (statusAttachment.getType() == AttachmentType.VIDEO) {
                // CENTER_INSIDE keeps the play icon at its own size, since the loaded frame is set
                // as background while the icon becomes the image.
                imageView.setScaleType(ScaleType.CENTER_INSIDE);
                final ImageView finalImageView=imageView;
                ImageLoader.loadImageWithCallback(mContext,attachments.get(position).getThumbUrl(),
                        imageView,R.drawable.image_default_pic,R.drawable.image_default_pic,new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                BitmapDrawable bg = new BitmapDrawable(mContext.getResources(), loadedImage);
                                // setBackground exists from Jelly Bean on, and older releases need
                                // the deprecated call, which is why getView suppresses deprecation
                                // warnings.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    finalImageView.setBackground(bg);
                                } else {
                                    finalImageView.setBackgroundDrawable(bg);
                                }
                                finalImageView.setImageResource(R.drawable.play_on_weibo);

                            }
                        });
            }//end video
        }else{
            imageView.setScaleType(ScaleType.CENTER_CROP);
            imageView.setImageResource(iconId);
            // 显示视频时，隐藏添加按钮
            if (getFirstType() == AttachmentType.VIDEO) {
                imageView.setVisibility(View.INVISIBLE);
            }
            // This check runs after the video check, so hideAddButton wins: GONE takes the cell
            // out of layout, where INVISIBLE would keep its space.
            if(hideAddButton){
                imageView.setVisibility(View.GONE);
            }
        }
        return imageView;
    }
}
