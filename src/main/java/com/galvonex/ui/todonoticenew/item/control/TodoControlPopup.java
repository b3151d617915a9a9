package com.galvonex.ui.todonoticenew.item.control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.ui.todonoticenew.data.TodoControlData;
import com.galvonex.ui.todonoticenew.item.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

public class TodoControlPopup {

    /**
     * Recreated on every show; the animation end listeners read this field, so they dismiss
     * whichever window is current.
     */
    private PopupWindow popupWindow;
    private ImageView rightIconView = null;
    private LinearLayout controlContent = null;

    public TextView text1View;
    public TextView text2View;
    public TextView text3View;
    public TextView text4View;
    public View divider2View;
    public View divider3View;
    public View divider4View;
    /**
     * Index i holds the view for buttons.get(i); that index is what the listener later receives as
     * the button number.
     */
    private List<TextView> buttonViews = new ArrayList<TextView>();

    /**
     * True from show until the first handled tap, so only one tap per showing reaches the
     * listener; further taps before the next show are ignored.
     */
    private boolean pending = false;

    /**
     * noticeType and appid are saved by show and read back only in the fade-out callback, after
     * the animation finishes.
     */
    private int noticeType = 0;
    private String appid = "";
    /**
     * Captured at tap time because the listener is called later, from the animation end callback,
     * not from the click itself.
     */
    private int selectedPosition = 0;
    private int selectedButton = 0;

    /**
     * A private copy made by setButtons. It is null until setButtons is called, and show reads its
     * size, so show needs setButtons first.
     */
    private List<TodoControlData.ActionButton> buttons = null;
    private ItemActionListener listener = null;

    /**
     * Built lazily once and reused for every showing of this popup.
     */
    private AnimationSet slideInAnimation = null;
    private AnimationSet slideOutAnimation = null;

    private AnimationSet fadeInAnimation = null;
    private AnimationSet fadeOutAnimation = null;
    private AnimationSet fadeOutCallbackAnimation = null;

    /**
     * For notice type 1, a non-empty done label replaces the normal label. A null or empty done
     * label, or any other type, falls back to btnText.
     */
    private String getButtonText(int noticeType, TodoControlData.ActionButton button) {
        if (noticeType == 1 && !TextUtils.isEmpty(button.btnDoneText)) {
            return button.btnDoneText;
        }

        return button.btnText;
    }

    /**
     * The click listener captures this row position and index, so each button reports its own
     * slot.
     */
    private void setupButton(final int buttonIndex, final int position, TodoControlData.ActionButton button, int noticeType) {
        buttonViews.get(buttonIndex).setText(getButtonText(noticeType, button));
        buttonViews.get(buttonIndex).setVisibility(View.VISIBLE);
        buttonViews.get(buttonIndex).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonClicked(position, buttonIndex);
            }
        });
    }

    /**
     * Each set is created only when its field is still null, so repeated show calls share the same
     * objects. All of them run for 150 ms.
     */
    private void prepareAnimations() {
        if (slideInAnimation == null) {
            slideInAnimation = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            // Moves from one full width of the content to the right back to its own place, so the
            // row slides in from the right while fading in; fill-after keeps the end state.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            slideInAnimation.addAnimation(alphaAnimation);
            slideInAnimation.addAnimation(translateAnimation);
            slideInAnimation.setInterpolator(new AccelerateInterpolator());
            slideInAnimation.setDuration(150);
            slideInAnimation.setFillAfter(true);
            slideInAnimation.setFillEnabled(true);
        }

        if (fadeInAnimation == null) {
            fadeInAnimation = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.addAnimation(alphaAnimation);
            fadeInAnimation.setInterpolator(new AccelerateInterpolator());
            fadeInAnimation.setDuration(150);
        }

        if (slideOutAnimation == null) {
            slideOutAnimation = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            // Reverse move: out to one full width to the right while fading; fill-after keeps it
            // hidden until the window is dismissed.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            slideOutAnimation.addAnimation(alphaAnimation);
            slideOutAnimation.addAnimation(translateAnimation);
            slideOutAnimation.setInterpolator(new AccelerateInterpolator());
            slideOutAnimation.setDuration(150);
            slideOutAnimation.setFillAfter(true);
            slideOutAnimation.setFillEnabled(true);
        }

        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            // Dismisses the window when done but does not notify the listener.
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            fadeOutAnimation.addAnimation(alphaAnimation);
            fadeOutAnimation.setDuration(150);
            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        }

        if (fadeOutCallbackAnimation == null) {
            fadeOutCallbackAnimation = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            // Dismisses first, then delivers the choice stored by onButtonClicked together with
            // the type and app id saved by show. With no listener set, the tap is simply dropped.
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (listener != null) {
                        listener.onButtonClick(selectedPosition, selectedButton, noticeType, appid);
                    }
                }
            });
            fadeOutCallbackAnimation.addAnimation(alphaAnimation);
            fadeOutCallbackAnimation.setDuration(150);
            fadeOutCallbackAnimation.setInterpolator(new AccelerateInterpolator());
        }


    }

    /**
     * Only the first tap while pending counts. The listener call is tied to the right icon's
     * fade-out, so if that view were null no listener call would occur; the content's slide-out
     * runs in parallel.
     */
    private void onButtonClicked(int position, int button) {
        if (pending) {
            selectedPosition = position;
            selectedButton = button;
            pending = false;
            if (rightIconView != null) {
                rightIconView.startAnimation(fadeOutCallbackAnimation);
            }
            if (controlContent != null) {
                controlContent.startAnimation(slideOutAnimation);
            }

            // Clearing both lists leaves the next show with no buttons unless setButtons supplies
            // them again. The running animations and the stored selection are unaffected.
            buttons.clear();
            buttonViews.clear();
        }
    }

    /**
     * Precondition: setButtons was called since the last tap; otherwise buttons is null or empty.
     * A new view and window are built on each call, and nothing from a previous showing is reused
     * except the animations.
     */
    public void show(Context context, View anchor, int position, int noticeType, String appid) {
        pending = true;
        this.noticeType = noticeType;
        this.appid = appid;

        prepareAnimations();

        View view = LayoutInflater.from(context).inflate(R.layout.fag_todo_notice_msg_ctrl_dlg, null);

        rightIconView = (ImageView) view.findViewById(R.id.iv_item_control_right);

        controlContent = (LinearLayout) view.findViewById(R.id.todo_notice_control_content);

        text1View = (TextView) view.findViewById(R.id.tv_todo_notice_ctrl_text1);
        text2View = (TextView) view.findViewById(R.id.tv_todo_notice_ctrl_text2);
        text3View = (TextView) view.findViewById(R.id.tv_todo_notice_ctrl_text3);
        text4View = (TextView) view.findViewById(R.id.tv_todo_notice_ctrl_text4);
        divider2View = view.findViewById(R.id.v_divide_2);
        divider3View = view.findViewById(R.id.v_divide_3);
        divider4View = view.findViewById(R.id.v_divide_4);

        // The order here fixes the mapping from button index to on-screen slot: index 0 is
        // text1View.
        buttonViews.clear();
        buttonViews.add(text1View);
        buttonViews.add(text2View);
        buttonViews.add(text3View);
        buttonViews.add(text4View);

        // Everything starts hidden, so a layout with fewer buttons shows no stray slots or
        // dividers.
        divider2View.setVisibility(View.GONE);
        divider3View.setVisibility(View.GONE);
        divider4View.setVisibility(View.GONE);

        text1View.setVisibility(View.GONE);
        text2View.setVisibility(View.GONE);
        text3View.setVisibility(View.GONE);
        text4View.setVisibility(View.GONE);

        // Buttons beyond the fourth are ignored; with two buttons, only slots 0 and 1 become
        // visible.
        for (int i = 0; i < 4; i++) {
            if (buttons.size() > i) {
                setupButton(i, position, buttons.get(i), noticeType);
            }
        }

        // A divider precedes each button after the first: two buttons show divider2, and four show
        // divider2 to divider4.
        if (buttons.size() > 1) {
            divider2View.setVisibility(View.VISIBLE);
        }

        if (buttons.size() > 2) {
            divider3View.setVisibility(View.VISIBLE);
        }

        if (buttons.size() > 3) {
            divider4View.setVisibility(View.VISIBLE);
        }

        // Measuring with a zero spec, which is the unspecified mode, gives the content's natural
        // width before the window exists; that width is needed to place the popup left of the
        // anchor.
        view.measure(0, 0);
        view.getMeasuredHeight();
        int width = view.getMeasuredWidth();

        // -2 is WRAP_CONTENT for both width and height; the last argument makes the window
        // focusable.
        popupWindow = new PopupWindow(view, -2, -2, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.todo_popwin_anim_style);
        // Returning false lets every touch go through the window's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        //  实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x0000);
        //  设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);

        // 设置好参数之后再show
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int xOff = computeOffset(buttons, noticeType);

        // The popup's left edge is placed width plus xOff to the left of the anchor's left edge,
        // at the anchor's top. Example: anchor at x 900, measured width 200 and xOff 190 give x
        // 510.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - width - xOff, location[1]);

        // Content and icon are made visible before animating, so the slide-in and fade-in are seen
        // from their start.
        controlContent.setVisibility(View.VISIBLE);
        controlContent.startAnimation(slideInAnimation);
        rightIconView.setVisibility(View.VISIBLE);
        rightIconView.startAnimation(fadeInAnimation);
    }

    // Extra horizontal offset of the popup, looked up from the button count and label lengths
    private int computeOffset(List<TodoControlData.ActionButton> mButtons, int noticeType) {

        // Type 1 keys on the done-label length of the last button, and only lengths 6 and 2 are
        // listed. Type 0 keys on the btnText lengths of the first one or two buttons, from 1 to 4.
        // Any unlisted combination, zero or four buttons, or another type returns 0.
        if (mButtons.size() == 1 && noticeType == 1 && mButtons.get(0).btnDoneText != null) {
            if (mButtons.get(0).btnDoneText.length() == 6) {
                return 270;
            } else if (mButtons.get(0).btnDoneText.length() == 2) {
                return 110;
            }
        } else if (mButtons.size() == 1 && noticeType == 0) {
            return 190;
        } else if (mButtons.size() == 2 && noticeType == 1 && mButtons.get(1).btnDoneText != null) {
            if (mButtons.get(0).btnText.length() == 1) {
                if (mButtons.get(1).btnDoneText.length() == 6) {
                    return 355;
                } else if (mButtons.get(1).btnDoneText.length() == 2) {
                    return 195;
                }
            } else if (mButtons.get(0).btnText.length() == 2) {
                if (mButtons.get(1).btnDoneText.length() == 6) {
                    return 385;
                } else if (mButtons.get(1).btnDoneText.length() == 2) {
                    return 205;
                }
            } else if (mButtons.get(0).btnText.length() == 3) {
                if (mButtons.get(1).btnDoneText.length() == 6) {
                    return 430;
                } else if (mButtons.get(1).btnDoneText.length() == 2) {
                    return 270;
                }
            } else if (mButtons.get(0).btnText.length() == 4) {
                if (mButtons.get(1).btnDoneText.length() == 6) {
                    return 470;
                } else if (mButtons.get(1).btnDoneText.length() == 2) {
                    return 310;
                }
            }
        } else if (mButtons.size() == 2 && noticeType == 0) {
            if (mButtons.get(0).btnText.length() == 1) {
                return 275;
            } else if (mButtons.get(0).btnText.length() == 2) {
                return 310;
            } else if (mButtons.get(0).btnText.length() == 3) {
                return 360;
            } else if (mButtons.get(0).btnText.length() == 4) {
                return 395;
            }
        } else if (mButtons.size() == 3 && noticeType == 1 && mButtons.get(2).btnDoneText != null) {
            if (mButtons.get(0).btnText.length() == 1) {
                if (mButtons.get(1).btnText.length() == 1) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 425;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 285;
                    }
                } else if (mButtons.get(1).btnText.length() == 2) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 470;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 310;
                    }
                } else if (mButtons.get(1).btnText.length() == 3) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 510;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 350;
                    }
                } else if (mButtons.get(1).btnText.length() == 4) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 550;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 390;
                    }
                }
            } else if (mButtons.get(0).btnText.length() == 2) {
                if (mButtons.get(1).btnText.length() == 1) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 470;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 310;
                    }
                } else if (mButtons.get(1).btnText.length() == 2) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 510;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 350;
                    }
                } else if (mButtons.get(1).btnText.length() == 3) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 550;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 390;
                    }
                } else if (mButtons.get(1).btnText.length() == 4) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 590;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 430;
                    }
                }
            } else if (mButtons.get(0).btnText.length() == 3) {
                if (mButtons.get(1).btnText.length() == 1) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 510;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 350;
                    }
                } else if (mButtons.get(1).btnText.length() == 2) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 550;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 390;
                    }
                } else if (mButtons.get(1).btnText.length() == 3) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 590;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 430;
                    }
                } else if (mButtons.get(1).btnText.length() == 4) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 630;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 470;
                    }
                }
            } else if (mButtons.get(0).btnText.length() == 4) {
                if (mButtons.get(1).btnText.length() == 1) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 550;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 390;
                    }
                } else if (mButtons.get(1).btnText.length() == 2) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 590;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 430;
                    }
                } else if (mButtons.get(1).btnText.length() == 3) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 630;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 470;
                    }
                } else if (mButtons.get(1).btnText.length() == 4) {
                    if (mButtons.get(2).btnDoneText.length() == 6) {
                        return 670;
                    } else if (mButtons.get(2).btnDoneText.length() == 2) {
                        return 510;
                    }
                }
            }
        } else if (mButtons.size() == 3 && noticeType == 0) {
            if (mButtons.get(0).btnText.length() == 1) {
                if (mButtons.get(1).btnText.length() == 1) {
                    return 360;
                } else if (mButtons.get(1).btnText.length() == 2) {
                    return 390;
                } else if (mButtons.get(1).btnText.length() == 3) {
                    return 430;
                } else if (mButtons.get(1).btnText.length() == 4) {
                    return 470;
                }
            } else if (mButtons.get(0).btnText.length() == 2) {
                if (mButtons.get(1).btnText.length() == 1) {
                    return 390;
                } else if (mButtons.get(1).btnText.length() == 2) {
                    return 430;
                } else if (mButtons.get(1).btnText.length() == 3) {
                    return 470;
                } else if (mButtons.get(1).btnText.length() == 4) {
                    return 510;
                }
            } else if (mButtons.get(0).btnText.length() == 3) {
                if (mButtons.get(1).btnText.length() == 1) {
                    return 430;
                } else if (mButtons.get(1).btnText.length() == 2) {
                    return 470;
                } else if (mButtons.get(1).btnText.length() == 3) {
                    return 510;
                } else if (mButtons.get(1).btnText.length() == 4) {
                    return 550;
                }
            } else if (mButtons.get(0).btnText.length() == 4) {
                if (mButtons.get(1).btnText.length() == 1) {
                    return 470;
                } else if (mButtons.get(1).btnText.length() == 2) {
                    return 510;
                } else if (mButtons.get(1).btnText.length() == 3) {
                    return 550;
                } else if (mButtons.get(1).btnText.length() == 4) {
                    return 590;
                }
            }
        }
        // Also reached when a label length falls outside the listed values, so the popup then sits
        // flush against the anchor's left edge.
        return 0;
    }

    /**
     * Read only when the fade-out callback fires, so a listener set after show but before that
     * point still receives the tap.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the list, so later clears in onButtonClicked do not touch the caller's list; a null
     * argument would throw.
     */
    public void setButtons(List<TodoControlData.ActionButton> buttons) {
        this.buttons = new ArrayList<TodoControlData.ActionButton>();
        this.buttons.addAll(buttons);
    }

}
