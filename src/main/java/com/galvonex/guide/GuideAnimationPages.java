/*
 * Builds the guide's five animated scenes and moves their layers as the user drags between pages.
 * The builders create GuideView items for each scene and add their views to the activity's content
 * container. Each scene's items are also stored as one list in pageItems. A GuideTouchHelper feeds
 * in drag offsets, a settle event and a select event: the offset listener slides the items of the
 * current page and one neighbour, and the settle and select events reset the target page through
 * showPage and hide the pages beside it. Call buildPages before any listener fires or
 * showFirstPage runs, and call setWidth before the first drag, because both index pageItems
 * directly and the drag maths subtracts width.
 */
package com.galvonex.guide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.guide.GuideTouchHelper.PageChangeListener;
import com.galvonex.guide.GuideTouchHelper.PageOffsetListener;
import com.galvonex.guide.GuideTouchHelper.PageSelectListener;
import com.galvonex.guide.GuideView.SelectFilter;
import com.galvonex.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Animated scene pages of the guide.
 */
public class GuideAnimationPages extends GuideBasePage {

    private static final String TAG = GuideAnimationPages.class.getSimpleName();

    /**
     * Container that holds every item view of every page; setWidth also sets its height.
     */
    private ViewGroup contentView;

    /**
     * One inner list per page, indexed by page position in build order (0 bedroom, 1 office, 2
     * street, 3 plane, 4 walk); the listeners and showPage call get() on it without bounds checks
     * beyond their own guards.
     */
    private List<List<GuideView>> pageItems = new ArrayList<>();

    private Activity activity;

    /**
     * Page width in pixels; a neighbouring page is placed this far off screen while dragging. It
     * stays 0 until setWidth is called.
     */
    private int width;

    /**
     * Assigned only in buildOfficePage, so the dog play and stop helpers need buildPages to have
     * run.
     */
    private GuideView dogItem;

    /**
     * Whether the dog animation of page 1 plays again when selected.
     */
    private boolean replayEnabled = false;

    /**
     * Handler that stops an animation 4 seconds after it was started.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages come only from playAnimation, which always puts the GuideView to stop in
            // obj.
            GuideView item = (GuideView) msg.obj;
            stopAnimation(item);
        }
    };

    public GuideAnimationPages(Activity activity) {
        contentView = (ViewGroup) activity.findViewById(R.id.act_main_content);
        this.activity = activity;
    }

    /**
     * Removes every pending message with what 1, not only the one for this item, so stopping one
     * item also cancels the timed stop queued for any other item. It then stops the drawable only
     * if it is a running AnimationDrawable.
     */
    private void stopAnimation(GuideView item) {
        // Stop the animation.
        handler.removeMessages(1);
        if (item.getImageView().getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) item.getImageView().getDrawable();
            if (animation.isRunning()) {
                animation.stop();
            }
        }
    }

    /**
     * Restarts the item's frame animation and stops it 4 seconds later. The stop and start are
     * posted to the image view's queue so they run on the view's own thread after pending work.
     * Stopping first makes start begin again from the first frame, because AnimationDrawable.start
     * does nothing while the animation is already running.
     */
    private void playAnimation(final GuideView item, final int resId) {
        // Play animation.
        item.getImageView().post(new Runnable() {

            @Override
            public void run() {
                item.getAnimationDrawable().stop();
                item.getAnimationDrawable().start();
            }
        });

        // Stop playing after 4 seconds.
        Message msg = new Message();
        msg.obj = item;
        // Must match the what value that stopAnimation removes, or a manual stop would leave this
        // delayed stop pending.
        msg.what = 1;
        handler.sendMessageDelayed(msg, 4000);
    }

    /**
     * Create page offset listener for touch helper. Behaviors as follow
     * <ol>
     * <li> Page scrolls smoothly.
     * <li> Page sticks in its own page.
     * <li> Page leaves its own page.
     * </ol>
     */
    private PageOffsetListener createPageScrollListener() {
        return new PageOffsetListener() {

            @Override
            public void onPageScrolled(final int position, float offset) {
                // offset is the drag distance in pixels: negative while the next page is pulled
                // in, positive while the previous one is. On the last page while active, only the
                // previous page moves, placed at offset - width; with width 1080 and offset 270
                // its items sit at -810 and slide in from the left. This branch reads position-1,
                // so it assumes at least two pages.
                if (position == pageItems.size()-1 && isActive()) {
                    // The last page.
                    if (offset > 0) {
                        for (GuideView item : pageItems.get(position-1)) {
                            item.translateToEnd(offset - width);
                        }
                    }
                } else {
                    // Zero offset means the drag has settled, so the current page's items go back
                    // to their start translation.
                    if (offset == 0.0f) {
                        // Page sticks.
                        for (GuideView item : pageItems.get(position)) {
                            item.translateToStart(0);
                        }
                    } else if (offset < 0) {
                        // Current page moves left and
                        // right page moves into view.

                        // Update ahead.
                        if (pageItems.size() > position+1) {
                            // Dragging left: the current page's items move by offset and the next
                            // page's items start width + offset away; with width 1080 and offset
                            // -270 the next page sits at 810. On the last page the size check
                            // skips this, so nothing moves.
                            for (GuideView item : pageItems.get(position)) {
                                item.translateToEnd(offset);
                            }
    
                            for (GuideView item : pageItems.get(position + 1)) {
                                item.translateToStart(width + offset);
                            }
                        }
                    } else {
                        // Current page moves right and
                        // left page moves into view.

                        // Update behind.
                        if (position > 0) {
                            // Dragging right: the previous page sits at offset - width and the
                            // current page at offset; with width 1080 and offset 270 they sit at
                            // -810 and 270. The position > 0 guard stops the first page from
                            // reading index -1.
                            for (GuideView item : pageItems.get(position - 1)) {
                                item.translateToEnd(offset - width);
                            }
    
                            for (GuideView item : pageItems.get(position)) {
                                item.translateToStart(offset);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Page settle listener when touch helper.
     */
    private PageChangeListener createPageSettleListener() {
        return new PageChangeListener() {

            @Override
            public void onPageChanged(boolean seeking, int settled) {
                // Only a settle that is not part of a seek resets the page, and it passes seeking
                // false, so the settled page's items are marked unselected.
                if (!seeking) {
                    showPage(false, settled);
                }
            }
        };
    }

    /**
     * Page selected listener when touch helper.
     */
    private PageSelectListener createPageSelectListener() {
        return new PageSelectListener() {

            @Override
            public void onPageSelected(int position) {
                // A selection passes seeking true, so the items of the selected page are marked
                // selected; the dog and walk items start their animations from their select
                // filters.
                showPage(true, position);
            }
        };
    }

    private void playDogAnimation() {
        playAnimation(dogItem, R.drawable.guide_anim_view0_dog);
    }

    private void stopDogAnimation() {
        stopAnimation(dogItem);
    }

    /**
     * The arguments of createItem are translate start, translate end, resource id and top offset.
     * Items with resource 0 are drawn from an animation file whose name depends on whether the
     * language is Chinese. Views are appended in list order, so later items draw above earlier
     * ones: the plane and the man sit on top of the room.
     */
    private void buildPlanePage() {
        List<GuideView> items = new ArrayList<>();

        // Wall
        items.add(createItem(486, 896, R.drawable.guide_v10_view2_wall, 195)
                .setLeftOffset(124).setWidth(504));

        // Clock
        items.add(createItem(455, 921, R.drawable.guide_v10_view2_clock, 292)
                .setLeftOffset(123).setWidth(62));

        // Tea cup
        items.add(createItem(890, 391, R.drawable.guide_v10_view2_cup, 554)
                .setLeftOffset(497).setWidth(31));

        // Water bottle
        items.add(createItem(923, 347, R.drawable.guide_v10_view2_bottle, 475)
                .setLeftOffset(542).setWidth(59));

        // Tea table
        items.add(createItem(748, 561, R.drawable.guide_v10_view2_tea_table, 596)
                .setLeftOffset(462).setWidth(163));

        // Sofa
        items.add(createItem(628, 732, R.drawable.guide_v10_view2_sofa, 468)
                .setLeftOffset(166).setWidth(264));

        // Trunk
        items.add(createItem(798, 518, R.drawable.guide_v10_view2_trunk, 584)
                .setLeftOffset(246).setWidth(125));

        // Plane
        items.add(createItem(375, 375, 0, 0)
                .setAnimationFile(LanguageManager.isChinese() ? "guide_2_plane" : "guide_2_plane_en"));

        // Man
        GuideView manItem = createItem(0, 0, 0, 0)
                .setAnimationFile(LanguageManager.isChinese() ? "guide_2_man" : "guide_2_man_en");
        items.add(manItem);
        // The fade filter needs the item object itself, so it is attached after creation. Its
        // ranges are in design units: fade in from 305 to 375, fade out from 280 to 377.
        manItem.setShowFilter(new GuideFadeListener(manItem, 305, 375, 280, 377));

        addPage(items);
    }

    private void buildStreetPage() {
        List<GuideView> items = new ArrayList<>();

        // Screen
        items.add(createItem(483, 639, R.drawable.guide_v10_view1_screen, 254)
                .setLeftOffset(164).setWidth(158));

        // Trash can
        items.add(createItem(650, 479, R.drawable.guide_v10_view1_trash_can, 397)
                .setLeftOffset(397).setWidth(158));

        // Street lamp
        items.add(createItem(658, 397, R.drawable.guide_v10_view1_street_lamp, 171)
                .setLeftOffset(515).setWidth(103));

        // Clock
        items.add(createItem(346, 937, R.drawable.guide_v10_view1_clock, 246)
                .setLeftOffset(465).setWidth(62));

        // Road
        items.add(createItem(382, 856, R.drawable.guide_v10_view1_road, 597)
                .setLeftOffset(129).setWidth(492));

        // Line 1
        items.add(createItem(353, 697, R.drawable.guide_v10_view1_line1, 685)
                .setLeftOffset(338).setWidth(117));

        // Line 2
        items.add(createItem(600, 450, R.drawable.guide_v10_view1_line2, 655)
                .setLeftOffset(405).setWidth(117));

        // Line 3
        items.add(createItem(693, 335, R.drawable.guide_v10_view1_line3, 625)
                .setLeftOffset(472).setWidth(117));

        // Paper
        GuideView paper = createItem(375, 375, 0, 0)
                .setAnimationFile(LanguageManager.isChinese() ? "guide_1_paper" : "guide_1_paper_en");
        items.add(paper);
        // Paper fades in between 300 and 375 design units and fades out between 305 and 375.
        paper.setShowFilter(new GuideFadeListener(paper, 300, 375, 305, 375));

        addPage(items);
    }

    private void buildOfficePage() {
        List<GuideView> items = new ArrayList<>();

        // Dog, animated when selected and replay is enabled.
        dogItem = createItem(450, 535, R.drawable.guide_anim_view0_dog, 591)
                .setLeftOffset(474).setWidth(115).asResourceImage();
        // On select, the dog animates only after enableReplay has been called. On deselect it
        // always stops, which also clears any pending 4-second stop. Both paths return false.
        dogItem.setSelectFilter(new SelectFilter() {

            @Override
            public boolean interceptSelect(boolean selected) {
                if (selected) {
                    if (replayEnabled) {
                        playDogAnimation();
                    }
                } else {
                    stopDogAnimation();
                }
                return false;
            }
        });
        items.add(dogItem);

        // Windows
        items.add(createItem(298, 418, R.drawable.guide_v10_view0_windows, 293)
                .setLeftOffset(281).setWidth(315));

        // Tea cup
        items.add(createItem(205, 476, R.drawable.guide_v10_view0_cup, 441)
                .setLeftOffset(460).setWidth(44));

        // Chair
        items.add(createItem(321, 660, R.drawable.guide_v10_view0_chair, 449)
                .setLeftOffset(216).setWidth(160));

        // Desk top
        items.add(createItem(253, 338, R.drawable.guide_v10_view0_desktop, 513)
                .setLeftOffset(352).setWidth(200));

        // Clock
        items.add(createItem(363, 516, R.drawable.guide_v10_view0_clock, 310)
                .setLeftOffset(158).setWidth(62));

        // Computer pop
        items.add(createItem(216, 324, 0, 0)
                .setAnimationFile("guide_0_pop"));

        // Barrage
        items.add(createItem(375, 375, 0, 0).setTopOffset(99).setWidth(750).setHeight(163)
                .setAnimationFile(LanguageManager.isChinese() ? "guide_0_barrage" : "guide_0_barrage_en"));

        // Man
        GuideView manItem = createItem(0, 0, 0, 0)
                .setAnimationFile("guide_0_man");
        items.add(manItem);
        // The office man uses the same 300 to 375 band for fading in and out.
        manItem.setShowFilter(new GuideFadeListener(manItem, 300, 375, 300, 375));

        addPage(items);
    }

    private void buildBedroomPage() {
        List<GuideView> items = new ArrayList<>();

        // Background
        items.add(createItem(450, 283, R.drawable.guide_v10_view00_background, 283)
                .setLeftOffset(117).setWidth(402));

        // Bottle
        items.add(createItem(450, 316, R.drawable.guide_v10_view00_bottle, 363)
                .setLeftOffset(499).setWidth(90));

        // Bed
        items.add(createItem(450, 360, R.drawable.guide_v10_view00_bed, 463)
                .setLeftOffset(63).setWidth(596));

        // Clock
        items.add(createItem(450, 330, R.drawable.guide_v10_view00_clock, 283)
                .setLeftOffset(562).setWidth(62));

        // Man
        GuideView manItem = createItem(450, 0, R.drawable.guide_v10_view00_man, 323)
                .setLeftOffset(196).setWidth(380);
        items.add(manItem);
        // Fade-in bounds of 0 and 0 keep the man fully opaque while his page enters, because j is
        // never below 0; he fades only on leaving, between 300 and 375.
        manItem.setShowFilter(new GuideFadeListener(manItem, 0, 0, 300, 375));

        items.add(createItem(216, 324, 0, 0).setAnimationFile("guide_00_erp"));

        addPage(items);
    }

    /**
     * The background item takes the listener passed to buildPages, so the caller hears that item's
     * animator events.
     */
    private void buildWalkPage(Animator.AnimatorListener listener) {
        List<GuideView> items = new ArrayList<>();

        // Background
        items.add(createItem(375, 375, 0, 0)
                .setAnimationFile(LanguageManager.isChinese() ? "guide_3_bg" : "guide_3_bg_en")
                .setAnimatorListener(listener));

        // Walk man
        final GuideView walkMan = createItem(0, 0, R.drawable.guide_anim_view3_man, 266)
                .setLeftOffset(224).setWidth(304).asResourceImage();
        walkMan.setShowFilter(new GuideFadeListener(walkMan, 280, 377, 375, 375));
        // The walk starts 2200 ms after selection and lasts 1800 ms, so it ends at 4000 ms, the
        // moment playAnimation stops the frame animation. The distance of 858 design units is
        // divided by GuideView.getWidthPercent().
        final ObjectAnimator animator = ObjectAnimator
                .ofFloat(walkMan.getImageView(), "translationX", 0, 858f / GuideView.getWidthPercent())
                .setDuration(1800);
        animator.setStartDelay(2200);
        walkMan.setSelectFilter(new SelectFilter() {

            @Override
            public boolean interceptSelect(boolean selected) {
                if (selected) {
                    playAnimation(walkMan, R.drawable.guide_anim_view3_man);
                    // Resetting translationX makes each selection walk from the start. The
                    // animator was built before addPage ran createView, so its target is set again
                    // to the image view current at selection time.
                    walkMan.getImageView().setTranslationX(0);
                    animator.setTarget(walkMan.getImageView());
                    animator.start();
                } else {
                    // isStarted is also true during the 2200 ms start delay, so leaving the page
                    // early cancels a walk that has not yet moved.
                    if (animator.isStarted() || animator.isRunning()) {
                        animator.cancel();
                    }
                    stopAnimation(walkMan);
                }
                return false;
            }
        });
        items.add(walkMan);

        addPage(items);
    }

    /**
     * Maps start, end, resId and subtraction onto translate start, translate end, resource id and
     * top offset, and returns the GuideView so callers can chain more setters.
     */
    private GuideView createItem(float start, int end, int resId, int subtraction) {
        return new GuideView().setTranslateStart(start)
                .setTranslateEnd(end)
                .setResourceId(resId)
                .setTopOffset(subtraction);
    }

    /**
     * Views are created and added to the container in list order, and the page is appended last,
     * so its index in pageItems equals the number of pages built before it.
     */
    private void addPage(List<GuideView> page) {
        for (GuideView item : page) {
            contentView.addView(item.createView(activity));
        }
        pageItems.add(page);
    }

    /**
     * Shows the given page with alpha 1.0 and hides its neighbouring pages.
     * When active and selecting the last page, only the previous page is hidden.
     * 
     * @param seeking Whether we are seeking to another page or not.
     * @param showing Showing page index.
     */
    private void showPage(boolean seeking, int showing) {
        // While active, selecting the last page only hides the page before it and leaves the last
        // page's items untouched. Otherwise the page is shown at translation 0 and alpha 1, its
        // selected state is set to seeking, and the pages on either side are hidden: showing 0
        // hides only page 1, and showing 4 hides only page 3.
        if (isActive() && seeking && showing == pageItems.size() - 1) {
            for (GuideView item : pageItems.get(showing - 1)) {
                item.hide();
            }
        } else {
            for (GuideView item : pageItems.get(showing)) {
                item.show();
                item.getView().setTranslationX(0);
                item.getView().setAlpha(1);
                item.setSelected(seeking);
            }
            if (showing > 0) {
                // Hide previous page.
                for (GuideView item : pageItems.get(showing - 1)) {
                    item.hide();
                }
            }
            if (showing < pageItems.size() - 1) {
                // Hide next page.
                for (GuideView item : pageItems.get(showing + 1)) {
                    item.hide();
                }
            }
        }
    }

    public void bindTouchHelper(GuideTouchHelper helper) {
        // Registers the three listeners on the helper in a single chained call.
        helper.addPageOffsetListener(createPageScrollListener())
                .addPageChangeListener(createPageSettleListener())
                .addPageSelectListener(createPageSelectListener());
    }

    public void showFirstPage() {
        // Seeking is true here, so page 0's items are marked selected and page 1 is hidden.
        showPage(true, 0);
    }

    public void enableReplay() {
        // One-way switch; no method clears it. It only changes what happens the next time the dog
        // is selected.
        if (!replayEnabled) {
            replayEnabled = true;
        }
    }

    /**
     * Build pages.
     */
    public void buildPages(Animator.AnimatorListener animatorListener) {
        // Build order fixes the page indices: bedroom 0, office 1, street 2, plane 3, walk 4.
        buildBedroomPage();

        buildOfficePage();

        buildStreetPage();

        buildPlanePage();

        buildWalkPage(animatorListener);

        // Show first page.
        for (GuideView item : pageItems.get(0)) {
            item.show();
            item.setSelected(true);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Becoming active hides and deselects every item on every page. Becoming inactive restores
        // nothing; showPage has to show a page again.
        if (active) {
            // Hide all views when active.
            for (List<GuideView> items : pageItems) {
                for (GuideView item : items) {
                    item.hide();
                    item.setSelected(false);
                }
            }
        }
    }

    public void setWidth(int width) {
        this.width = width;
        // Keeps a 375:367 ratio using integer division; width 1080 gives 1080 * 367 / 375 = 1056
        // (1056.96 truncated).
        int height = width * 367 / 375;
        // Set layout params.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = height;
        contentView.setLayoutParams(params);
        
        // Set design size.
        GuideView.setScreenWidth(width);
        GuideView.setScreenHeight(height);
    }
}
