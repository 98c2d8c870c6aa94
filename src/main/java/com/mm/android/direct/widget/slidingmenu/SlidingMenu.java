/*
 * A ViewGroup with three full-height frames: left menu, right menu and content, with content added
 * last so it draws on top. All movement comes from translations computed from one value, mOpen,
 * which moves from 0 (content) to 1 (left menu open) or -1 (right menu open). slideTo animates it
 * with a ValueAnimator, and applyPosition places the children from it. dispatchDraw paints the
 * fade and shadow over the exposed menu. Touch handling opens a menu on a sideways swipe and
 * closes it when the visible content strip is tapped.
 */
package com.mm.android.direct.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A content view that slides aside to show a menu behind it: the left (behind) menu, and in
 * LEFT_RIGHT mode also a secondary menu on the right.
 */
public class SlidingMenu extends ViewGroup {
	/** Modes: only the left menu, or a left and a right one. */
	public static final int LEFT = 0;
	/**
	 * Only this mode allows showSecondaryMenu; any other value keeps the right menu closed.
	 */
	public static final int LEFT_RIGHT = 2;
	/** Where a swipe on the content may open a menu: its edge, anywhere, or nowhere. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	/**
	 * Slide animation length in milliseconds.
	 */
	private static final int DURATION = 250;
	/**
	 * Width of the edge strip in which TOUCHMODE_MARGIN accepts a swipe; converted to pixels when
	 * a touch goes down.
	 */
	private static final int MARGIN_DIP = 48;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final FrameLayout mContent;
	/**
	 * Reused on each draw; only its colour changes.
	 */
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	private boolean mFadeEnabled;
	private float mFadeDegree;
	/**
	 * Starts at 0, so menus do not move with the content until a scale is set.
	 */
	private float mScrollScale;
	/** -1 right menu open, 0 content, 1 left menu open; in between while sliding. */
	private float mOpen;
	/**
	 * The end state of the last slideTo as -1, 0 or 1; isMenuShowing uses it, so a menu counts as
	 * showing from the start of its opening slide.
	 */
	private int mTarget;
	private ValueAnimator mAnimator;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;
	private float mDownX;
	/**
	 * True after a down event where a swipe may open a menu; cleared once a menu opens.
	 */
	private boolean mSwipe;
	/**
	 * Set when an open menu's content strip is touched; onTouchEvent then closes the menu on the
	 * up event.
	 */
	private boolean mClosing;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		mContent = new FrameLayout(context);
		addView(mMenu);
		addView(mSecondaryMenu);
		// Added last so the content is drawn above both menus.
		addView(mContent);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// With no size yet, this hides both menus and leaves every translation at 0.
		applyPosition();
	}

	public void setContent(int layoutRes) {
		inflate(mContent, layoutRes);
	}

	public void setMenu(int layoutRes) {
		inflate(mMenu, layoutRes);
	}

	public void setSecondaryMenu(int layoutRes) {
		inflate(mSecondaryMenu, layoutRes);
	}

	private void inflate(ViewGroup parent, int layoutRes) {
		// Inflating replaces whatever the pane held.
		parent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, parent, true);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	/** The width of the content strip left in view while a menu is open. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		// The menu width is derived from this value, so measuring and positions must be redone.
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	/** How dark a menu is when it starts to show (0..1). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	/** How far a menu moves along with the content, as a share of its width (0 stays put). */
	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		// Menu translations depend on the scale, so positions are applied at once.
		applyPosition();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void showMenu(boolean animate) {
		slideTo(1, animate);
	}

	/** Shows the right menu; only in LEFT_RIGHT mode. */
	public void showSecondaryMenu(boolean animate) {
		if (mMode == LEFT_RIGHT) {
			slideTo(-1, animate);
		}
	}

	public void showContent() {
		slideTo(0, true);
	}

	public boolean isMenuShowing() {
		return mTarget != 0;
	}

	private void slideTo(final int target, boolean animate) {
		// Only one animator may write mOpen; a cancelled one does not report, thanks to the flag
		// below.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Found before mTarget is overwritten; listeners hear only a real change of end state, not
		// a repeat call.
		boolean changed = target != mTarget;
		mTarget = target;
		// With no width yet an animation has nothing to move, so the end state is set at once.
		if (!animate || getWidth() == 0) {
			mOpen = target;
			applyPosition();
			if (changed) {
				notifyListener();
			}
			return;
		}
		// Starts from the current mOpen, so reversing in the middle of a slide continues from
		// where the content is.
		mAnimator = ValueAnimator.ofFloat(mOpen, target);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOpen = (Float) animation.getAnimatedValue();
				applyPosition();
			}
		});
		if (changed) {
			mAnimator.addListener(new AnimatorListenerAdapter() {
				// Android calls onAnimationEnd after onAnimationCancel too, so this flag keeps an
				// interrupted slide from notifying.
				private boolean mCancelled;

				@Override
				public void onAnimationCancel(Animator animation) {
					mCancelled = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (!mCancelled) {
						notifyListener();
					}
				}
			});
		}
		mAnimator.start();
	}

	private void notifyListener() {
		// Opening either menu is reported as opened; only a return to content is reported as
		// closed.
		if (mTarget == 0) {
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		} else if (mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	private int menuWidth() {
		// Clamped at 0 so an offset wider than the view gives no negative width.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/**
	 * Worked example: width 1080 and offset 180 give a menu width of 900. mOpen 1 moves the
	 * content 900 px right, leaving 180 px visible. With scale 0.25 and mOpen 0.5 the left menu
	 * sits at -0.5 * 900 * 0.25 = -112.5 px, and it reaches 0 when fully open.
	 */
	private void applyPosition() {
		int width = menuWidth();
		mContent.setTranslationX(mOpen * width);
		// A menu is visible only while mOpen is on its side of 0, so only one menu is ever visible
		// at a time.
		mMenu.setVisibility(mOpen > 0 ? VISIBLE : INVISIBLE);
		mMenu.setTranslationX(-(1 - Math.max(mOpen, 0)) * width * mScrollScale);
		mSecondaryMenu.setVisibility(mOpen < 0 ? VISIBLE : INVISIBLE);
		mSecondaryMenu.setTranslationX((1 + Math.min(mOpen, 0)) * width * mScrollScale);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// Menus get the width minus the behind offset, matching menuWidth; content gets the full
		// width.
		int menu = MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY);
		mMenu.measure(menu, h);
		mSecondaryMenu.measure(menu, h);
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mMenu.layout(0, 0, mMenu.getMeasuredWidth(), height);
		// The right menu is aligned to the right edge, so its visible part is the strip that the
		// content uncovers when it moves left.
		mSecondaryMenu.layout(width - mSecondaryMenu.getMeasuredWidth(), 0, width, height);
		mContent.layout(0, 0, width, height);
		// Translations depend on the width, which is known only after layout.
		applyPosition();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing the children first lets the fade and shadow below lie over them.
		super.dispatchDraw(canvas);
		int left = (int) mContent.getTranslationX();
		int right = left + getWidth();
		// Worked example: degree 0.6 at mOpen 0.5 gives 255 * 0.6 * 0.5 = 76; the menu is darkest
		// as it starts to show and clear when fully open.
		int alpha = (int) (255 * mFadeDegree * (1 - Math.abs(mOpen)));
		mFadePaint.setColor(Color.argb(mFadeEnabled ? alpha : 0, 0, 0, 0));
		if (mOpen > 0) {
			// Darkens the uncovered left menu and draws the shadow just left of the content edge.
			canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
			drawShadow(canvas, mShadow, left - mShadowWidth, left);
		} else if (mOpen < 0) {
			// Mirror case for the right menu: darkens the area right of the content and puts the
			// shadow on its right edge.
			canvas.drawRect(right, 0, getWidth(), getHeight(), mFadePaint);
			drawShadow(canvas, mSecondaryShadow, right, right + mShadowWidth);
		}
	}

	private void drawShadow(Canvas canvas, Drawable shadow, int left, int right) {
		if (shadow != null) {
			shadow.setBounds(left, 0, right, getHeight());
			shadow.draw(canvas);
		}
	}

	/**
	 * With a menu open, a touch on the content strip closes it; with the content showing, a
	 * sideways swipe allowed by the touch mode opens a menu.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		// While a menu is set to show, every event inside the content's bounds is taken, including
		// the down event, so the content's own views never see it.
		if (mTarget != 0) {
			float left = mContent.getTranslationX();
			mClosing = x >= left && x <= left + getWidth();
			return mClosing;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The 48 dip edge strip converted to pixels for this screen.
				int margin = (int) (MARGIN_DIP * getResources().getDisplayMetrics().density);
				mDownX = x;
				mSwipe = mTouchMode == TOUCHMODE_FULLSCREEN
						|| (mTouchMode == TOUCHMODE_MARGIN && (x < margin || x > getWidth() - margin));
				break;
			case MotionEvent.ACTION_MOVE:
				// A move has to pass the system touch slop before it counts as a swipe, so taps
				// and small jitters are left to the children.
				if (mSwipe && Math.abs(x - mDownX) > mTouchSlop) {
					mSwipe = false;
					// A rightward swipe opens the left menu; a leftward one asks for the right
					// menu, which does nothing unless the mode is LEFT_RIGHT.
					if (x > mDownX) {
						showMenu(true);
					} else {
						showSecondaryMenu(true);
					}
					// Returning true takes the rest of the gesture away from the children.
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Closes on the up event, not on the down, so the whole tap lands here before the content
		// comes back.
		if (mClosing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			mClosing = false;
			showContent();
		}
		// Always consumes, so the rest of a gesture this view took keeps arriving here.
		return true;
	}
}
