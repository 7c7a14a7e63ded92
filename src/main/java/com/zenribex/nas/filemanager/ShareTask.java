/*
 * Runs the share flow for a list of DMFile entries. It can show a first-use notice, then a bottom
 * sheet where the user picks a platform and link options. It creates the share link through the
 * device's storage service and delivers it by clipboard, the system chooser or the UMeng share
 * SDK. execute() is the entry point; it picks either a plain sheet or a variant that also sends a
 * title and path and posts album-dismiss bus events. Clicks write sharePublic, shareSeven,
 * justCopy, justOthers and mSharePlatform, which the create-share callbacks later read and partly
 * reset. While a share is being created, the sheet's private mShowing flag is turned off by
 * reflection and turned back on before each dismissal of that sheet.
 */
package com.zenribex.nas.filemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.dmcsdk.model.DMShareInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.Constant;
import com.zenribex.nas.R;
import com.zenribex.nas.event.EvenAlbumDismissEvent;
import com.zenribex.nas.event.EvenAlbumEvent;
import com.zenribex.nas.ui.activity.ShareManageActivity;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.UDiskBaseDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import zenribex.commonlibrary.logger.Logger;

import java.lang.reflect.Field;
import java.util.List;

import me.yokeyword.fragmentation.event.BusProvider;

public class ShareTask
{
    /**
     * Platform-picking bottom sheet. It is rebuilt on each showShareDialog or showShareProDialog
     * call, and lockChooseDialog and releaseChooseDialog flip its private showing flag.
     */
    private Dialog chooseDialog;
    private Dialog chooseModeDialog;
    /**
     * Set by the copy tile and read by the create callbacks and the info dialog. It is reset after
     * a copy, on create failure and by the info dialog's cancel button.
     */
    private boolean justCopy;
    /**
     * True gives a seven-day link and false a permanent one. It changes only when the user changes
     * the date radio selection.
     */
    private boolean shareSeven;
    /**
     * Starts as public. The create calls pass its negation, so the value sent to the storage
     * service is true for a private share.
     */
    private boolean sharePublic = true;
    /**
     * Chosen in the mode dialog: true goes on to the file share sheet, false posts an album event
     * instead.
     */
    private boolean shareFile = true;
    /**
     * Set by the "more" tile so the create callback formats a text message and hands it to the
     * system chooser. shareText and create failure clear it.
     */
    private boolean justOthers;
    /**
     * Target platform stored by the tile click just before the create call, and later read by
     * share() when the info dialog's share button is pressed.
     */
    private SHARE_MEDIA mSharePlatform;
    /**
     * Files to share. share() reads index 0 and the link templates switch on size, so the list is
     * expected to be non-empty.
     */
    private List<DMFile> mFiles;

    /**
     * A null title makes execute() use the plain sheet even when the album module is supported.
     * title and path are forwarded only by createSharePro.
     */
    private String title = null;
    private String path = null;

    private CircularProgressDialog loadingDialog;
    private Activity activity;

    /**
     * Plain variant: title and path stay null, so execute() always ends at showShareDialog.
     */
    public ShareTask(Activity activity, List<DMFile> mFiles)
    {
        this.mFiles = mFiles;
        this.activity = activity;
    }

    public ShareTask(Activity activity, List<DMFile> mFiles, String title, String path)
    {
        this.mFiles = mFiles;
        this.activity = activity;
        this.title = title;
        this.path = path;
    }

    /**
     * Logs an analytics click event, then either shows the first-use notice (while the FIRST_SHARE
     * preference is missing or true) or asks the device whether the album module is supported.
     * Supported with a title gives the pro sheet; supported without a title, or unsupported, gives
     * the plain sheet. If the device-user lookup throws, the trace is printed and no sheet
     * appears. Returns this so callers can chain.
     */
    public ShareTask execute()
    {
        MobclickAgent.onEvent(activity, "Click_Share");

        // Created here, not in the constructor, so the create methods can show it. It must exist
        // before any tile click reaches createShare or createSharePro.
        loadingDialog = new CircularProgressDialog(activity);

        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("FIRST_SHARE", true))
        {
            showSharePolicyDialog();
        }
        else
        {
            try
            {
                App.getInstance().getDeviceUser().isSupportModule(DMModule.FACE__EVENT_ALBUM_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener()
                {
                    @Override
                    public void onGetSuccess(boolean support)
                    {
                        if (support)
                        {
                            if (title == null)
                            {
                                showShareDialog();
                            }
                            else
                            {
                                showShareProDialog();
                            }
                        }
                        else
                        {
                            showShareDialog();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * First-use notice with a single button. Pressing it clears FIRST_SHARE so later execute()
     * calls skip the notice, opens the web help page, then two seconds later runs the same
     * module-support check as execute().
     */
    private void showSharePolicyDialog()
    {
        MessageDialog dialog = new MessageDialog(activity, 1);
        dialog.setTitleContent(activity.getString(R.string.DM_Remind_Tips));
        dialog.setMessage(activity.getString(R.string.DM_Share_First_Tips));
        dialog.setLeftBtn(activity.getString(R.string.DM_Share_First_Tips_More), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Written before the web page opens, so the notice is marked as seen even if the
                // user leaves the help page early.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("FIRST_SHARE", false).apply();
                //JumpWeb
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("TITLE", activity.getString(R.string.DM_Me_Lab_Function_Share));
                intent.putExtra("URL", "https://docs.vendor.example/document/71.html?contentOnly");
                intent.putExtra("ShowKnowBtn", true);
                activity.startActivity(intent);
                // The delay lets the share sheet come up after the web activity has started. The
                // Handler is bound to the looper of the click thread, which is the UI thread.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            App.getInstance().getDeviceUser().isSupportModule(DMModule.FACE__EVENT_ALBUM_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener()
                            {
                                @Override
                                public void onGetSuccess(boolean support)
                                {
                                    if (support)
                                    {
                                        if (title == null)
                                        {
                                            showShareDialog();
                                        }
                                        else
                                        {
                                            showShareProDialog();
                                        }
                                    }
                                    else
                                    {
                                        showShareDialog();
                                    }
                                }
                            });
                        } catch (Exception e) { e.printStackTrace();}

                    }
                }, 2000);
            }
        });
        dialog.show();
    }

    /**
     * Mode picker between file sharing and album sharing. Next dismisses it and either opens the
     * file share sheet after 500 ms or posts an EvenAlbumEvent on the bus for another component to
     * handle.
     */
    private void showShareModeDialog()
    {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_mode, null);
        chooseModeDialog = new Dialog(activity, R.style.common_dialog);
        chooseModeDialog.setContentView(view);

        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Repeat-count zero reacts only to the first back-key event. Returning false lets
                // the dialog's default back handling run after the flag has been restored.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                {
                    // This acts on chooseDialog, not chooseModeDialog, so chooseDialog must
                    // already exist or the reflection call fails and only prints a trace.
                    releaseChooseDialog();
                }
                return false;
            }
        };
        chooseModeDialog.setOnKeyListener(keylistener);

        RadioGroup group_mode = view.findViewById(R.id.group_share_mode);
        TextView mBtnCancel = view.findViewById(R.id.share_cancel_btn);
        TextView mBtnNext = view.findViewById(R.id.share_next_btn);

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.share_cancel_btn:
                        chooseModeDialog.dismiss();
                        break;

                    case R.id.share_next_btn:
                        chooseModeDialog.dismiss();
                        // shareFile keeps its last value between openings, because only a radio
                        // change rewrites it.
                        if (shareFile) {
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showShareDialog();
                                }
                            }, 500);
                        } else {
                            BusProvider.getBus().post(new EvenAlbumEvent());
                        }
                        break;
                }
            }
        };

        mBtnCancel.setOnClickListener(listener);
        mBtnNext.setOnClickListener(listener);

        group_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.rb_file) {
                    shareFile = true;
                } else if (checkedId == R.id.rb_album) {
                    shareFile = false;
                }
            }
        });

        chooseModeDialog.show();

        // Window attributes are changed after show(), turning the dialog into a full-width sheet
        // at the bottom of the screen with no decor padding.
        Window window = chooseModeDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Builds the plain share sheet. Each platform tile stores its SHARE_MEDIA value and calls
     * createShare. The copy tile and the "more" tile set their mode flag instead, leaving
     * mSharePlatform unchanged. The radio groups update the visibility and expiry fields on every
     * change.
     */
    private void showShareDialog()
    {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        chooseDialog = new Dialog(activity, R.style.common_dialog);
        chooseDialog.setContentView(view);

        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                {
                    releaseChooseDialog();
                }
                return false;
            }
        };
        chooseDialog.setOnKeyListener(keylistener);

        // Shown before its listeners are wired, which works because the views exist as soon as the
        // layout is inflated.
        chooseDialog.show();

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.share_cancel_btn:
                        // The showing flag is restored first so the dismiss that follows is not
                        // skipped while the sheet is still locked from an earlier create call.
                        releaseChooseDialog();
                        chooseDialog.dismiss();
                        break;

                    case R.id.view_share_wechat:
                        mSharePlatform = SHARE_MEDIA.WEIXIN;
                        createShare();
                        break;

                    case R.id.view_share_qq:
                        mSharePlatform = SHARE_MEDIA.QQ;
                        createShare();
                        break;

                    case R.id.view_share_qzone:
                        mSharePlatform = SHARE_MEDIA.QZONE;
                        createShare();
                        break;

                    case R.id.view_share_weibo:
                        mSharePlatform = SHARE_MEDIA.SINA;
                        createShare();
                        break;

                    case R.id.view_share_weixinfriend:
                        mSharePlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
                        createShare();
                        break;

                    case R.id.view_share_copy:
                        // No platform is set here. The create callback copies straight away for a
                        // public link, or else opens the info dialog in copy mode.
                        justCopy = true;
                        createShare();
                        break;

                    case R.id.view_share_more:
                        justOthers = true;
                        createShare();
                        break;
                }
            }
        };

        ViewGroup mViewWeixin = view.findViewById(R.id.view_share_wechat);
        ViewGroup mViewPengyou = view.findViewById(R.id.view_share_weixinfriend);
        ViewGroup mViewqq = view.findViewById(R.id.view_share_qq);
        ViewGroup mViewqqzone = view.findViewById(R.id.view_share_qzone);
        ViewGroup mCopy = view.findViewById(R.id.view_share_copy);
        TextView mBtnCancel = view.findViewById(R.id.share_cancel_btn);
        RadioGroup group_public = view.findViewById(R.id.group_public);
        RadioGroup group_date = view.findViewById(R.id.group_date);

        view.findViewById(R.id.view_share_weibo).setOnClickListener(listener);
        view.findViewById(R.id.view_share_more).setOnClickListener(listener);
        mViewWeixin.setOnClickListener(listener);
        mViewPengyou.setOnClickListener(listener);
        mViewqq.setOnClickListener(listener);
        mViewqqzone.setOnClickListener(listener);
        mBtnCancel.setOnClickListener(listener);
        mCopy.setOnClickListener(listener);

        group_public.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.rb_public) {
                    sharePublic = true;
                } else if (checkedId == R.id.rb_private) {
                    sharePublic = false;
                }
            }
        });

        group_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.rb_seven) {
                    shareSeven = true;
                } else if (checkedId == R.id.rb_forever) {
                    shareSeven = false;
                }
            }
        });

        Window window = chooseDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Same sheet as showShareDialog, but the tiles call createSharePro, and cancel also posts an
     * EvenAlbumDismissEvent so listeners on the bus learn the album share was abandoned.
     */
    private void showShareProDialog()
    {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        chooseDialog = new Dialog(activity, R.style.common_dialog);
        chooseDialog.setContentView(view);

        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                {
                    releaseChooseDialog();
                }
                return false;
            }
        };
        chooseDialog.setOnKeyListener(keylistener);

        chooseDialog.show();

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.share_cancel_btn:
                        releaseChooseDialog();
                        chooseDialog.dismiss();
                        BusProvider.getBus().post(new EvenAlbumDismissEvent());
                        break;

                    case R.id.view_share_wechat:
                        mSharePlatform = SHARE_MEDIA.WEIXIN;
                        createSharePro();
                        break;

                    case R.id.view_share_qq:
                        mSharePlatform = SHARE_MEDIA.QQ;
                        createSharePro();
                        break;

                    case R.id.view_share_qzone:
                        mSharePlatform = SHARE_MEDIA.QZONE;
                        createSharePro();
                        break;

                    case R.id.view_share_weibo:
                        mSharePlatform = SHARE_MEDIA.SINA;
                        createSharePro();
                        break;

                    case R.id.view_share_weixinfriend:
                        mSharePlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
                        createSharePro();
                        break;

                    case R.id.view_share_copy:
                        justCopy = true;
                        createSharePro();
                        break;

                    case R.id.view_share_more:
                        justOthers = true;
                        createSharePro();
                        break;
                }
            }
        };

        ViewGroup mViewWeixin = view.findViewById(R.id.view_share_wechat);
        ViewGroup mViewPengyou = view.findViewById(R.id.view_share_weixinfriend);
        ViewGroup mViewqq = view.findViewById(R.id.view_share_qq);
        ViewGroup mViewqqzone = view.findViewById(R.id.view_share_qzone);
        ViewGroup mCopy = view.findViewById(R.id.view_share_copy);
        TextView mBtnCancel = view.findViewById(R.id.share_cancel_btn);
        RadioGroup group_public = view.findViewById(R.id.group_public);
        RadioGroup group_date = view.findViewById(R.id.group_date);

        view.findViewById(R.id.view_share_weibo).setOnClickListener(listener);
        view.findViewById(R.id.view_share_more).setOnClickListener(listener);
        mViewWeixin.setOnClickListener(listener);
        mViewPengyou.setOnClickListener(listener);
        mViewqq.setOnClickListener(listener);
        mViewqqzone.setOnClickListener(listener);
        mBtnCancel.setOnClickListener(listener);
        mCopy.setOnClickListener(listener);

        group_public.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.rb_public) {
                    sharePublic = true;
                } else if (checkedId == R.id.rb_private) {
                    sharePublic = false;
                }
            }
        });

        group_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.rb_seven) {
                    shareSeven = true;
                } else if (checkedId == R.id.rb_forever) {
                    shareSeven = false;
                }
            }
        });

        Window window = chooseDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }


    /**
     * Callback for UMeng share actions started from share(). Only a successful result closes the
     * sheet. Errors and cancels just show a toast, leaving chooseDialog as it was.
     */
    private UMShareListener umShareListener = new UMShareListener()
    {
        @Override
        public void onStart(SHARE_MEDIA share_media)
        {

        }

        @Override
        public void onResult(SHARE_MEDIA platform)
        {
            Logger.d("plat", "platform" + platform);
            Toast.makeText(activity, R.string.DM_Share_Toast_Success, Toast.LENGTH_SHORT).show();
            releaseChooseDialog();
            chooseDialog.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t)
        {


            // A message containing the text "2008" selects the no-app toast. Any other message, or
            // a null throwable, shows the generic failure toast.
            if (t != null) {
                String message = t.getMessage();
                Logger.d("error message:" + message);
                if (message.contains("2008")) {
                    Toast.makeText(activity, R.string.DM_Share_No_APP, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.DM_Share_Toast_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, R.string.DM_Share_Toast_fail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform)
        {
            Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Locks the sheet, shows the spinner and asks the storage service for a link on all of mFiles.
     * On success exactly one path runs: a direct clipboard copy for a public link in copy mode, a
     * formatted text to the system chooser in "more" mode, or the link info dialog otherwise.
     */
    private void createShare()
    {
        lockChooseDialog();
        loadingDialog.show();

        // Expiry is in seconds: 60*60*24*7 = 604800 for seven days. Zero is sent for a permanent
        // link, and the info dialog reads zero back as permanent.
        long expect = shareSeven ? 60 * 60 * 24 * 7 : 0;
        App.getInstance().getDeviceUser().getStorageService().createShareAsync(mFiles, !sharePublic, expect, new IStorageService.ShareCreateListener()
        {
            @Override
            public void onCreateSuccess(DMShareInfo info)
            {
                loadingDialog.dismiss();
                // Only a public link is copied directly. In copy mode a private link falls through
                // to the info dialog, which shows the link/password choice because justCopy is
                // still true.
                if (justCopy && sharePublic)
                {
                    copy(info.getShareUrl());
                    justCopy = false;
                    return;
                }

                if (justOthers)
                {
                    String url = "";
                    // The template is chosen by password and file count. For example, a
                    // password-protected link for 3 files uses DM_Share_Link_More_2 filled with
                    // name, URL and password. An empty file list matches no branch and sends an
                    // empty string.
                    if (info.isHasPw() && mFiles.size() > 1)
                    {
                        url = String.format(activity.getString(R.string.DM_Share_Link_More_2), info.getShareName(), info.getShareUrl(), info.getPassword());
                    }
                    else if (info.isHasPw() && mFiles.size() == 1)
                    {
                        url = String.format(activity.getString(R.string.DM_Share_Link_2), info.getShareName(), info.getShareUrl(), info.getPassword());
                    }
                    else if (!info.isHasPw() && mFiles.size() > 1)
                    {
                        url = String.format(activity.getString(R.string.DM_Share_Link_More_1), info.getShareName(), info.getShareUrl());
                    }
                    else if (!info.isHasPw() && mFiles.size() == 1)
                    {
                        url = String.format(activity.getString(R.string.DM_Share_Link_1), info.getShareName(), info.getShareUrl());
                    }
                    shareText(url);
                    return;
                }

                showCreateInfoDialog(info);
            }

            @Override
            public void onCreateFailed(int errorCode)
            {
                // Both mode flags are cleared, so a later click starts from a clean state.
                loadingDialog.dismiss();
                justCopy = false;
                justOthers = false;
                // A too-many-shares error opens a dialog linking to share management; any other
                // code only shows a toast.
                if (errorCode == Constant.DM_ERROR_SAHRE_TOO_MANY)
                {
                    showShareTooMuchDialog();
                }
                else
                {
                    Toast.makeText(activity, "创建分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Same flow as createShare, but it calls createShareProAsync with the path and title given to
     * the constructor. The direct-copy branch also closes the sheet and posts an
     * EvenAlbumDismissEvent.
     */
    private void createSharePro()
    {
        lockChooseDialog();
        loadingDialog.show();

        // Same seconds rule as createShare: 604800 for seven days, 0 for permanent.
        long expect = shareSeven ? 60 * 60 * 24 * 7 : 0;
        App.getInstance().getDeviceUser().getStorageService().createShareProAsync(mFiles, !sharePublic, expect, path, title, new IStorageService.ShareCreateListener()
        {
            @Override
            public void onCreateSuccess(DMShareInfo info)
            {
                loadingDialog.dismiss();
                if (justCopy && sharePublic)
                {
                    copy(info.getShareUrl());
                    justCopy = false;
                    // Unlike the plain flow, the sheet is unlocked and closed after the copy, and
                    // album listeners are told the share UI has ended.
                    releaseChooseDialog();
                    chooseDialog.dismiss();
                    BusProvider.getBus().post(new EvenAlbumDismissEvent());
                    return;
                }

                if (justOthers)
                {
                    String url = "";
                    if (info.isHasPw() && mFiles.size() > 1)
                    {
                        url = String.format(activity.getString(R.string.DM_Share_Link_More_2), info.getShareName(), info.getShareUrl(), info.getPassword());
                    }
                    else if (info.isHasPw() && mFiles.size() == 1)
                    {
                        url = String.format(activity.getString(R.string.DM_Share_Link_2), info.getShareName(), info.getShareUrl(), info.getPassword());
                    }
                    else if (!info.isHasPw() && mFiles.size() > 1)
                    {
                        url = String.format(activity.getString(R.string.DM_Share_Link_More_1), info.getShareName(), info.getShareUrl());
                    }
                    else if (!info.isHasPw() && mFiles.size() == 1)
                    {
                        url = String.format(activity.getString(R.string.DM_Share_Link_1), info.getShareName(), info.getShareUrl());
                    }
                    shareText(url);
                    return;
                }

                showCreateInfoDialog(info);
            }

            @Override
            public void onCreateFailed(int errorCode)
            {
                loadingDialog.dismiss();
                justCopy = false;
                justOthers = false;
                if (errorCode == Constant.DM_ERROR_SAHRE_TOO_MANY)
                {
                    showShareTooMuchDialog();
                }
                else
                {
                    Toast.makeText(activity, "创建分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Explains that the share limit was reached. The left button's listener does nothing; the
     * right one opens ShareManageActivity so the user can remove existing shares.
     */
    private void showShareTooMuchDialog()
    {
        MessageDialog builder = new MessageDialog(activity);
        builder.setTitleContent(activity.getString(R.string.DM_Share_Created_Error));
        builder.setMessage(activity.getString(R.string.DM_Share_Created_Error_Remind));
        builder.setSecondMessage(activity.getString(R.string.DM_Share_Created_Error_Tips));
        builder.setLeftBtn(activity.getString(R.string.DM_Control_Know), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.setRightBtn(activity.getString(R.string.DM_Share_Created_Error_Manage), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                activity.startActivity(new Intent(activity, ShareManageActivity.class));
            }
        });
        builder.show();
    }

    /**
     * Uses reflection to set the Dialog's private mShowing field to false while a share is being
     * created. The field is looked up on chooseDialog's runtime class, which is Dialog here
     * because the sheet is created with new Dialog. Any reflection failure only prints a trace.
     */
    private void lockChooseDialog()
    {
        try
        {
            Field field = chooseDialog.getClass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(chooseDialog, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Restores mShowing to true. Every chooseDialog.dismiss() in this class comes right after this
     * call, so the dismiss sees the dialog as showing.
     */
    private void releaseChooseDialog()
    {
        try
        {
            Field field = chooseDialog.getClass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(chooseDialog, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the created link, its validity and any password. In copy mode the copy button is
     * hidden and a radio group chooses link-only or link-plus-password. The right button then
     * copies that choice; otherwise it sends the link to mSharePlatform through share().
     */
    private void showCreateInfoDialog(final DMShareInfo info)
    {
        final UDiskBaseDialog dialog = new UDiskBaseDialog(activity, R.style.common_dialog);
        dialog.initView(2, R.layout.dialog_share_info);
        View content = dialog.getCustomView();
        final TextView tx_url = content.findViewById(R.id.tx_url);
        final TextView tx_validity = content.findViewById(R.id.tx_validity);
        final TextView tx_password = content.findViewById(R.id.tx_password);
        Button btn_copy = content.findViewById(R.id.btn_copy);
        final RadioGroup copyGroup = content.findViewById(R.id.group_copy);

        if (justCopy)
        {
            btn_copy.setVisibility(View.GONE);
            copyGroup.setVisibility(View.VISIBLE);
        }

        // The URL, and the validity text below, are filled into the same DM_Share_Link template.
        String url = String.format(activity.getString(R.string.DM_Share_Link), info.getShareUrl());
        tx_url.setText(url);
        // Any non-zero expiry is shown with the seven-day label, matching the two values the
        // create methods send.
        if (info.getShareExpect() == 0)
        {
            tx_validity.setText(String.format(activity.getString(R.string.DM_Share_Link), activity.getString(R.string.DM_Share_Permanent)));
        }
        else
        {
            tx_validity.setText(String.format(activity.getString(R.string.DM_Share_Link), activity.getString(R.string.DM_Share_7_Days)));
        }

        // Stays empty when there is no password, so tx_password is cleared rather than left with
        // old text.
        String password = "";
        if (info.isHasPw())
        {
            btn_copy.setText(R.string.DM_Share_Copy_All);
            password = String.format(activity.getString(R.string.DM_Share_Link_Password), info.getPassword());
            tx_password.setText(password);
        }
        else
        {
            btn_copy.setText(R.string.DM_Share_Copy_Link);
            tx_password.setText(password);
        }

        btn_copy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Copies the displayed, already formatted strings, not the raw fields. With a
                // password the result is the URL line, a newline and the password line.
                String copy = tx_url.getText().toString();
                if (info.isHasPw())
                {
                    copy = copy + "\n" + tx_password.getText().toString();
                }

                copy(copy);
            }
        });

        dialog.setLeftBtn(activity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                justCopy = false;
            }
        });

        String rightBtnText = activity.getString(R.string.DM_Task_Share);

        if (justCopy)
        {
            rightBtnText = activity.getString(R.string.DM_Control_Definite);
        }


        dialog.setRightBtn(rightBtnText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The info dialog is closed first, then the sheet is unlocked and closed, so both
                // are gone before the copy toast or the platform share starts.
                dialog.dismiss();
                releaseChooseDialog();
                chooseDialog.dismiss();

                if (justCopy)
                {
                    String content;
                    // Any selection other than rb_url, including no selection, copies link and
                    // password together.
                    if (copyGroup.getCheckedRadioButtonId() == R.id.rb_url)
                    {
                        content = tx_url.getText().toString();
                    }
                    else
                    {
                        content = tx_url.getText().toString() + "\n" + tx_password.getText().toString();
                    }

                    copy(content);
                    // justCopy is reset after this copy. The left button also resets it.
                    justCopy = false;
                }
                else
                {
                    share(info);
                }
            }
        });

        dialog.setTitleContent(activity.getString(R.string.DM_Share_Created_Successfully));
        dialog.show();
    }

    /**
     * Builds a UMWeb card from the link with a fixed thumbnail and title. The description is the
     * first file's name, or that name in DM_Open_To_AirDisk_Files when several files are shared.
     * With a password, a space and the formatted password are appended. It is sent to
     * mSharePlatform, and the result goes to umShareListener.
     */
    private void share(DMShareInfo info)
    {
        UMWeb web = new UMWeb(info.getShareUrl());
        web.setThumb(new UMImage(activity, R.drawable.share_thumb));
        web.setTitle("DM云盘NAS分享");

        String description = mFiles.get(0).mName;
        if (mFiles.size() > 1)
        {
            description = String.format(activity.getString(R.string.DM_Open_To_AirDisk_Files), mFiles.get(0).mName);
        }

        if (info.isHasPw())
        {
            description += " " + String.format(activity.getString(R.string.DM_Share_Link_Password), info.getPassword());
        }

        web.setDescription(description);

        new ShareAction(activity).setPlatform(mSharePlatform).setCallback(umShareListener).withMedia(web).share();
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip with a null label. It shows the
     * success toast after the set call; the primary-clip read that follows discards its value.
     */
    private void copy(String content)
    {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assert cm != null;
        cm.setPrimaryClip(ClipData.newPlainText(null, content));
        if (cm.hasPrimaryClip())
        {
            cm.getPrimaryClip().getItemAt(0).getText();
        }
        Toast.makeText(activity, R.string.DM_Remind_Operate_Copy_Success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the "more" flag, unlocks and closes the sheet, then sends the text through the system
     * chooser as a text/plain ACTION_SEND intent.
     */
    private void shareText(String content)
    {
        justOthers = false;
        releaseChooseDialog();
        chooseDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The NEW_TASK flag is set on the inner send intent, not on the chooser intent that is
        // actually started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, "请选择"));
    }

}
