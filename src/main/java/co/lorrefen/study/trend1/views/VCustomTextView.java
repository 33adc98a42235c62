/*
 * A TextView that, when inflated from XML, loads a typeface from the app's assets using the path
 * given in the first attribute of the VCustomTextView styleable. The constructor that takes only a
 * context keeps the default font.
 */
package co.lorrefen.study.trend1.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.lorrefen.study.trend1.R;

public class VCustomTextView extends TextView {
	static final String TAG = "TextView";

	public VCustomTextView(Context context) {
		super(context);
	}

	public VCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public VCustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray a = ctx.obtainStyledAttributes(attrs,
				R.styleable.VCustomTextView);
		// Index 0 is the first attribute declared in the styleable; recycle must follow once the
		// value has been read.
		String customFont = a.getString(0);
		setCustomFont(ctx, customFont);
		a.recycle();
	}

	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), asset);
		} catch (Exception e) {
			// Any failure, such as a missing asset, keeps the current typeface and returns false.
			return false;
		}

		setTypeface(tf);
		return true;
	}
}
