/** Stand-in for Minecraft's NativeImage: only what this mod uses, plain behaviour. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** An image read from PNG bytes (through javax.imageio); pixels are kept as ABGR ints like the game's. */
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height) { this.width = width; this.height = height; this.pixels = new int[width * height]; }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Bad image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight());
        for (int y = 0; y < out.height; y++) for (int x = 0; x < out.width; x++) {
            int argb = img.getRGB(x, y);
            out.pixels[y * out.width + x] = (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | ((argb & 0xFF) << 16);
        }
        return out;
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }
    public int m_84985_(int x, int y) { return pixels[y * width + x]; }

    @Override public void close() { }
}
