/*
 * Sizes a FrameLayout so its content area keeps a fixed width-to-height ratio, read from XML
 * attributes or set in code. When the chosen base side has an exact measure spec and the ratio is
 * nonzero, onMeasure derives the other side and measures every child at exactly that content size.
 * In every other case, plain FrameLayout measuring applies.
 */
package com.sysaren.linkme.app.msg.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sysaren.linkme.app.msg.R;

/**
 * 按照比例设置尺寸的 FrameLayout
 *
 */
public class RatioLayout extends FrameLayout {
	
	/** 以宽度为基准，高度按比例计算 */
	public static final int RELATIVE_WIDTH = 0;
	/** 以高度为基准，宽度按比例计算 */
	public static final int RELATIVE_HEIGHT = 1;
	
    /**
     * Width divided by height of the content area; 0 turns the ratio off and leaves sizing to
     * FrameLayout.
     */
    private float mPicRatio = 0;
    /**
     * Which side the parent fixes; any value other than RELATIVE_WIDTH or RELATIVE_HEIGHT falls
     * through to FrameLayout measuring.
     */
    private int mRelative = RELATIVE_WIDTH;
    
	public RatioLayout(Context context) {
		this(context, null);
	}
	
	public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Falls back to ratio 0 and RELATIVE_WIDTH when the attributes are absent; the TypedArray
        // must be recycled once read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        mPicRatio = array.getFloat(R.styleable.RatioLayout_ratio, 0);
        mRelative = array.getInt(R.styleable.RatioLayout_relative, RELATIVE_WIDTH);
        array.recycle();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        if (wMode == MeasureSpec.EXACTLY && mPicRatio != 0 && mRelative == RELATIVE_WIDTH) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            measuredWidth -= getPaddingLeft();
            measuredWidth -= getPaddingRight();

            // Padding is removed before the ratio is applied, so the ratio governs content only.
            // For example, an exact width of 320 with 10 px side padding leaves 300; at ratio 1.5
            // that is 200.5, which the +0.5 rounds to 200; 8 px top and bottom padding then gives
            // 216.
            int measuredHeight = (int) (measuredWidth / mPicRatio + 0.5F);
            measuredHeight += getPaddingBottom();
            measuredHeight += getPaddingTop();
            
            measureChildren(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight - getPaddingBottom() - getPaddingTop(),
                            MeasureSpec.EXACTLY));
            // The parent's height spec is not consulted, so this height can exceed an AT_MOST
            // limit.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
        } else if (hMode == MeasureSpec.EXACTLY && mPicRatio != 0 && mRelative == RELATIVE_HEIGHT) {
        	// Width is the content height times the ratio. For example, 200 px of content at ratio
        	// 1.5 gives 300, plus horizontal padding.
        	int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            measuredHeight -= getPaddingBottom();
            measuredHeight -= getPaddingTop();
            
            int measuredWidth = (int) (measuredHeight * mPicRatio + 0.5F);
            measuredWidth += getPaddingLeft();
            measuredWidth += getPaddingRight();
            
            measureChildren(MeasureSpec.makeMeasureSpec(measuredWidth - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
            setMeasuredDimension(measuredWidth, MeasureSpec.getSize(heightMeasureSpec));
		} else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    /**
     * Takes effect at the next measure pass; 0 restores normal FrameLayout sizing.
     */
    public void setPicRatio(float ratio) {
        mPicRatio = ratio;
    }
    
    public void setRelative(int relative) {
    	mRelative = relative;
    }
    
}
