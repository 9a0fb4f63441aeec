// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning): which formats to look for.
package com.google.mlkit.vision.barcode;

import java.util.HashSet;
import java.util.Set;

public class BarcodeScannerOptions {
    private final Set<Integer> formats;

    private BarcodeScannerOptions(Set<Integer> formats) {
        this.formats = formats;
    }

    public Set<Integer> getFormats() {
        return formats;
    }

    public static class Builder {
        /**
         * Left unset, this stub scans no format; ML Kit's builder scans all.
         */
        private final Set<Integer> formats = new HashSet<>();

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats.clear();
            formats.add(format);
            for (int f : moreFormats) formats.add(f);
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(new HashSet<>(formats));
        }
    }
}
