/*
 * Shows a camera preview with an animated scan line and acts on decoded QR codes in one of two
 * modes chosen by its arguments: device binding or scan login. initData sets up the toolbar and
 * texts for the mode, starts the scan-line animation and initializes CameraManager on a new
 * thread. When the fragment becomes visible, the camera opens once the preview surface exists, the
 * crop frame size is written into CameraManager's static fields, and a CaptureActivityHandler is
 * created. When the fragment becomes invisible, the handler is stopped and the camera closed.
 * handleDecode takes the decoded text and routes it to the next fragment.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.impl.DeviceUser;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.scaner.CameraManager;
import com.zenribex.nas.scaner.CaptureActivityHandler;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.StatusBarUtil;
import com.google.zxing.Result;

import zenribex.commonlibrary.logger.Logger;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BindQRCodeTwoFragment extends SupportFragment {

    @BindView(R.id.code_by_input)
    TextView code_by_input;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.capture_containter)
    RelativeLayout mContainer;

    @BindView(R.id.capture_crop_layout)
    RelativeLayout mCropLayout;

    @BindView(R.id.capture_scan_line)
    ImageView capture_scan_line;

    @BindView(R.id.capture_preview)
    SurfaceView surfaceView;

    @BindView(R.id.tx_guide)
    TextView tx_guide;


    /**
     * Created in initCamera only while null and released in onSupportInvisible, so it is null
     * whenever the camera is closed.
     */
    private CaptureActivityHandler handler;
    /**
     * Set by the surface callback when the preview surface is created and cleared when it is
     * destroyed; onSupportVisible uses it to decide whether the camera can open at once.
     */
    private boolean hasSurface;

    /**
     * Crop frame size in camera pixels, copied into CameraManager's static FRAME_WIDTH and
     * FRAME_HEIGHT by the setters.
     */
    private int mCropWidth = 0;
    private int mCropHeight = 0;
    private int deviceType;
    private boolean mScanLogin = false;

    /**
     * Stores only DEVICETYPE, so mScanLogin reads as false in initData and the fragment runs in
     * binding mode.
     */
    public static BindQRCodeTwoFragment newInstance(int deviceType) {
        Bundle args = new Bundle();
        args.putInt("DEVICETYPE", deviceType);
        BindQRCodeTwoFragment fragment = new BindQRCodeTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only SCANLOGIN, so deviceType reads as 0 in initData.
     */
    public static BindQRCodeTwoFragment newInstance(boolean scanLogin) {
        Bundle args = new Bundle();
        args.putBoolean("SCANLOGIN", scanLogin);
        BindQRCodeTwoFragment fragment = new BindQRCodeTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_qr_code_two;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        toolbar.setTitleTextColor(ContextCompat.getColor(_mActivity, R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });

        // Each factory stores just one of these keys; the missing one falls back to the Bundle
        // default of 0 or false.
        deviceType = getArguments().getInt("DEVICETYPE");
        mScanLogin = getArguments().getBoolean("SCANLOGIN");
        // The keyboard is hidden only on this one phone model.
        if (AndroidConfig.getPhoneModel().equals("SM-N9500")) {
            hideKeyboard();
        }

        // Scan-login mode hides the manual-code link and recolours the toolbar, overriding the
        // black title colour set above, then starts the scan-login setup.
        if (mScanLogin){
            toolbar.setTitle(R.string.DM_Scan_QR_Button);
            code_by_input.setVisibility(View.GONE);
            tx_guide.setText(R.string.DM_Scan_QR_Tips);
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));

            initScanLogin();

        }else {
            // Binding mode makes the status bar translucent; onStop restores it only in this mode.
            StatusBarUtil.translucentBar(_mActivity, Color.parseColor("#99000000"), false);
            toolbar.setTitle(R.string.DM_Bind_Btn_Scan_QR_Code);
            code_by_input.setText(Html.fromHtml(getString(R.string.DM_Bind_Tip_Enter_BC_Code)));
            // A deviceType other than 0 or 1 keeps the guide text from the layout.
            if (deviceType == 0) {
                tx_guide.setText(R.string.DM_Bind_Tip_Scanning);
            } else if (deviceType == 1) {
                tx_guide.setText(R.string.DM_Bind_Tip_Scanning_S3);
            }
        }

        initScanerAnimation();

        // CameraManager is initialized off the UI thread; initCamera and onSupportInvisible later
        // reach it through CameraManager.get().
        new Thread(new Runnable() {
            @Override
            public void run() {
                CameraManager.init(_mActivity);
            }
        }).start();

        hasSurface = false;
    }

    /**
     * Asks the shared device user to prepare scan login; success and failure are only logged, so
     * scanning proceeds either way.
     */
    private void initScanLogin(){
        IDeviceUser deviceUser = App.getInstance().getDeviceUser();
        deviceUser.initScanLoginPro("YOUR_APP_KEY", "YOUR_APP_SECRET", DeviceUser.serveUrl, new IDeviceUser.ScanLoginInitListener() {
            @Override
            public void onInitSuccess() {
                Logger.d("initScanLogin success");
            }

            @Override
            public void onInitFailed(int code) {
                Logger.d("initScanLogin fail:" + code);
            }
        });
    }

    private void initScanerAnimation() {

        // Scales only vertically, from 0 to full height about the default top-left pivot, so the
        // scan line grows downward and restarts every 1200 ms without end.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f,
                0.0f, 1f);
        //设置动画的重复模式
        animation.setRepeatCount(ScaleAnimation.INFINITE);
        animation.setRepeatMode(ScaleAnimation.RESTART);
        animation.setInterpolator(new LinearInterpolator());


        animation.setDuration(1200);
        capture_scan_line.startAnimation(animation);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        System.out.println("qqq hasSurface:" + hasSurface);
        // With a live surface the camera opens at once; otherwise a callback waits for the surface
        // to be created and opens the camera there.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The flag keeps a second surfaceCreated call from opening the camera again
                    // while the surface is still marked present.
                    if (!hasSurface) {
                        hasSurface = true;
                        initCamera(holder);
                        return;
                    }

                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    hasSurface = false;
                }
            });

            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }


    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        System.out.println("qqq onSupportInvisible");
        // The handler is stopped before the camera driver closes, and it is set to null so that
        // the next initCamera builds a fresh one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) _mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    /**
     * Opens the camera on the given surface and maps the crop view onto camera pixels before
     * creating the handler; on an IOException or RuntimeException it returns without creating a
     * handler.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            Point point = CameraManager.get().getCameraResolution();
            // The resolution axes are swapped here: point.y is used as the width and point.x as
            // the height.
            AtomicInteger width = new AtomicInteger(point.y);
            AtomicInteger height = new AtomicInteger(point.x);
            // Scales view size to camera pixels, multiplying before the integer division. For
            // example, a 540 px crop in a 1080 px container with point.y 720 gives 540*720/1080 =
            // 360. A zero container size throws ArithmeticException, which the RuntimeException
            // branch catches.
            int cropWidth = mCropLayout.getWidth() * width.get() / mContainer.getWidth();
            int cropHeight = mCropLayout.getHeight() * height.get() / mContainer.getHeight();
            System.out.println("initCamera cropWidth:" + cropWidth);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
        } catch (IOException ioe) {
            System.out.println("initCamera exception:");
            return;
        } catch (RuntimeException e) {
            System.out.println("initCamera exception:");
            return;
        }
        // Created only when none exists, so a repeated call keeps the running handler.
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    /**
     * Writes the value to a static CameraManager field, so the size is shared by every user of
     * CameraManager rather than kept per fragment.
     */
    public void setCropWidth(int cropWidth) {
        mCropWidth = cropWidth;
        CameraManager.FRAME_WIDTH = mCropWidth;

    }

    public void setCropHeight(int cropHeight) {
        this.mCropHeight = cropHeight;
        CameraManager.FRAME_HEIGHT = mCropHeight;
    }

    @OnClick(R.id.code_by_input)
    public void onClickInputCode() {
        start(BindGuideThreeFragment.newInstance());
    }

    @Override
    public void onStop() {
        // Only binding mode made the status bar translucent in initData, so only binding mode
        // restores it here.
        if(!mScanLogin){
            StatusBarUtil.translucentBar(_mActivity, true);
        }
        super.onStop();
    }


    /**
     * 处理扫描结果
     *
     * @param result
     */
    public void handleDecode(Result result) {
        String scanResult = result.getText();
        if (scanResult != null) {
            System.out.println("onScanQRCodeSuccess:" + scanResult);
            // Scan-login mode accepts only text containing sl/auth?code and passes the whole text
            // on; any other text shows a failure toast and the fragment stays put.
            if (mScanLogin){
                if (scanResult.contains("sl/auth?code")){
                    start(ScanLoginFragment.newInstance(scanResult));
                }else {
                    Toast.makeText(_mActivity,R.string.DM_Scan_QR_Fail,Toast.LENGTH_SHORT).show();
                }
            }else {
                // Binding mode treats any text containing BC as JSON and reads its BC key; for
                // example {"BC":"ABC123"} opens DeviceSearchFragment with ABC123. The phone
                // vibrates before parsing, so text that merely contains BC but is not such JSON
                // still vibrates, is logged and navigates nowhere. Text without BC opens the
                // warning screen.
                if (scanResult.contains("BC")) {
                    JSONObject json;
                    try {
                        vibrate();
                        json = new JSONObject(scanResult);
                        String bc = json.getString("BC");
                        start(DeviceSearchFragment.newInstance(bc));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    start(BindQRCodeWarnFragment.newInstance());
                }
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With no focused view the soft input is toggled with SHOW_IMPLICIT; otherwise it is
            // hidden from the focused view's window.
            if (getActivity().getCurrentFocus() == null)
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); // 显示
            else
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Example: a 1920 px decor view gives a threshold of 1280, so a visible bottom of 1000 counts
     * as the keyboard showing.
     */
    private boolean isSoftShowing() {
        //获取当前屏幕的大小
        int screenHeight = getActivity().getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        //DecorView即为activity的顶级view
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //考虑到虚拟导航栏的情况（虚拟导航栏情况下：screenHeight = rect.bottom + 虚拟导航栏高度）
        //选取screenHeight*2/3进行判断
        return screenHeight * 2 / 3 > rect.bottom;
    }


    /**
     * Returns the current handler, which is null before the camera opens and after the fragment
     * becomes invisible.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
