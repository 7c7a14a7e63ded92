/*
 * Lists share links as RecyclerView rows built from DMShareInfo. Each row shows a name based on
 * the share count, the link with an optional password rendered as HTML, the creation date, and an
 * expiry note computed against the current time. Expired shares (status 2) grey out the link and
 * disable the copy button. In edit mode (3) a row shows a selection image instead of the copy
 * button, and tapping the link reports an item click instead of opening it. The copy button puts
 * the link text on the clipboard and confirms with a toast.
 */
package com.zenribex.nas.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

import com.zenribex.dmcsdk.model.DMShareInfo;
import com.zenribex.nas.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.yokeyword.fragmentation.kit.KnifeKit;

public class ShareFileAdapter extends RecyclerAdapter<DMShareInfo, RecyclerView.ViewHolder> {
    /**
     * Read at bind time and again when the link is tapped. A mode change therefore affects link
     * taps at once, but the row's controls only after a refresh.
     */
    private int mState = 1; //1：正常模式，3：编辑模式

    public ShareFileAdapter(Context context) {
        super(context);
    }

    public void setState(int state) {
        mState = state;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and onCreateViewHolder ignores the view type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fileRootView = LayoutInflater.from(context).inflate(R.layout.item_share_file, parent, false);
        return new FileHolder(fileRootView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final DMShareInfo info = data.get(position);
        FileHolder fileHolder = ((FileHolder) holder);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, info, 0, holder);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemLongClick(position, info, 0, holder);
                    return true;
                }
                return false;
            }
        });

        // A count of 1 shows the share name alone. A count above 1 formats the name and count into
        // DM_Share_Link_Title; for example, 3 passes the name and "3". A count of 0 or below keeps
        // the placeholder string.
        String name = getString(R.string.DM_Share_Name_Null);
        if (info.getShareCount() == 1) {
            name = info.getShareName();
        } else if (info.getShareCount() > 1) {
            name = String.format(context.getString(R.string.DM_Share_Link_Title),
                    info.getShareName(), info.getShareCount()+"");
        }

        fileHolder.mFileName.setText(name);

        // The result is rendered with Html.fromHtml, so markup in the resource string is
        // interpreted rather than shown as text.
        String url = String.format(context.getString(R.string.DM_Share_Link2), info.getShareUrl());
        if (info.isHasPw()) {
            url += " " + String.format(context.getString(R.string.DM_Share_Link_Password),info.getPassword());
        }
        fileHolder.mFileUrl.setText(Html.fromHtml(url));

        // getShareCreateTime is treated as epoch milliseconds here and in the expiry maths below.
        SimpleDateFormat mDataFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = mDataFormater.format(new Date(info.getShareCreateTime()));

        fileHolder.mFileDate.setText(date);
        date = mDataFormater.format(new Date(System.currentTimeMillis()));

        // Status 2 shows the expired note and disables copying, whatever the expiry value is.
        if (info.getShareStatus() == 2) {
            fileHolder.mFileUrl.setTextColor(getColor(R.color.gray));
            fileHolder.mFileExpect.setText(R.string.DM_Me_Share_Remind_Expired);

            fileHolder.mCopyBtn.setTextColor(getColor(R.color.text_color_default_blue_disabled));
            fileHolder.mCopyBtn.setEnabled(false);
        } else {

            fileHolder.mCopyBtn.setTextColor(getColor(R.color.tab_unselect));
            fileHolder.mCopyBtn.setEnabled(true);

            fileHolder.mFileUrl.setTextColor(getColor(R.color.colorPrimary));

            // An expiry of 0 means the link never expires.
            if (info.getShareExpect() == 0) {
                fileHolder.mFileExpect.setText(R.string.DM_Share_Permanent);
            } else {
                // Elapsed milliseconds are divided by 1000 to get seconds, the unit compared
                // against getShareExpect.
                long value = (System.currentTimeMillis() - info.getShareCreateTime()) / 1000;
                System.out.println("value:" + value);
                if (info.getShareExpect() - value > 0) {
                    // Remaining seconds become fractional days. For example, an expiry of 172800 s
                    // with 36000 s elapsed leaves 136800 s, or about 1.58 days, shown as 1 + 1.58
                    // cast down to 2 days. Under a day, hours are used instead: 0.25 days gives 1
                    // + 6 = 7 hours.
                    double day = (info.getShareExpect() - value) / 24 / 3600.0;
                    System.out.println("day:" + day);
                    String text = null;
                    if (day < 1) {
                        int hour = (int) (1 + day * 24);
                        text = String.format(getString(R.string.DM_Me_Share_Remind_Valid_Hours), hour);
                    } else {
                        int dt = (int) (1 + day);
                        text = String.format(getString(R.string.DM_Me_Share_Remind_Valid_Days), dt);
                    }
                    fileHolder.mFileExpect.setText(text);
                } else {
                    // Once the elapsed time reaches the expiry, the note reads expired, but the
                    // copy button stays enabled because only status 2 disables it.
                    fileHolder.mFileExpect.setText(R.string.DM_Me_Share_Remind_Expired);
                }
            }
        }

        // Edit mode shows the selection image and hides the copy button, and other modes do the
        // reverse. GONE means the hidden control takes no space.
        if (mState == 3) {
            //编辑状态
            fileHolder.mSelectedButton.setVisibility(View.VISIBLE);
            fileHolder.mSelectedButton.setSelected(info.selected);
            fileHolder.mCopyBtn.setVisibility(View.GONE);
        } else {
            fileHolder.mSelectedButton.setVisibility(View.GONE);
            fileHolder.mCopyBtn.setVisibility(View.VISIBLE);
        }

        fileHolder.mFileUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mode 1 opens the share URL through ACTION_VIEW. Any other mode forwards the
                // tap to the item-click callback, as a whole-row click would.
                if (mState == 1) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(info.getShareUrl());
                    intent.setData(content_url);
                    context.startActivity(intent);
                } else {
                    getRecItemClick().onItemClick(position, info, 0, holder);
                }
            }
        });

        fileHolder.mCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied text uses DM_Share_Link rather than DM_Share_Link2 from the display,
                // and it is copied as plain text with the password appended in the same way.
                String url = String.format(context.getString(R.string.DM_Share_Link), info.getShareUrl());
                if (info.isHasPw()) {
                    url += " " + String.format(context.getString(R.string.DM_Share_Link_Password), info.getPassword());
                }
                copy(url);
            }
        });
    }

    /**
     * Replaces the clipboard's primary clip with the given text under a null label, then shows the
     * success toast.
     */
    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assert cmb != null;
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
        if (cmb.hasPrimaryClip()) {
            cmb.getPrimaryClip().getItemAt(0).getText();
        }
        Toast.makeText(context, R.string.DM_Remind_Operate_Copy_Success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Views of one share row. The fields stay package-visible so the binding class in this package
     * can assign and clear them.
     */
    static public class FileHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_share_name)
        TextView mFileName;
        @BindView(R.id.tv_file_url)
        TextView mFileUrl;
        @BindView(R.id.tv_file_expect)
        TextView mFileExpect;
        @BindView(R.id.tv_file_date)
        TextView mFileDate;
        @BindView(R.id.cb_file)
        ImageView mSelectedButton;
        @BindView(R.id.btn_copy)
        Button mCopyBtn;

        public FileHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
