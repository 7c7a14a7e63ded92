/*
 * Opens a PDF read-only with the platform PdfRenderer and lists its pages in a vertical
 * RecyclerView. initData fills the title bar, opens the renderer and attaches PageAdapter, or
 * shows a toast and finishes if opening fails. PageAdapter counts and draws pages from the shared
 * renderer. closeRenderer, run on failure and in onDestroy, nulls the renderer, which the adapter
 * reads as zero pages.
 */
package com.zenribex.nas.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.util.StatusBarUtil;
import com.zenribex.nas.util.ViewUtil;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF on the phone page by page, one page under the other, each rendered to the width of
 * the list. The file comes as the Parcelable DMFile extra "DMFile" whose mPath is a local path.
 */
public class PDFReaderActivity extends BaseSupportActivity {

    private BaseTitleBar titleBar;
    private RecyclerView pageList;

    /**
     * Opened in initData and closed only by closeRenderer, after the renderer that reads it.
     */
    private ParcelFileDescriptor mDescriptor;
    private PdfRenderer mRenderer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_reader;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.translucentBar(this, Color.parseColor("#3a97f6"), false);
        titleBar = (BaseTitleBar) findViewById(R.id.titleBar);
        pageList = (RecyclerView) findViewById(R.id.rv_pdf_pages);

        DMFile file = getIntent().getParcelableExtra("DMFile");
        // A missing extra or name gives an empty title rather than a crash.
        titleBar.setTitle(file != null && file.getName() != null ? file.getName() : "")
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();

        // With no extra, file.getPath() throws NullPointerException, which this catch also takes,
        // so the screen closes with the same toast.
        try {
            mDescriptor = ParcelFileDescriptor.open(new File(file.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mDescriptor);
        } catch (Exception e) {
            e.printStackTrace();
            // If PdfRenderer fails after the descriptor opened, this still closes the descriptor.
            closeRenderer();
            Toast.makeText(this, R.string.DM_PDF_Open_Failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        pageList.setLayoutManager(new LinearLayoutManager(this));
        pageList.setAdapter(new PageAdapter());
    }

    @Override
    protected void onDestroy() {
        closeRenderer();
        super.onDestroy();
    }

    /**
     * Closes the renderer before its descriptor and nulls each field, so a second call does
     * nothing.
     */
    private void closeRenderer() {
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        if (mDescriptor != null) {
            try {
                mDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mDescriptor = null;
        }
    }

    /**
     * One ImageView per page. A page is rendered when its row is bound, on the main thread, since
     * the renderer allows one open page at a time.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setAdjustViewBounds(true);
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setBackgroundColor(Color.WHITE);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = ViewUtil.dip2px(parent.getContext(), 8);
            page.setLayoutParams(params);
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // After closeRenderer the renderer is null, and the row is left as it is.
            if (mRenderer == null) {
                return;
            }
            // openPage throws IllegalStateException while another page is still open, so this page
            // is closed before the method ends.
            PdfRenderer.Page page = mRenderer.openPage(position);
            // Before the list is laid out its width is 0, so the screen width is used instead.
            int width = pageList.getWidth() > 0 ? pageList.getWidth() : getResources().getDisplayMetrics().widthPixels;
            // Keeps the page's aspect ratio: a 612 x 792 point page at width 1080 gives 1080 * 792
            // / 612 = 1397 pixels; the Math.max calls keep a zero size from dividing by zero or
            // making an empty bitmap.
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // render draws over what is already in the bitmap, so a page without a background
            // would otherwise show as transparent.
            bitmap.eraseColor(Color.WHITE);
            // A null clip and null transform scale the whole page to fill the bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            // Zero pages when the renderer is closed or was never opened, so the list is empty.
            return mRenderer == null ? 0 : mRenderer.getPageCount();
        }
    }
}
