/*
 * Fills a list with one row per USB backup task, showing device name, scan, backup and skip
 * counts, progress, speed and times. getView reuses a row's views through a holder kept as the
 * view tag, and setDataToBackupHolder picks one of four layouts from the task's status. A nonzero
 * connect status means interrupted and wins over everything else; otherwise backup status 0 means
 * waiting to scan, 1 backing up and 2 finished. getTimeString turns a running task's remaining
 * seconds into hours and minutes.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.model.DMPTPBackupInfo;
import com.zenribex.nas.R;
import com.zenribex.nas.util.FileInfoUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.yokeyword.fragmentation.base.XListAdapter;

public class PTPBackupInfoAdapter extends XListAdapter<DMPTPBackupInfo> {
    private LayoutInflater inflater;


    public PTPBackupInfoAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolderBackup holderBackup;
        // A new row view gets its holder built and stored as its tag once; a recycled view hands
        // its holder back, so findViewById runs only for new rows.
        if (convertView == null) {
            holderBackup = new ViewHolderBackup();
            convertView = inflater.inflate(R.layout.item_ptp_backup, null);
            holderBackup.tx_info = (TextView) convertView.findViewById(R.id.tx_info);
            holderBackup.tx_scan = (TextView) convertView.findViewById(R.id.tx_scan);
            holderBackup.tx_interrupt_reason = (TextView) convertView.findViewById(R.id.tx_interrupt_reason);
            holderBackup.tx_backup = (TextView) convertView.findViewById(R.id.tx_backup);
            holderBackup.tx_skip = (TextView) convertView.findViewById(R.id.tx_skip);
            holderBackup.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar_progress);
            holderBackup.tx_speed = (TextView) convertView.findViewById(R.id.tx_speed);
            holderBackup.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
            convertView.setTag(holderBackup);
        } else {
            holderBackup = (ViewHolderBackup) convertView.getTag();
        }
        final DMPTPBackupInfo info = data.get(position);
        setDataToBackupHolder(holderBackup, info);
        return convertView;
    }

    private void setDataToBackupHolder(ViewHolderBackup holder, DMPTPBackupInfo entity) {

        // Any nonzero connect status marks the task as interrupted, whatever its backup status.
        if (entity.getConnectStatus() != 0) {
            String fileName = entity.getDevName();
            holder.tx_info.setText(fileName);
            holder.tx_scan.setText(R.string.DM_USB_Backup_Interrupt_Tips);
            holder.tx_interrupt_reason.setVisibility(View.VISIBLE);
            // Only the two out-of-space error codes get the no-space reason; any other nonzero
            // code gets the retry text.
            if (entity.getConnectStatus() == DMErrorCode.DM_ERROR_FILE_OUT_OF_SPACE
                    || entity.getConnectStatus() == DMErrorCode.DM_ERROR_USER_SPACE_NOT_ENOUGH) {
                holder.tx_interrupt_reason.setText(R.string.DM_USB_Backup_Interrupt_Nospace);
            } else {
                holder.tx_interrupt_reason.setText(R.string.DM_USB_Backup_Interrupt_Retry);
            }
            holder.progressbar.setVisibility(View.GONE);
            // In this branch and the finished one, tx_skip carries the completed count and size
            // while tx_backup carries the skipped ones.
            holder.tx_skip.setText(String.format(getString(R.string.DM_USB_Backup_Done), "" + entity.getAlreadyCount(), FileInfoUtils.getLegibilityFileSize(entity.getAlreadyBytes())));
            holder.tx_backup.setText(String.format(getString(R.string.DM_USB_Backup_Skip), "" + entity.getSkipCount(), FileInfoUtils.getLegibilityFileSize(entity.getSkipBytes())));
            // Start and finish times are taken as epoch milliseconds and formatted in the device's
            // default locale and time zone.
            SimpleDateFormat mDataFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.tx_speed.setText(String.format(getString(R.string.DM_USB_Backup_Begin), mDataFormater.format(new Date(entity.getStartTime()))));
            holder.tx_time.setText(String.format(getString(R.string.DM_USB_Backup_Interrupt), mDataFormater.format(new Date(entity.getFinishTime()))));
        } else if (entity.getBackupStatus() == 0) {  //等待扫描
            holder.tx_interrupt_reason.setVisibility(View.GONE);
            holder.progressbar.setVisibility(View.GONE);
            holder.tx_info.setText(entity.getDevName());
            holder.tx_scan.setText(String.format(getString(R.string.DM_USB_Read), "" + entity.getScanCount(), FileInfoUtils.getLegibilityFileSize(entity.getScanBytes())));
            holder.tx_backup.setText(String.format(getString(R.string.DM_USB_Backuped), "" + entity.getAlreadyCount(), FileInfoUtils.getLegibilityFileSize(entity.getAlreadyBytes())));
            holder.tx_skip.setText(String.format(getString(R.string.DM_USB_Skip), "" + entity.getSkipCount(), FileInfoUtils.getLegibilityFileSize(entity.getSkipBytes())));
            // Before backing starts no speed or remaining time exists, so both show a dash
            // placeholder.
            holder.tx_speed.setText(String.format(getString(R.string.DM_USB_Backup_Speed), "--"));
            holder.tx_time.setText(String.format(getString(R.string.DM_USB_Backup_Remain_Time), "--"));
        } else if (entity.getBackupStatus() == 1) {   //备份中
            holder.tx_interrupt_reason.setVisibility(View.GONE);
            String fileName = entity.getDevName();
            holder.tx_info.setText(fileName);
            int progress = 0;

            try {
                // Skipped bytes count as done, and the sum is multiplied by 100 before dividing to
                // keep whole-number precision: 30 backed up plus 20 skipped of 200 scanned gives
                // 5000 / 200 = 25. A scan size of 0 throws ArithmeticException, which the empty
                // catch absorbs, leaving the bar at 0.
                progress = (int) ((entity.getAlreadyBytes() + entity.getSkipBytes()) * 100L / entity.getScanBytes());
            } catch (Exception e) {
            }
            holder.progressbar.setVisibility(View.VISIBLE);
            holder.progressbar.setProgress(progress);
            holder.tx_info.setText(entity.getDevName());
            holder.tx_scan.setText(String.format(getString(R.string.DM_USB_Read), "" + entity.getScanCount(), FileInfoUtils.getLegibilityFileSize(entity.getScanBytes())));
            holder.tx_backup.setText(String.format(getString(R.string.DM_USB_Backuped), "" + entity.getAlreadyCount(), FileInfoUtils.getLegibilityFileSize(entity.getAlreadyBytes())));
            holder.tx_skip.setText(String.format(getString(R.string.DM_USB_Skip), "" + entity.getSkipCount(), FileInfoUtils.getLegibilityFileSize(entity.getSkipBytes())));
            // Speed and remaining time are written only once scanning is over; before that both
            // views keep whatever text they last held.
            if (entity.isScanOver()) {
                holder.tx_speed.setText(String.format(getString(R.string.DM_USB_Backup_Speed), FileInfoUtils.getLegibilityFileSize(entity.getSpeed()) + "/S"));
                holder.tx_time.setText(String.format(getString(R.string.DM_USB_Backup_Remain_Time), getTimeString(entity.getRemainTime())));
            }
        } else if (entity.getBackupStatus() == 2) {   //任务完成
            // The analytics event is sent each time a finished row is bound, including rebinds
            // while scrolling, not once per task.
            MobclickAgent.onEvent(context, "USB_Backup");
            holder.tx_interrupt_reason.setVisibility(View.GONE);
            String fileName = entity.getDevName();
            holder.tx_info.setText(fileName);
            holder.tx_scan.setText(R.string.DM_USB_Backup_Done_Title);
            holder.progressbar.setVisibility(View.GONE);
            holder.tx_skip.setText(String.format(getString(R.string.DM_USB_Backup_Done), "" + entity.getAlreadyCount(), FileInfoUtils.getLegibilityFileSize(entity.getAlreadyBytes())));
            holder.tx_backup.setText(String.format(getString(R.string.DM_USB_Backup_Skip), "" + entity.getSkipCount(), FileInfoUtils.getLegibilityFileSize(entity.getSkipBytes())));
            SimpleDateFormat mDataFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.tx_speed.setText(String.format(getString(R.string.DM_USB_Backup_Begin), mDataFormater.format(new Date(entity.getStartTime()))));
            holder.tx_time.setText(String.format(getString(R.string.DM_USB_Backup_Over), mDataFormater.format(new Date(entity.getFinishTime()))));
        }
    }

    /**
     * Splits seconds into whole hours and leftover minutes, dropping any remaining seconds: 3725
     * gives 1 hour and (3725 - 3600) / 60 = 2 minutes. Anything under one minute, including 0 or
     * negative input, is shown as 1 minute, so the text is never empty.
     */
    private String getTimeString(long second) {
        System.out.println("ptp speed second:" + second);
        Integer mi = 60;
        Integer hh = mi * 60;

        Long hour = second / hh;
        Long minute = (second - hour * hh) / mi;

        StringBuffer sb = new StringBuffer();
        if (hour > 0) {
            sb.append(hour + getString(R.string.DM_USB_Backup_Hours));
        }
        if (minute > 0) {
            sb.append(minute + getString(R.string.DM_USB_Backup_Min));
        }
        if (hour <= 0 && minute <= 0) {
            sb.append("1" + getString(R.string.DM_USB_Backup_Min));
        }
        return sb.toString();
    }

    /**
     * Per-row view cache kept in the row view's tag; setDataToBackupHolder writes each field
     * directly.
     */
    class ViewHolderBackup {      //备份界面viewholder
        public TextView tx_info;         //设备名
        public TextView tx_backup;    //备份了xxxx
        public TextView tx_scan;      //扫描xxxx
        public TextView tx_skip;      //skip
        public ProgressBar progressbar;  //进度条
        public TextView tx_speed;    //速度
        public TextView tx_time;     //剩余时间
        public TextView tx_interrupt_reason;     //中断的原因
    }
}
