/*
 * Pulls every path element's d from an SVG into one Path and records it, filled black and scaled,
 * into a Picture of the requested size. decode is the entry point and turns any parse failure into
 * null. parse picks the source rectangle in this order: the viewBox, then the width and height,
 * then the path bounds. The SvgPicture it returns carries the picture, the path, the bounds and
 * that source rectangle.
 */
package com.tallatix.svgandroid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Turns an SVG into a filled shape. Only the d of each path element is read; the paths are
 * filled in one opaque colour, so the picture serves as an alpha mask.
 */
public class SvgDecoder {

    /**
     * Records the shape already scaled so that the viewBox (or, without one, the width and height,
     * or else the paths' own bounds) fills width x height. Returns null for input that can't be
     * read, because callers run on download threads and don't catch. The stream is left open.
     */
    public static SvgPicture decode(InputStream in, int width, int height) {
        try {
            // Any parse problem has been wrapped as SVGParseException by this point, so this is
            // the only catch needed.
            return parse(in, width, height);
        } catch (SVGParseException e) {
            Log.e("lwp_diy", "svg decode failed", e);
            return null;
        }
    }

    private static SvgPicture parse(InputStream in, int width, int height) {
        Path path = new Path();
        RectF viewBox = null;
        float svgWidth = 0;
        float svgHeight = 0;
        boolean hasPath = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the stream.
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("svg".equals(parser.getName())) {
                    String box = parser.getAttributeValue(null, "viewBox");
                    if (box != null) {
                        // Example: "0 0 24 24" or "0,0,24,24" gives RectF(0, 0, 24, 24); fewer
                        // than four numbers throws, and the throw is wrapped below.
                        String[] v = box.trim().split("[\\s,]+");
                        float x = Float.parseFloat(v[0]);
                        float y = Float.parseFloat(v[1]);
                        viewBox = new RectF(x, y, x + Float.parseFloat(v[2]), y + Float.parseFloat(v[3]));
                    }
                    // Read on every svg tag, so a nested svg element overrides the values of the
                    // outer one.
                    svgWidth = parseLength(parser.getAttributeValue(null, "width"));
                    svgHeight = parseLength(parser.getAttributeValue(null, "height"));
                } else if ("path".equals(parser.getName())) {
                    String d = parser.getAttributeValue(null, "d");
                    if (d != null) {
                        // Every path is appended to the same Path, so all shapes are filled
                        // together as one.
                        PathParser.parsePathData(d, path);
                        hasPath = true;
                    }
                }
            }
        } catch (Exception e) {
            // Catches parser, IO and number errors alike, and hands them to decode as
            // SVGParseException.
            throw new SVGParseException(e);
        }
        if (!hasPath) {
            throw new SVGParseException(new IllegalArgumentException("no path in svg"));
        }

        RectF bounds = new RectF();
        // Bounds are kept for the SvgPicture even when a viewBox or size decides the scaling.
        path.computeBounds(bounds, true);
        RectF source = viewBox;
        if (source == null && svgWidth > 0 && svgHeight > 0) {
            source = new RectF(0, 0, svgWidth, svgHeight);
        }
        if (source == null) {
            source = bounds;
        }
        // An empty source would divide by zero in the scale below.
        if (source.width() <= 0 || source.height() <= 0) {
            throw new SVGParseException(new IllegalArgumentException("svg has no size"));
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);
        // The axes are scaled separately, so the aspect ratio may change: a 24x24 viewBox drawn at
        // 240x120 scales x by 10 and y by 5.
        canvas.scale(width / source.width(), height / source.height());
        // The translate runs before the scale on each point, so the source's top-left lands at (0,
        // 0).
        canvas.translate(-source.left, -source.top);
        canvas.drawPath(path, paint);
        picture.endRecording();

        SvgPicture svg = new SvgPicture(picture, bounds);
        // Integer and float sizes are both the requested output size, not the SVG's own size.
        svg.width = width;
        svg.height = height;
        svg.floatWidth = width;
        svg.floatHeight = height;
        svg.setViewBox(source);
        svg.setPath(path);
        return svg;
    }

    // "300", "300px" or "300.5" give the number; a missing or percentage length gives 0.
    private static float parseLength(String value) {
        // Percentages are relative to a parent size that is not known here, so they are treated as
        // absent.
        if (value == null || value.endsWith("%")) {
            return 0;
        }
        // Only trailing letters are removed: "300px" becomes "300"; anything still not a number
        // makes parseFloat throw.
        String number = value.trim().replaceAll("[a-zA-Z]+$", "");
        return Float.parseFloat(number);
    }
}
