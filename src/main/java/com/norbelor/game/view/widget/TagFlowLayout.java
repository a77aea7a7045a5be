/*
 * Lays out tagged children left to right and wraps them onto new lines when the next one no longer
 * fits. Two limits apply: at most maxChildCount children and at most maxLineCount lines. onMeasure
 * measures the children and sums the height of the shown lines. onLayout then groups the children
 * into lines again and places them row by row. Both limits start at 0, so they must be set before
 * anything appears.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagFlowLayout extends ViewGroup {
	/**
	 * These default to 0, which makes visibleChildCount 0 and leaves the layout empty and 0 high
	 * until both setters are called.
	 */
	public int maxChildCount;
	public int maxLineCount;
	public int lineCount;
	public int visibleChildCount;
	
	/**
	 * These hold the lines built by the latest onLayout, and both are cleared at its start.
	 */
	private List<List<View>> lineViews = new ArrayList<List<View>>();
	private List<Integer> lineHeights = new ArrayList<Integer>();

	public TagFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		lineViews.clear();// 确保每次走onlayout的时候，内容都是最新的
		lineHeights.clear();
		int width = getWidth();
		int lineHeight = 0;
		int lineWidth = 0;
		// 存储一行的子view
		List<View> lineChild = new ArrayList<View>();
		// Children past maxChildCount are never measured or placed.
		visibleChildCount = Math.min(getChildCount(), maxChildCount);
		MarginLayoutParams params = null;
		lineCount = 0;
		for(int i = 0; i < visibleChildCount && lineCount < maxLineCount; i++) {
			View child = getChildAt(i);
			params = (MarginLayoutParams) child.getLayoutParams();
			
			int cWidth = child.getMeasuredWidth();
			int cHeight = child.getMeasuredHeight();
			
			//如果超过了容器的宽度，则换行
			if(cWidth + lineWidth + params.leftMargin + params.rightMargin > width) {
				lineHeights.add(lineHeight);
				
				lineViews.add(lineChild);
				
				lineWidth = 0;
				lineHeight = cHeight + params.topMargin + params.bottomMargin;
				lineChild = new ArrayList<View>();
				
				lineCount++;
			}
				
			lineWidth += cWidth + params.leftMargin + params.rightMargin;
			lineHeight =Math.max(lineHeight, cHeight + params.topMargin + params.bottomMargin);
			lineChild.add(child);
		}
		
		// The last line still being filled has not been stored by the loop, so it is added here.
		lineHeights.add(lineHeight);
		lineViews.add(lineChild);
		
		lineCount = lineViews.size();
		
		int left = 0;
		int top = 0;
		
		//得到总行数
		int lineNums = Math.min(maxLineCount, lineCount);
		
		for(int i = 0; i < lineNums; i++) {
			lineChild = lineViews.get(i);
			lineHeight = lineHeights.get(i);
			
			for(int j = 0; j < lineChild.size(); j++) {
				View child = lineChild.get(j);
				
				//判断child的状态
				if(child.getVisibility()==GONE)
					continue;
				
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				
				int lc = left + lp.leftMargin;
				int tc = top + lp.topMargin;
				int rc = lc + child.getMeasuredWidth();
				int bc = tc + child.getMeasuredHeight();
				
				child.layout(lc, tc, rc, bc);
			
				left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			}
			
			left = 0;
			// The next line starts below the tallest child of this line, margins included.
			top += lineHeight;
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;
        // The height of the lines that are shown, at most maxLineCount of them.
        int shownHeight = 0;
        // 获取内容宽
        visibleChildCount = Math.min(getChildCount(), maxChildCount);
        lineCount = 0;
        // The loop runs one line past the limit so that shownHeight is final. Any further children
        // are skipped.
        for (int i = 0; i < visibleChildCount && lineCount < maxLineCount + 1; i++) {
            View child = this.getChildAt(i);
            // 测量出每个child的宽和高
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The child's own margins, as onLayout uses, so measuring and layout wrap at the same
            // points.
            MarginLayoutParams childParams = (MarginLayoutParams) child.getLayoutParams();
            // 得到child的宽和高
            int childWidth = child.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + childParams.topMargin + childParams.bottomMargin;
            // 如果换行
            if (lineWidth + childWidth > widthSpecSize) {
                lineCount++;
                width = Math.max(width, lineWidth);
                height += lineHeight;
                if (lineCount <= maxLineCount)
                    shownHeight = height;
                lineWidth = childWidth;  // 统计新的一行
                lineHeight = childHeight;
            } else {  // 否则累加进lineWidth
                lineWidth += childWidth;  // 如果够放这一行就放一下啊
                lineHeight = Math.max(lineHeight, childHeight);  //lineHeight 为那一行中最高的那一个
            }
            // The line holding the last visible child is closed here, because no later child
            // triggers the wrap branch for it.
            if (i == visibleChildCount - 1) {// 最后一行的数据，计算准确
                width = Math.max(width, lineWidth);
                height += lineHeight;  // 最高高度再累加
                lineCount++;
                if (lineCount <= maxLineCount)
                    shownHeight = height;
            }
        }
        // When the height is not EXACTLY, it is the summed height of the shown lines. Example:
        // lines of 60 and 40 give 100.
        setMeasuredDimension(
        		widthSpecMode == MeasureSpec.EXACTLY ? widthSpecSize : width,
        		heightSpecMode == MeasureSpec.EXACTLY ? heightSpecSize
                        : shownHeight);
	}

	/**
	 * 设置当前容器的最大显示行数
	 * @param size
	 */
	public void setMaxLineCount(int size) {
		// Only stores the value. No new layout is requested, so it takes effect on the next
		// measure.
		this.maxLineCount = size;
	}
	
	/**
	 * 设置当前容器的最大child个数
	 * @param count
	 */
	public void setMaxChildCount(int count) {
		this.maxChildCount = count;
	}

}
