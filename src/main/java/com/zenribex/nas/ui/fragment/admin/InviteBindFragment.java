/*
 * Lets an admin share an invitation to bind the device. It fetches a shared bind URL from the
 * device manager, shows it as text and as a QR code with a logo in the middle, and sends it as
 * plain text through the system share chooser. initData gets the device manager, shows the loading
 * dialog and calls getBindUrl. The send button's label doubles as state: when it reads the failure
 * string, a tap retries the fetch instead of sharing. After a share, mShared makes
 * onSupportVisible fetch the URL again when the screen returns.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.util.ViewUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.log.XLog;

public class InviteBindFragment extends SupportFragment {
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.tx_url)
    TextView tx_url;
    @BindView(R.id.tx_message)
    TextView tx_message;
    @BindView(R.id.btn_send)
    Button btn_send;
    @BindView(R.id.iv_qr_code)
    ImageView ivQRCode;
    /**
     * This stays null if the device was not connected when initData ran. In that case getBindUrl
     * reports failure without making a request.
     */
    private IDeviceManager deviceManager;
    private CircularProgressDialog loadingDialog;
    /**
     * sendInviteBind sets this when it opens the chooser, and onSupportVisible clears it once it
     * starts the refetch.
     */
    private boolean mShared;
    /**
     * Holds the device name stored in default shared preferences under "REM_DEVICE", or an empty
     * string when none is stored. It fills the invitation text both on screen and in the shared
     * message.
     */
    private String deviceName;

    public static InviteBindFragment newInstance() {
        Bundle args = new Bundle();
        InviteBindFragment fragment = new InviteBindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        titleBar.setTitle(getString(R.string.DM_Admin_Invite_Title)).setUploadLayoutVisible(View.GONE).showBackLayout(new View.OnClickListener()
                {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        }).hideTaskLayout()
             .hideEditLayout();

        try {
            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
        }

        loadingDialog = new CircularProgressDialog(_mActivity);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setTitle(R.string.DM_Remind_Loading);
        // The dialog is shown before getBindUrl because every path inside getBindUrl dismisses it.
        loadingDialog.show();
        getBindUrl();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_mActivity);
        deviceName = preferences.getString("REM_DEVICE", null);
        if (deviceName !=null)
            XLog.p("deviceName:" + deviceName);
        else
            deviceName = "";

        tx_message.setText(String.format(getString(R.string.DM_Admin_Invite_Remind),deviceName));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // This runs each time the fragment becomes visible. The flag limits the refetch to the
        // return from the share chooser.
        if (mShared){
            mShared = false;
            loadingDialog.show();
            getBindUrl();
        }
    }

    /**
     * Every outcome except a null URL closes the dialog and sets the button label. The label is
     * either the send text or the failure string that sendInviteBind checks.
     */
    private void getBindUrl() {
        if (deviceManager == null) {
            loadingDialog.dismiss();
            btn_send.setText(R.string.DM_Admin_Invite_Url_Fail);
            return;
        }
        deviceManager.getSharedBindUrl(new IDeviceManager.SharedBindUrlListener() {
            @Override
            public void onGetSuccess(String url) {

                loadingDialog.dismiss();
                // A null URL closes the dialog but leaves the button label and the QR image
                // unchanged.
                if (url !=null){
                    tx_url.setText(url);
                    //生成二维码
                    Bitmap mBitmap = InviteBindFragment.createQRCode(url, ViewUtil.dip2px(_mActivity,200));
                    //在二维码中间添加logo
                    Bitmap logo = BitmapFactory.decodeResource(getResources(),R.drawable.icon_qr_logo);
                    // The logo covers the centre of the code. The high error-correction level set
                    // in createQRCode is what lets scanners still read a partly covered QR code.
                    Bitmap bitmap=addLogo(mBitmap,logo);
                    ivQRCode.setImageBitmap(bitmap);
                    btn_send.setText(R.string.DM_Admin_Invite_Send_Btn);
                }
            }
            @Override
            public void onGetFailed(int errorCode) {
                loadingDialog.dismiss();
                btn_send.setText(R.string.DM_Admin_Invite_Url_Fail);
            }
        });
    }

    @OnClick(R.id.btn_send)
    public void sendInviteBind(){
        // The button's visible label is compared with the failure string. This string test is how
        // the fragment knows the last fetch failed.
        if (btn_send.getText().equals(getString(R.string.DM_Admin_Invite_Url_Fail))){
            loadingDialog.show();
            getBindUrl();
        }else{
            mShared = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The message is the remind text formatted with the device name, followed by a newline
            // and the URL currently shown in tx_url.
            String send= String.format(getString(R.string.DM_Admin_Invite_Url_Remind),deviceName);
            send=send+"\n"+tx_url.getText();
            sendIntent.putExtra(Intent.EXTRA_TEXT, send);
            sendIntent.setType("text/plain");
            // The chooser is given an empty title.
            _mActivity.startActivity(Intent.createChooser(sendIntent, ""));
        }

    }


    /**
     * 获取布局文件ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_invite_bind;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * 生成二维码Bitmap
     *
     * @param content   内容
     * @param widthAndHeight 宽高
     * @return 二维码
     */
    public static Bitmap createQRCode(String content, int widthAndHeight) {
        // Stays null, and is returned as null, when the encoder throws WriterException.
        Bitmap qrBitmap = null;
        try {

            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); //设置QR二维码的纠错级别
            hints.put(EncodeHintType.MARGIN, 0);//设置二维码边距不显示

            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            //设置QR二维码的宽高
            BitMatrix bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
            // Holds one ARGB int per pixel in row-major order at index y*width+x. For a width of
            // 400, pixel (3,2) is at index 803.
            int[] pixels = new int[widthAndHeight * widthAndHeight];



            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black and all other pixels become opaque
                        // white.
                        pixels[y * widthAndHeight + x] = 0xff000000;
                    } else {
                        pixels[y * widthAndHeight + x] = 0xffffffff;
                    }

                }
            }
            qrBitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the pixel rows are packed without padding.
            qrBitmap.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return qrBitmap;
    }

    /**
     * Returns a new bitmap the size of the QR code, with the QR drawn first and the logo centred
     * on top. The scale comes from doubling a divisor until the logo fits within a fifth of the QR
     * size in both dimensions; the final factor is 1.2 divided by that divisor. Example: for a
     * 600px QR and a 300px logo, 300 > 120 and 150 > 120, but 75 ≤ 120. The divisor stops at 4, so
     * the logo is drawn at 0.3 scale, 90px wide.
     */
    private Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap) {
        int qrBitmapWidth = qrBitmap.getWidth();
        int qrBitmapHeight = qrBitmap.getHeight();
        int logoBitmapWidth = logoBitmap.getWidth();
        int logoBitmapHeight = logoBitmap.getHeight();


        Bitmap blankBitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blankBitmap);
        canvas.drawBitmap(qrBitmap, 0, 0, null);
        // Saving the canvas state here lets restore drop the logo scale once the logo is drawn.
        canvas.save(Canvas.ALL_SAVE_FLAG);
        float sx = 1;


        while ((logoBitmapWidth / sx) > qrBitmapWidth / 5 || (logoBitmapHeight / sx) > qrBitmapHeight / 5) {
            sx *= 2;
        }

        //logo缩放


        sx = 1.2f / sx;

        // Scaling about the QR centre while drawing the unscaled logo at centred offsets keeps the
        // shrunk logo centred. In the 600/300 case the logo is placed at 150, and the scale maps
        // its span 150..450 to 255..345.
        canvas.scale(sx, sx, qrBitmapWidth / 2, qrBitmapHeight / 2);
        canvas.drawBitmap(logoBitmap, (qrBitmapWidth - logoBitmapWidth) / 2, (qrBitmapHeight - logoBitmapHeight) / 2, null);
        canvas.restore();
        return blankBitmap;
    }


}
