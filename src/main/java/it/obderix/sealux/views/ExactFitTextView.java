package it.obderix.sealux.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import it.obderix.arca.R;

/**
 * Text class that automatically adjusts the text size to the containing rect.
 *
 * Attributes:
 * <p>- <b>text</b>: the initial text<br>
 * - <b>textSize</b>: the text size (in pixel)<br>
 * - <b>textColor</b>: the text color<br>
 * - <b>textStyle</b>: the typeface style (ex. 1=bold, 2=italic)<br>
 * - <b>halign</b>: horizontal alignment, 1=left, 2=center (default), 3=right<br>
 * - <b>valign</b>: vertical alignment, 1=top, 2=center (default), 3=bottom</p>
 */
public class ExactFitTextView extends View {
    /**
     * Tells the search which way to go: negative means the text fits at suggestedSize, so try
     * larger; positive means too big. The tester below never returns 0, so the search always runs
     * to the end.
     */
    private interface SizeTester {
        int onTestSize(int suggestedSize, Rect availableSpace);
    }

    public static final int HALIGN_LEFT = 1;
    public static final int HALIGN_CENTER = 2;
    public static final int HALIGN_RIGHT = 3;
    public static final int VALIGN_TOP = 1;
    public static final int VALIGN_CENTER = 2;
    public static final int VALIGN_BOTTOM = 3;
    public static final int ADJUST_WIDTH = 2;
    public static final int ADJUST_HEIGHT = 1;
    public static final int ADJUST_WIDTH_HEIGHT = 5;
    public static final int ADJUST_NONE = 4;
    public static final int ADJUST_PIXELRELATIVE = 3;

    private TextPaint paint;
    private String text = "";
    private CharSequence ellipsedText;
    private Rect textRect;
    private int textPxSize;
    private double textScale;
    private int oldW = 0;
    private int oldH = 0;
    private int h_alignment = HALIGN_CENTER;
    private int v_alignment = VALIGN_CENTER;
    private int adjustSize = ADJUST_WIDTH_HEIGHT;
    private int typefaceStyle = 0;
    private final SizeTester _sizeTester;

    /**
     * Margin as a fraction of the view height: 5% above or below the text in top and bottom
     * alignment, and twice that in the fit test.
     */
    private final double coefVerticalMargin = 0.05f;

    public ExactFitTextView(Context context) {
        this(context, null, android.R.attr.textViewStyle);
    }

    public ExactFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExactFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textRect = new Rect();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Any exception here skips the remaining attributes and keeps their defaults. textStyle,
        // halign and valign are parsed from strings with Integer.parseInt.
        TypedArray appearance = null;
        try {
            appearance = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ExactFitTextView, 0, 0);

            // attribute indices: 1=text, 3=textSize, 2=textColor, 4=textStyle
            if (appearance.hasValue(1))
                setText(appearance.getString(1));
            if (appearance.hasValue(3))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, appearance.getDimensionPixelSize(3, 20));
            if (appearance.hasValue(2))
                setTextColor(appearance.getColor(2, 0xff000000));
            if (appearance.hasValue(4))
                typefaceStyle = Integer.parseInt(appearance.getString(4));
            if (appearance.hasValue(R.styleable.ExactFitTextView_halign))
                h_alignment = Integer.parseInt(appearance.getString(R.styleable.ExactFitTextView_halign));
            if (appearance.hasValue(R.styleable.ExactFitTextView_valign))
                v_alignment = Integer.parseInt(appearance.getString(R.styleable.ExactFitTextView_valign));

            setTypeface(paint.getTypeface(), typefaceStyle);
        } catch (Throwable t) {
        } finally {
            if (appearance != null)
                appearance.recycle();
        }

        this._sizeTester = new SizeTester() {
            @Override
            public int onTestSize(int suggestedSize, Rect availableSpace) {
                Rect bounds = new Rect();
                paint.setTextSize(suggestedSize);
                paint.getTextBounds(text, 0, text.length(), bounds);
                boolean incr = false;

                if (adjustSize == ADJUST_HEIGHT) {
                    // Fits when the glyph bounds plus 10% of the height fit; a height of 100
                    // leaves 90 px for the bounds.
                    incr = (availableSpace.height() >= bounds.height() + (availableSpace.height() * 2) * coefVerticalMargin);
                } else if (adjustSize == ADJUST_WIDTH) {
                    incr = (100 * availableSpace.width() >= 100 * bounds.width());
                } else {
                    incr = ((100 * availableSpace.width() >= 100 * bounds.width()) &&
                            (availableSpace.height() >= bounds.height() + (availableSpace.height() * 2) * coefVerticalMargin));
                }

                if (incr)
                    return -1;
                else
                    return 1;
            }
        };
    }

    /**
     * Font type
     */
    public void setTypeface(Typeface tf) {
        setTypeface(tf, 0);
    }

    /**
     * Font type with extra style
     * @param tf Typeface Face
     * @param style Extra style (bold, italic)
     */
    public void setTypeface(Typeface tf, int style) {
        tf = Typeface.create(tf, style);
        paint.setTypeface(tf);
        // onDraw recalculates only when the canvas size differs from oldW and oldH, so zeroing
        // oldH forces that on the next draw unless the height itself is 0.
        oldH = 0;
        invalidate();
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        oldH = 0;
        invalidate();
    }

    /**
     * Text to show
     */
    public void setText(String text) {
        // Must not be null: the size tester and calcSize both call text.length().
        this.text = text;
        oldH = 0;
        invalidate();
    }

    /**
     * Horizontal alignment
     */
    public void setHorizontalAlignment(int h_alignment) {
        this.h_alignment = h_alignment;
        oldH = 0;
        invalidate();
    }

    /**
     * Vertical alignment
     */
    public void setVerticalAlignment(int v_alignment) {
        this.v_alignment = v_alignment;
        oldH = 0;
        invalidate();
    }

    /**
     * Set the text scale, relative to the view height
     */
    public void setTextScale(double scale) {
        // The text size becomes height times scale; a height of 200 with scale 0.5 gives 100 px.
        setAdjustSizeMode(ADJUST_PIXELRELATIVE);
        textScale = scale;
        oldH = 0;
        invalidate();
    }

    /**
     * Set the requested adjust of the size: ADJUST_HEIGHT, ADJUST_WIDTH,
     * ADJUST_WIDTH_HEIGHT (default), ADJUST_PIXELRELATIVE (height times the
     * text scale) or ADJUST_NONE (fixed text size).
     *
     * @param mode Adjust mode for the text
     */
    public void setAdjustSizeMode(int mode) {
        adjustSize = mode;
        oldH = 0;
        invalidate();
    }

    /**
     * Text size used with ADJUST_NONE
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
    public void setTextSize(int unit, float size) {
        textPxSize = Math.round(TypedValue.applyDimension(unit, size,
                getResources().getDisplayMetrics()));
        oldH = 0;
        invalidate();
    }

    /**
     * Tries sizes from start to end - 1 inclusive.
     */
    private int binarySearch(int start, int end, SizeTester sizeTester,
                             Rect availableSpace) {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid = 0;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint non-negative even if lo + hi overflows int.
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                return mid;
            }
        }
        // make sure to return last best
        // this is what should always be returned
        return lastBest;

    }

    /**
     * Calculates the size and caches text bounds.
     *
     * @param width Text width for calculations
     * @param height Text height for calculations
     */
    private void calcSize(int width, int height) {
        if (adjustSize == ADJUST_NONE) {
            paint.setTextSize(textPxSize);
        } else if (adjustSize == ADJUST_PIXELRELATIVE) {
            paint.setTextSize((float) (height * textScale));
        } else {
            // Candidates run from 10 up to one less than the larger side; a 300x100 view tries 10
            // to 299 px.
            int textPxSize = binarySearch(10, Math.max(height, width),
                    _sizeTester,
                    new Rect(0, 0, (int) (width),
                            (int) (height)));

            paint.setTextSize(textPxSize);
        }

        // The width modes already fit the width through the search, so only the other modes
        // ellipsize to the width.
        if ((adjustSize == ADJUST_WIDTH) || (adjustSize == ADJUST_WIDTH_HEIGHT)) {
            ellipsedText = text;
        } else {
            ellipsedText = TextUtils.ellipsize(text,
                    paint, width, TextUtils.TruncateAt.END);

            // ellipsize returns an empty string if there is no room for any
            // text, this could result in text reappearing and disappearing
            // while resizing, so we always keep the first character
            if (text.length() > 0 && ellipsedText.length() == 0)
                ellipsedText = text.substring(0, 1) + "...";
        }

        // These cached bounds position the text in onDraw until the next recalculation.
        paint.getTextBounds(ellipsedText.toString(), 0, ellipsedText.length(),
                textRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        if (width != oldW || height != oldH) {
            oldW = width;
            oldH = height;
            calcSize(width, height);
        }

        paint.setTextAlign(Paint.Align.LEFT);
        int y;

        if (v_alignment == VALIGN_BOTTOM) {
            // With height 100 and bounds bottom 10, the baseline is 85 and the glyphs end at 95,
            // leaving a 5% margin.
            y = height - textRect.bottom
                    - (int) (coefVerticalMargin * height);
        } else if (v_alignment == VALIGN_TOP) {
            // This reduces to margin minus textRect.top; with top -30 and height 100 the baseline
            // is 35 and the glyph top is at 5.
            y = height
                    - (height - textRect.height()
                    - (int) (coefVerticalMargin * height) + textRect.bottom);
        } else {
            // With height 100 and bounds from -30 to 10, the baseline is 60 and the glyphs span 30
            // to 70.
            y = height - textRect.bottom - (height - textRect.height()) / 2;
        }

        int x;

        if (h_alignment == HALIGN_LEFT) {
            x = 0;
        } else if (h_alignment == HALIGN_RIGHT) {
            x = width - textRect.width();
        } else {
            x = (width - textRect.width()) / 2;
        }

        canvas.drawText(ellipsedText.toString(), x, y, paint);
    }
}
