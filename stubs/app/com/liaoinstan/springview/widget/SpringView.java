// Stand-in for the SpringView pull-to-refresh library (com.liaoinstan.springview), which no registry serves:
// a FrameLayout around one content view; pull down at the top refreshes, pull up at the bottom loads more.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import refresh.widget.style.container.RefreshFooter;
import refresh.widget.style.container.RefreshHeader;

/**
 * A FrameLayout whose touch handling picks a pull direction once the finger passes the touch slop
 * and the content cannot scroll that way. It then moves content, header and footer together by
 * half the finger's travel. On release it either parks at the bar height and calls onRefresh or
 * onLoadmore, or snaps back to zero. While busy no new drag starts until onFinishFreshAndLoad.
 */
public class SpringView extends FrameLayout {

    public enum Type { FOLLOW }

    public enum Give { BOTH, TOP }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private RefreshHeader header;
    private RefreshFooter footer;
    private Type type = Type.FOLLOW;
    private Give give = Give.BOTH;
    private OnFreshListener listener;
    private boolean enableFooter = true;

    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean pullDown;
    private float offset;
    private boolean busy;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeader(RefreshHeader header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight(), Gravity.TOP));
        moveTo(offset);
    }

    public void setFooter(RefreshFooter footer) {
        if (this.footer != null) removeView(this.footer);
        this.footer = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight(), Gravity.BOTTOM));
        moveTo(offset);
    }

    /**
     * The type is kept but nothing reads it, so moveTo always moves header, footer and content
     * together, unlike the library, which lays them out by the chosen type.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public void setGive(Give give) {
        this.give = give;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setEnableFooter(boolean enableFooter) {
        this.enableFooter = enableFooter;
        if (footer != null) footer.setVisibility(enableFooter ? VISIBLE : GONE);
    }

    /** Starts a refresh as if the header had been pulled. */
    public void callFresh() {
        if (busy) return;
        busy = true;
        moveTo(headerHeight());
        if (header != null) header.setText(RefreshHeader.TEXT_REFRESHING);
        if (listener != null) listener.onRefresh();
    }

    /** Ends the running refresh or load more. */
    public void onFinishFreshAndLoad() {
        busy = false;
        dragging = false;
        moveTo(0);
        if (header != null) header.setText(RefreshHeader.TEXT_PULL);
        if (footer != null) footer.setText(RefreshFooter.TEXT_PULL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev.getY() - downY)) {
                    drag(ev.getY());
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return !busy;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev.getY() - downY)) drag(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    drag(ev.getY());
                    release();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Half of the finger's travel, and only towards the side the drag started on. */
    private void drag(float y) {
        float next = pullDown ? Math.max((y - downY) / 2, 0) : Math.min((y - downY) / 2, 0);
        moveTo(next);
        if (header != null && next > 0) {
            header.setText(next >= headerHeight() ? RefreshHeader.TEXT_RELEASE : RefreshHeader.TEXT_PULL);
        }
        if (footer != null && next < 0) {
            footer.setText(-next >= footerHeight() ? RefreshFooter.TEXT_RELEASE : RefreshFooter.TEXT_PULL);
        }
    }

    private void release() {
        if (offset >= headerHeight()) {
            busy = true;
            moveTo(headerHeight());
            if (header != null) header.setText(RefreshHeader.TEXT_REFRESHING);
            if (listener != null) listener.onRefresh();
        } else if (offset < 0 && -offset >= footerHeight()) {
            busy = true;
            moveTo(-footerHeight());
            if (footer != null) footer.setText(RefreshFooter.TEXT_LOADING);
            if (listener != null) listener.onLoadmore();
        } else {
            moveTo(0);
        }
    }

    private boolean startDrag(float dy) {
        if (busy || Math.abs(dy) <= touchSlop || !(canPullDown(dy) || canPullUp(dy))) return false;
        dragging = true;
        pullDown = dy > 0;
        // The drag counts from where it crossed the touch slop.
        downY += pullDown ? touchSlop : -touchSlop;
        return true;
    }

    private boolean canPullDown(float dy) {
        View content = getContent();
        return dy > 0 && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canPullUp(float dy) {
        View content = getContent();
        return dy < 0 && enableFooter && give == Give.BOTH
                && (content == null || !content.canScrollVertically(1));
    }

    /** The content is the child that is neither the header nor the footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    /** Pulling this far (the header's or footer's height) and releasing starts the refresh or load. */
    private int headerHeight() {
        return RefreshHeader.barHeight(getContext());
    }

    private int footerHeight() {
        return RefreshFooter.barHeight(getContext());
    }

    /** FOLLOW: the header and footer move with the content. */
    private void moveTo(float y) {
        // Offsets are set at once with no animation, unlike the library, which springs the header
        // and content back with an animation.
        offset = y;
        View content = getContent();
        if (content != null) content.setTranslationY(y);
        if (header != null) header.setTranslationY(y - headerHeight());
        if (footer != null) footer.setTranslationY(y + footerHeight());
    }
}
