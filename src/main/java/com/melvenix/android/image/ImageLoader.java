/*
 * Builds Glide image requests behind static helpers that put network images, resources, files and
 * URIs into ImageViews with placeholders, error drawables, cache strategies and bitmap
 * transformations such as centre crop, circle crop, rounded corners, masks, borders and corner
 * marks. Most view loaders first pass the caller's context through checkContext and start no
 * request when it yields null, which happens for a finishing or destroyed activity; a null context
 * is replaced by the application context. Many public methods only fix defaults and forward to a
 * more general loader, so one behaviour change in a base loader reaches several entry points.
 * Other helpers build download URLs with size specs, manage a cache directory, and report
 * progress, bitmaps or image dimensions through the nested callback interfaces. The three radius
 * constants are read from resources during class initialisation, so a context must be available
 * from SystemUtils before the class is first touched.
 */
package com.melvenix.android.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.MaskTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.welrirex.imagechoose.naming.ImageLoadingListener;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class ImageLoader {

    /**
     * 图片圆角半径
     */
    public static final int cornersRadius = (int) SystemUtils.getContext().getResources().getDimension(R.dimen.common_corners_radius);

    /**
     * getDimension returns a float pixel value already scaled for screen density, and the int cast
     * truncates it, so 7.5 px becomes 7. Like the other radius constants it is read once during
     * class initialisation.
     */
    public static final int bubbleCornersRadiusBig = (int) SystemUtils.getContext().getResources().getDimension(R.dimen.msg_bubble_corners_radius_big);

    public static final int bubbleCornersRadiusSmall = (int) SystemUtils.getContext().getResources().getDimension(R.dimen.msg_bubble_corners_radius_small);

    /**
     * Drops Glide's in-memory bitmap cache for the application context only; disk caches are
     * untouched. Glide requires clearMemory to run on the main thread.
     */
    public static void clearMemoryCache() {
        Glide.get(MelvenixApplication.getContext()).clearMemory();
    }

    public static ru.truba.touchgallery.util.FileNameGenerator createGalleryFactory() {
        return new ru.truba.touchgallery.util.Md5FileNameGenerator();
    }

    /**
     * 获取缓存目录下的文件，目录不存在时先创建
     */
    public static File getGlideCache(Context context, String cacheDir) {
        // Resolves cacheDir under the FileUtils2 cache root and creates the directory when
        // missing. The same File is returned whether or not the directories could actually be
        // created, so callers that write into it should check it exists.
        File file = new File(ru.truba.touchgallery.util.FileUtils2.getCacheRoot(context), cacheDir);
        if (!file.exists()) {
            ensureGlideCache(context, cacheDir);
        }
        return file;
    }

    /**
     * Creates the directory and any missing parents under the cache root; an existing directory is
     * left as it is.
     */
    public static void  ensureGlideCache(Context context, String cacheDir) {
        File file = new File(ru.truba.touchgallery.util.FileUtils2.getCacheRoot(context), cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Same as buildDownloadUrl with the server address taken from ServerConfig.ip at call time.
     */
    public static String buildFileUrl(String fileUrl, String appendString) {
        return buildDownloadUrl(ServerConfig.ip, fileUrl, appendString);
    }

    /**
     * 拼接文件下载地址，fileUrl为空时返回null
     */
    public static String buildDownloadUrl(String serverIp, String fileUrl,
                                          String appendString) {
        String url = serverIp + "/docrest/file/downloadfile/";
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        // A null fileUrl passes through as null; an empty but non-null fileUrl still yields the
        // bare download prefix. appendString is added after a '?' only when ListUtils.isEmpty
        // reports it non-empty.
        if (fileUrl != null) {
            if (ListUtils.isEmpty(appendString)) {
                fileUrl = url + fileUrl;
            } else {
                fileUrl = url + fileUrl + "?" + appendString;
            }
        }
        return fileUrl;
    }

    /**
     * 附加尺寸信息到URL
     */
    public static String appendSpec(String url, int spec) {
        // Chooses the separator by looking for an existing '?': "a" becomes "a?spec=180" and
        // "a?b=1" becomes "a?b=1&spec=180". An empty url comes back unchanged.
        if (!ListUtils.isEmpty(url)) {
            url = url.contains("?") ? url + "&spec=" + spec : url + "?spec="
                    + spec;
        }
        return url;
    }

    public static String resolveConfigUrl(String baseUrl) {
        return ServerConfig.getPhotoUrl(baseUrl);
    }

    public static String getAvatarUrl(ChatGroup group) {
        if (group == null) {
            // Without a group the fixed logo path under ServerConfig.host is returned instead of
            // null.
            return ServerConfig.host + "/home/mobile/images/logo2.png";
        }
        // photoUrl wins when non-empty; otherwise headerUrl is returned even if it is itself empty
        // or null.
        return !ListUtils.isEmpty(group.photoUrl) ? group.photoUrl
                : group.headerUrl;
    }

    /**
     * Unlike appendSpec, the separator is always '&', so "a?b=1" becomes "a?b=1&spec=80".
     */
    public static String appendThumbnailSpec(String url) {
        if (!ListUtils.isEmpty(url)) {
            url += "&spec=80";
        }
        return url;
    }

    public static String getPhotoUrl(Person person) {
        String photoUrl = null;
        if (person != null) {
            photoUrl = person.photoUrl;
            boolean isExtPerson = false;
            // Only a non-negative hasOpened is inspected, and (hasOpened >> 2) & 1 tests bit 2.
            // For hasOpened = 5 (binary 101) the bit is set, so the URL stays unchanged; for 3
            // (binary 011) it is clear and spec=180 is appended. A negative value always gets the
            // spec.
            if (person.hasOpened >= 0) {
                if ((person.hasOpened >> 2 & 1) == 1) {
                    isExtPerson = true;
                }
            }
            // A null person yields null; otherwise the person's URL goes through appendSpec, which
            // leaves an empty URL unchanged.
            photoUrl = isExtPerson ? photoUrl : appendSpec(photoUrl, 180);
        }
        return photoUrl;
    }

    /**
     * Both cache queries delegate to GlideCacheFiles with the application and the given url.
     */
    public static boolean isCached(String url) {
        return ru.truba.touchgallery.integration.GlideCacheFiles.isCached(MelvenixApplication.getInstance(), url);
    }

    public static File getCachedFile(String url) {
        return ru.truba.touchgallery.integration.GlideCacheFiles.getCacheFileForUrl(MelvenixApplication.getContext(), url);
    }

    public static void checkNotEmpty(String imageUri) {
        if (TextUtils.isEmpty(imageUri)) {
        }
    }

    /**
     * Fetches the bitmap in a TaskManager task and hands it to the callback; the method itself
     * always returns null, so callers must use the callback for the result. The callback may be
     * null, in which case the load still runs but nothing is reported.
     */
    public static Bitmap loadBitmap(final String path, final BitmapCallback callback) {
        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            Bitmap bitmap = null;

            @Override
            public void fail(Object param, AbsException e) {
                if (callback != null) {
                    callback.onError("");
                }
            }

            @Override
            public void run(Object param) throws AbsException {
                // Integer.MIN_VALUE for both sizes is Glide's value for the original image size,
                // so no downsampling is requested; ALL caches both the source and the decoded
                // result on disk.
                FutureTarget<Bitmap> futureTarget =
                        Glide.with(MelvenixApplication.getContext())
                                .load(path)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(Integer.MIN_VALUE, Integer.MIN_VALUE);
                try {
                    // get blocks until Glide finishes. Interruption or a failed load is only
                    // printed, which leaves bitmap null so success reports onError rather than
                    // fail.
                    bitmap = futureTarget.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void success(Object param) {
                // Reads the bitmap field that run assigned; a null bitmap and a task failure both
                // end in onError with an empty message.
                if (bitmap != null && callback != null) {
                    callback.onBitmapReady(bitmap);
                } else if (callback != null) {
                    callback.onError("");
                }
            }
        });
        return null;
    }

    /**
     * Result interface for loadBitmap; exactly one of the two methods is called per request when a
     * callback is given.
     */
    public interface BitmapCallback {
        void onError(String error);
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Circle-cropped avatar with the default person drawable as both placeholder and error image,
     * without cross-fade.
     */
    public static void loadPersonImage(Activity activity, String photoUrl, ImageView bitmap) {
        loadImageWithPlaceholderFade(activity, photoUrl, bitmap, R.drawable.common_img_people, false);
    }

    /**
     * Same as loadPersonImage but with a caller-chosen placeholder that also serves as the error
     * image.
     */
    public static void loadPersonImageWithPlaceholder(Activity
                                                              activity, String photoUrl, ImageView bitmap, int placeHolder) {
        loadImageWithPlaceholderFade(activity, photoUrl, bitmap, placeHolder, false);
    }

    /**
     * Plain resource load with Glide defaults; the context is used directly, without the
     * finishing-activity check.
     */
    public static void loadResourceImage(Context context, int resourceId, ImageView bitmap) {
        Glide.with(context).load(resourceId).into(bitmap);
    }

    public static void loadResourceImageWithPlaceholder(Context context, int resourceId, ImageView bitmap, int placeHolder) {
        loadRoundedResourceImage(context, resourceId, bitmap, placeHolder, cornersRadius);
    }

    /**
     * Rounds all corners of a resource image by cornerRadius pixels with no margin, keeping both
     * source and result on disk.
     */
    public static void loadRoundedResourceImage(Context context, int resourceId, ImageView bitmap,
                                                int placeHolder, int cornerRadius) {

        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }

        // The transformation is built with the caller's context while the request uses the checked
        // one; the placeholder shows until the resource decodes.
        Glide.with(cxt).load(resourceId).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(new RoundedCornersTransformation(context, cornerRadius, 0)).placeholder(placeHolder).into(bitmap);
    }

    /**
     * Circle-crops a resource after a centre crop; fade only decides whether a 300 ms cross-fade
     * is added.
     */
    public static void loadResourceImageWithFade(Context context, int resourceId, ImageView bitmap,
                                                 int placeHolder, boolean fade) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        if (fade) {
            Glide.with(cxt).load(resourceId).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeHolder).error(placeHolder).crossFade(300).bitmapTransform(new CenterCrop(cxt), new CropCircleTransformation(cxt)).into(bitmap);
        } else {
            Glide.with(cxt).load(resourceId).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeHolder).error(placeHolder).bitmapTransform(new CenterCrop(cxt), new CropCircleTransformation(cxt)).into(bitmap);
        }
    }

    /**
     * Rounded app icon using the shared cornersRadius; no context check is made, so c must belong
     * to a live activity or be an application context.
     */
    public static void loadAppIconImage(Context c, int placeHolder, String imageUri, ImageView imageView) {
        Glide.with(c).load(imageUri).placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(new RoundedCornersTransformation(c, cornersRadius, 0)).into(imageView);
    }

    /**
     * Fits the logo inside the view, then draws a corner mark with cornerText on top using the
     * mark and text colours from resources. All dp sizes, the mark size and the 8, -2 and 25 dp
     * values, are converted to pixels before being passed to CornerMarkTransformation.
     */
    public static void loadLogoWithCornerMark(Context context, int cornerSizeDp, String url,
                                              final ImageView imageView, int placeHolder,
                                              String cornerText) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }

        Glide.with(cxt).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeHolder).error(placeHolder).bitmapTransform(new FitCenter(cxt), new CornerMarkTransformation(cxt, 0, DensityUtils.dipToPx(context, cornerSizeDp), context.getResources().getColor(R.color.app_center_logo_corner_mark), context.getResources().getColor(R.color.fc6), DensityUtils.dipToPx(context, 8.0F), cornerText, 0, -DensityUtils.dipToPx(context, 2.0F), DensityUtils.dipToPx(context, 25.0F))).into(imageView);
    }

    /**
     * Loads a content or file Uri as a static bitmap, so an animated source shows only its first
     * frame.
     */
    public static void loadUriImage(Context context, Uri uri, ImageView bitmap, int placeholder, int errorRes) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        Glide.with(cxt).load(uri).asBitmap().placeholder(placeholder).error(errorRes).into(bitmap);
    }

    /**
     * Loads a local file with the placeholder doubling as error image; the context is not checked.
     */
    public static void loadFileImage(Context context, File file, int placeHolder, ImageView bitmap) {

        Glide.with(context).load(file).placeholder(placeHolder).error(placeHolder).into(bitmap);
    }

    /**
     * Downloads imageUrl as a bitmap requested at sizePx by sizePx and reports progress and
     * completion through bitmapCallback, which may be null.
     */
    public static void loadBitmapWithProgress(Context context,
                                              String imageUrl, int sizePx, final BitmapLoadCallback bitmapCallback) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }

        // The wrapped SimpleTarget delivers the finished bitmap; the overridden ProgressTarget
        // hooks map onUnknownProgress to onLoadStarted, onProgressComplete to onLoadCleared and
        // onCleared to onLoadFailed, so callers must read the callback names by these mappings.
        ru.truba.touchgallery.integration.ProgressTarget target =
                new ru.truba.touchgallery.integration.ProgressTarget(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (bitmapCallback != null) {
                            bitmapCallback.onResourceReady(resource, glideAnimation);
                        }
                    }
                }) {
                    @Override
                    protected void onUnknownProgress() {
                        if (bitmapCallback != null) {
                            bitmapCallback.onLoadStarted();
                        }
                    }

                    // ProgressTarget receives 0.1f from this override; the value is fixed for
                    // every request.
                    @Override
                    public float getScale() {
                        return 0.1f;
                    }

                    @Override
                    protected void onProgressComplete() {
                        if (bitmapCallback != null) {
                            bitmapCallback.onLoadCleared();
                        }
                    }

                    @Override
                    protected void onCleared() {
                        if (bitmapCallback != null) {
                            bitmapCallback.onLoadFailed();
                        }
                    }

                    @Override
                    protected void onProgress2(long bytesRead, long expectedLength) {
                        // The percentage is only logged: 512 of 2048 bytes gives "25.0%". With an
                        // expectedLength of zero the float division gives Infinity or NaN instead
                        // of throwing.
                        String formatStr = String.format("%.1f%%", 100F * bytesRead / expectedLength);
                        Log.d("welrirex", "formatStr = " + formatStr);
                        if (bitmapCallback != null) {
                            bitmapCallback.onProgress(bytesRead, expectedLength);
                        }
                    }
                };
        // The model passed here must match the string given to load below, since both identify the
        // same request.
        target.setModel(imageUrl);//这里需要设置一下加载的url

        // SOURCE caching keeps the downloaded original, and override(sizePx, sizePx) sets the requested size.
        Glide.with(cxt)
                .load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .override(sizePx, sizePx)
                .into(target);
    }

    /**
     * Circle-cropped image with the default person drawable as placeholder and error image, no
     * cross-fade.
     */
    public static void loadDefaultImage(Context context, String imageUri, ImageView bitmap) {
        loadImageWithPlaceholderFade(context, imageUri, bitmap, R.drawable.common_img_people, false);
    }

    /**
     * Goes through loadImageWithFadeFlag with fade on, so the placeholder is also the error image
     * and the timestamp signature in loadImageWithFade applies.
     */
    public static void loadImageWithPlaceholder(Context context, String imageUri, ImageView bitmap, int placeholder) {
        loadImageWithFadeFlag(context, imageUri, bitmap, placeholder, true);
    }

    /**
     * Forwards to loadSizedImage, which rounds all corners by round pixels after a centre crop.
     */
    public static void loadImageWithSize(Context context, String imageUri, ImageView bitmap
            , int placeholder, int round) {
        loadSizedImage(context, imageUri, bitmap, placeholder, round);
    }

    /**
     * Centre-crops first, then rounds the corners selected by cornerType by corner pixels with no
     * margin; the placeholder is reused as error image.
     */
    public static void loadTransformedImage(Context context, String imageUri, ImageView bitmap, int placeholder, int corner, RoundedCornersTransformation.CornerType cornerType) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }

        Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder).bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, corner, 0, cornerType)).into(bitmap);
    }

    /**
     * Loads url into iv and reports failure or completion to imageLoadingListener, which must be
     * non-null because it is called without a check.
     */
    public static void loadImageWithListener(Context context, final String url, final ImageView iv,
                                             int loadDefaultRes,
                                             int fadeDuration,
                                             final ImageLoadingListener imageLoadingListener) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }

        // NONE plus skipMemoryCache makes every call fetch and decode again, with no cached copy
        // reused or written.
        Glide.with(cxt)
                .load(url)
                .error(loadDefaultRes)
                .crossFade(fadeDuration)
                .placeholder(loadDefaultRes)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false from either listener method lets Glide still apply the
                        // error drawable or the loaded image to iv.
                        imageLoadingListener.onLoadingFailed(url, iv);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String
                            model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The decoded resource is a GlideDrawable, not a bitmap, so null is passed
                        // as the loaded image.
                        imageLoadingListener.onLoadingComplete(url, iv, null);
                        return false;
                    }
                }).into(iv);
    }

    /**
     * Both branches add a signature from the current time in milliseconds, so each call gets a new
     * cache key and earlier cached results for imageUri are not reused, although new ones are
     * still written to disk.
     */
    public static void loadImageWithFade(final Context context, String imageUri, ImageView bitmap, int placeholder, int errorRes, boolean fade) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        if (fade) {
            // The fade branch loads a drawable with a 300 ms cross-fade; the other branch decodes
            // a static Bitmap and adds no cross-fade.
            Glide.with(cxt).load(imageUri)
                    .error(errorRes)
                    .crossFade(300)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .placeholder(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(bitmap);
        } else {
            Glide.with(cxt).load(imageUri)
                    .asBitmap()
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholder)
                    .error(errorRes)
                    .into(bitmap);
        }
    }

    /**
     * If the load fails, iv keeps the pre-load scale type while it shows the error drawable,
     * because only onResourceReady changes it.
     */
    public static void loadImageWithScaleTypes(Context context, String imageUri, final ImageView iv,
                                               int loadDefaultRes,
                                               final ImageView.ScaleType scaleType,
                                               final ImageView.ScaleType loadedScaleType) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        // This runs before the request is issued, so the pre-load scale type applies to the
        // placeholder. The listener switches to loadedScaleType only once the bitmap arrives.
        iv.setScaleType(scaleType);
        Glide.with(cxt)
                .load(imageUri)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<Bitmap> target, boolean isFirstResource) {


                        // Returning false leaves it to Glide to show loadDefaultRes as the error
                        // image.
                        return false;


                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String
                            model, Target<Bitmap> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {


                        iv.setScaleType(loadedScaleType);

                        return false;
                    }
                })
                .placeholder(loadDefaultRes)

                .error(loadDefaultRes)
                .into(iv);


    }

    /**
     * Uses the shared cornersRadius with the chosen corners; the transformations take the
     * application context rather than the caller's.
     */
    public static void loadTransformedImageDefault(Context context, String imageUri, ImageView bitmap, int placeholder, RoundedCornersTransformation.CornerType cornerType) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }

        Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).bitmapTransform(new CenterCrop(MelvenixApplication.getContext()), new RoundedCornersTransformation(MelvenixApplication.getContext(), cornersRadius, 0, cornerType)).into(bitmap);
    }

    /**
     * Uses loadDefaultRes as both placeholder and error image.
     */
    public static void loadImageWithCallbackDefault(Context context,
                                                    final String url, final ImageView iv,
                                                    int loadDefaultRes,
                                                    final ImageLoadingListener imageLoadingListener) {
        loadImageWithCallback(context, url, iv, loadDefaultRes, loadDefaultRes, imageLoadingListener);
    }

    /**
     * The placeholder also serves as the error image.
     */
    public static void loadImageWithFadeFlag(Context context, String imageUri, ImageView bitmap, int placeholder, boolean fade) {
        loadImageWithFade(context, imageUri, bitmap, placeholder, placeholder, fade);
    }

    /**
     * Rounds all corners by corner pixels without any centre crop, so the image keeps its own
     * framing before rounding.
     */
    public static void loadTransformedImageFade(Context context, String imageUri, ImageView bitmap, int placeholder, boolean fade, int corner) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }

        // Built once and shared by both branches; fade only adds the 300 ms cross-fade.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(MelvenixApplication.getContext(), corner, 0);
        if (fade) {
            Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(transformation).placeholder(placeholder).error(placeholder).crossFade(300).into(bitmap);
        } else {
            Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(transformation).placeholder(placeholder).error(placeholder).into(bitmap);
        }
    }

    /**
     * cornerType is treated as a dp value and converted to pixels; that value, corner, marginTopDP
     * and marginRight are passed as they are to CornerMarkTransformation after a centre crop. fade
     * only adds a 300 ms cross-fade.
     */
    public static void loadCroppedImage(Context context, String imageUri, ImageView bitmap, int placeholder, boolean fade, String corner, int cornerType, int marginTopDP, int marginRight) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        int pixels = DensityUtils.dipToPx(context, cornerType);
        if (fade) {
            // Both listener methods return false and do nothing else, so Glide handles the error
            // and success display as it would without a listener.
            Glide.with(cxt)
                    .load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                         Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String
                                model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(placeholder)
                    .error(placeholder)
                    .crossFade(300)
                    .bitmapTransform(new CenterCrop(cxt), new CornerMarkTransformation(context, corner, pixels, marginTopDP, marginRight))
                    .into(bitmap);
        } else {
            Glide.with(cxt)
                    .load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                         Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String
                                model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }


                    })
                    .placeholder(placeholder)
                    .error(placeholder)
                    .bitmapTransform(new CenterCrop(cxt), new CornerMarkTransformation(context, corner, pixels, marginTopDP, marginRight))
                    .into(bitmap);
        }
    }

    /**
     * Loads url at original size only to read its intrinsic dimensions, resizes the view's layout
     * params to a size derived from them, and reports both sizes. The view must already have
     * layout params; the target is a SimpleTarget, so the image itself is not shown in the view
     * here.
     */
    public static void loadImageSizeCallback(Context context, String url, final ImageView image, final boolean matchHeight, final int maxHeight, final int maxWidth, final SizeCallback sizeCallback) {
        // SOURCE keeps only the downloaded original on disk, and Integer.MIN_VALUE requests the
        // original size so intrinsic dimensions match the source.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                int width = resource.getIntrinsicWidth();
                int height = resource.getIntrinsicHeight();

                int actualWidth = 0;
                int actualHeight = 0;
                // When neither maximum is given, lp.width or lp.height must be concrete pixel
                // sizes; MATCH_PARENT (-1) or WRAP_CONTENT (-2) would give negative results.
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                // A positive maxWidth takes priority over maxHeight. For a 400x300 image with
                // maxWidth 200, the height is 200 * 300 / 400 = 150.
                if (maxWidth > 0) {
                    actualWidth = maxWidth;
                    actualHeight = (int) ((maxWidth * height * 1.0f) / width);
                    // The height is capped at maxHeight but the width is not rescaled, so a capped
                    // result no longer keeps the image's aspect ratio. If maxHeight is 0 or less,
                    // the height is not capped.
                    actualHeight = maxHeight > 0 && actualHeight > maxHeight ? maxHeight : (int) ((maxWidth * height * 1.0f) / width);
                } else if (maxHeight > 0) {
                    // Only maxHeight is positive here: a 400x300 image with maxHeight 100 gets
                    // width 100 * 400 / 300 = 133.33, truncated to 133.
                    actualWidth = (int) ((maxHeight * width * 1.0f) / height);
                    actualHeight = maxHeight;
                } else {
                    // With no maximum, the view's existing height or width fixes one side. For a
                    // 400x300 image and lp.height 90 with matchHeight true, the width becomes 90 *
                    // 400 / 300 = 120.
                    if (matchHeight) {
                        actualWidth = (int) (((lp.height) * width * 1f) / height);
                        actualHeight = lp.height;
                    } else {
                        actualWidth = lp.width;
                        actualHeight = (int) (((lp.width) * height * 1f) / width);
                    }
                }


                // The new params are applied through setLayoutParams, then the sizes are passed to
                // sizeCallback, which may be null.
                lp.width = actualWidth;
                lp.height = actualHeight;
                image.setLayoutParams(lp);
                image.layout(0, 0, 0, 0);
                if (sizeCallback != null) {
                    sizeCallback.onSizeReady(width, height, actualWidth, actualHeight);
                }
            }
        });


    }

    /**
     * @param matchHeight 如果true表示用高度匹配布局里的控件，其他就用宽度匹配
     */
    public static void loadImageWithSizeCallbackDefault(Context context, String url, final ImageView image, final boolean matchHeight, final SizeCallback sizeCallback) {
        // Zero for both maximums sends loadImageSizeCallback into its branch that scales from the
        // view's current layout params.
        loadImageSizeCallback(context, url, image, matchHeight, 0, 0, sizeCallback);

    }

    /**
     * Loads fileUrl into a File target with progress reporting; the hook-to-callback mapping and
     * the fixed 0.1f value match loadBitmapWithProgress, and fileCallback may be null.
     */
    public static void loadFileWithProgress(Context context, String fileUrl, final FileLoadCallback fileCallback) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }

        ru.truba.touchgallery.integration.ProgressTarget target =
                new ru.truba.touchgallery.integration.ProgressTarget<String, File>(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        if (fileCallback != null) {
                            fileCallback.onResourceReady(resource, glideAnimation);
                        }
                    }
                }) {
                    @Override
                    protected void onUnknownProgress() {
                        if (fileCallback != null) {
                            fileCallback.onLoadStarted();
                        }
                    }

                    @Override
                    public float getScale() {
                        return 0.1f;
                    }

                    @Override
                    protected void onProgressComplete() {
                        if (fileCallback != null) {
                            fileCallback.onLoadCleared();
                        }
                    }

                    @Override
                    protected void onCleared() {
                        if (fileCallback != null) {
                            fileCallback.onLoadFailed();
                        }
                    }

                    @Override
                    protected void onProgress2(long bytesRead, long expectedLength) {
                        String formatStr = String.format("%.1f%%", 100F * bytesRead / expectedLength);
                        if (fileCallback != null) {
                            fileCallback.onProgress(bytesRead, expectedLength);
                        }
                    }
                };
        // The model must match the string given to load below.
        target.setModel(fileUrl);
        Glide.with(cxt)
                .load(fileUrl)
                .into(target);
    }

    /**
     * Reports only the intrinsic width and height; both actual sizes are passed as 0 because no
     * view is resized.
     */
    public static void loadImageSize(Context context, String url, final SizeCallback sizeCallback) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (sizeCallback != null) {
                    int imageWidth = resource.getIntrinsicWidth();
                    int imageHeight = resource.getIntrinsicHeight();
                    sizeCallback.onSizeReady(imageWidth, imageHeight, 0, 0);
                }
            }
        });
    }

    /**
     * 本地文件存在取本地文件，本地文件不存在加载远程图片
     */
    public static void loadLocalOrRemoteImage(Context context, String remoteUrl, String
            localPath, ImageView imageView, int default_pic, int errpr, Transformation transformation) {
        // The local file is used only when localPath is non-empty and the file exists at call
        // time; otherwise remoteUrl is loaded.
        File file = null;
        if (!TextUtils.isEmpty(localPath)) {
            File file1 = new File(localPath);
            if (file1.exists()) {
                file = file1;
            }
        }
        // The file check runs before the context check, so it is done even when no request is
        // started.
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        // Decodes as a static bitmap, centre-crops, then applies the caller's transformation;
        // error uses the separate errpr resource.
        Glide.with(cxt)
                .load(file != null ? file : remoteUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(default_pic)
                .error(errpr)
                .transform(new CenterCrop(context), transformation).into(imageView);
    }

    /**
     * Same local-first choice, with the caller's bitmap transformations applied in the given order
     * and default_pic used for both placeholder and error.
     */
    public static void loadLocalOrRemoteImageWithTransforms(Context context, String remoteUrl, String
            localPath, ImageView imageView, int default_pic, Transformation<Bitmap>
                                                                    ... transforations) {
        File file = null;
        if (!TextUtils.isEmpty(localPath)) {
            File file1 = new File(localPath);
            if (file1.exists()) {
                file = file1;
            }
        }
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        Glide.with(cxt)
                .load(file != null ? file : remoteUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(default_pic)
                .error(default_pic)
                .bitmapTransform(transforations)
                .into(imageView);
    }

    /**
     * Both branches cache only the source on disk; immediate keeps a drawable request, where an
     * animated image can play, while the other branch decodes a static bitmap.
     */
    public static void loadImageSource(Context context, boolean immediate, String remoteUrl, ImageView image) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        if (immediate) {
            Glide.with(cxt)
                    .load(remoteUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(image);
        } else {
            Glide.with(cxt)
                    .load(remoteUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(image);
        }
    }

    /**
     * Same choice as loadImageSource, with a placeholder shown until the image is ready.
     */
    public static void loadImageSourceWithSize(Context context, boolean immediate, String remoteUrl, ImageView image, int placeholder) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        if (immediate) {
            Glide.with(cxt)
                    .load(remoteUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(placeholder)
                    .into(image);
        } else {
            Glide.with(cxt)
                    .load(remoteUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(placeholder)
                    .into(image);
        }
    }

    /**
     * Prefers an existing local file at localPath over remoteUrl, then loads it the same way as
     * loadImageSourceWithSize.
     */
    public static void loadLocalOrRemoteSource(Context context, boolean immediate,
                                               String localPath, String remoteUrl,
                                               ImageView image, int placeholder) {
        File file = null;
        if (!TextUtils.isEmpty(localPath)) {
            File file1 = new File(localPath);
            if (file1.exists()) {
                file = file1;
            }
        }
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        if (immediate) {
            Glide.with(cxt)
                    .load(file != null ? file : remoteUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(placeholder)
                    .into(image);
        } else {
            Glide.with(cxt)
                    .load(file != null ? file : remoteUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(placeholder)
                    .into(image);
        }
    }

    /**
     * Returns null for an activity that is finishing or, from API 17 on where isDestroyed exists,
     * already destroyed, and every caller then skips its load. Other non-null contexts are
     * returned unchanged.
     */
    private static Context checkContext(Context context) {
        if (context != null) {
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                // isDestroyed is only called on API 17 and above, so on older devices only
                // isFinishing is checked.
                if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                    context = null;
                }
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                    context = null;
                }
            }
        } else {
            // A null context is logged and replaced by the application context, so a load still
            // runs but is tied to the application lifetime.
            Log.e("ImageLoaderUtils", "checkContext::context == null");
            context = MelvenixApplication.getContext();
        }
        return context;
    }

    /**
     * Unlike the loaders, a rejected activity context also falls back to the application context,
     * so a RequestManager is always returned.
     */
    public static com.bumptech.glide.RequestManager createImageRequest(Context context) {
        Context tempContext = checkContext(context);
        if (tempContext == null) {
            tempContext = MelvenixApplication.getContext();
        }
        return Glide.with(tempContext);
    }

    /**
     * Uses the raw context without checkContext; a null context is ignored.
     */
    public static void resumeRequests(Context context) {
        if (context != null) {
            Glide.with(context).resumeRequests();
        }
    }

    /**
     * Paused requests stay paused until resumeRequests is called with a context giving the same
     * RequestManager.
     */
    public static void pauseRequests(Context context) {
        if (context != null) {
            Glide.with(context).pauseRequests();
        }
    }


    /**
     * Circle-cropped resource without cross-fade, the placeholder also serving as error image.
     */
    public static void loadResourceWithPlaceholder(Context context, int resourceId, ImageView bitmap, int placeHolder) {
        loadResourceImageWithFade(context, resourceId, bitmap, placeHolder, false);
    }


    /**
     * Fits the image inside the view, then circle-crops it, with the default person drawable as
     * placeholder and error image.
     */
    public static void loadDefaultPersonImage(Context context, String photoUrl, ImageView bitmap) {
        loadImageWithFadeAndSize(context, photoUrl, bitmap, R.drawable.common_img_people, false);
    }

    /**
     * skipMemoryCache means every display decodes from the disk cache or network, while ALL still
     * writes to disk.
     */
    public static void loadImageNoAnimation(Context activity, String photoUrl, ImageView bitmap, int placeHolder) {

        Context cxt = checkContext(activity);
        if (cxt == null) {
            return;
        }
        Glide.with(cxt).load(photoUrl).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).placeholder(placeHolder).into(bitmap);

    }

    /**
     * Rounds all four corners by round pixels through loadTransformedImage.
     */
    public static void loadSizedImage(Context context, String imageUri, ImageView bitmap
            , int placeholder, int round) {
        loadTransformedImage(context, imageUri, bitmap, placeholder, round, RoundedCornersTransformation.CornerType.ALL);
    }

    /**
     * Fits the image, then applies the white app mask drawable; errorRes is used separately from
     * the placeholder.
     */
    public static void loadImageWithMask(Context context, String imageUri, ImageView bitmap, int placeholder, int errorRes, boolean fade) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        if (fade) {
            Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(errorRes).crossFade(300).bitmapTransform(new FitCenter(cxt), new MaskTransformation(context, R.drawable.icon_v8_app_mask_white)).into(bitmap);
        } else {
            Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(errorRes).bitmapTransform(new FitCenter(cxt), new MaskTransformation(context, R.drawable.icon_v8_app_mask_white)).into(bitmap);
        }
    }

    /**
     * Requires a non-null imageLoadingListener. onLoadingStarted fires before the context check,
     * so for a finishing or destroyed activity the listener gets started but never failed or
     * complete.
     */
    public static void loadImageWithCallback(Context context,
                                             final String url, final ImageView iv,
                                             int loadDefaultRes,
                                             int errorRes,
                                             final ImageLoadingListener imageLoadingListener) {
        imageLoadingListener.onLoadingStarted(url, iv);
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        Glide.with(cxt)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(loadDefaultRes)
                .error(errorRes)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide still set errorRes on iv after the listener
                        // is told.
                        imageLoadingListener.onLoadingFailed(url, iv);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String
                            model, Target<Bitmap> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        imageLoadingListener.onLoadingComplete(url, iv, resource);
                        return false;
                    }
                })
                .into(iv);
    }

    /**
     * filePath must be non-null because it is wrapped in a File; the image is centre-cropped then
     * circle-cropped, and fade adds a 300 ms cross-fade.
     */
    public static void loadFileImageFade(Context context, String filePath, ImageView bitmap, int placeholder, boolean fade) {

        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }

        if (fade) {
            Glide.with(cxt).load(new File(filePath)).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade(300).placeholder(placeholder).error(placeholder).bitmapTransform(new CenterCrop(cxt), new CropCircleTransformation(cxt)).into(bitmap);
        } else {
            Glide.with(cxt).load(new File(filePath)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder).bitmapTransform(new CenterCrop(cxt), new CropCircleTransformation(cxt)).into(bitmap);
        }

    }


    /**
     * Same size rule as the no-maximum branch of loadImageSizeCallback, from lp.height when
     * matchHeight is true and lp.width otherwise, with the same need for concrete pixel sizes.
     */
    public static void loadImageWithSizeCallbackAlt(Context context, String url, final ImageView image, final boolean matchHeight, final SizeCallback sizeCallback) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                int width = resource.getIntrinsicWidth();
                int height = resource.getIntrinsicHeight();

                int actualWidth = 0;
                int actualHeight = 0;
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                if (matchHeight) {
                    actualWidth = (int) (((lp.height) * width * 1f) / height);
                    actualHeight = lp.height;
                } else {
                    actualWidth = lp.width;
                    actualHeight = (int) (((lp.width) * height * 1f) / width);
                }
                // The fields are changed on the existing params object without setLayoutParams or
                // layout, so the view picks up the new size only when its layout runs again.
                lp.width = actualWidth;
                lp.height = actualHeight;
                if (sizeCallback != null) {
                    sizeCallback.onSizeReady(width, height, actualWidth, actualHeight);
                }
            }
        });


    }

    /**
     * Decodes the resource as an animated GIF and bypasses the disk cache; the context is not
     * checked.
     */
    public static void loadResourceNoCache(Context activity, int resourceId, ImageView bitmap, int placeHolder) {

        Glide.with(activity).load(resourceId).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(placeHolder).into(bitmap);
    }

    /**
     * Only onResourceReady of the SimpleTarget is overridden, so iv changes only once the drawable
     * is ready; dontAnimate suppresses the cross-fade.
     */
    public static void loadDrawable(Context context, final String url, final ImageView iv,
                                    int loadDefaultRes) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        // The request is built from the caller's context, not from the checked one.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(loadDefaultRes)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                  GlideAnimation<? super GlideDrawable> glideAnimation) {
                        iv.setImageDrawable(resource);
                    }
                });

    }

    public static void loadImageWithTransforms(Context context, String imageUri, ImageView bitmap, int placeholder, boolean fade) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        // fade does not add animation: true selects FitCenter and false selects CenterCrop. The
        // rounding step uses radius 0 and margin 0.
        Transformation[] transforms = fade ? new Transformation[]{new FitCenter(context), new RoundedCornersTransformation(context, 0, 0)} : new Transformation[]{new CenterCrop(context), new RoundedCornersTransformation(context, 0, 0)};
        Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder).bitmapTransform(transforms).into(bitmap);
    }

    /**
     * Centre-crop variant of loadImageWithTransforms.
     */
    public static void loadDefaultTransformedImage(Context activity, String imageUri, ImageView bitmap, int placeHolder) {

        loadImageWithTransforms(activity, imageUri, bitmap, placeHolder, false);
    }

    /**
     * Fits the image before the circle crop, unlike loadImageWithPlaceholderFade, which
     * centre-crops; fade adds a 300 ms cross-fade.
     */
    public static void loadImageWithFadeAndSize(Context context, String imageUri, ImageView bitmap, int placeholder, boolean fade) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        if (fade) {
            Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder).crossFade(300).bitmapTransform(new FitCenter(cxt), new CropCircleTransformation(cxt)).into(bitmap);
        } else {
            Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder).bitmapTransform(new FitCenter(cxt), new CropCircleTransformation(cxt)).into(bitmap);
        }
    }

    /**
     * 使用默认圆角半径加载图片
     */
    public static void loadImageDefaultSize(Context context, String imageUri, ImageView bitmap
            , int placeHolder) {
        // Uses the resource-derived cornersRadius on all four corners.
        loadSizedImage(context, imageUri, bitmap, placeHolder, cornersRadius);
    }


    /**
     * Base loader for several avatar helpers: centre-crop, then circle-crop, placeholder reused as
     * error image, optional 300 ms cross-fade.
     */
    public static void loadImageWithPlaceholderFade(Context context, String imageUri, ImageView bitmap, int placeholder, boolean fade) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        if (fade) {
            Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder).crossFade(300).bitmapTransform(new CenterCrop(cxt), new CropCircleTransformation(cxt)).into(bitmap);
        } else {
            Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder).bitmapTransform(new CenterCrop(cxt), new CropCircleTransformation(cxt)).into(bitmap);
        }
    }

    /**
     * Circle-cropped load without cross-fade.
     */
    public static void loadImageWithSmallPlaceholder(Context context, String imageUri, ImageView bitmap, int placeholder) {
        loadImageWithPlaceholderFade(context, imageUri, bitmap, placeholder, false);
    }

    /**
     * Fits the image, then CircleBorderTransformation receives a value of 1 and the fc6 colour
     * from resources; fade adds a 300 ms cross-fade.
     */
    public static void loadImageWithColorBorder(Context context, String imageUri, ImageView bitmap
            , int placeholder, boolean fade) {
        Context cxt = checkContext(context);
        if (cxt == null) {
            return;
        }
        if (fade) {
            Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder).crossFade(300).bitmapTransform(new FitCenter(cxt), new CircleBorderTransformation(cxt, 1, cxt.getResources().getColor(R.color.fc6))).into(bitmap);
        } else {
            Glide.with(cxt).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder).bitmapTransform(new FitCenter(cxt), new CircleBorderTransformation(cxt, 1, cxt.getResources().getColor(R.color.fc6))).into(bitmap);
        }
    }

    /**
     * Receives events from loadBitmapWithProgress: onLoadStarted for unknown progress,
     * onLoadCleared when progress completes, onLoadFailed when the target is cleared, and
     * onProgress for each progress report.
     */
    public static interface BitmapLoadCallback {

        void onLoadStarted();

        void onLoadCleared();

        void onLoadFailed();

        void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap>
                animation);

        /**
         * @param bytesRead     已经下载字节数
         * @param expectedLength 总字节数
         */
        void onProgress(long bytesRead, long expectedLength);
    }


    /**
     * Receives the same event mapping as BitmapLoadCallback, from loadFileWithProgress, with the
     * result delivered as a File.
     */
    public static interface FileLoadCallback {

        void onLoadStarted();

        void onLoadCleared();

        void onLoadFailed();

        void onResourceReady(File file, GlideAnimation<? super File>
                animation);

        /**
         * @param bytesRead     已经下载字节数
         * @param expectedLength 总字节数
         */
        void onProgress(long bytesRead, long expectedLength);
    }

    /**
     * loadImageSize passes 0 for both actual sizes, because it resizes no view.
     */
    public static interface SizeCallback {

        /**
         * 获得图片宽高回调
         *
         * @param imageWidth   原图宽度
         * @param imageHeight  原图高度
         * @param actualWidth  实际显示宽度
         * @param actualHeight 实际显示高度
         */
        void onSizeReady(int imageWidth, int imageHeight, int actualWidth, int actualHeight);

    }
}
