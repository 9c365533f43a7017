/*
 * Draws closed captions over a video as a custom view. CCRender queues timed caption samples, and
 * on each position update parses the latest due sample into one shared CCContent. Its callback
 * then shows or hides the view and requests a redraw, and onDraw lays the parsed lines onto a grid
 * of 15 rows by 32 columns. CCConfigurator collects colors, edge style, size mode and ratios, and
 * applies them only on commit, which recomputes the paints, the layer type and the grid metrics.
 * The grid metrics are also recomputed on every size change.
 */
package com.garlavo.media.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.control.compat.CommonCompat;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.Util;

import java.util.LinkedList;
import java.util.Queue;

@SuppressWarnings({ "Convert2Lambda", "WeakerAccess" })
public final class VideoClosedCaptionDrawer extends View {

    // Shared scratch rectangle for all instances. onDraw, drawRow and computeTextHeight each
    // overwrite it, so its contents are valid only until the next of those calls.
    private static final Rect TEMP_RECT = new Rect();
    // The layout grid is MAX_ROW caption rows plus BORDER_ROWS of margin, so a view is split into
    // 16 row heights. A view 720 px tall gives rows of 45 px, with half a row of margin at the
    // top.
    private static final float MAX_ROW = 15;
    private static final float MAX_COLUMN = 32;
    private static final float BORDER_ROWS = 1;
    // Reference text of MAX_COLUMN characters. Its measured width and bounds height stand for a
    // full caption row when fitting the text size and centering the column block.
    private static final String CHARS_32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456";

    private final CCConfigurator mConfigurator = new CCConfigurator(this);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint();

    // Runs after every parse. It hides the view while the content is flagged reset, otherwise
    // restores the visibility the caller last asked for, then redraws.
    private final CCRender mRender = new CCRender(new CCRender.Callback() {
        @Override
        public void onContentChanged(CCContent content) {
            VideoClosedCaptionDrawer.this.mReset = content.reset;

            int visibility = content.reset ? GONE : mRequestedVisibility;
            VideoClosedCaptionDrawer.super.setVisibility(visibility);

            VideoClosedCaptionDrawer.this.invalidate();
        }
    });

    private VideoView.VideoMeasure mVideoMeasure;

    // The layer type and paint last asked for from outside, restored when a text edge no longer
    // needs a software layer. mBlock is true only while setHardwareAccelerated changes the layer
    // itself, so that internal change is not recorded as a request.
    private int mRequestedLayerType;
    private Paint mRequestedLayerPaint;
    private boolean mBlock;

    // What callers passed to setVisibility. The shown visibility differs from it only while mReset
    // forces GONE.
    private int mRequestedVisibility;
    private boolean mReset;

    // Grid metrics from onTextSizeInvalid. mRowTop and mRowHeight position the first line, and
    // mColumnLeft and mColumnRight bound the centered 32-column block. mBackgroundHeight is the
    // height of each line's background box and the step between lines, and mTextBaseline is the
    // text baseline inside that box.
    private int mRowTop;
    private int mRowHeight;
    private int mColumnLeft;
    private int mColumnRight;
    private int mTextBaseline;
    private int mBackgroundHeight;

    @SuppressWarnings("unused")
    public VideoClosedCaptionDrawer(Context context) {
        super(context);
        initialize(context);
    }

    @SuppressWarnings("unused")
    public VideoClosedCaptionDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    @SuppressWarnings("unused")
    public VideoClosedCaptionDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Records the starting layer type before any text edge can switch it, then applies the
        // default configuration. The view has no size yet, so onSizeChanged later recomputes the
        // grid.
        mRequestedLayerType = CommonCompat.getLayerType(this);
        mRequestedVisibility = VISIBLE;

        onConfigurationChanged(mConfigurator);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Text size depends on both dimensions, so any resize refits the text and the grid.
        onTextSizeInvalid(mConfigurator, w, h);
    }

    @TargetApi(11)
    @Override
    public void setLayerType(int layerType, Paint paint) {
        // Outside calls are remembered as the requested layer, and the call goes through either
        // way.
        if (!mBlock) {
            mRequestedLayerType = layerType;
            mRequestedLayerPaint = paint;
        }

        super.setLayerType(layerType, paint);
    }

    @Override
    public void setVisibility(int visibility) {
        mRequestedVisibility = visibility;

        // While the content is reset the view stays hidden, even if VISIBLE is requested. The
        // request is applied once the render callback sees content that is not reset.
        super.setVisibility(mReset ? GONE : visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When a measurer is set, its result replaces normal measuring. VideoSurfaceView measures
        // the same way, so for the same specs both views get the same size.
        VideoView.VideoMeasure videoMeasure = mVideoMeasure;
        if (videoMeasure != null) {
            videoMeasure.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(videoMeasure.getMeasuredWidth(), videoMeasure.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = TEMP_RECT;
        CCContent content = mRender.getContent();

        int rowHeight = mRowHeight;
        int backgroundHeight = mBackgroundHeight;

        // All drawing is relative to the top-left of the centered column block, half a row below
        // the top edge.
        canvas.translate(mColumnLeft, mRowTop);

        // row the canvas is currently positioned at, once positioned is set
        int lastRow = 0;
        boolean positioned = false;
        // In roll-up mode the block starts at the row of the line rolling in, or else at the row
        // of the first plain line, counted in grid row heights.
        if (mConfigurator.rollup) {
            if (content.isRollup && content.ruTimes < 16) {
                lastRow = content.ruLine.row;
                positioned = true;
            } else if (!content.ccLines.isEmpty()) {
                lastRow = content.ccLines.peek().row;
                positioned = true;
            }

            translateRow(canvas, lastRow, rowHeight);

            // Limits drawing to keepLines background heights below the start row. For example, 3
            // kept lines with 36 px backgrounds clip at 108 px.
            if (content.keepLines > 0) {
                int clipBottom = content.keepLines * backgroundHeight;
                rect.set(0, 0, mColumnRight, clipBottom);
                canvas.clipRect(rect);
            }

            // Roll-up animates in ten steps. Each ruTimes value lifts the rolling line and every
            // line under it by a tenth of a background height: ruTimes 4 with 30 px backgrounds
            // shifts them up 12 px. The clip set above stays fixed, so the top line slides out of
            // it. From ruTimes 10 on, the rolling line is not drawn.
            if (content.isRollup && content.ruTimes < 10) {
                canvas.translate(0, -content.ruTimes * backgroundHeight / 10f);

                drawRow(canvas, rect, content.ruLine.text, backgroundHeight);
                // Lines after the rolling line start one background height lower.
                translateRow(canvas, 1, backgroundHeight);
            }
        }

        // Outside roll-up, the first line moves to its own row, counted in grid row heights. Each
        // later line then moves down by its row difference from the previous line, counted in
        // background heights, so rows 13 and 14 are drawn one box apart.
        for (CCText item : content.ccLines) {
            if (!positioned) {
                translateRow(canvas, item.row, rowHeight);
                lastRow = item.row;
                positioned = true;
            }

            translateRow(canvas, item.row - lastRow, backgroundHeight);
            drawRow(canvas, rect, item.text, backgroundHeight);
            lastRow = item.row;
        }
    }

    private static void translateRow(Canvas canvas, int row, int backgroundHeight) {
        if (row != 0) {
            canvas.translate(0, row * backgroundHeight);
        }
    }

    private void drawRow(Canvas canvas, Rect rect, String text, int backgroundHeight) {
        // The background box is only as wide as the measured text, starts at the block's left edge
        // and spans one background height.
        rect.set(0, 0, (int) mTextPaint.measureText(text), backgroundHeight);
        canvas.drawRect(rect, mBackgroundPaint);

        canvas.drawText(text, 0, mTextBaseline, mTextPaint);
    }

    CCConfigurator getConfiguration() {
        return mConfigurator;
    }

    ClosedCaptionRender getRender() {
        return mRender;
    }

    void setVideoMeasure(VideoView.VideoMeasure measurer) {
        mVideoMeasure = measurer;
    }

    // Applies a committed configuration. Colors and typeface go straight to the paints, then edge
    // effects and text size are recomputed, and each of those steps ends with invalidate.
    void onConfigurationChanged(CCConfigurator configurator) {
        mTextPaint.setColor(configurator.textColor);
        mTextPaint.setTypeface(configurator.textTypeface);
        mBackgroundPaint.setColor(configurator.backgroundColor);

        onTextEdgeInvalid(configurator);
        onTextSizeInvalid(configurator, getWidth(), getHeight());
    }

    private void onTextEdgeInvalid(CCConfigurator configurator) {
        Paint textPaint = mTextPaint;
        // The shadow and the mask filter are set independently, and each edge value clears
        // whichever of the two it does not use.
        switch (configurator.textEdge) {
            case CCConfigurator.TEXT_EDGE_DROP_SHADOW:
                ShadowLayer.set(textPaint, DROP_SHADOW);
                break;

            case CCConfigurator.TEXT_EDGE_OUTLINE:
                ShadowLayer.set(textPaint, OUTLINE_SHADOW);
                break;

            default:
                //noinspection ConstantConditions
                ShadowLayer.set(textPaint, null);
                break;
        }

        switch (configurator.textEdge) {
            // The emboss mask filters are drawn with the view on a software layer. Every other
            // edge restores the requested layer type.
            case CCConfigurator.TEXT_EDGE_DEPRESSED:
                setHardwareAccelerated(false);
                textPaint.setMaskFilter(DEPRESSED_FILTER);
                break;

            case CCConfigurator.TEXT_EDGE_RAISED:
                setHardwareAccelerated(false);
                textPaint.setMaskFilter(RAISED_FILTER);
                break;

            default:
                setHardwareAccelerated(true);
                textPaint.setMaskFilter(null);
                break;
        }

        invalidate();
    }

    private void onTextSizeInvalid(CCConfigurator configurator, int width, int height) {
        Paint textPaint = mTextPaint;

        // VIEW mode sizes text from the width and textRatio alone. VIEW_LIMIT also caps the size
        // so the text fits the width and one row. CELL mode starts from the row height, fits it,
        // then scales by textRatio, where values above 1 count as 1. For 1280 by 720 with ratios
        // 0.7 and 1.25, rowHeight is 45, VIEW gives 1280 * 0.7 / 32 = 28, the cap is 45 / 1.25 =
        // 36, and CELL starts at 36.
        boolean cellMode = configurator.textSizeMode == CCConfigurator.TEXT_SIZE_MODE_CELL;
        boolean limit = configurator.textSizeMode != CCConfigurator.TEXT_SIZE_MODE_VIEW;
        float textRatio = configurator.textRatio;
        float backgroundRatio = configurator.backgroundRatio;

        int rowHeight = computeRowHeight(height);

        int textSize;
        if (cellMode) {
            textSize = (int) (rowHeight / backgroundRatio);
        } else {
            textSize = (int) (width * textRatio / MAX_COLUMN);
            if (limit) {
                textSize = (int) Math.min(textSize, rowHeight / backgroundRatio);
            }
        }

        boolean additional = true;
        int textHeight;
        int backgroundHeight;
        int textWidth;

        // Each pass sets the size and measures it. With limiting on, the size drops by one until
        // the 32-character reference fits the width and its box fits a row, or until the size
        // reaches 0. CELL mode then zooms once, for example 36 * 0.7 = 25, and the extra pass only
        // re-measures at that size without checking the fit.
        while (true) {
            textPaint.setTextSize(textSize);

            textHeight = computeTextHeight(textPaint);
            backgroundHeight = computeBackgroundHeight(textHeight, backgroundRatio);
            textWidth = computeMaxTextsWidth(textPaint);
            if (additional) {
                if (limit && textSize > 0 && (textWidth > width || backgroundHeight > rowHeight)) {
                    textSize--;
                    continue;
                } else if (cellMode) {
                    int zoomSize = (int) (textSize * Math.min(textRatio, 1));
                    if (zoomSize != textSize) {
                        textSize = zoomSize;

                        // measure once more with the zoomed size, without further limiting
                        additional = false;
                        continue;
                    }
                }
            }
            break;
        }

        // Centers the reference block horizontally: a view 1280 px wide with a 900 px reference
        // gives left 190 and right 1090.
        int columnLeft = computeColumnLeft(width, textWidth);
        int rowTop = computeRowTop(rowHeight);
        int columnRight = computeColumnRight(width, columnLeft);
        int textBaseline = computeTextBaseline(backgroundHeight, textPaint);

        mRowTop = rowTop;
        mRowHeight = rowHeight;

        mColumnLeft = columnLeft;
        mColumnRight = columnRight;

        mTextBaseline = textBaseline;
        mBackgroundHeight = backgroundHeight;

        invalidate();
    }

    // Switches between a software layer and the requested one, and does nothing when the type
    // already matches. The mBlock guard keeps setLayerType from overwriting the stored request.
    private void setHardwareAccelerated(boolean enable) {
        int type = enable ? mRequestedLayerType : LAYER_TYPE_SOFTWARE;
        if (type != CommonCompat.getLayerType(this)) {
            mBlock = true;

            try {
                CommonCompat.setLayerType(this, type, mRequestedLayerPaint);
            } finally {
                mBlock = false;
            }
        }
    }

    private static int computeRowHeight(int height) {
        return (int) (height / (MAX_ROW + BORDER_ROWS));
    }

    private static int computeRowTop(int rowHeight) {
        return (int) (rowHeight * BORDER_ROWS / 2);
    }

    private static int computeColumnLeft(int width, int textWidth) {
        return (width - textWidth) / 2;
    }

    private static int computeColumnRight(int width, int columnLeft) {
        return width - columnLeft;
    }

    private static int computeTextHeight(Paint paint) {
        Rect rect = TEMP_RECT;
        paint.getTextBounds(CHARS_32, 0, CHARS_32.length(), rect);
        return rect.height();
    }

    private static int computeTextBaseline(int backgroundHeight, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // FontMetrics top is negative and bottom is positive, so this centers the font's full
        // extent in the box. A 35 px box with top -27 and bottom 7 gives round(55 / 2) = 28.
        return Math.round((backgroundHeight - fontMetrics.bottom - fontMetrics.top) / 2F);
    }

    private static int computeBackgroundHeight(int textHeight, float backgroundRatio) {
        return (int) (textHeight * backgroundRatio);
    }

    private static int computeMaxTextsWidth(Paint paint) {
        // Adding 0.9 before truncating rounds up widths whose fraction exceeds 0.1.
        return (int) (paint.measureText(CHARS_32) + 0.9f);
    }

    // Builder for caption appearance. Setters only store values and return this for chaining, and
    // nothing changes on screen until commit. An instance from the public constructor has no
    // drawer, so its commit does nothing.
    public static final class CCConfigurator {

        /**
         * In the width-based modes these are the fraction of the view width taken by 32 columns.
         * In CELL mode they are the zoom factor.
         */
        public static final float TEXT_RATIO_ORIGINAL = 1;
        public static final float TEXT_RATIO_EXTRA_LARGE = 0.9f;
        public static final float TEXT_RATIO_LARGE = 0.7f;
        public static final float TEXT_RATIO_MEDIUM = 0.5f;
        public static final float TEXT_RATIO_SMALL = 0.3f;

        public static final int TEXT_SIZE_MODE_VIEW = 0;
        public static final int TEXT_SIZE_MODE_VIEW_LIMIT = 1;
        public static final int TEXT_SIZE_MODE_CELL = 2;

        public static final int TEXT_EDGE_NORMAL = 0;
        public static final int TEXT_EDGE_DROP_SHADOW = 1;
        public static final int TEXT_EDGE_OUTLINE = 2;
        public static final int TEXT_EDGE_DEPRESSED = 3;
        public static final int TEXT_EDGE_RAISED = 4;

        private final VideoClosedCaptionDrawer mRender;
        int textEdge = TEXT_EDGE_NORMAL;
        int textColor = Color.WHITE;
        int textSizeMode = TEXT_SIZE_MODE_VIEW;
        float textRatio = TEXT_RATIO_LARGE;
        Typeface textTypeface = Typeface.DEFAULT;

        /**
         * Height of the background box as a multiple of the reference text height. This value also
         * caps the text size at the row height divided by it.
         */
        float backgroundRatio = 1.25f;
        int backgroundColor = Color.BLACK;

        boolean rollup;

        CCConfigurator(VideoClosedCaptionDrawer ccRender) {
            mRender = ccRender;
        }

        public CCConfigurator() {
            this(null);
        }

        public void commit() {
            if (mRender != null) {
                mRender.onConfigurationChanged(this);
            }
        }

        public CCConfigurator setTextEdge(int textEdge) {
            this.textEdge = textEdge;
            return this;
        }

        public CCConfigurator setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public CCConfigurator setTextSizeMode(int textSizeMode) {
            this.textSizeMode = textSizeMode;
            return this;
        }

        /**
         * Only positive ratios are accepted.
         */
        public CCConfigurator setTextRatio(float ratio) {
            if (ratio <= 0) {
                throw new IllegalArgumentException("Ratio cannot be negative.");
            }

            this.textRatio = ratio;
            return this;
        }

        public CCConfigurator setTextTypeface(Typeface typeface) {
            if (typeface == null) {
                throw new IllegalArgumentException("Typeface cannot be null.");
            }

            textTypeface = typeface;
            return this;
        }

        /**
         * Only ratios greater than 1 are accepted, so the box is taller than the reference text by
         * that factor before truncation.
         */
        public CCConfigurator setBackgroundRatio(float ratio) {
            if (ratio <= 1) {
                throw new IllegalArgumentException("Ratio -> [1, no limit).");
            }

            this.backgroundRatio = ratio;
            return this;
        }

        public CCConfigurator setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public CCConfigurator setRollup(boolean rollup) {
            this.rollup = rollup;
            return this;
        }
    }

    // Parameters for a Paint or TextView shadow. Passing null to either set method removes the
    // shadow.
    @SuppressWarnings({ "ConstantConditions", "unused" })
    public static final class ShadowLayer {

        public int color;

        public float dx;

        public float dy;

        public float radius;

        public ShadowLayer() {

        }

        public ShadowLayer(float radius, float dx, float dy, int color) {
            this.color = color;
            this.dx = dx;
            this.dy = dy;
            this.radius = radius;
        }

        public static void set(Paint paint, ShadowLayer layer) {
            if (layer != null) {
                paint.setShadowLayer(layer.radius, layer.dx, layer.dy, layer.color);
            } else {
                paint.clearShadowLayer();
            }
        }

        public static void set(TextView textView, ShadowLayer layer) {
            if (layer != null) {
                textView.setShadowLayer(layer.radius, layer.dx, layer.dy, layer.color);
            } else {
                textView.setShadowLayer(0, 0, 0, 0);
            }
        }
    }

    // The drop shadow is offset 2 px right and down with almost no blur. The outline has no offset
    // and a 3 px blur, so it surrounds each glyph evenly.
    public static final ShadowLayer DROP_SHADOW = new ShadowLayer(0.1f, 2, 2, Color.BLACK);
    public static final ShadowLayer OUTLINE_SHADOW = new ShadowLayer(3f, 0, 0, Color.BLACK);
    public static final EmbossMaskFilter RAISED_FILTER;
    public static final EmbossMaskFilter DEPRESSED_FILTER;

    static {
        // EmbossMaskFilter takes the light direction, ambient light, specular strength and blur
        // radius. Raised text is lit from positive x, y and z, and depressed text from negative y.
        float[] direction = { 1, 1, 1 };
        RAISED_FILTER = new EmbossMaskFilter(direction, 0.4f, 6, 3.5f);
        direction = new float[] { 0, -1, 0.5f };
        DEPRESSED_FILTER = new EmbossMaskFilter(direction, 0.8f, 15, 1f);
    }

    // Parsed state of one caption sample, reused from sample to sample. Each input line has the
    // form flag,keepLines,ruTimes,row,column|text, where the flag * marks the rolling line and .
    // marks a plain line.
    public static final class CCContent {

        public final LinkedList<CCText> ccLines = new LinkedList<>();

        public boolean reset;

        public boolean isRollup;
        public int ruTimes;
        public CCText ruLine;

        public int keepLines;

        private CCContent() {

        }

        static CCContent obtain() {
            return new CCContent().reset();
        }

        /**
         * Clears to the empty state. A value of -1 in ruTimes and keepLines marks that no line
         * supplied it.
         */
        CCContent reset() {
            reset = false;

            isRollup = false;
            ruTimes = -1;
            ruLine = null;

            keepLines = -1;
            ccLines.clear();
            return this;
        }

        /**
         * Parses in place, so earlier lines are gone even when the new text is rejected.
         */
        public void parse(String text) {
            reset();

            if (text == null || text.length() == 0) {
                return;
            }

            boolean hasError = false;
            String[] rows = text.split("\n");
            for (String row : rows) {
                row = row.trim();
                if (row.length() <= 0) {
                    continue;
                }

                // A line needs a non-empty header before the first bar and at least five header
                // fields, or it is skipped. A row or column of -1 discards the whole sample.
                int pos = row.indexOf("|");
                if (pos <= 0) {
                    continue;
                }

                String[] details = row.substring(0, pos).split(",");
                if (details.length < 5) {
                    continue;
                }

                // Every accepted line overwrites keepLines, so the last one wins.
                keepLines = Util.String2int(details[1]);

                int textRow = Util.String2int(details[3]);
                int textColumn = Util.String2int(details[4]);

                if (textRow == -1 || textColumn == -1) {
                    hasError = true;
                    break;
                }

                String content = row.substring(pos + 1);
                if (details[0].equalsIgnoreCase("*")) {
                    isRollup = true;
                    ruTimes = Util.String2int(details[2]);
                    ruLine = CCText.obtain(textRow, textColumn, content);
                } else if (details[0].equalsIgnoreCase(".")) {
                    ccLines.add(CCText.obtain(textRow, textColumn, content));
                }
            }

            // The sample is kept only if no line had a -1 position, at least one line set
            // keepLines, and any rolling line gave a roll count. Otherwise all content is cleared.
            if (!hasError && keepLines != -1) {
                if (isRollup && ruTimes == -1) {
                    reset();
                } else {
                    reset = false;
                }
            } else {
                reset();
            }
        }
    }

    public static final class CCText {

        public int row;
        public int col;

        public String text;

        private CCText() {

        }

        static CCText obtain(int row, int col, String text) {
            return new CCText().set(row, col, text);
        }

        private CCText set(int row, int col, String text) {
            this.row = row;
            this.col = col;
            this.text = text;

            return this;
        }
    }

    // Queues timed samples and parses the one due at the current playback position into the single
    // CCContent this render owns.
    public static final class CCRender implements ClosedCaptionRender {

        private final CCContent mContent = CCContent.obtain();
        private final Queue<CCSample> mSamples = new LinkedList<>();
        private final Callback mCallback;

        public CCRender(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void postSample(long dts, String text) {
            // The queue is guarded by its own lock, so posting and polling can come from different
            // threads. Parsing and the callback run outside that lock.
            synchronized (mSamples) {
                mSamples.add(CCSample.obtain(dts, text));
            }
        }

        @Override
        public void updatePosition(long position) {
            CCSample closestSample = null;
            synchronized (mSamples) {
                CCSample sample;
                // Samples are taken in posting order up to the first one later than position, and
                // only the last one taken is rendered. With queued times 100, 200 and 300 at
                // position 250, 100 is dropped, 200 is shown and 300 waits. A later sample posted
                // ahead of an earlier one holds back every sample behind it.
                while ((sample = mSamples.peek()) != null) {
                    if (sample.dts <= position) {
                        closestSample = mSamples.poll();
                    } else {
                        break;
                    }
                }
            }

            if (closestSample != null) {
                render(closestSample.ccTexts);
            }
        }

        @Override
        public void reset() {
            synchronized (mSamples) {
                mSamples.clear();
            }

            // Parsing null leaves the content empty, and the callback still runs.
            render(null);
        }

        public CCContent getContent() {
            return mContent;
        }

        private void render(String contents) {
            CCContent content = mContent;
            content.parse(contents);

            if (mCallback != null) {
                mCallback.onContentChanged(content);
            }
        }

        private static final class CCSample {

            long dts;
            String ccTexts;

            static CCSample obtain(long dts, String ccTexts) {
                return new CCSample().set(dts, ccTexts);
            }

            private CCSample set(long dts, String ccTexts) {
                this.dts = dts;
                this.ccTexts = ccTexts;

                return this;
            }
        }

        public interface Callback {

            void onContentChanged(CCContent content);
        }
    }
}
