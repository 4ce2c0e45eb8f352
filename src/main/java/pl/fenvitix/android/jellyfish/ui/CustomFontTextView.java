package pl.fenvitix.android.jellyfish.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A dialog button in FontManager's regular typeface. A ratio above 0 keeps its height at width
 * times the ratio; 0 lets it size itself.
 */
public class CustomFontTextView extends TextView {
    private float ratio;

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.getInstance(context).getRegularTypeface());
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.ratio > 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * this.ratio));
        }
    }
}
