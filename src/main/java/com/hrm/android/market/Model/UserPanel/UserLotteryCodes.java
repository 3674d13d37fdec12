/*
 * Gson maps the response's "data" array onto a list of Datum entries. Each entry holds four string
 * fields that are read through plain getters, and @Expose marks every field for serializers that
 * filter on it.
 */
package com.hrm.android.market.Model.UserPanel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of one page of the user's lottery codes.
 */
public class UserLotteryCodes {

    /**
     * This stays null when the response has no "data" key, so getData can return null instead of
     * an empty list.
     */
    @SerializedName("data")
    @Expose
    public ArrayList<Datum> data = null;

    public ArrayList<Datum> getData() {
        return data;
    }

    /**
     * One lottery code.
     */
    public static class Datum {

        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("code")
        @Expose
        public String code;
        @SerializedName("per")
        @Expose
        public String per;
        @SerializedName("date")
        @Expose
        public String date;

        public String getTitle() {
            return title;
        }

        public String getCode() {
            return code;
        }

        public String getPer() {
            return per;
        }

        public String getDate() {
            return date;
        }
    }
}
