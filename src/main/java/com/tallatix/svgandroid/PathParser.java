/*
 * Converts SVG path data into calls on an android.graphics.Path. parsePathData walks the string
 * with a PathStringScanner, taking one command letter and then its numbers per iteration. Across
 * iterations it keeps the current point, the start of the current subpath and the last cubic
 * control point. These let relative commands, close and smooth curves be resolved to absolute
 * coordinates.
 */
package com.tallatix.svgandroid;

import android.graphics.Path;

/**
 * SVG Path代码解析器
 * 解析SVG的path代码并将其转换为Android的Path实例。
 */
public class PathParser {

    /**
     * Appends path data to p. It draws M, L, H, V, C, S and Z in absolute and relative forms. Arcs
     * are drawn as a straight line to their end point. Other letters are consumed and draw nothing.
     */
    public static void parsePathData(String pathString, Path p) {
        final int n = pathString.length();
        // Current point in absolute coordinates; relative commands add to it and every command
        // that moves the pen updates it.
        float lastX = 0;
        float lastY = 0;
        // Where the last moveto landed; close returns the pen here.
        float subPathStartX = 0;
        float subPathStartY = 0;
        // Second control point of the last cubic, which S reflects to get its first control point.
        float lastControlX = 0;
        float lastControlY = 0;
        // Last explicit command letter, reused when a number appears without one.
        char prevCmd = 0;

        final PathStringScanner scanner = new PathStringScanner(pathString, 0);
        // Leading separators are skipped so the first character examined is a command or a number.
        scanner.skipSeparator();

        float c1x;
        float c1y;
        float c2x;
        float c2y;

        float x;
        float y;

        // Each iteration must advance scanner.pos, either by consuming a command letter or by
        // reading numbers, or the loop would not end.
        while (scanner.pos < n) {
            char cmd = pathString.charAt(scanner.pos);

            switch (cmd) {
                case '+':
                case '-':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // A number without a command repeats the previous one; after a moveto it
                    // continues as lineto while the moveto stays the previous command
                    if (prevCmd == 'm' || prevCmd == 'M') {
                        // Example: in "M10 10 20 20" the second pair sees prevCmd 'M', and 'M' - 1
                        // is 'L', so it becomes an absolute lineto; 'm' becomes 'l' the same way.
                        // The digit is not consumed here, so nextFloat reads it as the first
                        // coordinate.
                        cmd = (char) (prevCmd - 1);
                        break;
                    } else if (prevCmd == 'c' || prevCmd == 'C' || prevCmd == 'l' || prevCmd == 'L') {
                        cmd = prevCmd;
                        break;
                    }
                // A command letter is consumed here and remembered; an unrecognised one reaches
                // the default branch below and reads no numbers.
                default:
                    /** Consume the command character */
                    scanner.skipCharacter();
                    prevCmd = cmd;
                    break;
            }

            // isRelativeCase is set by the lowercase c and s cases, which then fall through to
            // their uppercase handlers; keepsControlPoint stays true only for C, S, Z and their
            // lowercase forms.
            boolean isRelativeCase = false;
            boolean keepsControlPoint = true;

            float rx;
            float ry;
            float xAxisRotation;
            int largeArc;
            int sweepArc;
            switch (cmd) {
                case 'm':
                case 'M':
                    x = scanner.nextFloat();
                    y = scanner.nextFloat();

                    if (cmd == 'm') {
                        // Example: with the pen at (5, 5), "m 3 4" moves to (8, 9), which also
                        // becomes the subpath start.
                        subPathStartX = lastX + x;
                        subPathStartY = lastY + y;
                        p.rMoveTo(x, y);
                        lastX += x;
                        lastY += y;
                    } else {
                        subPathStartX = x;
                        subPathStartY = y;
                        p.moveTo(x, y);
                        lastX = x;
                        lastY = y;
                    }
                    keepsControlPoint = false;
                    break;
                case 'c':
                    isRelativeCase = true;
                case 'C':
                    c1x = scanner.nextFloat();
                    c1y = scanner.nextFloat();
                    c2x = scanner.nextFloat();
                    c2y = scanner.nextFloat();
                    x = scanner.nextFloat();
                    y = scanner.nextFloat();

                    // All six values are offsets from the point before the curve, so lastX and
                    // lastY are added before they are updated.
                    if (isRelativeCase) {
                        c1x += lastX;
                        c1y += lastY;
                        c2x += lastX;
                        c2y += lastY;
                        x += lastX;
                        y += lastY;
                    }

                    p.cubicTo(c1x, c1y, c2x, c2y, x, y);
                    // Stored so a following S can mirror it.
                    lastControlX = c2x;
                    lastControlY = c2y;
                    lastX = x;
                    lastY = y;
                    break;
                case 'h':
                case 'H':
                    x = scanner.nextFloat();

                    if (cmd == 'h') {
                        p.rLineTo(x, 0);
                        lastX += x;
                    } else {
                        p.lineTo(x, lastY);
                        lastX = x;
                    }
                    keepsControlPoint = false;
                    break;
                case 'l':
                case 'L':
                    x = scanner.nextFloat();
                    y = scanner.nextFloat();

                    if (cmd == 'l') {
                        p.rLineTo(x, y);
                        lastX += x;
                        lastY += y;
                    } else {
                        p.lineTo(x, y);
                        lastX = x;
                        lastY = y;
                    }
                    keepsControlPoint = false;
                    break;
                case 'v':
                case 'V':
                    y = scanner.nextFloat();

                    if (cmd == 'v') {
                        p.rLineTo(0, y);
                        lastY += y;
                    } else {
                        p.lineTo(lastX, y);
                        lastY = y;
                    }
                    keepsControlPoint = false;
                    break;
                case 'z':
                case 'Z':
                    // After close the pen is put back at the subpath start explicitly, so later
                    // relative commands measure from it.
                    p.close();
                    p.moveTo(subPathStartX, subPathStartY);
                    lastX = subPathStartX;
                    lastY = subPathStartY;
                    lastControlX = lastX;
                    lastControlY = lastY;
                    break;
                case 's':
                    isRelativeCase = true;
                case 'S':
                    c2x = scanner.nextFloat();
                    c2y = scanner.nextFloat();
                    x = scanner.nextFloat();
                    y = scanner.nextFloat();

                    if (isRelativeCase) {
                        c2x += lastX;
                        c2y += lastY;
                        x += lastX;
                        y += lastY;
                    }

                    // first control point is the reflection of the previous second control point
                    c1x = 2 * lastX - lastControlX;
                    // Example: pen at (10, 0) with last control point (4, 2) gives a first control
                    // point of (16, -2).
                    c1y = 2 * lastY - lastControlY;
                    p.cubicTo(c1x, c1y, c2x, c2y, x, y);

                    lastControlX = c2x;
                    lastControlY = c2y;
                    lastX = x;
                    lastY = y;
                    break;
                case 'a':
                case 'A':
                    rx = scanner.nextFloat();
                    ry = scanner.nextFloat();
                    xAxisRotation = scanner.nextFloat();
                    // All seven arc numbers are read even though only the end point shapes the
                    // output, so the scanner stays aligned with the next command; the two flags
                    // are truncated to int.
                    largeArc = (int) scanner.nextFloat();
                    sweepArc = (int) scanner.nextFloat();
                    x = scanner.nextFloat();
                    y = scanner.nextFloat();
                    // Only the end point is made relative; the radii and rotation are taken as
                    // given.
                    if (cmd == 'a') {
                        x += lastX;
                        y += lastY;
                    }
                    drawArc(p, lastX, lastY, x, y, rx, ry,
                            xAxisRotation,
                            largeArc, sweepArc);
                    lastX = x;
                    lastY = y;
                    keepsControlPoint = false;
                    break;
                default:
                    keepsControlPoint = false;
                    break;
            }

            // After lines, moves and arcs the reflection origin becomes the current point, so an S
            // that follows uses the current point as its first control point.
            if (!keepsControlPoint) {
                lastControlX = lastX;
                lastControlY = lastY;
            }
            scanner.skipSeparator();
        }
    }

    // An arc is drawn as the straight line to its end, so the pen stays with the current point
    private static void drawArc(final Path p,
                                final float lastX, final float lastY,
                                final float x, final float y,
                                float rx, float ry,
                                final float xAxisRotation,
                                final int largeArcFlag,
                                final int sweepFlag) {
        p.lineTo(x, y);
    }
}
