/*
 * Wraps a Graphics that callers assign, together with either a Font from createFont or a decoded
 * image plus a short-valued region table from load. Text calls draw and measure substrings.
 * drawRegion copies one rectangle of another canvas's image, clipped to the current clip. The
 * frame and fill methods build cut-corner shapes from one-pixel strokes through drawSegment.
 * Gradient variants pick each row's or pixel's color with MailClient.interpolateColor, using an
 * argument of j*100/height. The graphics field must be set before any drawing or clipping call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helper around a Graphics, holding either a font or a sprite sheet image.
 */
public final class ThemedCanvas {

    public ThemedCanvas()
    {
    }

    /**
     * Walks the image chunks; the region table chunk is cut out of the data and kept
     * in regions, walking stops at the IEND chunk.
     */
    private ThemedCanvas(byte[] sprites)
    {
        // Starts after the 8-byte signature. Each chunk is a 4-byte length, a 4-byte kind, the
        // payload and a 4-byte trailer, which gives chunkSize + 12.
        int pos = 8;
        int limit = sprites.length;

        while(true) {
            int chunkSize = readInt(sprites, pos);
            int kind = readInt(sprites, pos + 4);
            int chunk = chunkSize + 12;
            int payload = pos + 8;

            // After the region chunk is cut out, pos stays put, because the following chunk has
            // been shifted down to start there.
            if(kind != 1397960754) {
                pos += chunk;
            } else {
                regions = readShorts(sprites, payload, chunkSize);
                // Shifts everything after the region chunk down over it and shrinks limit, so the
                // image decoder receives the data without that chunk.
                System.arraycopy(sprites, pos + chunk, sprites, pos, limit - pos - chunk);
                limit -= chunk;
            }

            if(kind == 1229278788) {
                // Only the first limit bytes are decoded. The tail left over from the shift lies
                // past limit and is ignored.
                image = Image.createImage(sprites, 0, limit);
                return;
            }
        }
    }

    /**
     * Big-endian 32-bit read. Masking each byte with 255 stops sign extension, so a byte of 0xFF
     * contributes 255 rather than -1.
     */
    private static final int readInt(byte[] data, int pos)
    {
        return (data[pos] & 255) << 24 | (data[pos + 1] & 255) << 16 | (data[pos + 2] & 255) << 8 | data[pos + 3] & 255;
    }

    /**
     * Decodes big-endian 16-bit pairs into length/2 shorts. Example: bytes 0x01 0x02 give 258.
     * Only the low byte is masked, so a high byte of 0xFF yields a negative short.
     */
    private static final short[] readShorts(byte[] source, int pos, int length)
    {
        byte[] data = new byte[length];
        System.arraycopy(source, pos, data, 0, length);

        short[] shorts = new short[length >> 1];
        for (int j = 0; j < length; shorts[j >> 1] = (short) ((data[j++] << 8) + (data[j++] & 0xFF))) {
        }

        return shorts;
    }

    /**
     * Reads the whole resource and builds the canvas from it. Any failure while opening, reading
     * or decoding returns null instead of throwing.
     */
    public static final ThemedCanvas load(String resourcePath)
    {
        InputStream istream = null;
        DataInputStream dataStream = null;

        try {
            istream = new Object().getClass().getResourceAsStream(resourcePath);
            dataStream = new DataInputStream(istream);

            return new ThemedCanvas(MailClient.readAllBytes(dataStream));
        }
        catch (Throwable e) {
            return null;
        }
        finally {
            // Each close is tried separately, and failures are swallowed. This also covers a
            // stream that was never opened and is still null.
            try {
                dataStream.close();
            } catch (Throwable ignored) {
            }

            try {
                istream.close();
            } catch (Throwable ignored) {
            }

        }
    }

    public final void setColor(int color)
    {
        this.graphics.setColor(color);
    }

    /**
     * A count of zero or less draws nothing.
     */
    public final void drawText(String text, int start, int count, int x, int y)
    {
        if (count > 0) {
            graphics.drawSubstring(text, start, count, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Each region takes six shorts in regions, and the first four are read as source x, source y,
     * width and height. Example: region 2 starts at offset 12.
     */
    public final void drawRegion(ThemedCanvas src, int region, int x, int y)
    {
        int regionOffset = region * 6;
        int srcX = src.regions[regionOffset++];
        int srcY = src.regions[regionOffset++];

        int clipX = this.graphics.getClipX();
        int clipY = this.graphics.getClipY();
        int clipW = this.graphics.getClipWidth();
        int clipH = this.graphics.getClipHeight();
        // Skips drawing when the region lies entirely outside the current clip.
        if (x + src.regions[regionOffset] < clipX || y + src.regions[regionOffset + 1] < clipY || x > clipX + clipW || y > clipY + clipH) {
            return;
        }

        int width = src.regions[regionOffset++];
        int height = src.regions[regionOffset];

        // Trims the right and bottom edges to the clip first. The left and top trims below then
        // shift both the destination and the source origin.
        if (clipX + clipW < x + width) {
            width = clipX + clipW - x;
        }

        if (clipY + clipH < y + height) {
            height = clipY + clipH - y;
        }

        // Example: clip x 10, draw x 4, width 20, source x 30 gives width 14, source x 36 and draw
        // x 10.
        if (clipX > x) {
            width -= clipX - x;
            srcX += clipX - x;
            x = clipX;
        }

        if (clipY > y) {
            height -= clipY - y;
            srcY += clipY - y;
            y = clipY;
        }

        // The clip is narrowed to the visible part of the region. The whole image is drawn offset
        // so pixel (srcX, srcY) lands on (x, y), and the caller's clip is then restored.
        this.graphics.setClip(x, y, width, height);
        this.graphics.drawImage(src.image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        this.graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public final void setClipRect(int x, int y, int width, int height)
    {
        this.graphics.setClip(x, y, width, height);
    }

    /**
     * Uses this canvas's own font, so it only works on a canvas built by createFont.
     */
    public final int measureText(String s, int start, int count)
    {
        return count > 0 ? font.substringWidth(s, start, count) : 0;
    }

    /**
     * Copies another canvas's Font into this canvas's Graphics, so text can be drawn here with a
     * font held elsewhere.
     */
    public final void applyFont(ThemedCanvas font)
    {
        this.graphics.setFont(font.font);
    }

    /**
     * Endpoints are inclusive. Height 0 draws a horizontal line width+1 pixels long, width 0 draws
     * a vertical line, and both 0 draw one pixel. Otherwise the call draws a rectangle outline
     * covering width+1 by height+1 pixels.
     */
    private static final void drawSegment(Graphics g, int x, int y, int width, int height)
    {
        if (height == 0) {
            g.drawLine(x, y, x + width, y);
        } else if (width == 0) {
            g.drawLine(x, y, x, y + height);
        } else {
            g.drawRect(x, y, width, height);
        }

    }

    /**
     * Traces in one color the outline of a two-tier shape. The upper tier is width wide and height
     * tall, and the lower tier is fullWidth wide and lowerHeight tall. Outer corners are cut by
     * short steps, and there is an inner step where the upper tier's right edge meets the lower
     * tier's top.
     */
    private final void drawOutlineShape(int x, int y, int width, int height, int fullWidth, int lowerHeight, int color)
    {
        graphics.setColor(color);

        drawSegment(graphics, x + 1, y + 2, 0, 1);

        drawSegment(graphics, x + 2, y + 1, 1, 0);

        drawSegment(graphics, x + 4, y, width - 9, 0);

        int rightX = x + width - 1;

        drawSegment(graphics, rightX - 3, y + 1, 1, 0);

        drawSegment(graphics, rightX - 1, y + 2, 0, 1);

        drawSegment(graphics, rightX, y + 4, 0, height - 9);

        int bottomY = y + height - 1;

        drawSegment(graphics, rightX + 1, bottomY - 3, 0, 1);

        drawSegment(graphics, rightX + 2, bottomY - 1, 1, 0);

        drawSegment(graphics, rightX + 4, bottomY, fullWidth - width - 8, 0);

        int farRightX = x + fullWidth - 1;

        drawSegment(graphics, farRightX - 3, bottomY + 1, 1, 0);

        drawSegment(graphics, farRightX - 1, bottomY + 2, 0, 1);

        drawSegment(graphics, farRightX, bottomY + 4, 0, lowerHeight - 8);

        int endY = bottomY + lowerHeight;

        drawSegment(graphics, farRightX - 1, endY - 3, 0, 1);

        drawSegment(graphics, farRightX - 3, endY - 1, 1, 0);

        drawSegment(graphics, x + 4, endY, fullWidth - 9, 0);

        drawSegment(graphics, x + 2, endY - 1, 1, 0);

        drawSegment(graphics, x + 1, endY - 3, 0, 1);

        drawSegment(graphics, x, y + 4, 0, endY - y - 8);
    }

    /**
     * When the upper tier is at most 10 pixels narrower than the lower one, the step is dropped.
     * Example: w 90 and fullWidth 100 draw a single framed rectangle 100 wide and h+lowerHeight
     * tall.
     */
    public final void drawGradientFrame(int x, int y, int w, int h, int fullWidth, int lowerHeight, int[] frameColors, int[] fillColors)
    {
        if (w + 10 >= fullWidth) {
            drawFramed(x, y, fullWidth, h + lowerHeight, frameColors, fillColors);
        } else if (MailClient.isSingleColor(frameColors) && MailClient.isSingleColor(fillColors)) {
            int frameColor = frameColors[0];
            int fillColor = fillColors[0];
            graphics.setColor(fillColor);

            // Each fillRect is paired with an outline one pixel wider so the fill reaches the cut
            // corners. The strokes after them fill the inner step.
            graphics.fillRect(x + 1, y + 2, w - 2, h);
            drawSegment(graphics, x + 2, y + 1, w - 5, h);

            graphics.fillRect(x + 1, y + h + 1, fullWidth - 2, lowerHeight - 3);
            drawSegment(graphics, x + 2, y + h, fullWidth - 5, lowerHeight - 2);

            drawSegment(graphics, x + w - 1, y + h - 4, 0, 3);
            drawSegment(graphics, x + w - 1, y + h - 1, 3, 0);
            drawSegment(graphics, x + w, y + h - 2, 0, 0);

            drawOutlineShape(x, y, w, h, fullWidth, lowerHeight, frameColor);
        } else {
            // Each row gets its own start and width according to its band: cut top corners, the
            // upper tier, the widening step, the lower tier, then cut bottom corners. Example:
            // totalHeight 50 gives row 25 the argument 50.
            int totalHeight = lowerHeight + h;

            // fill: the upper part is w wide, the lower part length wide
            for (int j = 0; j < totalHeight; ++j) {
                int startX = x;
                int segmentWidth;

                if (j < 1) {
                    startX = x + 4;
                    segmentWidth = w - 9;
                } else if (j < 2) {
                    startX = x + 2;
                    segmentWidth = w - 5;
                } else if (j < 4) {
                    startX = x + 1;
                    segmentWidth = w - 3;
                } else if (j < h - 3) {
                    segmentWidth = w - 1;
                } else if (j < h - 1) {
                    segmentWidth = w;
                } else if (j < h) {
                    segmentWidth = w + 2;
                } else if (j < h + 1) {
                    segmentWidth = fullWidth - 5;
                } else if (j < h + 2) {
                    segmentWidth = fullWidth - 4;
                } else if (j < h + 5) {
                    segmentWidth = fullWidth - 2;
                } else if (j < totalHeight - 5) {
                    segmentWidth = fullWidth - 1;
                } else if (j < totalHeight - 3) {
                    startX = x + 1;
                    segmentWidth = fullWidth - 3;
                } else if (j < totalHeight - 1) {
                    startX = x + 2;
                    segmentWidth = fullWidth - 5;
                } else {
                    startX = x + 4;
                    segmentWidth = fullWidth - 9;
                }

                graphics.setColor(MailClient.interpolateColor(fillColors, j * 100 / totalHeight));
                drawSegment(graphics, startX, j + y, segmentWidth, 0);
            }

            if (w + 10 >= fullWidth) {
                drawBubble(x, y, fullWidth, h + lowerHeight, frameColors);
            } else if (MailClient.isSingleColor(frameColors)) {
                drawOutlineShape(x, y, w, h, fullWidth, lowerHeight, frameColors[0]);
            } else {
                // A multi-color frame draws only the two edge pixels per row. Rows from h-1 to h+1
                // also draw the step pixels. The top and bottom lines use the first and second
                // colors.
                int totalH = lowerHeight + h;
                graphics.setColor(frameColors[0]);

                drawSegment(graphics, x + 4, y, w - 9, 0);

                graphics.setColor(MailClient.interpolateColor(frameColors, 100 / totalH));
                drawSegment(graphics, x + 2, y + 1, 1, 0);

                drawSegment(graphics, x + w - 4, y + 1, 1, 0);

                graphics.setColor(MailClient.interpolateColor(frameColors, 9900 / totalH));
                drawSegment(graphics, x + 2, y + totalH - 2, 1, 0);

                drawSegment(graphics, x + fullWidth - 4, y + totalH - 2, 1, 0);

                graphics.setColor(frameColors[frameColors.length == 1 ? 0 : 1]);

                int loopEnd = totalH - 2;
                drawSegment(graphics, x + 4, y + totalH - 1, fullWidth - 9, 0);

                for (int i = 2; i < loopEnd; ++i) {
                    graphics.setColor(MailClient.interpolateColor(frameColors, i * 100 / totalH));
                    int segmentX = x;
                    int segmentWidth = 0;

                    if (i < 4) {
                        segmentX = x + 1;
                        segmentWidth = w - 2;
                    } else if (i < h - 3) {
                        segmentWidth = w - 1;
                    } else if (i < h - 1) {
                        segmentWidth = w;
                    } else if (i < h) {
                        segmentWidth = w + 1;
                        // Extra pixels here trace the step from the upper tier's right edge out to
                        // the lower tier.
                        drawSegment(graphics, x + segmentWidth + 1, y + i, 0, 0);
                    } else if (i < h + 1) {
                        segmentWidth = w + 3;
                        drawSegment(graphics, x + segmentWidth + 1, y + i, fullWidth - w - 9, 0);
                    } else if (i < h + 2) {
                        segmentWidth = fullWidth - 4;
                        drawSegment(graphics, x + segmentWidth + 1, y + i, 0, 0);
                    } else if (i < h + 5) {
                        segmentWidth = fullWidth - 2;
                    } else if (i < totalH - 4) {
                        segmentWidth = fullWidth - 1;
                    } else if (i < totalH - 2) {
                        segmentX = x + 1;
                        segmentWidth = fullWidth - 2;
                    }

                    drawSegment(graphics, segmentX, y + i, 0, 0);

                    drawSegment(graphics, segmentWidth + x, y + i, 0, 0);
                }

            }
        }
    }

    /**
     * The fill is inset one pixel on both sides. The border covers only rows 1 to height-2, so the
     * four corner pixels stay unpainted.
     */
    public final void drawGradientRect(int x, int y, int width, int height, int[] colors)
    {
        fillGradient(x + 1, y, width - 2, height, colors);
        if (MailClient.isSingleColor(colors)) {
            // The single-color case draws a rectangle outline. The multi-color case paints just
            // the left and right pixel of each inner row in its gradient color.
            drawSegment(graphics, x, y + 1, width - 1, height - 3);
        } else {
            for (int j = 1; j < height - 1; ++j) {
                graphics.setColor(MailClient.interpolateColor(colors, j * 100 / height));
                drawSegment(graphics, x, y + j, 0, 0);
                drawSegment(graphics, x + width - 1, y + j, 0, 0);
            }
        }

    }

    /**
     * Draw a gradient border with cut corners
     */
    public final void drawGradientBorder(int x, int y, int width, int height, int[] colors)
    {

        // The top line uses colors[0], and the bottom line uses colors[1] when there are two or
        // more colors. Both span width-2 pixels, which leaves one-pixel cut corners.
        graphics.setColor(colors[0]);
        drawSegment(graphics, x + 1, y, width - 3, 0);

        graphics.setColor(colors[colors.length == 1 ? 0 : 1]);
        drawSegment(graphics, x + 1, y + height - 1, width - 3, 0);

        if (MailClient.isSingleColor(colors)) {
            drawSegment(graphics, x, y + 1, 0, height - 3);
            drawSegment(graphics, x + width - 1, y + 1, 0, height - 3);
        } else {
            for (int j = 1; j < height - 1; ++j) {
                graphics.setColor(MailClient.interpolateColor(colors, j * 100 / height));
                drawSegment(graphics, x, y + j, 0, 0);
                drawSegment(graphics, x + width - 1, y + j, 0, 0);
            }
        }

    }

    /**
     * Fill a rect with gradient colors
     */
    public final void fillGradient(int x, int y, int width, int height, int[] colors)
    {
        // With more than one color, each row is a horizontal line of width-1 extra pixels, which
        // is width pixels because drawSegment endpoints are inclusive.
        if (MailClient.isSingleColor(colors)) {
            graphics.setColor(colors[0]);
            graphics.fillRect(x, y, width, height);
        } else {
            for (int j = 0; j < height; ++j) {
                graphics.setColor(MailClient.interpolateColor(colors, j * 100 / height));
                drawSegment(graphics, x, y + j, width - 1, 0);
            }
        }

    }

    /**
     * Top and bottom lines are inset two pixels, the corner pixels sit one pixel in, and the sides
     * run from row 2 to height-3, giving two-pixel rounded corners.
     */
    public final void drawRoundedBorder(int x, int y, int width, int height, int[] colors)
    {

        graphics.setColor(colors[0]);
        drawSegment(graphics, x + 2, y, width - 5, 0);

        graphics.setColor(MailClient.interpolateColor(colors, 10000 / height));
        drawSegment(graphics, x + 2, y + height - 1, width - 5, 0);

        graphics.setColor(MailClient.interpolateColor(colors, 100 / height));
        drawSegment(graphics, x + 1, y + 1, 0, 0);

        drawSegment(graphics, x + width - 2, y + 1, 0, 0);

        graphics.setColor(MailClient.interpolateColor(colors, 9900 / height));
        drawSegment(graphics, x + 1, y + height - 2, 0, 0);

        drawSegment(graphics, x + width - 2, y + height - 2, 0, 0);

        if (MailClient.isSingleColor(colors)) {
            drawSegment(graphics, x, y + 2, 0, height - 5);
            drawSegment(graphics, x + width - 1, y + 2, 0, height - 5);
        } else {
            for (int j = 2; j < height - 2; ++j) {
                graphics.setColor(MailClient.interpolateColor(colors, j * 100 / height));
                drawSegment(graphics, x, y + j, 0, 0);
                drawSegment(graphics, x + width - 1, y + j, 0, 0);
            }
        }

    }

    /**
     * Draw a bubble-like rounded rectangle
     */
    public final void drawBubble(int x, int y, int width, int height, int[] colors)
    {
        graphics.setColor(colors[0]);

        drawSegment(graphics, x + 4, y, width - 9, 0);

        graphics.setColor(colors[colors.length == 1 ? 0 : 1]);

        drawSegment(graphics, x + 4, y + height - 1, width - 9, 0);

        graphics.setColor(MailClient.interpolateColor(colors, 100 / height));

        drawSegment(graphics, x + 2, y + 1, 1, 0);

        drawSegment(graphics, x + width - 4, y + 1, 1, 0);

        graphics.setColor(MailClient.interpolateColor(colors, 9900 / height));

        drawSegment(graphics, x + 2, y + height - 2, 1, 0);

        drawSegment(graphics, x + width - 4, y + height - 2, 1, 0);

        graphics.setColor(MailClient.interpolateColor(colors, 200 / height));

        drawSegment(graphics, x + 1, y + 2, 0, 0);

        drawSegment(graphics, x + width - 2, y + 2, 0, 0);

        graphics.setColor(MailClient.interpolateColor(colors, 9800 / height));

        drawSegment(graphics, x + 1, y + height - 3, 0, 0);

        drawSegment(graphics, x + width - 2, y + height - 3, 0, 0);

        graphics.setColor(MailClient.interpolateColor(colors, 300 / height));

        drawSegment(graphics, x + 1, y + 3, 0, 0);

        drawSegment(graphics, x + width - 2, y + 3, 0, 0);

        graphics.setColor(MailClient.interpolateColor(colors, 9700 / height));

        drawSegment(graphics, x + 1, y + height - 4, 0, 0);

        drawSegment(graphics, x + width - 2, y + height - 4, 0, 0);

        if (MailClient.isSingleColor(colors)) {
            drawSegment(graphics, x, y + 4, 0, height - 9);

            drawSegment(graphics, x + width - 1, y + 4, 0, height - 9);
        } else {
            for (int j = 4; j < height - 4; ++j) {
                graphics.setColor(MailClient.interpolateColor(colors, j * 100 / height));

                drawSegment(graphics, x, y + j, 0, 0);

                drawSegment(graphics, x + width - 1, y + j, 0, 0);
            }
        }

    }

    /**
     * Draw a rectangle with round(-ish) corners
     */
    public final void drawFramed(int x, int y, int width, int height, int[] frameColors, int[] fillColors)
    {
        // The fill is inset one pixel and drawn first, so the bubble frame drawn after it
        // overwrites any overlap.
        drawRoundedGradient(x + 1, y + 1, width - 2, height - 2, fillColors);
        drawBubble(x, y, width, height, frameColors);
    }

    /**
     * Fill a rect with rounded corners with gradient colors
     */
    public final void drawRoundedGradient(int x, int y, int width, int height, int[] colors)
    {
        // The fillRect covers the middle columns. The two outlines, one pixel and two pixels in
        // from the top, complete the shape and leave only the corner pixels unpainted.
        if (MailClient.isSingleColor(colors)) {
            graphics.setColor(colors[0]);
            graphics.fillRect(x + 2, y, width - 4, height);

            drawSegment(graphics, x + 1, y + 1, width - 3, height - 3);

            drawSegment(graphics, x, y + 2, width - 1, height - 5);
        } else {

            for (int j = 0; j < height; ++j) {
                int segmentX = x;
                int segmentWidth = width - 1;

                // Rows 0 and height-1 are inset two pixels each side, and rows 1 and height-2 are
                // inset one pixel, matching the single-color shape.
                if (j == 0 || j == height - 1) {
                    segmentX += 2;
                    segmentWidth -= 4;
                } else if (j == 1 || j == height - 2) {
                    ++segmentX;
                    segmentWidth -= 2;
                }

                graphics.setColor(MailClient.interpolateColor(colors, j * 100 / height));
                drawSegment(graphics, segmentX, y + j, segmentWidth, 0);
            }

        }
    }

    /**
     * Sets only font. The canvas has no image or regions, so it serves for text measuring and
     * applyFont, not as a drawRegion source.
     */
    public static final ThemedCanvas createFont(int face, int style, int size)
    {
        ThemedCanvas canvas = new ThemedCanvas();
        canvas.font = Font.getFont(face, style, size);
        return canvas;
    }

    /**
     * Decoded sprite sheet that drawRegion copies from, and null on font canvases.
     */
    private Image image;
    /**
     * Six shorts per region: x, y, width and height in the image first, followed by two further
     * values.
     */
    public short[] regions;
    /**
     * Target surface assigned by callers. Every drawing method draws through it.
     */
    public Graphics graphics;
    public Font font;
}
