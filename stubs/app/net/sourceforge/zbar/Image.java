// Stand-in for ZBar's Java binding, whose native core can't load on a JVM (see ImageScanner).
package net.sourceforge.zbar;

/** A camera frame; the scanner reads it as Y800, width x height bytes of luminance first. */
public class Image {
    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
