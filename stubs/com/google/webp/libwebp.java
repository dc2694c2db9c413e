/*
 * Stand-in for libwebp's Java binding (com.google.webp.libwebp), which no registry serves: it hands
 * on to the system's libwebp (Debian's libwebp-dev) through JNA and frees libwebp's buffers.
 */
package com.google.webp;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

public class libwebp {
    private interface WebP extends Library {
        WebP INSTANCE = Native.load("webp", WebP.class);

        NativeLong WebPEncodeRGBA(byte[] rgba, int width, int height, int stride, float quality, PointerByReference output);

        Pointer WebPDecodeARGB(byte[] data, NativeLong size, int[] width, int[] height);

        void WebPFree(Pointer ptr);
    }

    /** Lossy WebP file bytes of the RGBA pixels; empty when libwebp fails. */
    public static byte[] WebPEncodeRGBA(byte[] rgba, int width, int height, int stride, float quality) {
        PointerByReference output = new PointerByReference();
        long size = WebP.INSTANCE.WebPEncodeRGBA(rgba, width, height, stride, quality, output).longValue();
        if (size == 0) {
            return new byte[0];
        }
        try {
            return output.getValue().getByteArray(0, (int) size);
        } finally {
            WebP.INSTANCE.WebPFree(output.getValue());
        }
    }

    /** A, R, G, B bytes per pixel; width[0] and height[0] get the image's size. Null when the data is no WebP. */
    public static byte[] WebPDecodeARGB(byte[] data, long size, int[] width, int[] height) {
        Pointer pixels = WebP.INSTANCE.WebPDecodeARGB(data, new NativeLong(size), width, height);
        if (pixels == null) {
            return null;
        }
        try {
            return pixels.getByteArray(0, width[0] * height[0] * 4);
        } finally {
            WebP.INSTANCE.WebPFree(pixels);
        }
    }
}
