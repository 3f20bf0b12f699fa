package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stands in for SlidingMenu of the outside library com.jeremyfeinstein.slidingmenu (no registry
 * serves it): a menu behind the content, on the left. Opening slides the content to the right,
 * uncovering the menu; closing slides it back. Only the members the app uses.
 * <p>
 * The menu opens with toggle() or showSecondaryMenu() (with only a left menu, the "secondary" request
 * opens it, and isSecondaryMenuShowing() is always false), or by dragging the content to the right:
 * from the left edge (TOUCHMODE_MARGIN) or not at all (TOUCHMODE_NONE). It closes with toggle(),
 * showContent(), a tap on the uncovered content, or dragging the content back. The opened and closed
 * listeners are called when the state changes, as the slide starts.
 */
public class SlidingMenu extends ViewGroup {

	/** The menu is on the left of the content. */
	public static final int LEFT = 0;

	/** The menu opens by dragging from the left edge of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** The menu does not open by dragging. */
	public static final int TOUCHMODE_NONE = 2;

	/** attachToActivity moves the whole window content, title included, above the menu. */
	public static final int SLIDING_WINDOW = 0;

	private static final int MARGIN_DP = 48;
	private static final int MAX_SLIDE_MS = 250;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private final FrameLayout above;

	private int mode = LEFT;
	private int touchMode = TOUCHMODE_MARGIN;
	private Drawable shadow;
	private int shadowWidth;
	private int behindOffset;
	private float behindScrollScale = 1f;
	private boolean fadeEnabled;
	private float fadeDegree;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	private boolean open;
	/** How far the content is moved right: 0 closed, menuWidth() open. */
	private float offset;
	private ValueAnimator slide;

	private final int touchSlop;
	private final int margin;
	private final Paint fadePaint = new Paint();
	private float downX, downY, startOffset;
	private boolean mayDrag, dragging;

	public SlidingMenu(Activity activity) {
		super(activity);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
		behind = new FrameLayout(activity);
		above = new FrameLayout(activity);
		behind.setVisibility(View.INVISIBLE);
		addView(behind);
		addView(above);
		setWillNotDraw(false);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** How much the menu moves along with the content: 0 it stays put, 1 it moves as far. */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	/** The width of the content that stays in view when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	/** How dark the menu is while still covered, from 0 (not at all) to 1 (black). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/**
	 * Puts this view in place of the window's content and moves that content above the menu. The
	 * content gets the window background, so the menu does not show through it.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		decor.removeView(decorChild);
		if (background != 0) {
			decorChild.setBackgroundResource(background);
		}
		above.addView(decorChild);
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return open;
	}

	/** There is only a left menu, so no secondary menu is ever showing. */
	public boolean isSecondaryMenuShowing() {
		return false;
	}

	/** With only a left menu (mode LEFT), this opens it. */
	public void showSecondaryMenu() {
		setOpen(true);
	}

	public void showContent() {
		setOpen(false);
	}

	public void toggle() {
		setOpen(!open);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void setOpen(boolean open) {
		boolean changed = this.open != open;
		this.open = open;
		slideTo(open ? menuWidth() : 0);
		if (changed) {
			if (open && openedListener != null) {
				openedListener.onOpened();
			} else if (!open && closedListener != null) {
				closedListener.onClosed();
			}
		}
	}

	private void slideTo(float target) {
		if (slide != null) {
			slide.cancel();
			slide = null;
		}
		int width = menuWidth();
		if (width == 0 || offset == target) {
			setOffset(target);
			return;
		}
		slide = ValueAnimator.ofFloat(offset, target);
		slide.setDuration((long) (MAX_SLIDE_MS * Math.abs(target - offset) / width));
		slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		slide.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				slide = null;
			}
		});
		slide.start();
	}

	private void setOffset(float x) {
		offset = x;
		above.setTranslationX(x);
		behind.setTranslationX((x - menuWidth()) * behindScrollScale);
		behind.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		behind.layout(0, 0, Math.max(0, width - behindOffset), height);
		above.layout(0, 0, width, height);
		if (slide == null && !dragging) {
			// A new size (for example after rotation) moves an open menu's edge with it.
			setOffset(open ? menuWidth() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (offset <= 0) {
			return;
		}
		int edge = (int) offset;
		if (fadeEnabled && menuWidth() > 0) {
			int alpha = (int) (255 * fadeDegree * (1 - offset / menuWidth()));
			fadePaint.setColor(Math.max(0, Math.min(255, alpha)) << 24);
			canvas.drawRect(0, 0, edge, getHeight(), fadePaint);
		}
		if (shadow != null && shadowWidth > 0) {
			shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			if (open) {
				// A touch on the uncovered content is ours: a tap closes, a drag moves it.
				mayDrag = downX >= offset;
				return mayDrag;
			}
			mayDrag = touchMode == TOUCHMODE_MARGIN && downX <= margin;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mayDrag && startDrag(ev)) {
				return true;
			}
			return false;
		default:
			mayDrag = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			return mayDrag;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDrag(ev);
			}
			if (dragging) {
				setOffset(Math.max(0, Math.min(menuWidth(), startOffset + ev.getX() - downX)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				setOpen(offset > menuWidth() / 2f);
			} else if (open) {
				showContent();
			}
			mayDrag = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				slideTo(open ? menuWidth() : 0);
			}
			mayDrag = false;
			return true;
		default:
			return true;
		}
	}

	/** Starts a drag once the finger has moved sideways past the touch slop. */
	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (open ? dx < 0 : dx > 0)) {
			if (slide != null) {
				slide.cancel();
				slide = null;
			}
			dragging = true;
			startOffset = offset;
			downX = ev.getX();
			return true;
		}
		return false;
	}
}
