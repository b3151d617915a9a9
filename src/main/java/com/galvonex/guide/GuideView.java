package com.galvonex.guide;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.melvenix.android.image.ImageLoader;

/**
 * Description：新手指引的提示动画
 * 1，可指定View的高度和宽度
 * 2，可动态显示和隐藏
 * 3，支持单纯图片和Lottie的动画
 */
public class GuideView {
    private static final String TAG = GuideView.class.getSimpleName();
    private boolean selected;
    private static float screenWidth = -1;
    private static float screenHeight = -1;
    private static float heightPercent = -1;
    private static float widthPercent = -1;
    private float width;
    private float height;
    private float topOffset;
    private float leftOffset;
    @DrawableRes
    private int resId;
    private int viewType = 0; //图片方式
    private float translateEnd;
    private float translateStart;
    private String animationFile;
    private Animator.AnimatorListener animatorListener;
    private float translateStartRatio = -1;
    private float translateEndRatio = -1;
    private float designWidth = 375;
    private ShowFilter showFilter;
    private SelectFilter selectFilter;
    private View view;

    public static void setScreenWidth(float screenWidth) {
        GuideView.screenWidth = screenWidth;
    }


    public static void setScreenHeight(float screenHeight) {
        GuideView.screenHeight = screenHeight;
    }

    private float getTranslateStartRatio() {
        if (translateStartRatio < 0) {
            translateStartRatio = translateStart / designWidth;
        }
        return translateStartRatio;
    }

    private float getTranslateEndRatio() {
        if (translateEndRatio < 0) {
            translateEndRatio = translateEnd / designWidth;
        }
        return translateEndRatio;
    }

    private static float getHeightPercent() {
        if (heightPercent <= 0) {
            heightPercent = 734f / screenHeight;
        }
        return heightPercent;
    }

    public static float getWidthPercent() {
        if (widthPercent <= 0) {
            widthPercent = 750f / screenWidth;
        }
        return widthPercent;
    }

    public GuideView setShowFilter(ShowFilter showFilter) {
        this.showFilter = showFilter;
        return this;
    }

    public GuideView setSelectFilter(SelectFilter selectFilter) {
        this.selectFilter = selectFilter;
        return this;
    }

    public GuideView setTopOffset(float topOffset) {
        this.topOffset = topOffset;
        return this;
    }

    public GuideView setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
        return this;
    }

    public GuideView setWidth(float width) {
        this.width = width;
        return this;
    }

    public GuideView setHeight(float height) {
        this.height = height;
        return this;
    }

    public GuideView setTranslateEnd(float translateEnd) {
        this.translateEnd = translateEnd;
        return this;
    }

    public GuideView setTranslateStart(float translateStart) {
        this.translateStart = translateStart;
        return this;
    }

    public void translateToEnd(float secondItemSuspensionHeight) {
        show();
        if (null == showFilter || !showFilter.interceptTranslateEnd(secondItemSuspensionHeight)) {
            view.setTranslationX(secondItemSuspensionHeight * getTranslateEndRatio());
        }
    }

    public void translateToStart(float secondItemSuspensionHeight) {
        show();
        if (null == showFilter || !showFilter.interceptTranslateStart(secondItemSuspensionHeight)) {
            view.setTranslationX(secondItemSuspensionHeight * getTranslateStartRatio());
        }
    }

    public GuideView asResourceImage() {
        viewType = 1;
        return this;
    }

    public float getDesignWidth() {
        return designWidth;
    }

    public View getView() {
        return view;
    }

    public LottieAnimationView getLottieView() {
        return (LottieAnimationView) view;
    }

    public AnimationDrawable getAnimationDrawable() {
        return (AnimationDrawable) getImageView().getDrawable();
    }

    @SuppressLint("ResourceType")
    public View createView(Context context) {
        if (null == view) {
            if (viewType == 2) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.topMargin = (int) Math.floor(topOffset / getHeightPercent());
                layoutParams.leftMargin = (int) Math.floor(leftOffset / getWidthPercent());
                if (width != 0) {
                    layoutParams.width = (int) Math.floor(width / getWidthPercent());
                }
                if (height != 0) {
                    layoutParams.height = (int) Math.floor(height / getHeightPercent());
                }
                view = new LottieAnimationView(context);
                view.setLayoutParams(layoutParams);
                getLottieView().setImageAssetsFolder("images/");
                getLottieView().setAnimation(animationFile + ".json");
                if (animatorListener != null) {
                    getLottieView().addAnimatorListener(animatorListener);
                }
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) Math.floor(topOffset / getHeightPercent());
                params.leftMargin = (int) Math.floor(leftOffset / getWidthPercent());
                if (width != 0) {
                    params.width = (int) Math.floor(width / getWidthPercent());
                }
                view = new ImageView(context);
                view.setLayoutParams(params);
                getImageView().setAdjustViewBounds(true);
                if (viewType == 1) {
                    getImageView().setImageResource(resId);
                } else {
                    ImageLoader.loadResourceImage(view.getContext(), resId, getImageView());
                }
            }
            view.setVisibility(View.GONE);
        }
        return view;
    }

    public GuideView setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
        return this;
    }

    public ImageView getImageView() {
        return (ImageView) view;
    }

    public void hide() {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public GuideView setResourceId(int resId) {
        this.resId = resId;
        return this;
    }

    public GuideView setAnimationFile(String animationFile) {
        this.animationFile = animationFile;
        viewType = 2;
        return this;
    }

    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            //动画的选中和放下的交互
            if (null == selectFilter || !selectFilter.interceptSelect(this.selected)) {
                if (viewType == 2) {
                    if (this.selected) {
                        ((LottieAnimationView) view).playAnimation();
                    } else {
                        ((LottieAnimationView) view).cancelAnimation();
                        ((LottieAnimationView) view).setProgress(0);
                    }
                }
            }
        }
    }

    public void show() {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }


    public interface ShowFilter {
        boolean interceptTranslateStart(float offsetX);

        boolean interceptTranslateEnd(float offsetX);
    }

    public interface SelectFilter {
        boolean interceptSelect(boolean selected);
    }
}
