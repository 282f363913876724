// Stand-in for ZBar's Java binding, whose native core can't load on a JVM (see ImageScanner).
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;

/** A symbol that the scanner found: its type and its data. */
public class Symbol {
    public static final int NONE = 0;
    public static final int CODE39 = 39;
    public static final int QRCODE = 64;
    public static final int CODE128 = 128;

    private final int type;
    private final String data;

    Symbol(BarcodeFormat format, String data) {
        this.type = format == BarcodeFormat.CODE_39 ? CODE39
                : format == BarcodeFormat.CODE_128 ? CODE128
                : format == BarcodeFormat.QR_CODE ? QRCODE : NONE;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
