package com.solrinix.genstocktake.control;

public class RfidScannerFactory {

    /** The one reader shared by every screen: it holds the listener and the connection. */
    public static RfidReaderScanner getInstance() {
        return UrovoRfidScanner.getInstance();
    }
}
