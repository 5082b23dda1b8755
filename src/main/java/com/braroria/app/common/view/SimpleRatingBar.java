/*
 * Draws a horizontal row of maxScore star images that shows a score in half-star steps and lets
 * the user set it by touching or dragging. The constructor reads score, maximum and padding from
 * XML attributes. init then creates one equal-width ImageView per star and calls setScores, which
 * picks the full, half or empty drawable for each star. onMeasure records the star size and the
 * empty band above and below the stars. onTouchEvent uses these to ignore touches outside that
 * band and to turn the x coordinate into a count of half steps.
 */
package com.braroria.app.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braroria.app.R;

public class SimpleRatingBar extends LinearLayout {

    private int[] mDrawableResIds;
    private Context mContext;
    private int maxScore = 5; //最大分数

    private ImageView[] mViews;
    /** 当前分数 */
    private float mScore = 1;
    /** 当期整数分数 */
    private int mCurrentScores;

    /** 父窗口的屏幕位置 */
    private int[] mParenPos = new int[2];
    /** 第一个图片在父窗口的位置 */
    private int[] mViewPos = new int[2];
    /** View 高 */
    private int mViewHeight;
    /** View 宽 */
    private int mViewWidth;

    /** 星星上下方的空白高度 */
    private float mLeftheight;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Index 0 is empty, 1 is half and 2 is full; setScores relies on this order.
        mDrawableResIds = new int[] { R.drawable.star_nonel,
                R.drawable.star_half, R.drawable.star_full };
        int defaultPadding = dip2px(mContext, 2);
        int mPadLeft = defaultPadding;
        int mPadRight = defaultPadding;
        int mPadTop = defaultPadding;
        int mPadBottom = defaultPadding;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.SimpleRatingBarAttrs); // 获得属性

            // With XML attributes a missing score defaults to 0, while the one-argument
            // constructor keeps the field default of 1.
            mScore = typedArray.getFloat(R.styleable.SimpleRatingBarAttrs_score, 0);
            maxScore = typedArray.getInteger(R.styleable.SimpleRatingBarAttrs_max_score, 5);

            mPadLeft = (int) typedArray.getDimension(R.styleable.SimpleRatingBarAttrs_r_padding_left, defaultPadding);
            mPadRight = (int) typedArray.getDimension(R.styleable.SimpleRatingBarAttrs_r_padding_right, defaultPadding);
            mPadTop = (int) typedArray.getDimension(R.styleable.SimpleRatingBarAttrs_r_padding_top, defaultPadding);
            mPadBottom = (int) typedArray.getDimension(R.styleable.SimpleRatingBarAttrs_r_padding_bottom, defaultPadding);
            // 统一内边距，覆盖上面的单独设置
            if (typedArray.hasValue(R.styleable.SimpleRatingBarAttrs_r_padding)) {
                int padding = (int) typedArray.getDimension(R.styleable.SimpleRatingBarAttrs_r_padding, 0);
                mPadBottom = padding;
                mPadTop = padding;
                mPadRight = padding;
                mPadLeft = padding;
            }

            typedArray.recycle();// 释放typedArray
        }
        init(mPadLeft, mPadRight, mPadTop, mPadBottom);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 2 dp at density 1.5 gives
     * 3.5, cast to 3.
     */
    public static int dip2px(Context context, float dpValue) { //dp 转 px
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 初始化图片
     */
    private void init(int mPadLeft, int mPadRight, int mPadTop, int mPadBottom) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // 创建初始分数
        mCurrentScores = Math.round(mScore);

        mViews = new ImageView[maxScore];
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = new ImageView(mContext);

            // Zero width with weight 1 makes every star share the row width equally.
            LayoutParams layoutParams = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1);
            mViews[i].setLayoutParams(layoutParams);
            mViews[i].setPadding(mPadLeft, mPadTop, mPadRight, mPadBottom);

            this.addView(mViews[i]);
        }

        setScores(mScore);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = mViews[0].getMeasuredHeight();
        mViewWidth = mViews[0].getMeasuredWidth();
        // Integer division: a 50 px bar with 40 px stars gives a 5 px band.
        this.mLeftheight = (this.getMeasuredHeight() - mViewHeight) / 2;
        requestLoaction();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A bar that is not clickable passes touches on, so it stays read-only until it is made
        // clickable.
        if (!isClickable() || !isEnabled() || !isShown()) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInStar(y)) {
                    setStep(calCurrentSteps(x));
                }
                break;
            case MotionEvent.ACTION_MOVE://滑动时滑块跟着滑动
                if (isInStar(y)) {
                    setStep(calCurrentSteps(x));
                }
                break;
            default:
                break;
        }
        // Returning true after DOWN keeps MOVE events arriving during a drag.
        return true;
    }

    /**
     * 判断Y坐标是否在View内
     */
    private boolean isInStar(float posY) {
        // Both bounds are strict, so a touch exactly on a band edge is ignored.
        return posY < (getMeasuredHeight() - mLeftheight)
                && posY > mLeftheight;
    }

    /**
     * 计算滑动时，操作图片星星的数量
     */
    private float calCurrentSteps(float pos) {
        // Each star width counts as two half steps. For example, stars 40 px wide and x = 90 give
        // 4.5, rounded to 5, which setStep turns into a score of 2.5; the result is clamped to
        // 0..2*maxScore.
        int steps = Math.round(pos / (float)mViewWidth * 2);
        if (steps < 0){
            steps = 0;
        }
        if (steps > maxScore * 2){
            steps = maxScore * 2;
        }
        return steps;
    }

    /**
     * 获取坐标位置
     */
    private void requestLoaction() {
        // Stores the screen positions of the bar and of the first star on every measure pass.
        this.getLocationOnScreen(mParenPos);
        mViews[0].getLocationOnScreen(mViewPos);
    }

    /**
     * 设置当前分数
     */
    private void setScores(float score) {
        mScore = score;
        mCurrentScores = Math.round(mScore);
        // Scores outside 0..maxScore throw.
        if (score > maxScore || score < 0) {
            throw new IllegalArgumentException(
                    "score 分数超出最大分数" + maxScore + ",或者分数小于0");
        }
        // Math.round rounds halves up, so 2.5 fills the first three stars and the negative
        // remainder then turns the third into a half star. With 2.4 the remainder is positive and
        // only two full stars show, so any fraction of at least .5 shows a half star.
        for (int i = 0; i < mCurrentScores; i++) {
            mViews[i].setImageResource(mDrawableResIds[2]);
        }
        for (int i = mCurrentScores; i < maxScore; i++) {
            mViews[i].setImageResource(mDrawableResIds[0]);
        }
        // The remainder is negative only when rounding went up, in which case mCurrentScores is at
        // least 1 and the index is valid.
        if ((mScore - mCurrentScores) < 0){
            mViews[mCurrentScores - 1].setImageResource(mDrawableResIds[1]);
        }
    }

    /**
     * 设置当前分数（半分制）
     */
    private void setStep(float steps) {
        // Halving maps steps to a score, so 5 steps give 2.5.
        mScore = steps / (float)2;
        setScores(mScore);
    }

    public float getRating() {
        return mScore;
    }

    /**
     * Throws for ratings outside 0..maxScore, as setScores does.
     */
    public void setRating(float rating) {
        setScores(rating);
    }
}
