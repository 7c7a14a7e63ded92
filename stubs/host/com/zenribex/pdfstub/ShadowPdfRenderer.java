// Stands in for android.graphics.pdf.PdfRenderer under the Robolectric host, which has no PDF engine (pdfium) to open or draw pages with.
package com.zenribex.pdfstub;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Every document fails to open, as PdfRenderer fails on a file it cannot read: the caller gets
 * the IOException and shows what it shows for a PDF it cannot open. No page is ever rendered.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        throw new IOException("no PDF engine in this host: nothing rendered");
    }
}
