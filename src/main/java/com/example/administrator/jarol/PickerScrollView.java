/*
 * Draws a vertical wheel of Pickers labels around the selected index and lets the user drag it.
 * mSelected and mOffset together fix the wheel's position: the selected label sits at the centre,
 * shifted by mOffset pixels. The touch handling keeps mOffset within half an item height. A drag
 * updates both values, and a release resets the offset and reports the centred item. setData and
 * setSelected also reset the offset, and setSelected expects an index inside the current list.
 */
package com.example.administrator.jarol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// 滚轮选择器：每项高 40dp，上下拖动一项高度换一项，松手停在最近的一项并回调
public class PickerScrollView extends View {

    /**
     * Called on release or cancel with the centred item, even if the selection did not change.
     */
    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    private List<Pickers> mDataList = new ArrayList<Pickers>();
    private int mSelected;
    /**
     * mOffset is the drag shift in pixels from the selected item's resting place, positive when
     * dragged down. mLastY is the previous touch y, used to get the change between moves.
     */
    private float mOffset, mLastY, mItemHeight, mDensity;
    private Paint mPaint;
    private onSelectListener mListener;

    public PickerScrollView(Context context) {
        this(context, null);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // 40 dp in pixels, for example 120 at density 3.
        mItemHeight = 40 * mDensity;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#333333"));
    }

    public void setData(List<Pickers> datas) {
        // The list is kept by reference, not copied.
        mDataList = datas;
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        mSelected = selected;
        mOffset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (int i = 0; i < mDataList.size(); i++) {
            // Each index step away from the selection moves a label one item height from the
            // centre, plus the current drag offset.
            float y = cy + (i - mSelected) * mItemHeight + mOffset;
            float dist = Math.abs(y - cy);
            // Labels lying more than one item height beyond the top or bottom edge are skipped.
            if (dist > cy + mItemHeight) {
                continue;
            }
            // The scale falls linearly from 1 at the centre to 0 at 2.5 item heights away. At one
            // item height it is 0.6, which gives 18.8 dp text and alpha 185.
            float scale = Math.max(0f, 1f - dist / (2.5f * mItemHeight));
            mPaint.setTextSize((14 + 8 * scale) * mDensity);
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(mDataList.get(i).getShowConetnt(), cx, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Each half item dragged down moves the selection one step toward index 0 and
                // re-bases the offset by a full item. With a 40 px item, an offset of 25 becomes
                // -15 and mSelected drops by one, so the labels do not jump.
                while (mOffset > mItemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mOffset -= mItemHeight;
                }
                while (mOffset < -mItemHeight / 2 && mSelected < mDataList.size() - 1) {
                    mSelected++;
                    mOffset += mItemHeight;
                }
                // At either end of the list the loops stop stepping, and this clamp keeps the
                // offset within half an item.
                mOffset = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroing the offset snaps the wheel onto the selected item at once, without
                // animation.
                mOffset = 0;
                invalidate();
                // An empty list has no item to report, so the listener is skipped.
                if (mListener != null && !mDataList.isEmpty()) {
                    mListener.onSelect(mDataList.get(mSelected));
                }
                break;
        }
        return true;
    }
}
