// Stand-in for the USB camera library's device filter (a device and its driver, which can't be had
// here): reads the <usb-device> entries of a USB filter xml resource.
package com.serenegiant.usb_libuvccamera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LibUVCCameraDeviceFilter {
    private static final int ANY = -1;
    private final int mVendorId;
    private final int mProductId;
    private final int mClass;
    private final int mSubclass;
    private final int mProtocol;

    private LibUVCCameraDeviceFilter(XmlResourceParser parser) {
        // Reads only the ids and the class triple; the library's filter also reads manufacturer,
        // product and serial names and exclude entries.
        mVendorId = parser.getAttributeIntValue(null, "vendor-id", ANY);
        mProductId = parser.getAttributeIntValue(null, "product-id", ANY);
        mClass = parser.getAttributeIntValue(null, "class", ANY);
        mSubclass = parser.getAttributeIntValue(null, "subclass", ANY);
        mProtocol = parser.getAttributeIntValue(null, "protocol", ANY);
    }

    public static List<LibUVCCameraDeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        List<LibUVCCameraDeviceFilter> filters = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId)) {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new LibUVCCameraDeviceFilter(parser));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Throws here; the library's reader logs the error and returns the filters read so
            // far.
            throw new IllegalArgumentException("Unreadable device filter", e);
        }
        return filters;
    }

    /** The ids must match where given; the class triple must match the device's or one of its interfaces'. */
    boolean matches(UsbDevice device) {
        if (!is(mVendorId, device.getVendorId()) || !is(mProductId, device.getProductId())) return false;
        if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) return true;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (matches(usbInterface.getInterfaceClass(), usbInterface.getInterfaceSubclass(),
                    usbInterface.getInterfaceProtocol())) return true;
        }
        return false;
    }

    private boolean matches(int usbClass, int subclass, int protocol) {
        return is(mClass, usbClass) && is(mSubclass, subclass) && is(mProtocol, protocol);
    }

    private static boolean is(int wanted, int value) {
        return wanted == ANY || wanted == value;
    }
}
