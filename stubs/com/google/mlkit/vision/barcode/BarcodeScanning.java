// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning): ML Kit's decoder is native and
// Android-only, so the image is handed on to ZXing (com.google.zxing:core), which finds every QR code in it.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.List;

public class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return image -> {
            List<Barcode> found = new ArrayList<>();
            if (!options.getFormats().contains(Barcode.FORMAT_QR_CODE)) return Task.forResult(found);
            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(image.getLuminanceSource()));
                for (Result result : new QRCodeMultiReader().decodeMultiple(bitmap)) {
                    found.add(new Barcode(Barcode.FORMAT_QR_CODE, result.getText()));
                }
            } catch (NotFoundException e) {
                // no code in this image
            }
            return Task.forResult(found);
        };
    }
}
