// Stand-in for ZBar's Java binding, whose native core can't load on a JVM (see ImageScanner).
package net.sourceforge.zbar;

/** The names of the scanner's settings. */
public class Config {
    public static final int X_DENSITY = 1;
    public static final int Y_DENSITY = 2;
}
