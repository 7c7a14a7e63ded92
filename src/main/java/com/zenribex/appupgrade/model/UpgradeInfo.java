package com.zenribex.appupgrade.model;

import java.util.List;

/**
 * The cloud's answer to the latest-version query, read by Gson. errorCode 0 means the query
 * succeeded; status 1 means a newer version exists, force 1 that it must be installed.
 */
public class UpgradeInfo {

    private int errorCode;
    private DataBean data;

    public int getErrorCode() {
        return errorCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        private int force;
        private VersionInfoBean versionInfo;

        public int getStatus() {
            return status;
        }

        public int getForce() {
            return force;
        }

        public VersionInfoBean getVersionInfo() {
            return versionInfo;
        }

        public static class VersionInfoBean {
            private String version;
            /** Where the new APK is downloaded from. */
            private String url;
            private List<DescriptionBean> description;

            public String getVersion() {
                return version;
            }

            public String getUrl() {
                return url;
            }

            public List<DescriptionBean> getDescription() {
                return description;
            }

            public static class DescriptionBean {
                private String description;

                public String getDescription() {
                    return description;
                }
            }
        }
    }
}
