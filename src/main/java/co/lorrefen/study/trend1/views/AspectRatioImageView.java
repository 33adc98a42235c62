/*
 * Makes an image's height follow its measured width times a ratio. The ratio defaults to 9/16 and
 * can be overridden by a layout attribute. It is read once at construction and applied on every
 * measure pass.
 */
package co.lorrefen.study.trend1.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.lorrefen.study.trend1.R;

public class AspectRatioImageView extends ImageView {

    float ratio = 9f / 16f;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        if (ta != null) {
            // Only the two- and three-argument constructors reach this, so views created in code
            // keep the 9/16 default.
            ratio = ta.getFloat(0, ratio);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (ratio > 0) {
            int width = getMeasuredWidth();
            // The cast truncates toward zero: a width of 1080 gives 1080 × 0.5625 = 607.5, so the
            // height is 607.
            int height = (int) (width * ratio);
            setMeasuredDimension(getMeasuredWidth(), height);
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);
        }
    }
}
