// Stand-in for the barcode library's licence callback (see BarcodeReader).
package com.dynamsoft.dbr;

public interface DBRLicenseVerificationListener {
    void DBRLicenseVerificationCallback(boolean isSuccessful, Exception e);
}
