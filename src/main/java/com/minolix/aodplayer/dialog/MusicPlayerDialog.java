/*
 * Shows a bottom-anchored music control panel that mirrors and drives the shared AodPlayer. Player
 * events arrive through a listener registered under a cookie and update the progress bar, times,
 * title, singer and cover art. Button taps and seek-bar releases go back to the player, and the
 * chosen play mode is kept in private SharedPreferences so it is restored and re-applied each time
 * a dialog is built. An optional CurrentMusicInfoListener hears about file changes and play/pause
 * states. State code 2 means playing and 3 means paused throughout.
 */
package com.minolix.aodplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minolix.aodplayer.R;
import com.minolix.aodplayer.api.AodPlayer;
import com.minolix.aodplayer.impl.MediaPlayerImpl;
import com.minolix.aodplayer.util.CommonAsync;
import com.minolix.aodplayer.util.FileUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicPlayerDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private ImageView iv_music_player_playmode,iv_music_player_pre,iv_music_player_play,iv_music_player_next,iv_music_player_close,iv_music_player_header_image;
    private TextView tv_music_player_start_time,tv_music_player_end_time,tv_music_player_song_name,tv_music_palyer_singer_name;
    private SeekBar sb_music_player_prg;
    private static MusicPlayerDialog instance;
    private String preFilePath;
    private WindowManager mWindowManager;
    private CommonAsync mCommonAsync;
    private CurrentMusicInfoListener mCurrentMusicInfoListener;
    /**
     * Zero means no listener is registered, so attach and remove can be called repeatedly without
     * double registration or a stray removal.
     */
    private long mCookie = 0;
    /**
     * Play mode: 0 shows the single icon, 1 the order icon and 2 the random icon, matching
     * setPlayMode.
     */
    private int  curPlayMode = 1;
    private ExecutorService  FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Created without a looper argument, so it posts to the looper of the thread that built the
     * dialog; cover bitmaps are handed over through it.
     */
    private Handler mHandler = new Handler();

    private MediaPlayerImpl.MusicPlayerListener mMusicPlayerListener = new MediaPlayerImpl.MusicPlayerListener() {
        @Override
        public void onProgressChanged(String filePath, int duration, int position) {
            // Guards against division by zero before the player knows the length; e.g. position
            // 30000 of duration 120000 gives progress 25.
            if(duration > 0) {
                sb_music_player_prg.setProgress((position * 100) / duration);
                tv_music_player_start_time.setText(formatTime(position));
                tv_music_player_end_time.setText(formatTime(duration));
            }
        }

        @Override
        public void onPlayFileChanged(String filePath) {
            // Clears the bar and reloads the title, singer and cover from the player's current
            // path, not from the filePath argument.
            sb_music_player_prg.setProgress(0);
            getMusicThumbPicAndName(AodPlayer.getInstance());
            if(mCurrentMusicInfoListener != null){
                mCurrentMusicInfoListener.thumbResut(filePath);
                // preFilePath is only updated while a CurrentMusicInfoListener is set, so the
                // same-file check depends on one having been set for earlier changes.
                if (preFilePath != null && preFilePath.equals(filePath)) {//判断 当前音乐，是否和前面是同一个地址
                    mCurrentMusicInfoListener.playStatusResult(2,false);//设置开始播放音乐
                }else {
                    mCurrentMusicInfoListener.playStatusResult(2,true);//需要设置开始播放音乐
                    preFilePath = filePath;
                }
            }
        }

        @Override
        public void onPlayStateChanged(int newState) {
            // Re-enables the controls that clearView disabled, once the player reports a new
            // state.
            setCtrlBtnState(newState);
            sb_music_player_prg.setEnabled(true);//恢复
            iv_music_player_play.setEnabled(true);//恢复
        }
    };


    private String PREFERENCE_NAME = "com_airdiskpro_music_dialog";
    private String KEY = "play_mode";
    public MusicPlayerDialog(Context context) {
        this(context, R.style.common_dialog);
    }

    public MusicPlayerDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // Builds the views, shows the current play state and remembered mode, and registers with
        // the player, all during construction.
        initView();
    }

    public MusicPlayerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    private void initView(){
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.music_player_dialog, null);
        sb_music_player_prg = (SeekBar)rootView.findViewById(R.id.sb_music_player_prg);
        iv_music_player_playmode = (ImageView)rootView.findViewById(R.id.iv_music_player_playmode);
        iv_music_player_pre = (ImageView)rootView.findViewById(R.id.iv_music_player_pre);
        iv_music_player_play = (ImageView)rootView.findViewById(R.id.iv_music_player_play);
        iv_music_player_next = (ImageView)rootView.findViewById(R.id.iv_music_player_next);
        iv_music_player_close = (ImageView)rootView.findViewById(R.id.iv_music_player_close);
        iv_music_player_header_image = (ImageView)rootView.findViewById(R.id.iv_music_player_header_image);

        tv_music_player_start_time = ((TextView)rootView.findViewById(R.id.tv_music_player_start_time));
        tv_music_player_end_time = ((TextView)rootView.findViewById(R.id.tv_music_player_end_time));
        tv_music_player_song_name = ((TextView)rootView.findViewById(R.id.tv_music_player_song_name));
        tv_music_palyer_singer_name = ((TextView)rootView.findViewById(R.id.tv_music_palyer_singer_name));

        // Must run after every view lookup above, because it sets the play button icon and the
        // play-mode icon.
        updateView();
        attachPlayerListener();
        sb_music_player_prg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the released position to a percentage of the bar's max for seekTo; with
                // a max of 100, progress 40 gives rate 40. A zero max is skipped to avoid dividing
                // by zero.
                if(seekBar.getMax() != 0) {
                    int rate = (seekBar.getProgress() * 100) / seekBar.getMax();
                    AodPlayer.getInstance().seekTo(rate);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
        });
        iv_music_player_play.setOnClickListener(this);
        iv_music_player_playmode.setOnClickListener(this);
        iv_music_player_close.setOnClickListener(this);
        iv_music_player_next.setOnClickListener(this);
        iv_music_player_pre.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These margins are in raw pixels, not dp.
        layoutParams.leftMargin = 25;
        layoutParams.rightMargin = 25;
        rootView.setLayoutParams(layoutParams);
        setContentView(rootView);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.MusicPlayer_Dialog);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Shown while a next or previous track loads; onPlayFileChanged later replaces the loading
     * text with the real name.
     */
    public void resetView(){
        tv_music_player_song_name.setText(mContext.getString(R.string.DM_airdisk_loading_music));
        tv_music_palyer_singer_name.setText("");
        sb_music_player_prg.setProgress(0);
        tv_music_player_start_time.setText("00:00");
        tv_music_player_end_time.setText("00:00");
    }

    /**
     * Registration happens once per cookie; a later call does nothing until removePlayerListener
     * resets the cookie to zero.
     */
    public void attachPlayerListener(){
        if(mCookie == 0) {
            mCookie = AodPlayer.getInstance().attachListener(mMusicPlayerListener);
        }
    }

    /**
     * Releases the player's reference to this dialog's listener so its callbacks stop touching
     * these views.
     */
    public void removePlayerListener(){
        if(mCookie != 0) {
            AodPlayer.getInstance().removeListener(mCookie);
            mCookie = 0;
        }
    }

    /**
     * setPlayMode writes the stored mode back to preferences and pushes it into the player, so the
     * remembered mode takes effect as soon as a dialog is created.
     */
    private void updateView(){
        AodPlayer mAodPlayer = AodPlayer.getInstance();
        if(mAodPlayer.getIsPlaying()) {
            setCtrlBtnState(2);
        }else{
            setCtrlBtnState(3);
        }
        setPlayMode(getPlayModeByMemory());
    }

    /**
     * Does nothing when the player has no current path, so the previous title and cover stay
     * visible.
     */
    private void getMusicThumbPicAndName(AodPlayer mAodPlayer){
        String filePath = mAodPlayer.getCurPlayPath();
        if(filePath != null){
            Log.e("filePath:","filePath have found");
            Uri.parse(filePath);
            final String fileName=getFileName(filePath);
            tv_music_player_song_name.setText(fileName);
            tv_music_palyer_singer_name.setText(FileUtil.getSingerNameByPath(filePath));
            // Paths without the file scheme get a small-thumbnail query appended before the cover
            // is loaded; the title and singer above use the unmodified path.
            if (!filePath.startsWith("file://")) {
                filePath=filePath+"&THUMBNAIL=small";
            }
            setSingerImage(filePath);
        }
    }

    /**
     * Decodes the file name and cuts everything from "?KID" onward, so "song.mp3?KID=x" becomes
     * "song.mp3".
     */
    private String getFileName(String url) {
        String filename=FileUtil.getFileNameFromPath(url);
        filename=FileUtil.decode(filename);
        if(filename.contains("?KID")){
            filename=filename.substring(0, filename.indexOf("?KID"));
        }
        return filename;
    }

    /**
     * Paths starting with http go through Glide with a default placeholder and error image; every
     * other path builds album art on the executor in the background.
     */
    private void setSingerImage(final String filePath){//相册歌手图标
        if (filePath.startsWith("http://")) {
            Glide.with(mContext)
                    .load(filePath)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .dontAnimate()
                    .error(R.drawable.music_default)//加载错误显示的图
                    .placeholder(R.drawable.music_default)//占位图
                    .into(iv_music_player_header_image);
        }else{
            CommonAsync.Runnable mRunnable = new CommonAsync.Runnable() {
                @Override
                public Object run() {
                    return FileUtil.createAlbumArt(mContext, filePath);
                }
                @Override
                public void stop() { }
            };

            CommonAsync.CommonAsyncListener mCommonAsyncListener = new CommonAsync.CommonAsyncListener() {
                @Override
                public void onResult(final Object ret) {
                    // A null or non-bitmap result leaves the current cover unchanged.
                    if(ret != null && ret instanceof Bitmap){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_music_player_header_image.setImageBitmap((Bitmap) ret);
                            }
                        });
                    }
                }
                @Override
                public void onError() { }
                @Override
                public void onDestory() { }
            };

            // Only the newest cover task is kept in mCommonAsync; the previous one is destroyed
            // before a new one starts.
            if(mCommonAsync != null){
                mCommonAsync.destory();
            }
            mCommonAsync = new CommonAsync(mRunnable, mCommonAsyncListener);
            mCommonAsync.executeOnExecutor(FULL_TASK_EXECUTOR, new String[] {});
        }
    }

    /**
     * Disables seeking and the play button until the player reports its next state change.
     */
    public void clearView(String name){//重置状态
        tv_music_player_start_time.setText("");
        tv_music_player_end_time.setText("");
        sb_music_player_prg.setProgress(0);
        tv_music_player_song_name.setText(name);
        tv_music_palyer_singer_name.setText("");
        sb_music_player_prg.setEnabled(false);//禁用
        iv_music_player_play.setEnabled(false);//禁用
    }

    /**
     * Code 3 shows the play icon and code 2 the stop icon; any other code leaves the icon as it
     * is.
     */
    private void setCtrlBtnState(int state){
        if (state == 3) {
            iv_music_player_play.setImageResource(R.drawable.sel_music_player_play);
        }else if (state == 2){
            iv_music_player_play.setImageResource(R.drawable.sel_music_player_stop);
        }
    }

    /**
     * Hours appear only when non-zero: 65000 ms gives "01:05", and 3725000 ms gives 3725 s, 62
     * min, 1 h, shown as "01:02:05".
     */
    private static String formatTime(int msec) {
        int second = msec / 1000;
        int minute = second / 60;
        int hour = minute / 60;
        second %= 60;
        minute %= 60;
        if(hour == 0) {
            return String.format("%02d:%02d", minute, second);
        }
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Cycles the mode 0 to 1 to 2 and back to 0, showing the icon of the new mode. An unknown
     * current mode becomes 1 without changing the icon.
     */
    private void selectPlayMode(){
        int mode_set = 1;
        switch(curPlayMode){
            case 0:      mode_set = 1; iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_order); break;
            case 1:      mode_set = 2; iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_random); break;
            case 2:      mode_set = 0; iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_single); break;
        }
        curPlayMode = mode_set;
        AodPlayer.getInstance().setPlayMode(curPlayMode);
        savePlayModeToMemory(curPlayMode);
    }

    /**
     * Unknown modes leave the icon unchanged but are still stored and sent to the player.
     */
    private void setPlayMode(int mode){
        switch(mode){
            case 0:     iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_single); break;
            case 1:     iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_order); break;
            case 2:     iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_random); break;
        }
        curPlayMode = mode;
        AodPlayer.getInstance().setPlayMode(curPlayMode);
        savePlayModeToMemory(curPlayMode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_music_player_playmode) {//切换播放模式
            selectPlayMode();
        } else if (v.getId() == R.id.iv_music_player_close) {//是否关闭媒体播放界面
            dismiss();
            AodPlayer.getInstance().stop();
        } else if (v.getId() == R.id.iv_music_player_next) {//播放下一首歌曲
            resetView();
            AodPlayer.getInstance().playNext();
        } else if (v.getId() == R.id.iv_music_player_pre) {//播放上一首歌曲
            resetView();
            AodPlayer.getInstance().playPre();
        } else if (v.getId() == R.id.iv_music_player_play) {//暂停、开始
            // Reads the player's own state rather than the button icon, so a tap always toggles
            // whatever the player is really doing.
            boolean bIsPlaying = AodPlayer.getInstance().getIsPlaying();
            if(bIsPlaying){
                AodPlayer.getInstance().pause();
                setCtrlBtnState(3);
                if(mCurrentMusicInfoListener!=null){
                    mCurrentMusicInfoListener.playStatusResult(3,false);
                }
            }else{
                AodPlayer.getInstance().rePlay();
                setCtrlBtnState(2);
                if(mCurrentMusicInfoListener!=null){
                    mCurrentMusicInfoListener.playStatusResult(2,false);
                }
            }
        }
    }

    private void savePlayModeToMemory(int mode){
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, on the calling thread.
        preferences.edit().putInt(KEY, mode).commit();
    }

    private int getPlayModeByMemory(){
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
        // Falls back to mode 1 (order) when nothing has been saved yet.
        return preferences.getInt(KEY, 1);
    }
    /**
     * thumbResut receives the new file path; playStatusResult receives 2 or 3 and whether the file
     * differs from the last one reported.
     */
    public interface CurrentMusicInfoListener{
        void thumbResut(String filePath);
        void playStatusResult(int result,boolean isSetFileName);
    }
    public void setCurrentMusicInfoListener(CurrentMusicInfoListener currentMusicInfoListener){
        mCurrentMusicInfoListener=currentMusicInfoListener;
    }
}
