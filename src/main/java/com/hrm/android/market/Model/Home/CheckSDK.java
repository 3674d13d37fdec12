/*
 * Request is filled through its setters, and Gson serializes it as the body; the reply is mapped
 * into Response. Both types only hold fields and do no work of their own.
 */
package com.hrm.android.market.Model.Home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the check-SDK call types: the device description sent, and the download link returned.
 */
public class CheckSDK {

    /**
     * The device the download is for.
     */
    public static class Request {

        @SerializedName("packageId")
        @Expose
        public String packageId;
        /**
         * The Java field is named SDK so that it matches the JSON key; it stays 0 until setSDK is
         * called.
         */
        @SerializedName("SDK")
        @Expose
        public int SDK;
        /**
         * With Gson's default settings, fields that are still null are left out, so an unset arch
         * or dpi is not sent at all.
         */
        @SerializedName("arch")
        @Expose
        public String arch;
        @SerializedName("dpi")
        @Expose
        public String dpi;

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public void setSDK(int SDK) {
            this.SDK = SDK;
        }

        public void setArch(String arch) {
            this.arch = arch;
        }

        public void setDpi(String dpi) {
            this.dpi = dpi;
        }
    }

    /**
     * success is 1 when a compatible file exists; link is then a path under URL_FILE_HOST.
     */
    public static class Response {

        /**
         * A primitive, so it is 0 when the key is absent, and 0 reads the same as no compatible
         * file.
         */
        @SerializedName("success")
        @Expose
        public int success;
        @SerializedName("link")
        @Expose
        public String link;
        /**
         * "no compatible device" when no file fits the device.
         */
        @SerializedName("err")
        @Expose
        public String err;

        public int getSuccess() {
            return success;
        }

        public String getLink() {
            return link;
        }

        public String getErr() {
            return err;
        }
    }
}
