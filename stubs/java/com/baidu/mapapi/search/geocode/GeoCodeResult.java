// Stand-in for the Baidu search SDK's GeoCodeResult: the answer to an address lookup.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    GeoCodeResult(ERRORNO error) {
        super(error);
    }
}
