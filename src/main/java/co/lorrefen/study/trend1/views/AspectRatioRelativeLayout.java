/*
 * Sizes a RelativeLayout so its height is its measured width times a ratio, 9/16 by default. It
 * uses the same attribute lookup and measure logic as AspectRatioImageView.
 */
package co.lorrefen.study.trend1.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.lorrefen.study.trend1.R;

public class AspectRatioRelativeLayout extends RelativeLayout {
    float ratio = 9f / 16f;

    public AspectRatioRelativeLayout(Context context) {
        super(context);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Reads index 0 of the RatioImageView styleable, so this layout takes the same attribute
        // as the image view. Without attributes the default ratio remains.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        if (ta != null) {
            ratio = ta.getFloat(0, ratio);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A ratio of zero or less keeps the superclass size. Children were already measured by
        // super.onMeasure against the original height spec before the height is overridden here.
        if (ratio > 0) {
            int width = getMeasuredWidth();
            int height = (int) (width * ratio);
            setMeasuredDimension(getMeasuredWidth(), height);
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);
        }
    }
}
