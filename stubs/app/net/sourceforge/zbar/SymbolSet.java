// Stand-in for ZBar's Java binding, whose native core can't load on a JVM (see ImageScanner).
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The symbols of one scan. */
public class SymbolSet implements Iterable<Symbol> {
    final List<Symbol> symbols = new ArrayList<>();

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
