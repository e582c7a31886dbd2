// Stand-in for the barcode library's licence service, which can't be had here: it refuses every key.
package com.dynamsoft.dbr;

public class BarcodeReader {
    public static void initLicense(String license, DBRLicenseVerificationListener listener) {
        // Calls back before returning; the library's check answers later, from another thread.
        listener.DBRLicenseVerificationCallback(false,
                new Exception("Licence refused: this is a stand-in for the licence service, and no key passes it"));
    }
}
