/*
 * Shares one local file through the system chooser: builds an ACTION_SEND intent typed by the
 * path's MIME type, attaches a Uri from FileUtil as EXTRA_STREAM, and starts a chooser titled with
 * the DM_Task_Send string.
 */
package com.zenribex.nas.filemanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenribex.nas.R;
import com.zenribex.nas.util.FileUtil;

import java.io.File;

public class IntentShare {

    /**
     * Category codes for the type parameter of shareFile.
     */
    public static final int VIDEO = 0;
    public static final int IMAGE = 1;
    public static final int TEXT = 2;
    public static final int MUSIC = 3;
    public static final int OTHER = 4;

    public static void shareFile(Context context, String path, int type) {

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType(FileUtil.getMIMEType(path));

        // The intent is passed along with the file, so the Uri helper can work with the same
        // intent that is sent.
        Uri uri = FileUtil.getConfigUir(context, new File(path), intent);

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.DM_Task_Send)));
    }
}
