/*
 * Edit text that shows a clear icon at its right end while it has focus and holds text, and
 * empties itself when a tap is released over that icon. Focus and text changes both call
 * updateClearIcon, which swaps only the right compound drawable and keeps the other three. The
 * touch handler tests the right padding strip that the drawable sits in, not the drawable's own
 * bounds.
 */
package com.zenreren.libcommon.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import cn.obmerex.jdw.R;

/**
 * 带清除按钮的输入框：有内容且获得焦点时在末尾显示清除图标，点击清空内容
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * Loaded once in init; when it is null, updateClearIcon leaves the compound drawables
     * untouched.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.clear_edit_text_icon);
        if (mClearDrawable != null) {
            // setCompoundDrawables uses the drawable's existing bounds, so without this the icon
            // would have zero size.
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (mClearDrawable == null) {
            return;
        }
        // Example: focused with text "ab" shows the icon; losing focus or deleting the text hides
        // it.
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Indices 0 to 3 are left, top, right and bottom.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时就会回调，此时图标尚未初始化
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is intercepted; earlier down and move events go to super, so focus and
        // cursor handling still run.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // Total right padding includes the drawable and its spacing: with width 600, padding
            // 20 and a 48 px icon, the hit range is x from 532 to 580.
            int iconStart = getWidth() - getTotalPaddingRight();
            if (event.getX() >= iconStart && event.getX() <= getWidth() - getPaddingRight()) {
                // Clearing the text fires onTextChanged, which hides the icon again.
                setText("");
                // The release is consumed, so super does not also treat it as a tap on the text.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
