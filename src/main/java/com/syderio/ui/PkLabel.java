/*
 * Draws a text label inside the sprite's rectangle, either as one line or as several wrapped
 * lines, with an optional three-piece bitmap background or a rounded colour fill behind it. The
 * constructor and setText can size the width to the measured text and keep textBounds current for
 * the paint. breakTextIntoLines splits the text on newlines and word-wraps it to the rect width
 * minus padding, then shrinks the gap between lines until the block fits the height. setText,
 * setSize, setPadding, setMultiLine(true) and fitTextSizeToLabelRect all re-run the line breaking,
 * so lines always follow the latest size, padding and font size.
 */
package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syderio.ui.utils.UIUtil;
import com.syderio.utils.UILog;

import java.util.ArrayList;

public class PkLabel extends PkSprite {
    private boolean autoResizeText = false;
    protected int bgColor = NO_COLOR;
    private Bitmap bgImageCenter;
    private Bitmap bgImageRight;
    private Bitmap bgImageleft;
    /**
     * Sentinel for "no background fill"; because it is also a valid ARGB int, that exact colour
     * can never be used as bgColor.
     */
    public final static int NO_COLOR = Integer.MIN_VALUE;

    /**
     * Sentinel passed as width or height to the constructor; float parameters compare equal to it
     * because the int converts to the same float.
     */
    public final static int WRAP_CONTENT = Integer.MIN_VALUE;
    /**
     * Scale factor for fitTextSizeToLabelRect, kept so setText can refit with the same value when
     * the text changes.
     */
    private float fitPercent;

    private Paint bgPaint;
    private boolean isMultiLine = false;

    /**
     * Gap in whole pixels between wrapped lines; breakTextIntoLines derives it from
     * marginPercentage and may shrink it.
     */
    private int lineMargin;
    public final static float LINE_MARGIN_PERCENTAGE = 0.4f;
    public String lineHeightString = null;
    protected String[] multiLineText;
    protected String text;
    private float marginPercentage = LINE_MARGIN_PERCENTAGE;

    private Rect textBounds;
    /**
     * Line pitch, text size plus lineMargin, used to place each wrapped line and to compute
     * getHeight.
     */
    private float totalLineSize;
    protected boolean wrapTextWidth;
    public static final int BG_FRAME_RADIUS = 3;

    public PkLabel(GameUi gameBase) {
        super(gameBase);
        this.paint = PkLabel.getDefaultPaint();
        this.bgPaint = new Paint();
        this.textBounds = new Rect();
    }

    public PkLabel(GameUi gameBase, String text, Paint paint, float width, float height, int anchor) {
        super(gameBase);
        this.paint = paint;
        this.bgPaint = new Paint();
        this.anchor = anchor;
        this.textBounds = new Rect();
        // Width wrapping is switched on before setText so setText sizes the rect to the text; with
        // null text the sample string only supplies bounds for a height.
        if (width == WRAP_CONTENT) {
            this.wrapTextWidth = true;
            String measureStr;
            if (text == null)
                measureStr = "1Ay";
            else {
                measureStr = text;
                this.setText(text);
            }
            this.applyTextBounds(measureStr);
        } else {
            this.rect.width = width;
        }
        this.setText(text);
        // textBounds here comes from applyTextBounds; with a fixed width and null text it is still
        // the empty rect, giving height 0.
        if (height == WRAP_CONTENT) {
            this.rect.height = this.textBounds.bottom - this.textBounds.top;
        } else {
            this.rect.height = height;
        }

    }

    public float getBgLeftWidth() {
        return bgImageleft == null ? 0 : bgImageleft.getWidth();
    }

    public float getBgRightWidth() {
        return bgImageRight == null ? 0 : bgImageRight.getWidth();
    }

    /**
     * When lineHeightString is set it is measured instead of the real text, so the label height
     * stays the same whatever characters the text holds.
     */
    private void applyTextBounds(String text) {
        if (lineHeightString != null)
            paint.getTextBounds(this.lineHeightString, 0, this.lineHeightString.length(), this.textBounds);
        else
            paint.getTextBounds(text, 0, text.length(), this.textBounds);
    }

    public boolean setAlpha(float alpha) {
        // Only when the superclass reports a change is the background paint synced to the text
        // paint's alpha.
        if (super.setAlpha(alpha)) {
            this.bgPaint.setAlpha(this.paint.getAlpha());
            return true;
        }
        return false;
    }

    public void setText(String text) {
        this.text = text;
        // Null or empty text skips sizing and bounds, but still reaches breakTextIntoLines, which
        // then clears multiLineText.
        if (text != null && text.length() > 0) {
            if (this.wrapTextWidth) {
                // Wrapped width is text width plus both paddings, raised to minWidth; the current
                // height is kept.
                float width = this.paint.measureText(text);
                if (this.paddingLeft != 0)
                    width += this.paddingLeft;
                if (this.paddingRight != 0)
                    width += this.paddingRight;
                if (width < this.minWidth)
                    width = this.minWidth;
                this.setSize(width, this.rect.height);
            }
            this.applyTextBounds(text);
            // Refitting the font runs only when auto-resize was switched on and auto-expanding is
            // off.
            if (!this.autoExpanding && this.autoResizeText) {
                this.fitTextSizeToLabelRect(this.fitPercent);
            }
        }
        breakTextIntoLines();
    }

    /**
     * Any size change re-wraps, because the usable line width depends on rect.width.
     */
    public void setSize(float width, float height) {
        super.setSize(width, height);
        breakTextIntoLines();
    }

    public void setWrapTextWidth(boolean wrapTextWidth) {
        this.wrapTextWidth = wrapTextWidth;
    }

    private void breakTextIntoLines() {
        if (isMultiLine && text != null && text.length() > 0) {
            ArrayList<String> lines = new ArrayList<String>();
            // Removes two-character backslash-t sequences and real tabs, and turns the
            // two-character backslash-n sequence into a real newline before splitting.
            String realMultilines = text.replace("\\t", "").replace("\t", "").replace("\\n", "\n");
            String[] multiLines = realMultilines.split("\n");
            float lineMaxWidth = this.rect.width - this.paddingLeft - this.paddingRight;
            for (int j = 0; j < multiLines.length; j++) {
                // A paragraph narrower than the usable width is kept whole; only wider ones go
                // through word wrapping.
                if (this.paint.measureText(multiLines[j]) < this.rect.width - this.paddingLeft - this.paddingRight) {
                    lines.add(new String(multiLines[j]));
                } else {
                    String[] words = multiLines[j].trim().split(" ");
                    String line = "";
                    for (int i = 0; i < words.length; i++) {
                        // Each word is tried with a trailing space; if the grown line still fits
                        // it is kept, otherwise the line so far is emitted and i-- retries the
                        // same word on a fresh line.
                        String newLine = line + words[i] + " ";
                        int len = newLine.length();
                        float lineWith = this.paint.measureText(newLine);
                        if (lineWith < lineMaxWidth) {
                            line = newLine;
                        } else {
                            // A word that is wider than a whole line on its own is cut with
                            // Paint.breakText into chunks that fit; every chunk but the last is
                            // emitted and the rest becomes the current line.
                            if (line == "") {
                                int count = this.paint.breakText(newLine, true, lineMaxWidth, null);
                                while (count < len) {
                                    line = newLine.substring(0, count);
                                    newLine = newLine.substring(count);
                                    len = newLine.length();
                                    if (len > 0) {
                                        lines.add(line);
                                        count = this.paint.breakText(newLine, true, lineMaxWidth, null);
                                        // Stops chunking past 100 lines and logs the text,
                                        // bounding the work for very narrow widths.
                                        if (lines.size() > 100) {
                                            UILog.e(new Throwable(text + " >> out of size!!"));
                                            break;
                                        }
                                    }
                                }
                                if (count > 0) {
                                    line = newLine;
                                }
                            } else {
                                lines.add(line);
                                line = "";
                                i--;
                            }
                        }
                    }
                    if (line != "") {
                        lines.add(line);
                    }
                }
            }
            if (lines.size() > 0) {
                this.multiLineText = new String[lines.size()];
                lines.toArray(this.multiLineText);
                float lineSize = this.paint.getTextSize();
                // Example: text size 20 and percentage 0.4 give lineMargin 8 and pitch 28; three
                // lines need 28*3-8=76, so with height 70 the margin drops to 6 (block 72) and
                // then 4 (block 68), which fits.
                this.lineMargin = (int) (this.marginPercentage * lineSize);
                this.totalLineSize = lineMargin + lineSize;
                int count = 0;
                while (count < 1000 && lineMargin > 0 &&
                        this.totalLineSize * this.multiLineText.length - this.lineMargin >= this.rect.height) {
                    // The int field truncates after scaling, so the margin reaches 0 and the loop
                    // ends even if the lines never fit; the count caps it at 1000 passes.
                    this.lineMargin *= 0.75f;
                    this.totalLineSize = lineMargin + lineSize;
                    count++;
                }
            }
        } else {
            multiLineText = null;
        }
    }

    public float getHeight() {
        // Multi-line height counts a trailing margin after the last line; with no text it is 0.
        return this.isMultiLine ? (this.multiLineText == null ? 0 : this.totalLineSize * this.multiLineText.length)
                : textBounds.height();
    }

    /**
     * Turning multi-line off drops the wrapped lines at once; turning it on wraps the current text
     * immediately.
     */
    public void setMultiLine(boolean multiline) {
        if (multiline) {
            this.isMultiLine = true;
            this.breakTextIntoLines();
        } else {
            this.isMultiLine = false;
            this.multiLineText = null;
        }
    }

    /*
     * fitPercent & textSize 设置
     */
    public void fitTextSizeToLabelRect(float fitPercent) {
        // Fitting and auto-expanding exclude each other, so enabling the fit turns expanding off.
        this.autoExpanding = false;
        this.fitPercent = fitPercent;
        this.autoResizeText = true;
        if (text != null) {
            paint.setTextSize(rect.height);
            paint.getTextBounds(text, 0, text.length(), this.textBounds);

            float textWidth = textBounds.right - textBounds.left;
            float ratio = 1.0f;
            float rectWidth = this.rect.width - this.paddingLeft - this.paddingRight;
            if ((ratio = rectWidth / textWidth) < 1.0f) {
                paint.setTextSize(Math.min(ratio, fitPercent) * rect.height);
            } else {
                paint.setTextSize(Math.min(1.0f, fitPercent) * this.rect.height);
            }
            this.applyTextBounds(text); // 更新字体尺寸
            // Lines and their spacing follow the new text size.
            breakTextIntoLines();
        }
    }

    /**
     * The new percentage is used the next time lines are broken; it does not re-wrap by itself.
     */
    public void setLineMarginPercentage(float marginPercentage) {
        this.marginPercentage = marginPercentage;
    }

    protected void doDraw(Canvas canvas) {
        if (text == null || text.trim().length() == 0)
            return;
        // Clipping keeps long text and the background from drawing outside the label rect.
        canvas.clipRect(this.rect.x, this.rect.y, this.rect.x + this.rect.width, this.rect.y + this.rect.height);
        if (!this.isMultiLine) {
            float textHeight = textBounds.bottom - this.textBounds.top;
            float textWidth = this.paint.measureText(this.text);
            // textBounds.top is negative above the baseline, so with top -15 the baseline lands at
            // rect.y+15 and the text's top touches the rect top.
            float offsetY = rect.y - this.textBounds.top;
            float offsetX = this.rect.x;
            // anchor bits: 1 = horizontal center, 8 = right, 4 = left, 2 = vertical center, 0x20 = bottom
            if ((anchor & 1) == 1) {
                offsetX += (this.rect.width - textWidth) / 2;
            } else if ((anchor & 8) == 8) {
                // Right alignment puts the text's right edge on the rect's right edge; padding is
                // applied afterwards.
                offsetX += (this.rect.width - textWidth);
            } else if ((anchor & 4) == 4) {
                offsetX = this.rect.x;
            }
            if ((anchor & 2) == 2) {
                offsetY += (this.rect.height - textHeight) / 2;
            } else if ((anchor & 0x20) == 0x20) {
                offsetY += (this.rect.height - textHeight);
            }
            if (paddingLeft != 0)
                offsetX += paddingLeft;
            // Right padding moves the text left for every anchor, not only right-aligned text.
            if (paddingRight != 0)
                offsetX -= paddingRight;
            if (paddingTop != 0)
                offsetY += paddingTop;
            if (paddingBottom != 0)
                offsetY -= paddingBottom;
            // The bitmap background is drawn only when all three images are set, at a fixed height
            // of 20; a colour fill drawn next covers it.
            if (this.bgImageleft != null && this.bgImageRight != null && this.bgImageCenter != null) {
                UIUtil.drawButton(canvas, this.bgImageleft, this.bgImageCenter, this.bgImageRight, this.rect.x, rect.y,
                        this.rect.width, 20, null, 0, 0, paint);
            }
            if (bgColor != NO_COLOR) {
                RectF bound = new RectF();
                bound.left = this.rect.x;
                bound.top = this.rect.y;
                bound.right = this.rect.getRight();
                bound.bottom = this.rect.getBottom();
                bgPaint.setColor(bgColor);
                canvas.drawRoundRect(bound, BG_FRAME_RADIUS, BG_FRAME_RADIUS, bgPaint);
            }
            canvas.drawText(this.text, offsetX, offsetY, paint);
        }
        if (this.isMultiLine && this.multiLineText != null) {
            if (this.bgImageleft != null && this.bgImageRight != null && this.bgImageCenter != null) {
                UIUtil.drawButton(canvas, this.bgImageleft, this.bgImageCenter, this.bgImageRight, this.rect.x, rect.y,
                        this.rect.width, 20, null, 0, 0, paint);
            }
            if (bgColor != NO_COLOR) {
                RectF bound = new RectF();
                bound.left = this.rect.x;
                bound.top = this.rect.y;
                bound.right = this.rect.getRight();
                bound.bottom = this.rect.getBottom();
                bgPaint.setColor(bgColor);
                canvas.drawRoundRect(bound, BG_FRAME_RADIUS, BG_FRAME_RADIUS, bgPaint);
            }
            for (int i = 0; i < this.multiLineText.length; i++) {
                float currentWidth = this.paint.measureText(this.multiLineText[i]);
                // Each line's baseline is the first line's baseline plus i pitches.
                float offsetY = this.rect.y - this.textBounds.top + i * this.totalLineSize;
                float offsetX = this.rect.x;
                if ((anchor & 1) == 1) {
                    offsetX += (this.rect.width - currentWidth) / 2;
                } else if ((anchor & 8) == 8) {
                    offsetX += (this.rect.width - currentWidth);
                }
                if ((anchor & 2) == 2) {
                    // The block height omits the margin after the last line; with 3 lines, pitch
                    // 24 and margin 4 the block is 68, so in a 70-high rect centring adds 1.
                    offsetY += (this.rect.height - (this.totalLineSize * this.multiLineText.length - this.lineMargin)) / 2;
                } else if ((anchor & 0x20) == 0x20) {
                    offsetY += (this.rect.height - (this.totalLineSize * this.multiLineText.length - this.lineMargin));
                }
                if (paddingLeft != 0)
                    offsetX += paddingLeft;
                if (paddingRight != 0)
                    offsetX -= paddingRight;
                if (paddingTop != 0)
                    offsetY += paddingTop;
                if (paddingBottom != 0)
                    offsetY -= paddingBottom;
                canvas.drawText(this.multiLineText[i], offsetX, offsetY, this.paint);
            }
        }
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Auto-expanding and text-width wrapping are exclusive, so enabling this clears wrapTextWidth.
     */
    public void setAutoExpanding(boolean b) {
        super.setAutoExpanding(b);
        this.wrapTextWidth = false;
    }

    /**
     * Only the wrapping is redone here; a wrapped width takes in the new padding on the next
     * setText.
     */
    public void setPadding(float paddingLeft, float paddingRight, float paddingBottom, float paddingTop) {
        super.setPadding(paddingLeft, paddingRight, paddingBottom, paddingTop);
        this.breakTextIntoLines();
    }

    public void setBgImages(Bitmap leftImage, Bitmap centerImage, Bitmap rightImage) {
        this.bgImageleft = leftImage;
        this.bgImageCenter = centerImage;
        this.bgImageRight = rightImage;
    }

    /**
     * A new Paint on each call, so labels never share or change each other's default paint; black,
     * filled, antialiased, size 20.
     */
    public static Paint getDefaultPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        return paint;
    }
}
