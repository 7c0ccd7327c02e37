/*
 * Draws a mask image with see-through holes and lets touches pass through those holes. setShapes
 * turns a list of shapes into a pixmap, uploads it as the drawn texture and keeps the same shapes
 * for hit testing. In hit, a point inside any blocker makes the method return null. Blocker
 * coordinates are pixels measured down from the top of the screen.
 */
package app.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Shape2D;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.core.util.ScreenUtil;

public class MaskedImage extends Image {
    Array<Rectangle> rectBlockers;
    Array<Circle> circleBlockers;
    Array<Shape2D> shapeBlockers;
    Array<Pixmap> pixmapBlockers;
    Texture texture;
    int maskWidth;
    int maskHeight;

    /**
     * The actor size equals the mask size, so Image's own bounds test covers the same area as the
     * mask pixmap.
     */
    public MaskedImage(int maskWidth, int maskHeight) {
        this.maskWidth = maskWidth;
        this.maskHeight = maskHeight;
        setWidth(maskWidth);
        setHeight(maskHeight);
    }

    public static Pixmap createMask(int width, int height, Array<Shape2D> blockers) {
        // Pixels inside any shape get the value 0, fully transparent in RGBA8888, and all others
        // get 217; x runs across columns and y down rows.
        Pixmap pix = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        for (int x = 0; x < pix.getWidth(); x++) {
            for (int y = 0; y < pix.getHeight(); y++) {
                if (hitsShapes(blockers, x, y)) {
                    pix.drawPixel(x, y, 0);
                } else {
                    pix.drawPixel(x, y, 217);
                }
            }
        }
        return pix;
    }

    public static boolean hitsCircles(Array<Circle> touchBlockers, int x, int y) {
        for (int p = 0; p < touchBlockers.size; p++) {
            if (touchBlockers.get(p).contains(x, y)) return true;
        }
        return false;
    }

    public static boolean hitsRectangles(Array<Rectangle> touchBlockers, int x, int y) {
        for (int p = 0; p < touchBlockers.size; p++) {
            if (touchBlockers.get(p).contains(x, y)) return true;
        }
        return false;
    }

    public static boolean hitsPixmaps(Array<Pixmap> touchBlockers, int x, int y) {
        for (int p = 0; p < touchBlockers.size; p++) {
            // Any pixel whose RGBA8888 value is not 0 counts as blocking, read at the same
            // top-down coordinates.
            if (touchBlockers.get(p).getPixel(x, y) != 0) return true;
        }
        return false;
    }

    public static boolean hitsShapes(Array<Shape2D> touchBlockers, int x, int y) {
        // Each of these checks stops at the first blocker that contains the point and returns
        // false for an empty list.
        for (int p = 0; p < touchBlockers.size; p++) {
            if (touchBlockers.get(p).contains(x, y)) return true;
        }
        return false;
    }

    public void setShapes(Array<Shape2D> shapes) {
        shapeBlockers = shapes;
        // The mask is built from the same shapes that hit tests. Pixmap rows run top-down, which
        // matches the flipped y in hit.
        // The previous mask texture is replaced, and the pixmap is only needed to make the texture.
        if (texture != null) texture.dispose();
        Pixmap mask = createMask(maskWidth, maskHeight, shapes);
        texture = new Texture(mask);
        mask.dispose();
        setDrawable(new TextureRegionDrawable(texture));
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Blockers use a y axis pointing down from the top of the screen
        int yFromTop = (int) (ScreenUtil.getHeight() - y);
        // Blocker lists left null are skipped. A point inside any blocker returns null so the
        // touch reaches whatever lies beneath, and only points outside all of them get Image's
        // normal bounds test.
        if (rectBlockers != null && hitsRectangles(rectBlockers, (int) x, yFromTop)) return null;
        if (circleBlockers != null && hitsCircles(circleBlockers, (int) x, yFromTop)) return null;
        if (shapeBlockers != null && hitsShapes(shapeBlockers, (int) x, yFromTop)) return null;
        if (pixmapBlockers != null && hitsPixmaps(pixmapBlockers, (int) x, yFromTop)) return null;
        return super.hit(x, y, touchable);
    }
}
