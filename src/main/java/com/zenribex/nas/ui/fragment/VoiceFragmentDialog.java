/*
 * Shows a translucent dialog that captures speech with the iFlytek SpeechUnderstander, animates a
 * level icon while recording, and turns the recognized result into search terms plus a search-type
 * ordinal for a listener. Creating the view builds the understander. Its init callback sets the
 * language parameters and starts understanding. Result callbacks then parse the JSON, hand the
 * list to the OnVoiceListener and dismiss the dialog. Tapping the voice area starts understanding
 * again when it is idle, cancel stops and dismisses, and destroying the view cancels and destroys
 * the understander.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.dmcsdk.model.DMSearch;
import com.zenribex.nas.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.yokeyword.fragmentation.log.XLog;

import org.json.JSONObject;

/**
 * The fragment itself handles clicks for both the cancel button and the voice area.
 */
public class VoiceFragmentDialog extends DialogFragment implements View.OnClickListener {
    // 语音理解对象
    private SpeechUnderstander mSpeechUnderstander;
    /**
     * Receives parsed results from onResult; when it is null, results are still parsed and the
     * dialog still dismissed, but nobody is told.
     */
    private OnVoiceListener mListener;

    private TextView tx_voice;
    private ImageView iv_voice;

    /**
     * Attaches an empty arguments bundle; no state is passed in through it.
     */
    public static VoiceFragmentDialog newInstance() {
        VoiceFragmentDialog fragment = new VoiceFragmentDialog();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnVoiceListener(OnVoiceListener listener){
        mListener=listener;
    }

    /**
     * searchType is an ordinal of DMSearch.DMSearchType, or -1 when the semantic part failed
     * before a type was read.
     */
    interface OnVoiceListener {
        void onGetVoiceInfo(List<String> voiceInfo,int searchType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dailog_voice, container);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.layout_voice).setOnClickListener(this);

        // The views are kept in fields because the listener callbacks update them throughout
        // recording.
        iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
        tx_voice = (TextView) view.findViewById(R.id.tx_voice);

        // A new understander is created on every view creation, and onDestroyView destroys it, so
        // each shown dialog has its own instance.
        init();
        return view;
    }

    private void init(){
        // Understanding does not start here; it starts from mSpeechUdrInitListener.onInit once
        // that reports code 0.
        mSpeechUnderstander = SpeechUnderstander.createUnderstander(getContext(), mSpeechUdrInitListener);
    }

    /**
     * 初始化监听器。
     */
    private InitListener mSpeechUdrInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d("voice", "speechUnderstanderListener init() code = " + code);
            // A non-zero code is only shown as a toast and nothing is started, so the dialog stays
            // open until the user taps the voice area or cancels.
            if (code != 0) {
                Toast.makeText(getContext(), "初始化失败,错误码："+code, Toast.LENGTH_SHORT).show();
            }else {
                //初始化成功，之后可以调用mSpeechUnderstander.startUnderstanding开始语义理解；

                // 设置参数
                setParam();

                // 开始语音理解，设置语音理解监听器
                if (mSpeechUnderstander.isUnderstanding()) {// 开始前检查状态
                    mSpeechUnderstander.stopUnderstanding();
                }else {
                    // A return of 0 means understanding started; any other value is shown as an
                    // error code.
                    int ret = mSpeechUnderstander.startUnderstanding(mSpeechUnderstanderListener);
                    if (ret != 0) {
                        Toast.makeText(getContext(), "语义理解失败,错误码:" + ret, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * 语音理解监听器。
     */
    private SpeechUnderstanderListener mSpeechUnderstanderListener = new SpeechUnderstanderListener() {

        @Override
        public void onResult(final UnderstanderResult result) {
            // Parsing expects semantic.slots with type, label and an optional datetime.date; for
            // example, type music, label X and date D give voiceInfo [X, D] with the MUSIC
            // ordinal.
            if (null != result) {
                Log.d("voice", result.getResultString());
                String text = result.getResultString();

                if (!TextUtils.isEmpty(text)) {
                    List<String> voiceInfo = new ArrayList<>();
                    int searchType = -1;

                    try {
                        JSONObject tree = new JSONObject(text);
                        // A missing semantic or slots key throws and sends control to the outer
                        // catch, which falls back to the plain recognized text.
                        JSONObject slots = tree.getJSONObject("semantic").getJSONObject("slots");
                        if (slots != null) {
                            String type = slots.getString("type");
                            XLog.p("type:"+type);
                            // Only pic, music and video map to specific types; any other string
                            // yields TYPE_UNKNOW.
                            if(type.equals("pic")){
                                searchType = DMSearch.DMSearchType.TYPE_PICTURE.ordinal();
                            }else if(type.equals("music")){
                                searchType = DMSearch.DMSearchType.TYPE_MUSIC.ordinal();
                            }else if(type.equals("video")){
                                searchType = DMSearch.DMSearchType.TYPE_VIDEO.ordinal();
                            }else {
                                searchType = DMSearch.DMSearchType.TYPE_UNKNOW.ordinal();
                            }

                            // A missing label throws after searchType is already set, so the
                            // listener receives the recognized text together with that type.
                            String label = slots.getString("label");
                            XLog.p("label:" + label);
                            voiceInfo.add(label);

                            // 日期为可选项
                            try {
                                // A missing datetime or date is swallowed by the inner catch, so
                                // the label alone is still delivered.
                                JSONObject datetime = slots.getJSONObject("datetime");
                                String date = datetime.getString("date");
                                XLog.p("date:" + date);
                                voiceInfo.add(date);
                            }catch (Exception e1){

                            }
                        }
                    } catch (Exception e) {
                        // 无语义结果时退回到识别出的原文
                        voiceInfo.add(parseText(text));
                    }

                    if(mListener!=null)
                        mListener.onGetVoiceInfo(voiceInfo,searchType);

                    // Dismissal follows every non-empty result, whether or not the semantic
                    // parsing succeeded.
                    dismiss();
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Every volume update resets the hint text to the recording prompt.
            tx_voice.setText(R.string.DM_Search_Remind_Voice_Recording);
            Log.d("voice", "" + data.length);

            // Volume is bucketed in steps of four: for example, volume 9 gives 9/4 = 2 and shows
            // voice_2, while 28 or more falls to the default and shows voice_7.
            switch (volume / 4) {
                case 0:
                    iv_voice.setImageResource(R.drawable.voice_0);
                    break;
                case 1:
                    iv_voice.setImageResource(R.drawable.voice_1);
                    break;
                case 2:
                    iv_voice.setImageResource(R.drawable.voice_2);
                    break;
                case 3:
                    iv_voice.setImageResource(R.drawable.voice_3);
                    break;
                case 4:
                    iv_voice.setImageResource(R.drawable.voice_4);
                    break;
                case 5:
                    iv_voice.setImageResource(R.drawable.voice_5);
                    break;
                case 6:
                    iv_voice.setImageResource(R.drawable.voice_6);
                    break;
                default:
                    iv_voice.setImageResource(R.drawable.voice_7);
                    break;
            }

        }

        @Override
        public void onEndOfSpeech() {
            tx_voice.setText(R.string.DM_Search_Remind_Voice_Identify);
        }

        @Override
        public void onBeginOfSpeech() {
            // The hint text follows the capture stages: the speak prompt at the beginning,
            // recording during volume updates, identifying at the end of speech, and the null
            // prompt on error.
            tx_voice.setText(R.string.DM_Search_Remind_Voice_Speak);
        }

        @Override
        public void onError(SpeechError error) {
            tx_voice.setText(R.string.DM_Search_Remind_Voice_Null);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Returns the top-level text field, or null when the string is not JSON or lacks that key; in
     * that case the listener receives a list holding a single null entry.
     */
    private String parseText(String result){
        String text = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                text = jsonObject.getString("text");
                XLog.p("searchText:"+text);
            }
        } catch (Exception e) {

        }
        return text;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                // Pending understanding is cancelled before the dialog closes.
                mSpeechUnderstander.cancel();// 取消语义理解
                dismiss();
                break;
            case R.id.layout_voice:
                //开始语音理解，设置语音理解监听器
                if (!mSpeechUnderstander.isUnderstanding()) {
                    // Uses the SDK's static getUnderstander instance with the same listener, so a
                    // restarted session still reports through onResult and the volume callbacks.
                    SpeechUnderstander understander = SpeechUnderstander.getUnderstander();
                    understander.startUnderstanding(mSpeechUnderstanderListener);
                }
                break;
        }
    }

    /**
     * 参数设置
     */
    public void setParam(){
        // Only the language code is compared, so any Chinese locale such as zh_TW gets zh_cn with
        // accent set to zh; every other language gets en_us and no accent parameter.
        String lng = Locale.getDefault().getLanguage();
        if(lng.equals("zh")) {
            //设置语言
            mSpeechUnderstander.setParameter("language","zh_cn");
            //设置语言区域
            mSpeechUnderstander.setParameter("accent", lng);
        }else {
            mSpeechUnderstander.setParameter("language","en_us");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancel comes before destroy so that a running session is stopped before the understander
        // is released.
        if (null != mSpeechUnderstander) {
            mSpeechUnderstander.cancel();// 取消语义理解
            mSpeechUnderstander.destroy();// 退出时释放连接
        }
    }
}
