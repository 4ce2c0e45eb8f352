/*
 * Stand-in for the EnhancedListView library (not served by a registry), with the library's names
 * for the members that its callers use: a ListView whose swipe-to-dismiss is real. Once
 * enableSwipeToDismiss() is called, a horizontal swipe across a row, wherever on the row it
 * starts, asks the OnShouldSwipeCallback whether that row may go and, when it agrees, hands the
 * position to the OnDismissCallback.
 */
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class EnhancedListView extends ListView {

    /** Called with the position of a row that was swiped away. */
    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    /** Asked whether the row at the position may be swiped away. */
    public interface OnShouldSwipeCallback {
        boolean onShouldSwipe(EnhancedListView listView, int position);
    }

    /** What a dismissal may hand back to undo it. */
    public abstract static class Undoable {
    }

    private OnDismissCallback dismissCallback;
    private OnShouldSwipeCallback shouldSwipeCallback;
    private boolean swipeEnabled;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setShouldSwipeCallback(OnShouldSwipeCallback shouldSwipeCallback) {
        this.shouldSwipeCallback = shouldSwipeCallback;
    }

    public void enableSwipeToDismiss() {
        this.swipeEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.swipeEnabled || this.dismissCallback == null) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                this.downPosition = pointToPosition((int) this.downX, (int) this.downY);
                break;
            case MotionEvent.ACTION_MOVE:
                // a mostly horizontal movement past the touch slop is a swipe: it is taken from the row's children
                float deltaX = Math.abs(event.getX() - this.downX);
                if (deltaX > ViewConfiguration.get(getContext()).getScaledTouchSlop() && deltaX > 2 * Math.abs(event.getY() - this.downY)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.swipeEnabled || this.dismissCallback == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                float deltaX = Math.abs(event.getX() - this.downX);
                int position = this.downPosition;
                this.downPosition = INVALID_POSITION;
                // a swipe is mostly horizontal and crosses half the row
                if (position != INVALID_POSITION && deltaX > getWidth() / 2 && deltaX > 2 * Math.abs(event.getY() - this.downY)) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (this.shouldSwipeCallback == null || this.shouldSwipeCallback.onShouldSwipe(this, position)) {
                        this.dismissCallback.onDismiss(this, position);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
