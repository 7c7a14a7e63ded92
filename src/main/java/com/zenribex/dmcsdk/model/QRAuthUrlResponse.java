/*
 * Wraps a QR authorization response: an error code, an error message and a nested QRAuthBean
 * holding the same three values that QRAuth holds. Only the default constructor exists, so every
 * field starts at 0 or null until set.
 */
package com.zenribex.dmcsdk.model;

public class QRAuthUrlResponse {

    /**
     * The fields use underscores while the accessors use camel case. Anything that maps by field
     * name will see error_code and error_msg, not errorCode or errorMsg.
     */
    private int error_code;
    private String error_msg;
    private QRAuthBean data;

    public int getErrorCode() {
        return error_code;
    }

    public void setErrorCode(int error_code) {
        this.error_code = error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public void setErrorMsg(String error_msg) {
        this.error_msg = error_msg;
    }

    /**
     * Returns null until data has been set, so check for null before reading from it.
     */
    public QRAuthBean getData() {
        return data;
    }

    public void setData(QRAuthBean data) {
        this.data = data;
    }

    /**
     * Because the class is static, it can be created without an outer instance. Its fields are
     * package-private, and no conversion to QRAuth is done here.
     */
    public static class QRAuthBean {
        String authID;
        String authUrl;
        int exprect;

        public String getAuthID() {
            return authID;
        }

        public void setAuthID(String authID) {
            this.authID = authID;
        }

        public String getAuthUrl() {
            return authUrl;
        }

        public void setAuthUrl(String authUrl) {
            this.authUrl = authUrl;
        }

        public int getExprect() {
            return exprect;
        }

        public void setExprect(int exprect) {
            this.exprect = exprect;
        }
    }
}
