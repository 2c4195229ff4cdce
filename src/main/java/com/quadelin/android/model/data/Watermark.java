/*
 * Describes a watermark image and computes where it is drawn. The layout splits into a horizontal
 * and a vertical dock, and the rotation-aware dock methods remap those docks for a screen turned
 * by 90, 180 or 270 degrees. createPositioningMatrix combines the docks with the clamped ratio
 * into one Android Matrix that turns the image upright for the screen, scales it and moves it to
 * its docked place in screen pixels.
 */
package com.quadelin.android.model.data;

import android.graphics.Matrix;

import com.quadelin.android.util.VersionedURL;

public class Watermark {

    private final VersionedURL imageURL;
    private final Layout layout;
    /**
     * Share of the screen diagonal the watermark should span, kept within 0 to 1; 0 means the
     * image keeps its own size.
     */
    private final double ratio;

    public Watermark( VersionedURL imageURL, Layout layout, double ratio ) {
        this.imageURL = imageURL;
        this.layout = layout;
        // Out-of-range ratios are clamped rather than rejected, so 1.7 becomes 1.0 and -0.2
        // becomes 0.0, which createPositioningMatrix treats as original size.
        if (ratio < 0.0)
            ratio = 0.0;
        else if (ratio > 1.0)
            ratio = 1.0;
        this.ratio = ratio;
    }

    /**
     * Builds a new instance from the same field values instead of calling Object.clone, so the
     * VersionedURL reference is shared.
     */
    @Override
    public Watermark clone() {
        return new Watermark( imageURL, layout, ratio );
    }

    public VersionedURL getImageURL() {
        return imageURL;
    }

    public Layout getLayout() {
        return layout;
    }

    public double getRatio() {
        return ratio;
    }

    /**
     * fullscreen falls to the default here and counts as centred, as it does in getVDock.
     */
    public HDock getHDock() {
        HDock h;

        switch (getLayout()) {
            case top_left:
            case left:
            case bottom_left:
                h = HDock.left;
                break;
            case top:
            case center:
            case bottom:
                h = HDock.center;
                break;
            case top_right:
            case right:
            case bottom_right:
                h = HDock.right;
                break;
            default:
                h = HDock.center;
        }

        return h;
    }

    public enum HDock {left, right, center}

    public VDock getVDock() {
        VDock v;

        switch (getLayout()) {
            case top_left:
            case top:
            case top_right:
                v = VDock.top;
                break;
            case left:
            case center:
            case right:
                v = VDock.center;
                break;
            case bottom_left:
            case bottom:
            case bottom_right:
                v = VDock.bottom;
                break;
            default:
                v = VDock.center;
        }

        return v;
    }

    public enum VDock {top, bottom, center}

    /** Horizontal dock of the watermark as seen on a screen rotated by the given degrees. */
    public HDock getHDock( final int rotation ) {
        VDock vdock = getVDock();
        HDock hdock = getHDock();

        HDock h;
        // For quarter turns the result comes from the vertical dock, because turning the screen
        // swaps the axes: top_left at 90 is vertically top and so lands on the left, at 270 on the
        // right. Any other rotation, including 0, keeps the unrotated dock.
        switch (rotation) {
            case 90:
                if (vdock == VDock.top)
                    h = HDock.left;
                else if (vdock == VDock.bottom)
                    h = HDock.right;
                else
                    h = HDock.center;
                break;
            case 180:
                if (hdock == HDock.left)
                    h = HDock.right;
                else if (hdock == HDock.right)
                    h = HDock.left;
                else
                    h = HDock.center;
                break;
            case 270:
                if (vdock == VDock.top)
                    h = HDock.right;
                else if (vdock == VDock.bottom)
                    h = HDock.left;
                else
                    h = HDock.center;
                break;
            default:
                h = hdock;
                break;
        }
        return h;
    }

    /** Vertical dock of the watermark as seen on a screen rotated by the given degrees. */
    public VDock getVDock( final int rotation ) {
        VDock vdock = getVDock();
        HDock hdock = getHDock();

        VDock v;
        // At 90 a left dock becomes bottom, so top_left shows as bottom-left, matching
        // getHDock(int).
        switch (rotation) {
            case 90:
                if (hdock == HDock.left)
                    v = VDock.bottom;
                else if (hdock == HDock.right)
                    v = VDock.top;
                else
                    v = VDock.center;
                break;
            case 180:
                if (vdock == VDock.top)
                    v = VDock.bottom;
                else if (vdock == VDock.bottom)
                    v = VDock.top;
                else
                    v = VDock.center;
                break;
            case 270:
                if (hdock == HDock.left)
                    v = VDock.top;
                else if (hdock == HDock.right)
                    v = VDock.bottom;
                else
                    v = VDock.center;
                break;
            default:
                v = vdock;
                break;
        }
        return v;
    }

    /**
     * Rotation is taken in degrees; values other than 90, 180 or 270 still rotate the image but
     * use unswapped sizes and unrotated docks.
     */
    public Matrix createPositioningMatrix( double srcWidth, double srcHeight, double screenWidth, double screenHeight, int rotation ) {
        double hTrans = 0, vTrans = 0;
        VDock vdock = getVDock( rotation );
        HDock hdock = getHDock( rotation );

        double srcHalfWidth = srcWidth / 2;
        double srcHalfHeight = srcHeight / 2;

        double srcOrientedWidth, srcOrientedHeight;
        if (rotation == 90 || rotation == 270) {
            srcOrientedWidth = srcHeight;
            srcOrientedHeight = srcWidth;
        } else {
            srcOrientedWidth = srcWidth;
            srcOrientedHeight = srcHeight;
        }
        double srcOrientedHalfWidth = srcOrientedWidth / 2;
        double srcOrientedHalfHeight = srcOrientedHeight / 2;

        // rotate around the image center, then move the rotated image back to the origin
        Matrix matrix = new Matrix();
        matrix.postTranslate( -(float) srcHalfWidth, -(float) srcHalfHeight );
        matrix.postRotate( -rotation );
        // After rotating about its centre the image spans minus to plus the oriented half sizes,
        // so this shift puts its top-left corner back at the origin, which the scaling and docking
        // below rely on.
        matrix.postTranslate( (float) srcOrientedHalfWidth, (float) srcOrientedHalfHeight );


        if (getLayout() == Layout.fullscreen) {

            // Stretches each axis separately to fill the screen exactly, so the aspect ratio is
            // not kept and ratio and docks are ignored.
            matrix.postScale( (float) (screenWidth / srcOrientedWidth), (float) (screenHeight / srcOrientedHeight) );

        } else {

            // ratio is the watermark diagonal relative to the screen diagonal; 0 keeps the original size
            double scale;
            if (ratio == 0.0)
                scale = 1.0;
            else {
                double screenDiag = Math.sqrt( screenWidth * screenWidth + screenHeight * screenHeight );
                // The diagonal is the same after a quarter turn, so the unrotated sizes can be
                // used.
                double srcDiag = Math.sqrt( srcWidth * srcWidth + srcHeight * srcHeight );
                double expectedWatermarkDia = screenDiag * ratio;
                // Example: a 300x400 screen has diagonal 500, so ratio 0.5 wants 250; a 60x80
                // image has diagonal 100, giving scale 2.5.
                scale = expectedWatermarkDia / srcDiag;
            }
            matrix.postScale( (float) scale, (float) scale );

            switch (vdock) {
                case top:
                    vTrans = 0;
                    break;
                case bottom:
                    // Continuing the example at rotation 90, the oriented height is 60, so a
                    // bottom dock gives 400 - 150 = 250.
                    vTrans = screenHeight - srcOrientedHeight * scale;
                    break;
                default:
                    vTrans = (screenHeight - srcOrientedHeight * scale) / 2;
            }

            switch (hdock) {
                case right:
                    hTrans = screenWidth - srcOrientedWidth * scale;
                    break;
                case center:
                    hTrans = (screenWidth - srcOrientedWidth * scale) / 2;
                    break;
                default:
                    hTrans = 0;
                    break;
            }
            // Applied last so the offsets are in screen pixels and move the scaled image's
            // top-left corner straight to its docked place.
            matrix.postTranslate( (float) hTrans, (float) vTrans );

        }
        return matrix;
    }

    public enum Layout {top_left, top, top_right, left, center, right, bottom_left, bottom, bottom_right, fullscreen}
}
