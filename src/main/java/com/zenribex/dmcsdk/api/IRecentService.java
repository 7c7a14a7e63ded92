/*
 * Returns results directly rather than through listeners: pages of recent file records and
 * aggregated files chosen by pageType, device user info, and an int result for hiding one record.
 */
package com.zenribex.dmcsdk.api;

import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFileRecord;
import com.zenribex.dmcsdk.model.DMFileRecordPage;
import com.zenribex.dmcsdk.model.DMUserInfoResult;

public interface IRecentService {
    DMFileRecordPage getFileRecordPage(int pageNo, int pageSize, int pageType);

    DMFilePage getAggregationPage(int pageNo, int pageSize, int pageType);

    /**
     * 设备信息展示
     */
    DMUserInfoResult getDeviceUserInfos();

    /**
     * 隐藏文件记录
     */
    int hideFileRecord(DMFileRecord fileRecord);
}
