// Stand-in for the PullToRefresh ListView library: a ListView that reports a pull down from
// its top as a refresh. The status text is drawn over the top of the list, not added as a
// header view, so item positions stay the adapter's.
package eu.erikw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh. Pull down from the top past a threshold and release to start a
 * refresh; {@link #onRefreshComplete()} ends it.
 */
public class PullToRefreshListView extends ListView {

    /** Told when a refresh starts. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    private static final float THRESHOLD_DP = 60f;
    private static final float BAND_DP = 36f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private String textPull = "Pull to refresh";
    private String textRelease = "Release to refresh";
    private String textRefreshing = "Refreshing...";
    private OnRefreshListener onRefreshListener;
    private int state = STATE_IDLE;
    private boolean tracking;
    private float startY;

    public PullToRefreshListView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f,
                getResources().getDisplayMetrics()));
        bandPaint.setColor(Color.argb(220, 238, 238, 238));
    }

    public void setTextPullToRefresh(String text) {
        textPull = text;
        invalidate();
    }

    public void setTextReleaseToRefresh(String text) {
        textRelease = text;
        invalidate();
    }

    public void setTextRefreshing(String text) {
        textRefreshing = text;
        invalidate();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** Ends the refresh and hides the text. */
    public void onRefreshComplete() {
        setState(STATE_IDLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean pullConsumed = trackPull(event);
        boolean handled = super.dispatchTouchEvent(event);
        return handled || pullConsumed;
    }

    /** Follows a pull from the top; returns true when a pull started on this ACTION_DOWN. */
    private boolean trackPull(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = state != STATE_REFRESHING && isAtTop();
                startY = event.getY();
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float dy = event.getY() - startY;
                    if (dy <= 0) {
                        setState(STATE_IDLE);
                    } else {
                        setState(dy >= dp(THRESHOLD_DP) ? STATE_RELEASE : STATE_PULL);
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    if (state == STATE_RELEASE) {
                        setState(STATE_REFRESHING);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else if (state == STATE_PULL) {
                        setState(STATE_IDLE);
                    }
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (state != STATE_REFRESHING) {
                        setState(STATE_IDLE);
                    }
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isAtTop() {
        if (getAdapter() == null || getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first.getTop() >= getListPaddingTop();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            invalidate();
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        String text;
        if (state == STATE_PULL) {
            text = textPull;
        } else if (state == STATE_RELEASE) {
            text = textRelease;
        } else if (state == STATE_REFRESHING) {
            text = textRefreshing;
        } else {
            return;
        }
        // The band drawn here is fixed in height and shows only the status text; the library's
        // header instead slides down with the pull and shows an arrow and a progress spinner
        // beside the text, which this stub leaves out.
        float band = dp(BAND_DP);
        canvas.drawRect(0, 0, getWidth(), band, bandPaint);
        float baseline = band / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text == null ? "" : text, getWidth() / 2f, baseline, textPaint);
    }
}
