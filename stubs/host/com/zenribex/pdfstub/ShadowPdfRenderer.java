// Stands in for android.graphics.pdf.PdfRenderer and its Page under the Robolectric host, which has no PDF engine (pdfium): hands on to Apache PDFBox.
package com.zenribex.pdfstub;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The document is read from the descriptor and opened with PDFBox; a file PDFBox cannot read fails
 * to open with its IOException, as PdfRenderer fails. Page sizes are in points (the crop box); a page
 * renders over the bitmap's pixels, scaled to the whole bitmap (the clip and transform the caller
 * passes are not applied).
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;
    private PDFRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The stream is left open: closing it would close the caller's descriptor.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer owner;
        private int index;
        private PDRectangle box;

        @Implementation
        protected void __constructor__(PdfRenderer pdfRenderer, int pageIndex) {
            owner = Shadow.extract(pdfRenderer);
            index = pageIndex;
            box = owner.document.getPage(pageIndex).getCropBox();
        }

        @Implementation
        protected int getWidth() {
            return Math.round(box.getWidth());
        }

        @Implementation
        protected int getHeight() {
            return Math.round(box.getHeight());
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            int width = destination.getWidth();
            int height = destination.getHeight();
            int[] pixels = new int[width * height];
            destination.getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            // PDFBox first clears the page area with the background colour: the page goes on a clear
            // image, which is then drawn over the bitmap's pixels.
            BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = page.createGraphics();
            graphics.setBackground(new Color(0, true));
            owner.renderer.renderPageToGraphics(index, graphics, width / box.getWidth(), height / box.getHeight());
            graphics.dispose();
            graphics = image.createGraphics();
            graphics.drawImage(page, 0, 0, null);
            graphics.dispose();
            image.getRGB(0, 0, width, height, pixels, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }
}
