// Stand-in for the Baidu search SDK's SearchResult: the outcome of a search request.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        /** The search service could not be reached. */
        NETWORK_ERROR
    }

    public ERRORNO error;

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
