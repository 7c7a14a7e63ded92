// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found for a position.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    private final String address;

    ReverseGeoCodeResult(ERRORNO error, String address) {
        super(error);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
