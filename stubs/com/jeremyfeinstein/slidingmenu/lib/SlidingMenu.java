// Stand-in for the SlidingMenu library: a full-screen overlay attached to the activity that
// holds a menu panel at the left or right edge, shown and hidden by toggle().
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Overlay menu. Hidden (GONE) until {@link #toggle()}; while shown, a touch outside the menu
 * panel closes it. Swipe gestures are not supported.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    /** Told when the menu has been shown. */
    public interface OnOpenedListener {
        void onOpened();
    }

    /** Told when the menu has been hidden. */
    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout panel;
    private int behindOffset;
    private int behindWidth = -1;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        panel = new FrameLayout(activity);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.LEFT | Gravity.TOP));
        setVisibility(GONE);
    }

    /** LEFT or RIGHT: the edge the menu panel sits at. */
    public void setMode(int mode) {
        LayoutParams lp = (LayoutParams) panel.getLayoutParams();
        lp.gravity = (mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        panel.setLayoutParams(lp);
    }

    /** Does nothing: there are no swipe gestures. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** Does nothing: no shadow is drawn. */
    public void setShadowWidthRes(int resId) {
    }

    /** Does nothing: no shadow is drawn. */
    public void setShadowDrawable(int resId) {
    }

    /** The part of the screen left uncovered by the panel, when no behind width is set. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** Fixed panel width in pixels. */
    public void setBehindWidth(int width) {
        behindWidth = width;
        requestLayout();
    }

    /** Dims the area outside the panel by this degree (0..1). */
    public void setFadeDegree(float degree) {
        float d = Math.max(0f, Math.min(1f, degree));
        setBackgroundColor(Color.argb((int) (d * 255), 0, 0, 0));
    }

    /**
     * Adds this menu over the activity: over the content frame for SLIDING_CONTENT, over the
     * whole window decor for SLIDING_WINDOW.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            return;
        }
        ViewGroup host;
        View decor = activity.getWindow().getDecorView();
        if (slideStyle == SLIDING_WINDOW && decor instanceof ViewGroup) {
            host = (ViewGroup) decor;
        } else {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout into the menu panel, replacing any earlier menu. */
    public void setMenu(int layoutResId) {
        panel.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, panel, true);
    }

    /** Shows the menu if hidden, hides it if shown. */
    public void toggle() {
        if (isMenuShowing()) {
            setVisibility(GONE);
            if (closedListener != null) {
                closedListener.onClosed();
            }
        } else {
            setVisibility(VISIBLE);
            bringToFront();
            if (openedListener != null) {
                openedListener.onOpened();
            }
        }
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Does nothing: there are no swipe gestures. */
    public void setSlidingEnabled(boolean enabled) {
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width = behindWidth > 0 ? behindWidth : parentWidth - behindOffset;
        if (parentWidth > 0) {
            width = Math.min(width, parentWidth);
        }
        LayoutParams lp = (LayoutParams) panel.getLayoutParams();
        lp.width = Math.max(width, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Touches not taken by the panel's views are consumed; outside the panel they close it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isMenuShowing()) {
            float x = event.getX();
            float y = event.getY();
            boolean inPanel = x >= panel.getLeft() && x < panel.getRight()
                    && y >= panel.getTop() && y < panel.getBottom();
            if (!inPanel) {
                toggle();
            }
        }
        return true;
    }
}
