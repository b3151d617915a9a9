/*
 * Renders the first forwarded message as an image preview inside the parent FrameLayout.
 * createView inflates the layout and must run before bindData, which reads imageView. bindData
 * picks a source: message type 4 uses its local file, whose bounds are decoded without reading
 * pixels, while other types parse the param JSON for file_id and an optional width and height.
 * Both paths go through loadImage, which fits the view to the image's aspect ratio before loading
 * the picture. Both also install a click handler that opens a full-screen viewer. The listener and
 * the group info are ignored.
 */
package com.galvonex.im.forward.content;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.forward.contract.ForwardBackListener;
import com.galvonex.im.forward.contract.ForwardContentView;
import com.galvonex.ui.activity.SinglePicturePreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.model.PhotoInfo;

public class ForwardImageContent implements ForwardContentView {
    private ImageView imageView;

    /**
     * Caps landscape images at 160dp wide and portrait images at 150dp tall, scaling the other
     * side by the ratio with integer division; e.g. 400x200 with 160dp = 480px gives 480x240.
     * Equal width and height leave the layout params as inflated. A non-null file is used in place
     * of the url.
     */
    private void loadImage(int width, int height, final String url, File imageFile) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (width > height) {
            layoutParams.width = DensityUtils.dipToPx(MelvenixApplication.getContext(), 160.0F);
            layoutParams.height = layoutParams.width * height / width;
            imageView.setLayoutParams(layoutParams);
        } else if (width < height) {
            layoutParams.height = DensityUtils.dipToPx(MelvenixApplication.getContext(), 150.0F);
            layoutParams.width = layoutParams.height * width / height;
            imageView.setLayoutParams(layoutParams);
        }
        if (imageFile != null) {
            ImageLoader.loadFileImage(MelvenixApplication.getContext(), imageFile, R.drawable.image_default_pic, imageView);
        } else {
            ImageLoader.loadImageWithPlaceholder(MelvenixApplication.getContext(), url, imageView, R.drawable.image_default_pic);
        }
    }

    @Override
    public void createView(Context context, FrameLayout parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.forward_image_content, parent, true);
        imageView = (ImageView) view.findViewById(R.id.forward_image_item);
    }

    /**
     * Empty: this preview never calls back.
     */
    @Override
    public void setListener(ForwardBackListener listener) {

    }

    @Override
    public void bindData(List<SendMessageItem> messageItemList) {
        if (messageItemList == null || messageItemList.size() == 0) {
            return;
        }
        final SendMessageItem item = messageItemList.get(0);
        // Type 4 may have an empty param because it reads localPath instead; any other type with
        // no param shows nothing.
        if (item.msgType != 4 && TextUtils.isEmpty(item.param)) {
            return;
        }
        try {
            if (item.msgType == 4) {
                // Without localPath a type 4 item leaves the view unsized, empty and not
                // clickable.
                if (!TextUtils.isEmpty(item.localPath)) {
                    // Only read the bounds to size the view
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(item.localPath, options);
                    // The null url is harmless because loadImage prefers the file argument.
                    loadImage(options.outWidth, options.outHeight, null, new File(item.localPath));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Previews the local path directly; item is final so the anonymous
                            // listener can capture it.
                            SinglePicturePreviewActivity.startPreview(imageView.getContext(), item.localPath);
                        }
                    });
                }
            } else {
                JSONObject object = new JSONObject(item.param);
                final String fileId = object.optString("file_id");
                // Without file_id nothing is loaded and no click handler is set.
                if (!TextUtils.isEmpty(fileId)) {
                    // optInt yields 0 when a key is missing, which routes to the size lookup
                    // below.
                    int width = object.optInt("width");
                    int height = object.optInt("height");
                    final String url = ImageLoader.buildFileUrl(fileId, "w280");
                    if (width == 0 || height == 0) {
                        // Size unknown: let the loader report it first
                        ImageLoader.loadImageSize(imageView.getContext(), url, new ImageLoader.SizeCallback() {
                            @Override
                            public void onSizeReady(int width, int height, int originWidth, int originHeight) {
                                // Sizes from the loader's first two values; the origin dimensions
                                // are not used.
                                loadImage(width, height, url, null);
                            }
                        });
                    } else {
                        loadImage(width, height, url, null);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The viewer gets a single server photo identified by file_id and
                            // opens at index 0.
                            ArrayList<PhotoInfo> photos = new ArrayList<>();
                            PhotoInfo info = new PhotoInfo();
                            info.fromServer = 1;
                            info.idOnServer = fileId;
                            photos.add(info);
                            MultiImagesFrameActivity.launchShowOriginal(imageView.getContext(), null, photos, 0);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Malformed param JSON is only logged; the view stays unsized with no click handler.
            e.printStackTrace();
        }
    }

    /**
     * Empty: group origin does not change the image preview.
     */
    @Override
    public void setGroupInfo(boolean fromGroup, String groupId) {

    }
}
