/*
 * Captures the current frame buffer into a Pixmap and flips it so that its first row is the top of
 * the screen. It then writes the image as PNG to the given file and releases the Pixmap
 * afterwards.
 */
package com.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ScreenshotUtil {

    private static Pixmap captureFrame(int x, int y, int width, int height, boolean flipY) {
        Pixmap pixmap = Pixmap.createFromFrameBuffer(x, y, width, height);

        if(flipY) {
            // the frame buffer is read bottom-up, so reverse the row order
            ByteBuffer pixels = pixmap.getPixels();
            // Four bytes per pixel matches the RGBA layout of the captured Pixmap. A 720x1280
            // capture copies 2880-byte rows, 3686400 bytes in all.
            int numBytes = width * height * 4;
            byte[] lines = new byte[numBytes];
            int numBytesPerLine = width * 4;
            for(int i = 0; i < height; i++) {
                ((Buffer) pixels).position((height - i - 1) * numBytesPerLine);
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            ((Buffer) pixels).clear();
            pixels.put(lines);
        }
        return pixmap;
    }

    public static void saveScreenshot(FileHandle fh) {
        // Any failure, in capture or in writing, is swallowed, so callers get no error signal.
        try {
            Pixmap p = captureFrame(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
            try {
                PixmapIO.writePNG(fh, p);
            } finally {
                // Dispose runs in finally, so the native pixmap memory is freed even when writing
                // fails.
                p.dispose();
            }
        }
        catch(Exception ex) {}
    }
}
