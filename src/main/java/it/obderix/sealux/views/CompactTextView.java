/*
 * Lets layout attributes put compound drawables, including vector ones, on a text view. The
 * constructors that receive an AttributeSet read four custom attributes through initAttrs. From
 * API 21 the TypedArray loads them directly, and on older versions each resource id goes through
 * AppCompatResources. The constructor that takes only a Context sets no drawables.
 */
package it.obderix.sealux.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import it.obderix.arca.R;

/**
 * Class to support vector and bitmap drawables on {@link android.widget.TextView} pre-Lollipop
 */
public class CompactTextView extends AppCompatTextView {
    public CompactTextView(Context context) {
        super(context);
    }

    public CompactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(context, attrs);
    }

    public CompactTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttrs(context, attrs);
    }

    void initAttrs(Context context, AttributeSet attrs) {
        // A null AttributeSet leaves the existing compound drawables untouched.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompactTextView);

            Drawable left;
            Drawable right;
            Drawable top;
            Drawable bottom;

            if (Build.VERSION.SDK_INT >= 21) {
                left = a.getDrawable(R.styleable.CompactTextView_drawableLeftCompat);
                right = a.getDrawable(R.styleable.CompactTextView_drawableTopCompat);
                top = a.getDrawable(R.styleable.CompactTextView_drawableRightCompat);
                bottom = a.getDrawable(R.styleable.CompactTextView_drawableBottomCompat);
            } else {
                // -1 marks an absent attribute, and that side gets null instead of a drawable.
                int leftID = a.getResourceId(R.styleable.CompactTextView_drawableLeftCompat, -1);
                int rightID = a.getResourceId(R.styleable.CompactTextView_drawableTopCompat, -1);
                int topID = a.getResourceId(R.styleable.CompactTextView_drawableRightCompat, -1);
                int bottomID = a.getResourceId(R.styleable.CompactTextView_drawableBottomCompat, -1);

                left = leftID != -1 ? AppCompatResources.getDrawable(context, leftID) : null;
                right = rightID != -1 ? AppCompatResources.getDrawable(context, rightID) : null;
                top = topID != -1 ? AppCompatResources.getDrawable(context, topID) : null;
                bottom = bottomID != -1 ? AppCompatResources.getDrawable(context, bottomID) : null;
            }

            setCompoundDrawablesWithIntrinsicBounds(left, right, top, bottom);
            // Recycled only after every value has been read, because the TypedArray must not be
            // used after recycle.
            a.recycle();
        }
    }
}
