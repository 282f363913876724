// Stand-in for ZBar's Java binding: ZBar's native core can't load on a JVM, so this scanner hands
// the frame to ZXing (com.google.zxing:core) and reports what it finds in ZBar's terms.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    /** ZXing reads every line it needs: scan densities are taken and change nothing. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Scans a Y800 image; returns how many symbols it found. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source))))
                results.symbols.add(new Symbol(result.getBarcodeFormat(), result.getText()));
        } catch (NotFoundException e) {
            // no symbol in this frame
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
