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
        int pos = 8;
        int limit = sprites.length;

        while(true) {
            int chunkSize = readInt(sprites, pos);
            int kind = readInt(sprites, pos + 4);
            int chunk = chunkSize + 12;
            int payload = pos + 8;

            if(kind != 1397960754) {
                pos += chunk;
            } else {
                regions = readShorts(sprites, payload, chunkSize);
                System.arraycopy(sprites, pos + chunk, sprites, pos, limit - pos - chunk);
                limit -= chunk;
            }

            if(kind == 1229278788) {
                image = Image.createImage(sprites, 0, limit);
                return;
            }
        }
    }

    private static final int readInt(byte[] data, int pos)
    {
        return (data[pos] & 255) << 24 | (data[pos + 1] & 255) << 16 | (data[pos + 2] & 255) << 8 | data[pos + 3] & 255;
    }

    private static final short[] readShorts(byte[] _data, int pos, int length)
    {
        byte[] data = new byte[length];
        System.arraycopy(_data, pos, data, 0, length);

        short[] shorts = new short[length >> 1];
        for (int j = 0; j < length; shorts[j >> 1] = (short) ((data[j++] << 8) + (data[j++] & 0xFF))) {
        }

        return shorts;
    }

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

    public final void drawText(String text, int start, int count, int x, int y)
    {
        if (count > 0) {
            graphics.drawSubstring(text, start, count, x, y, 20);
        }
    }

    public final void drawRegion(ThemedCanvas src, int region, int x, int y)
    {
        int regionOffset = region * 6;
        int srcX = src.regions[regionOffset++];
        int srcY = src.regions[regionOffset++];

        int clipX = this.graphics.getClipX();
        int clipY = this.graphics.getClipY();
        int clipW = this.graphics.getClipWidth();
        int clipH = this.graphics.getClipHeight();
        if (x + src.regions[regionOffset] < clipX || y + src.regions[regionOffset + 1] < clipY || x > clipX + clipW || y > clipY + clipH) {
            return;
        }

        int width = src.regions[regionOffset++];
        int height = src.regions[regionOffset];

        if (clipX + clipW < x + width) {
            width = clipX + clipW - x;
        }

        if (clipY + clipH < y + height) {
            height = clipY + clipH - y;
        }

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

        this.graphics.setClip(x, y, width, height);
        this.graphics.drawImage(src.image, x - srcX, y - srcY, 20);
        this.graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public final void setClipRect(int x, int y, int width, int height)
    {
        this.graphics.setClip(x, y, width, height);
    }

    public final int measureText(String s, int start, int count)
    {
        return count > 0 ? font.substringWidth(s, start, count) : 0;
    }

    public final void applyFont(ThemedCanvas font)
    {
        this.graphics.setFont(font.font);
    }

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

    private final void drawOutlineShape(int x, int y, int width, int height, int lineX, int lineY, int color)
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

        drawSegment(graphics, rightX + 4, bottomY, lineX - width - 8, 0);

        int farRightX = x + lineX - 1;

        drawSegment(graphics, farRightX - 3, bottomY + 1, 1, 0);

        drawSegment(graphics, farRightX - 1, bottomY + 2, 0, 1);

        drawSegment(graphics, farRightX, bottomY + 4, 0, lineY - 8);

        int endY = bottomY + lineY;

        drawSegment(graphics, farRightX - 1, endY - 3, 0, 1);

        drawSegment(graphics, farRightX - 3, endY - 1, 1, 0);

        drawSegment(graphics, x + 4, endY, lineX - 9, 0);

        drawSegment(graphics, x + 2, endY - 1, 1, 0);

        drawSegment(graphics, x + 1, endY - 3, 0, 1);

        drawSegment(graphics, x, y + 4, 0, endY - y - 8);
    }

    public final void drawGradientFrame(int x, int y, int w, int h, int length, int lineY, int[] lineX, int[] lineZ)
    {
        if (w + 10 >= length) {
            drawFramed(x, y, length, h + lineY, lineX, lineZ);
        } else if (MailClient.isSingleColor(lineX) && MailClient.isSingleColor(lineZ)) {
            int frameColor = lineX[0];
            int fillColor = lineZ[0];
            graphics.setColor(fillColor);

            graphics.fillRect(x + 1, y + 2, w - 2, h);
            drawSegment(graphics, x + 2, y + 1, w - 5, h);

            graphics.fillRect(x + 1, y + h + 1, length - 2, lineY - 3);
            drawSegment(graphics, x + 2, y + h, length - 5, lineY - 2);

            drawSegment(graphics, x + w - 1, y + h - 4, 0, 3);
            drawSegment(graphics, x + w - 1, y + h - 1, 3, 0);
            drawSegment(graphics, x + w, y + h - 2, 0, 0);

            drawOutlineShape(x, y, w, h, length, lineY, frameColor);
        } else {
            int totalHeight = lineY + h;

            // fill: the upper part is w wide, the lower part length wide
            for (int j = 0; j < totalHeight; ++j) {
                int startX = x;
                int endX;

                if (j < 1) {
                    startX = x + 4;
                    endX = w - 9;
                } else if (j < 2) {
                    startX = x + 2;
                    endX = w - 5;
                } else if (j < 4) {
                    startX = x + 1;
                    endX = w - 3;
                } else if (j < h - 3) {
                    endX = w - 1;
                } else if (j < h - 1) {
                    endX = w;
                } else if (j < h) {
                    endX = w + 2;
                } else if (j < h + 1) {
                    endX = length - 5;
                } else if (j < h + 2) {
                    endX = length - 4;
                } else if (j < h + 5) {
                    endX = length - 2;
                } else if (j < totalHeight - 5) {
                    endX = length - 1;
                } else if (j < totalHeight - 3) {
                    startX = x + 1;
                    endX = length - 3;
                } else if (j < totalHeight - 1) {
                    startX = x + 2;
                    endX = length - 5;
                } else {
                    startX = x + 4;
                    endX = length - 9;
                }

                graphics.setColor(MailClient.interpolateColor(lineZ, j * 100 / totalHeight));
                drawSegment(graphics, startX, j + y, endX, 0);
            }

            if (w + 10 >= length) {
                drawBubble(x, y, length, h + lineY, lineX);
            } else if (MailClient.isSingleColor(lineX)) {
                drawOutlineShape(x, y, w, h, length, lineY, lineX[0]);
            } else {
                int totalH = lineY + h;
                graphics.setColor(lineX[0]);

                drawSegment(graphics, x + 4, y, w - 9, 0);

                graphics.setColor(MailClient.interpolateColor(lineX, 100 / totalH));
                drawSegment(graphics, x + 2, y + 1, 1, 0);

                drawSegment(graphics, x + w - 4, y + 1, 1, 0);

                graphics.setColor(MailClient.interpolateColor(lineX, 9900 / totalH));
                drawSegment(graphics, x + 2, y + totalH - 2, 1, 0);

                drawSegment(graphics, x + length - 4, y + totalH - 2, 1, 0);

                graphics.setColor(lineX[lineX.length == 1 ? 0 : 1]);

                int loopEnd = totalH - 2;
                drawSegment(graphics, x + 4, y + totalH - 1, length - 9, 0);

                for (int i = 2; i < loopEnd; ++i) {
                    graphics.setColor(MailClient.interpolateColor(lineX, i * 100 / totalH));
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
                        drawSegment(graphics, x + segmentWidth + 1, y + i, 0, 0);
                    } else if (i < h + 1) {
                        segmentWidth = w + 3;
                        drawSegment(graphics, x + segmentWidth + 1, y + i, length - w - 9, 0);
                    } else if (i < h + 2) {
                        segmentWidth = length - 4;
                        drawSegment(graphics, x + segmentWidth + 1, y + i, 0, 0);
                    } else if (i < h + 5) {
                        segmentWidth = length - 2;
                    } else if (i < totalH - 4) {
                        segmentWidth = length - 1;
                    } else if (i < totalH - 2) {
                        segmentX = x + 1;
                        segmentWidth = length - 2;
                    }

                    drawSegment(graphics, segmentX, y + i, 0, 0);

                    drawSegment(graphics, segmentWidth + x, y + i, 0, 0);
                }

            }
        }
    }

    public final void drawGradientRect(int x, int y, int width, int height, int[] colors)
    {
        fillGradient(x + 1, y, width - 2, height, colors);
        if (MailClient.isSingleColor(colors)) {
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
    public final void drawBubble(int x, int y, int length, int lineY, int[] lineX)
    {
        graphics.setColor(lineX[0]);

        drawSegment(graphics, x + 4, y, length - 9, 0);

        graphics.setColor(lineX[lineX.length == 1 ? 0 : 1]);

        drawSegment(graphics, x + 4, y + lineY - 1, length - 9, 0);

        graphics.setColor(MailClient.interpolateColor(lineX, 100 / lineY));

        drawSegment(graphics, x + 2, y + 1, 1, 0);

        drawSegment(graphics, x + length - 4, y + 1, 1, 0);

        graphics.setColor(MailClient.interpolateColor(lineX, 9900 / lineY));

        drawSegment(graphics, x + 2, y + lineY - 2, 1, 0);

        drawSegment(graphics, x + length - 4, y + lineY - 2, 1, 0);

        graphics.setColor(MailClient.interpolateColor(lineX, 200 / lineY));

        drawSegment(graphics, x + 1, y + 2, 0, 0);

        drawSegment(graphics, x + length - 2, y + 2, 0, 0);

        graphics.setColor(MailClient.interpolateColor(lineX, 9800 / lineY));

        drawSegment(graphics, x + 1, y + lineY - 3, 0, 0);

        drawSegment(graphics, x + length - 2, y + lineY - 3, 0, 0);

        graphics.setColor(MailClient.interpolateColor(lineX, 300 / lineY));

        drawSegment(graphics, x + 1, y + 3, 0, 0);

        drawSegment(graphics, x + length - 2, y + 3, 0, 0);

        graphics.setColor(MailClient.interpolateColor(lineX, 9700 / lineY));

        drawSegment(graphics, x + 1, y + lineY - 4, 0, 0);

        drawSegment(graphics, x + length - 2, y + lineY - 4, 0, 0);

        if (MailClient.isSingleColor(lineX)) {
            drawSegment(graphics, x, y + 4, 0, lineY - 9);

            drawSegment(graphics, x + length - 1, y + 4, 0, lineY - 9);
        } else {
            for (int j = 4; j < lineY - 4; ++j) {
                graphics.setColor(MailClient.interpolateColor(lineX, j * 100 / lineY));

                drawSegment(graphics, x, y + j, 0, 0);

                drawSegment(graphics, x + length - 1, y + j, 0, 0);
            }
        }

    }

    /**
     * Draw a rectangle with round(-ish) corners
     */
    public final void drawFramed(int x, int y, int width, int height, int[] frameColors, int[] fillColors)
    {
        drawRoundedGradient(x + 1, y + 1, width - 2, height - 2, fillColors);
        drawBubble(x, y, width, height, frameColors);
    }

    /**
     * Fill a rect with rounded corners with gradient colors
     */
    public final void drawRoundedGradient(int x, int y, int width, int height, int[] colors)
    {
        if (MailClient.isSingleColor(colors)) {
            graphics.setColor(colors[0]);
            graphics.fillRect(x + 2, y, width - 4, height);

            drawSegment(graphics, x + 1, y + 1, width - 3, height - 3);

            drawSegment(graphics, x, y + 2, width - 1, height - 5);
        } else {

            for (int j = 0; j < height; ++j) {
                int segmentX = x;
                int segmentWidth = width - 1;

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

    public static final ThemedCanvas createFont(int face, int style, int size)
    {
        ThemedCanvas imagecanvas = new ThemedCanvas();
        imagecanvas.font = Font.getFont(face, style, size);
        return imagecanvas;
    }

    private Image image;
    public short[] regions;
    public Graphics graphics;
    public Font font;
}
