/*
 * Shows a full-screen translucent dialog where the user picks one of six file sort orders: name,
 * size or time, each ascending or descending. onCreate reads the current order from App, and
 * onCreateView marks the matching image as selected. onClick first clears all six images. A tap on
 * the empty area or the title dismisses the dialog. A tap on an image selects it, stores the new
 * order in App, posts a FileSortEvent on the bus and calls the optional sort listener, and the
 * dialog stays open. onDismiss passes every dismissal on to the optional dismiss listener.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenribex.dmcsdk.model.DMSortType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FileSortEvent;
import com.zenribex.nas.util.StatusBarUtil;

import me.yokeyword.fragmentation.event.BusProvider;

public class SortFragmentDialog extends DialogFragment implements View.OnClickListener {

    private ImageView cb_name_aesc;
    private ImageView cb_name_desc;
    private ImageView cb_size_aesc;
    private ImageView cb_size_desc;
    private ImageView cb_time_aesc;
    private ImageView cb_time_desc;

    /**
     * Read once in onCreate and used only to set the first selection; onClick writes new choices
     * to App and leaves this field unchanged.
     */
    private DMSortType mSortType;
    private Context mContext;

    private OnSetSortListener mListener;
    private OnDismissListener onDismissListener;

    /**
     * The arguments Bundle is empty, and nothing in this class reads it.
     */
    public static SortFragmentDialog newInstance() {
        SortFragmentDialog dlg = new SortFragmentDialog();

        Bundle data = new Bundle();

        dlg.setArguments(data);

        return dlg;
    }

    public interface OnSetSortListener {
        void onSortFinish();
    }

    public interface OnDismissListener {
        void dialogDismiss();
    }

    /**
     * Stores the listener that onClick calls after each sort choice, not on dismissal;
     * setDialogDismissListener registers the dismissal callback.
     */
    public void setOnDismissListener(OnSetSortListener listener) {
        mListener = listener;
    }

    public void setDialogDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //选择背景使用透明的
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

        // Has to run before onCreateView, because the switch there reads mSortType; a null value
        // would make that switch throw.
        mSortType = App.getInstance().getSortType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_dailog_sort, container);

        cb_name_aesc = (ImageView) parent.findViewById(R.id.cb_name_aesc);
        cb_name_desc = (ImageView) parent.findViewById(R.id.cb_name_desc);
        cb_size_aesc = (ImageView) parent.findViewById(R.id.cb_size_aesc);
        cb_size_desc = (ImageView) parent.findViewById(R.id.cb_size_desc);
        cb_time_aesc = (ImageView) parent.findViewById(R.id.cb_time_aesc);
        cb_time_desc = (ImageView) parent.findViewById(R.id.cb_time_desc);

        // The empty area around the panel and the title act as close targets, which onClick
        // handles by dismissing.
        parent.findViewById(R.id.empty_view).setOnClickListener(this);
        parent.findViewById(R.id.title).setOnClickListener(this);

        cb_name_aesc.setOnClickListener(this);
        cb_name_desc.setOnClickListener(this);
        cb_size_aesc.setOnClickListener(this);
        cb_size_desc.setOnClickListener(this);
        cb_time_aesc.setOnClickListener(this);
        cb_time_desc.setOnClickListener(this);

        // Selects at most one image; any sort type that is not listed here leaves all six
        // unselected.
        switch (mSortType) {
            case NAME_ASC: {
                cb_name_aesc.setSelected(true);
                break;
            }
            case NAME_DES: {
                cb_name_desc.setSelected(true);
                break;
            }
            case TIME_ASC: {
                cb_time_aesc.setSelected(true);
                break;
            }
            case TIME_DES: {
                cb_time_desc.setSelected(true);
                break;
            }
            case SIZE_ASC: {
                cb_size_aesc.setSelected(true);
                break;
            }
            case SIZE_DES: {
                cb_size_desc.setSelected(true);
                break;
            }
        }

        // getDialog returns the dialog here because a DialogFragment builds its dialog before it
        // inflates the content view.
        StatusBarUtil.translucentBar(getDialog());
        return parent;
    }

    @Override
    public void onClick(View view) {
        // Clearing all six first leaves only the tapped image selected; taps that close the dialog
        // also end with none selected.
        cb_name_aesc.setSelected(false);
        cb_name_desc.setSelected(false);
        cb_size_aesc.setSelected(false);
        cb_size_desc.setSelected(false);
        cb_time_aesc.setSelected(false);
        cb_time_desc.setSelected(false);

        switch (view.getId()) {
            case R.id.empty_view:
            case R.id.title:
                dismiss();
                break;

            // Each sort branch does the same four steps: select the image, store the type in App,
            // post FileSortEvent so subscribers can re-sort, and notify mListener if one is set.
            case R.id.cb_name_aesc:
                cb_name_aesc.setSelected(true);
                App.getInstance().setSortType(DMSortType.NAME_ASC);
                BusProvider.getBus().post(new FileSortEvent());
                if (null != mListener) {
                    mListener.onSortFinish();
                }
                break;
            case R.id.cb_name_desc:
                cb_name_desc.setSelected(true);
                App.getInstance().setSortType(DMSortType.NAME_DES);
                BusProvider.getBus().post(new FileSortEvent());
                if (null != mListener) {
                    mListener.onSortFinish();
                }
                break;
            case R.id.cb_size_aesc:
                cb_size_aesc.setSelected(true);
                App.getInstance().setSortType(DMSortType.SIZE_ASC);
                BusProvider.getBus().post(new FileSortEvent());
                if (null != mListener) {
                    mListener.onSortFinish();
                }
                break;
            case R.id.cb_size_desc:
                cb_size_desc.setSelected(true);
                App.getInstance().setSortType(DMSortType.SIZE_DES);
                BusProvider.getBus().post(new FileSortEvent());
                if (null != mListener) {
                    mListener.onSortFinish();
                }
                break;
            case R.id.cb_time_aesc:
                cb_time_aesc.setSelected(true);
                App.getInstance().setSortType(DMSortType.TIME_ASC);
                BusProvider.getBus().post(new FileSortEvent());
                if (null != mListener) {
                    mListener.onSortFinish();
                }
                break;
            case R.id.cb_time_desc:
                cb_time_desc.setSelected(true);
                App.getInstance().setSortType(DMSortType.TIME_DES);
                BusProvider.getBus().post(new FileSortEvent());
                if (null != mListener) {
                    mListener.onSortFinish();
                }
                break;
        }
    }

    /**
     * Runs on every dismissal, whether it comes from dismiss() in onClick or from the dialog being
     * cancelled.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dismiss listener is optional, like the sort listener.
        if (null != onDismissListener) {
            onDismissListener.dialogDismiss();
        }
    }
}
