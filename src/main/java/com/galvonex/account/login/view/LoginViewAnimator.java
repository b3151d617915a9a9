/*
 * Plays staged entrance and transition animations for login and registration form views through
 * one shared instance. Most methods load a fresh animation per view from an XML resource and
 * stagger the views with start offsets, mostly in 300 ms steps, so they appear one after another.
 * When an optional view is skipped, the later views take over its slot. slideInWithTopMargin
 * slides a container and then fixes its end position through its top margin. resetMarginsAndFadeIn
 * sets those margins back to zero while fading companion views in. No state is kept apart from the
 * singleton.
 */
package com.galvonex.account.login.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SystemUtils;

/**
 * 协调登录/注册界面多阶段动画的统一辅助类。
 *
 * <p>各 UI 组件只需提供目标 View，即可按固定的时序依次播放入场与切换动画。</p>
 */
public class LoginViewAnimator {

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static LoginViewAnimator instance;

	private LoginViewAnimator() {
	}

	/**
	 * 获取单例引用。
	 *
	 * @return 共享的 {@link LoginViewAnimator} 实例
	 */
	public static LoginViewAnimator getInstance() {
		// Locks on every call, so the null check and the creation happen at most once even when
		// threads race; the returned value was written inside the lock by this caller or an
		// earlier one.
		synchronized (LoginViewAnimator.class) {
			if (instance == null) {
				instance = new LoginViewAnimator();
			}
		}
		return instance;
	}

	/**
	 * 将容器上移 40dp，并在结束时把顶部间距设为 -40dp；同时对两个附属视图播放透明度动画。
	 *
	 * @param formContainer 需要移动的容器。
	 * @param firstView     播放透明度动画的视图，可为 null。
	 * @param secondView    播放透明度动画的视图，可为 null。
	 */
	public void slideInViews(View formContainer, View firstView, View secondView) {
		// Offset and final top margin are equal, so the container ends where the slide stopped: it
		// translates to -40dp, snaps back because fill-after is off, and the -40dp margin then
		// puts it in the same place.
		int offset = -40;
		int topMargin = -40;
		slideInWithTopMargin(formContainer, firstView, secondView, offset, topMargin);
	}

    /**
     * 纵向移动容器，并在结束时设置其顶部间距；同时对两个附属视图播放透明度动画。
     *
     * @param formContainer 需要移动的容器。
     * @param firstView     播放透明度动画的视图，可为 null。
     * @param secondView    播放透明度动画的视图，可为 null。
     * @param offset        纵向位移（dp）。
     * @param topMargin     动画结束后设置的顶部间距（dp）。
     */
	public void slideInWithTopMargin(final View formContainer, View firstView, View secondView, int offset, final int topMargin) {
		AnimationSet animSet = new AnimationSet(true);
		// Moves only on the Y axis, from 0 to the offset converted by DensityUtils.dipToPx; a
		// negative offset moves the container up.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, DensityUtils.dipToPx(SystemUtils.getContext(), offset));
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, 0f);
				// Attaches a zero-distance animation without starting it, replacing the finished
				// set on the container.
				formContainer.setAnimation(anim);
				// Only LinearLayout and RelativeLayout containers get the margin; any other view
				// type snaps back to where it started. The check is on the container itself, yet
				// its layout params must be MarginLayoutParams or the cast throws
				// ClassCastException.
				if (formContainer instanceof LinearLayout) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) formContainer
							.getLayoutParams();
					// Left, right and bottom margins are set to 0 as well, not kept.
					lp.setMargins(0, DensityUtils.dipToPx(SystemUtils.getContext(), topMargin), 0, 0);
					formContainer.setLayoutParams(lp);
				} else if (formContainer instanceof RelativeLayout) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) formContainer
							.getLayoutParams();
					lp.setMargins(0, DensityUtils.dipToPx(SystemUtils.getContext(), topMargin), 0, 0);
					formContainer.setLayoutParams(lp);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		// The slide runs for 200 ms; because the view returns to its start when the animation
		// ends, onAnimationEnd has to move it by layout instead.
		animation.setDuration(200);
		animation.setFillAfter(false);// 不停留在最后画面
		animSet.addAnimation(animation);

		// The set is started at once; with AnimationSet(true) its children share the set's
		// interpolator.
		formContainer.startAnimation(animSet);
		animSet.startNow();

		// Companion views fade only if non-null and currently VISIBLE, so GONE or INVISIBLE views
		// are left alone; each view loads its own animation instance.
		if (firstView != null && firstView.getVisibility() == View.VISIBLE) {
			Animation alphaAnim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_alpha0);
			firstView.startAnimation(alphaAnim);
		}

		if (secondView != null && secondView.getVisibility() == View.VISIBLE) {
			Animation alphaAnim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_alpha0);
			secondView.startAnimation(alphaAnim);
		}

	}

	/**
	 * 依次为四个视图播放入场动画；code 为 null 或 email 不可见时跳过 code。
	 */
	public void animateCheckCodeSequence(View phone, View email, View code, View clearPwd) {
		// phone gets no explicit offset, so it uses whatever offset the resource defines. Each
		// later view loads a separate instance because setStartOffset changes the object, and a
		// shared one would give all views the same delay.
		phone.startAnimation(AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode));
		Animation anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(300);
		// email is animated whatever its visibility; its visibility only decides whether code
		// joins the sequence.
		email.startAnimation(anim);

		// With code present and email VISIBLE the delays run 300, 600 and 900 ms. Otherwise
		// clearPwd takes code's 600 ms slot, so no gap appears. phone, email and clearPwd must not
		// be null.
		if (code != null && email.getVisibility() == View.VISIBLE) {
			Animation anim2 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_common_checkcode);
			anim2.setStartOffset(600);
			code.startAnimation(anim2);

			Animation anim3 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_common_checkcode);
			anim3.setStartOffset(900);
			clearPwd.startAnimation(anim3);
		} else {
			Animation anim2 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_common_checkcode);
			anim2.setStartOffset(600);
			clearPwd.startAnimation(anim2);
		}
	}

	/**
	 * 依次为五个视图播放入场动画；code 为 null 或 email 不可见时跳过 code。
	 */
	public void animateCheckCodeSequenceFive(View phone, View email, View code, View forget, View clearPwd) {
		phone.startAnimation(AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode));
		Animation anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(300);
		email.startAnimation(anim);

		// In the visible branch code runs at 600, forget at 900 and clearPwd at 1200 ms. The
		// fallback keeps the 600 and 900 slots but swaps the order, so clearPwd appears before
		// forget.
		if (code != null && email.getVisibility() == View.VISIBLE) {
			Animation anim2 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_common_checkcode);
			anim2.setStartOffset(600);
			code.startAnimation(anim2);

			Animation anim3 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_common_checkcode);
			anim3.setStartOffset(900);
			forget.startAnimation(anim3);

			Animation anim4 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_common_checkcode);
			anim4.setStartOffset(1200);
			clearPwd.startAnimation(anim4);
		} else {
			Animation anim2 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_common_checkcode);
			anim2.setStartOffset(600);
			clearPwd.startAnimation(anim2);

			Animation anim3 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_common_checkcode);
			anim3.setStartOffset(900);
			forget.startAnimation(anim3);
		}
	}

	/**
	 * 对顶部的圆形装饰依次施加动画。
	 */
	public void animateTopCircles(ImageView circle5, ImageView circle2, ImageView circle1, ImageView circle4) {
		// The start order follows the offsets, not the parameters: circle5 uses the resource
		// default, then circle4 at 300, circle2 at 500 and circle1 at 800 ms.
		Animation anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_top_circles);
		circle5.startAnimation(anim);

		Animation anim2 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_top_circles);
		anim2.setStartOffset(500);
		circle2.startAnimation(anim2);


		Animation anim3 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_top_circles);
		anim3.setStartOffset(800);
		circle1.startAnimation(anim3);

		Animation anim4 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_top_circles);
		anim4.setStartOffset(300);
		circle4.startAnimation(anim4);
	}

	/**
	 * 依次为四个表单视图播放入场动画，最后为按钮。
	 */
	public void animateLoginFormSequence(LinearLayout username, TextView forget,
                                         LinearLayout password, LinearLayout verify, Button btn) {
		username.startAnimation(AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode));
		Animation anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(300);
		forget.startAnimation(anim);

		Animation anim2 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim2.setStartOffset(600);
		password.startAnimation(anim2);

		Animation anim3 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim3.setStartOffset(900);
		verify.startAnimation(anim3);

		// Only the button uses the separate button resource; the four form views share the common
		// entrance animation.
		Animation anim4 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_btn);
		anim4.setStartOffset(1200);
		btn.startAnimation(anim4);
	}

	/**
	 * 依次播放提示文字、布局与按钮的入场动画。
	 */
	public void animateTextLayoutButton(TextView tip, LinearLayout verify, Button btn) {
		tip.startAnimation(AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode));
		Animation anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(300);
		verify.startAnimation(anim);

		// Unlike the other button steps, btn here uses the common entrance animation rather than
		// the button resource.
		Animation anim2 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim2.setStartOffset(600);
		btn.startAnimation(anim2);
	}

	/**
	 * 依次为五个表单视图播放入场动画，最后为按钮。
	 *
	 * @return 始终返回 {@code true}。
	 */
	public boolean animateLoginFieldsSequence(TextView tip, LinearLayout nickName, LinearLayout password,
                                              View rePwd, LinearLayout phone, Button phoneBtn) {
		tip.startAnimation(AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode));

		Animation anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(300);
		nickName.startAnimation(anim);

		// The variable is reused, but each step loads a new instance, so earlier views keep their
		// own offsets.
		anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(600);
		password.startAnimation(anim);

		anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(900);
		rePwd.startAnimation(anim);

		anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(1200);
		phone.startAnimation(anim);

		// The button comes last at 1500 ms, five 300 ms steps after tip.
		anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_btn);
		anim.setStartOffset(1500);
		phoneBtn.startAnimation(anim);
		return true;
	}

	/**
	 * 依次为四个表单视图播放入场动画，最后为按钮。
	 *
	 * @return 始终返回 {@code true}。
	 */
	public boolean animateLoginFormFour(TextView tip, LinearLayout nickName, LinearLayout pass, LinearLayout phone,
                                        Button phoneBtn) {
		tip.startAnimation(AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode));

		Animation anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(300);
		nickName.startAnimation(anim);

		anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(600);
		pass.startAnimation(anim);

		anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(900);
		phone.startAnimation(anim);

		// The button runs at 1200 ms, the same timing as animateLoginFieldsSequence without the
		// rePwd step.
		anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_btn);
		anim.setStartOffset(1200);
		phoneBtn.startAnimation(anim);
		return true;
	}

	// 清除容器的间距，并淡入非空的附属视图
	public void resetMarginsAndFadeIn(View formContainer, View firstView, View secondView) {
		// Counterpart of slideInWithTopMargin: the same two container types get all four margins
		// set to 0, other types are untouched, and the same MarginLayoutParams cast rule applies.
		if (formContainer instanceof LinearLayout) {
			ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) formContainer.getLayoutParams();
			linearParams.setMargins(0, 0, 0, 0);
			formContainer.setLayoutParams(linearParams);
		} else if (formContainer instanceof RelativeLayout) {
			ViewGroup.MarginLayoutParams relParams = (ViewGroup.MarginLayoutParams) formContainer.getLayoutParams();
			relParams.setMargins(0, 0, 0, 0);
			formContainer.setLayoutParams(relParams);
		}

		// Unlike slideInWithTopMargin, the fade runs for any non-null view regardless of
		// visibility. It uses an alpha animation built in code, from 0 to 1 over 200 ms, instead
		// of a resource.
		if (firstView != null) {
			AlphaAnimation firstAlpha = new AlphaAnimation(0.0f, 1.0f);
			firstAlpha.setDuration(200);
			firstView.startAnimation(firstAlpha);
			firstAlpha.startNow();
		}

		if (secondView != null) {
			AlphaAnimation secondAlpha = new AlphaAnimation(0.0f, 1.0f);
			secondAlpha.setDuration(200);
			secondView.startAnimation(secondAlpha);
			secondAlpha.startNow();
		}
	}

	/**
	 * 依次播放入场动画，最后为按钮；code 为 null 或 email 不可见时跳过 code。
	 */
	public void animateCheckCodeWithButton(View phone, View email, View code, View btn) {
		phone.startAnimation(AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode));
		Animation anim = AnimationUtils.loadAnimation(SystemUtils.getContext(),
				R.anim.anim_contact_login_common_checkcode);
		anim.setStartOffset(300);
		email.startAnimation(anim);

		// When code runs at 600 ms the button follows at 900; otherwise the button moves up to
		// 600.
		if (code != null && email.getVisibility() == View.VISIBLE) {
			Animation anim2 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_common_checkcode);
			anim2.setStartOffset(600);
			code.startAnimation(anim2);

			Animation anim3 = AnimationUtils.loadAnimation(SystemUtils.getContext(),
					R.anim.anim_contact_login_btn);
			anim3.setStartOffset(900);
			btn.startAnimation(anim3);
		} else {
			Animation anim2 = AnimationUtils.loadAnimation(SystemUtils.getContext(), R.anim.anim_contact_login_btn);
			anim2.setStartOffset(600);
			btn.startAnimation(anim2);
		}
	}
}
