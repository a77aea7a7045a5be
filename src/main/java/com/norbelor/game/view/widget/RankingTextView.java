/*
 * Shows a player's ranking: ranks 1 to 3 appear as a badge bitmap, higher ranks as a short prefix
 * string followed by the number, and a rank of zero or below takes no space at all. setRankingNum
 * stores the rank and requests a new layout. onMeasure then sizes the view from the badge or from
 * the text bounds, onSizeChanged records the final size, and onDraw uses that size to position
 * either the badge or the text.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.norbelor.game.R;
import com.norbelor.game.util.DimenUtils;

public class RankingTextView extends View {
    private Paint textPaint;

    /**
     * Each badge is decoded once per instance, and measuring and drawing reuse it on every pass.
     */
    private Bitmap firstBadge, secondBadge, thirdBadge;

    /**
     * The default of -1 makes onMeasure return 0x0 and onDraw draw nothing until a positive rank
     * is set.
     */
    private int rankingNum = -1;

    /**
     * Static, so every instance shares one value, and each constructor overwrites it with 12dp
     * converted for its own context.
     */
    private static int spacing;

    private String noRankText;

    /**
     * These are written only by onSizeChanged, and onDraw uses them for right-aligning the badge
     * and for the text baseline.
     */
    private int viewWidth, viewHeight;

    public RankingTextView(Context context) {
        super(context);
        initResources();
    }

    public RankingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    private void initResources() {
        firstBadge = BitmapFactory.decodeResource(getResources(), R.drawable.ranking_1);
        secondBadge = BitmapFactory.decodeResource(getResources(), R.drawable.ranking_2);
        thirdBadge = BitmapFactory.decodeResource(getResources(), R.drawable.ranking_3);

        spacing = DimenUtils.dpToPx(getContext(), 12);
        noRankText = getResources().getString(R.string.challange_ranking_no);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
    }

    /**
     * Measures with its own local paint set up like the one used for drawing (12sp prefix, 20sp
     * number, bold italic, same shadow), so the bounds match what is drawn.
     */
    private void measureContent(int widthSize, int heightSize, int widthMode, int heightMode) {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setShadowLayer(5, 0, 2, Color.parseColor("#ff282C4F"));
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
        textPaint.setTypeface(typeface);

        float noRankTextSize = DimenUtils.sp2px(getContext(), 12);
        float rankTextSize = DimenUtils.sp2px(getContext(), 20);

        textPaint.setTextSize(noRankTextSize);
        Rect noRankTextBounds = new Rect();
        textPaint.getTextBounds(noRankText, 0, noRankText.length(), noRankTextBounds);
        int noRankWidth = noRankTextBounds.width();
        int noRankHeight = noRankTextBounds.height();

        textPaint.setTextSize(rankTextSize);
        Rect rankTextBounds = new Rect();
        String rankingStr = String.valueOf(rankingNum);
        textPaint.getTextBounds(rankingStr, 0, rankingStr.length(), rankTextBounds);
        int rankWidth = rankTextBounds.width();
        int rankHeight = rankTextBounds.height();

        int textWidth = noRankWidth + rankWidth;

        // 确定最终的宽度
        int regwidth;
        // AT_MOST is handled like UNSPECIFIED, so the content size is used without being clamped
        // to widthSize.
        if (widthMode == View.MeasureSpec.UNSPECIFIED || widthMode == View.MeasureSpec.AT_MOST) {
            if (rankingNum == 1)
                regwidth = firstBadge.getWidth();
            else if (rankingNum == 2)
                regwidth = secondBadge.getWidth();
            else if (rankingNum == 3)
                regwidth = thirdBadge.getWidth();
            else {
                // Example: if the prefix is 60px wide, the number "12" is 30px and spacing is
                // 36px, the width is 126px.
                regwidth = textWidth + spacing;
            }
        } else {
            regwidth = widthSize;
        }

        // 确定最终的高度
        int regheight;
        // For text, the taller of the two strings decides the height, because both are drawn on
        // one baseline.
        if (heightMode == View.MeasureSpec.UNSPECIFIED || heightMode == View.MeasureSpec.AT_MOST) {
            if (rankingNum == 1)
                regheight = firstBadge.getHeight();
            else if (rankingNum == 2)
                regheight = secondBadge.getHeight();
            else if (rankingNum == 3)
                regheight = thirdBadge.getHeight();
            else
                regheight = Math.max(noRankHeight, rankHeight);
        } else {
            regheight = heightSize;
        }

        // 保存容器的最终宽高
        setMeasuredDimension(regwidth, regheight);
    }

    /**
     * Only used for ranks above 3. The prefix width measured here at 12sp becomes the x position
     * of the number, so the number follows the prefix with no gap. The spacing added in
     * measureContent only widens the view to the right.
     */
    private void drawRankingText(Canvas canvas) {
        textPaint.setColor(Color.WHITE);//设置画笔颜色
        textPaint.setShadowLayer(5, 0, 2, Color.parseColor("#ff282C4F"));
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
        textPaint.setTypeface(typeface);

        // 绘制排名前缀文字
        textPaint.setTextSize(DimenUtils.sp2px(getContext(), 12));//设置字体大小
        Rect normalTextBound = new Rect();
        textPaint.getTextBounds(noRankText, 0, noRankText.length(),
                normalTextBound);

        int noRankTextWidth = normalTextBound.width();
        String rankTextStr = String.valueOf(rankingNum);

        textPaint.setTextSize(DimenUtils.sp2px(getContext(), 12));
        // The bottom edge of the view is the shared baseline for both strings.
        canvas.drawText(noRankText, 0, viewHeight, textPaint);

        // 绘制排名数字
        textPaint.setTextSize(DimenUtils.sp2px(getContext(), 20));
        canvas.drawText(rankTextStr, noRankTextWidth, viewHeight, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rankingNum > 0) {
            if (rankingNum == 1) {
                // Right-aligns the badge and centres it vertically. Example: viewWidth 200,
                // viewHeight 100 and a 60x60 badge give left 140 and top 20.
                int left = viewWidth - firstBadge.getWidth();
                int top = (viewHeight / 2) - firstBadge.getHeight() / 2;
                canvas.drawBitmap(firstBadge, left, top, null);
            } else if (rankingNum == 2) {
                int left = viewWidth - secondBadge.getWidth();
                int top = (viewHeight / 2) - secondBadge.getHeight() / 2;
                canvas.drawBitmap(secondBadge, left, top, null);
            } else if (rankingNum == 3) {
                int left = viewWidth - thirdBadge.getWidth();
                int top = (viewHeight / 2) - thirdBadge.getHeight() / 2;
                canvas.drawBitmap(thirdBadge, left, top, null);
            } else {
                drawRankingText(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A rank of zero or below collapses the view, so it takes no space in its parent.
        if (rankingNum <= 0)
            setMeasuredDimension(0, 0);
        else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            measureContent(widthSize, heightSize, widthMode, heightMode);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Only a layout is requested. The size, and with it the drawing, follows from the new rank in
     * the next measure pass.
     */
    public void setRankingNum(int rankingNum) {
        this.rankingNum = rankingNum;
        requestLayout();
    }
}
