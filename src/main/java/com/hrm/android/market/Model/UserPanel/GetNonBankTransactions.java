/*
 * Gson maps one page of the user's non-bank transactions onto this class: a data array of entries,
 * each with a price, a credit, a time and an expiry.
 */
package com.hrm.android.market.Model.UserPanel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of one page of the user's non-bank transactions.
 */
public class GetNonBankTransactions {

    @SerializedName("data")
    @Expose
    public ArrayList<Datum> data = null;

    public ArrayList<Datum> getData() {
        return data;
    }

    /**
     * One transaction; amounts are in rials.
     */
    public static class Datum {

        /**
         * Integer, so a missing value reads as null, not 0.
         */
        @SerializedName("price")
        @Expose
        public Integer price;
        @SerializedName("credit")
        @Expose
        public Integer credit;
        /**
         * Both times stay strings as sent; no parsing happens here.
         */
        @SerializedName("datetime")
        @Expose
        public String datetime;
        @SerializedName("expire")
        @Expose
        public String expire;

        public Integer getPrice() {
            return price;
        }

        public Integer getCredit() {
            return credit;
        }

        public String getDatetime() {
            return datetime;
        }

        public String getExpire() {
            return expire;
        }
    }
}
