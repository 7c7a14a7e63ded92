package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IRecentService;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFileRecord;
import com.zenribex.dmcsdk.model.DMFileRecordPage;
import com.zenribex.dmcsdk.model.DMUserInfoResult;

/**
 * Synchronous pass-through to the native API singleton for recent file records, aggregation pages,
 * hiding a record and listing device users. Each call blocks the calling thread and returns the
 * native result unchanged.
 */
public class RecentService implements IRecentService
{

    @Override
    public DMFileRecordPage getFileRecordPage(int offset, int count, int childCount) {
        return DMNativeAPIs.getInstance().nativeGetFileRecordPage(offset, count, childCount);
    }

    @Override
    public DMFilePage getAggregationPage(int offset, int count, int aggregateId)
    {
        return DMNativeAPIs.getInstance().nativeGetAggregationPage(offset, count, aggregateId);
    }

    @Override
    public int hideFileRecord(DMFileRecord record) {
        // The record is identified to the native layer by its log id, user id and bucket id
        // together. The returned int is the native status code.
        return DMNativeAPIs.getInstance()
                .nativeHideFileRecord(
                        record.getLogId(),
                        record.getUserId(),
                        record.getBucketId());
    }

    @Override
    public DMUserInfoResult getDeviceUserInfos() {
        return DMNativeAPIs.getInstance().nativeGetDeviceUsers();
    }
}
