/*
 * Gson model for a response listing bank transactions: an envelope of error, message and success
 * plus an ArrayList of Datum rows. Each row is a record with ids, amount, taxes, status and
 * several loosely typed references. Every field is public and also has a plain getter and setter
 * with no checks, so both ways of reading give the same value. The @SerializedName keys fix the
 * JSON names, so Java fields can be renamed without changing parsing.
 */
package com.hrm.android.market.Model.UserPanel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBankTransactions {

    @SerializedName("error")
    @Expose
    public Integer error;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("success")
    @Expose
    public Boolean success;
    @SerializedName("data")
    @Expose
    public ArrayList<Datum> data = null;

    public Integer getError() {
        return error;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public ArrayList<Datum> getData() {
        return data;
    }

    public void setData(ArrayList<Datum> data) {
        this.data = data;
    }

    /**
     * An inner (non-static) class, so creating one by hand needs an enclosing GetBankTransactions
     * instance, as in outer.new Datum().
     */
    public class Datum {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("saleOrderId")
        @Expose
        public long saleOrderId;
        @SerializedName("fk_user_id")
        @Expose
        public Integer fk_user_id;
        @SerializedName("payload")
        @Expose
        public String payload;
        @SerializedName("amount")
        @Expose
        public Integer amount;
        @SerializedName("paymentMethod")
        @Expose
        public String paymentMethod;
        @SerializedName("status")
        @Expose
        public String status;
        /**
         * Declared as Object, so Gson fills it with whatever JSON type arrives: under default
         * settings a number becomes a Double, a string a String, an object a map, and null stays
         * null.
         */
        @SerializedName("refId")
        @Expose
        public Object refId;
        /**
         * A primitive double, so a missing key leaves 0.0 and absence cannot be told apart from a
         * zero tax.
         */
        @SerializedName("governmentTax")
        @Expose
        public double governmentTax;
        @SerializedName("municipalityTax")
        @Expose
        public double municipalityTax;
        @SerializedName("purpose")
        @Expose
        public String purpose;
        @SerializedName("resCode")
        @Expose
        public Object resCode;
        @SerializedName("saleReferenceId")
        @Expose
        public Object saleReferenceId;
        /**
         * Integer, so a JSON number with a fraction, such as 1.5, fails parsing instead of being
         * truncated.
         */
        @SerializedName("transactionSource")
        @Expose
        public Integer transactionSource;
        /**
         * Like refId, the remaining Object-typed references keep the raw JSON type, so callers
         * must check the runtime type before casting.
         */
        @SerializedName("transactionType")
        @Expose
        public Object transactionType;
        @SerializedName("fk_book_id")
        @Expose
        public Object fk_book_id;
        @SerializedName("fk_sku_id")
        @Expose
        public Object fk_sku_id;
        @SerializedName("fk_app_id")
        @Expose
        public Integer fk_app_id;
        /**
         * Kept as the raw string from the JSON, with no date parsing here.
         */
        @SerializedName("date")
        @Expose
        public String date;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * Returns the primitive, so a caller cannot tell a missing saleOrderId from an explicit 0.
         */
        public long getSaleOrderId() {
            return saleOrderId;
        }

        public void setSaleOrderId(long saleOrderId) {
            this.saleOrderId = saleOrderId;
        }

        public Integer getFk_user_id() {
            return fk_user_id;
        }

        public void setFk_user_id(Integer fk_user_id) {
            this.fk_user_id = fk_user_id;
        }

        public String getPayload() {
            return payload;
        }

        public void setPayload(String payload) {
            this.payload = payload;
        }

        public Integer getAmount() {
            return amount;
        }

        public void setAmount(Integer amount) {
            this.amount = amount;
        }

        public String getPaymentMethod() {
            return paymentMethod;
        }

        public void setPaymentMethod(String paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Returns the untyped value; for a numeric id this is a Double under default Gson
         * settings, so casting it to Integer throws.
         */
        public Object getRefId() {
            return refId;
        }

        public void setRefId(Object refId) {
            this.refId = refId;
        }

        public double getGovernmentTax() {
            return governmentTax;
        }

        public void setGovernmentTax(double governmentTax) {
            this.governmentTax = governmentTax;
        }

        public double getMunicipalityTax() {
            return municipalityTax;
        }

        public void setMunicipalityTax(double municipalityTax) {
            this.municipalityTax = municipalityTax;
        }

        public String getPurpose() {
            return purpose;
        }

        public void setPurpose(String purpose) {
            this.purpose = purpose;
        }

        public Object getResCode() {
            return resCode;
        }

        public void setResCode(Object resCode) {
            this.resCode = resCode;
        }

        public Object getSaleReferenceId() {
            return saleReferenceId;
        }

        public void setSaleReferenceId(Object saleReferenceId) {
            this.saleReferenceId = saleReferenceId;
        }

        public Integer getTransactionSource() {
            return transactionSource;
        }

        public void setTransactionSource(Integer transactionSource) {
            this.transactionSource = transactionSource;
        }

        public Object getTransactionType() {
            return transactionType;
        }

        public void setTransactionType(Object transactionType) {
            this.transactionType = transactionType;
        }

        public Object getFk_book_id() {
            return fk_book_id;
        }

        public void setFk_book_id(Object fk_book_id) {
            this.fk_book_id = fk_book_id;
        }

        public Object getFk_sku_id() {
            return fk_sku_id;
        }

        public void setFk_sku_id(Object fk_sku_id) {
            this.fk_sku_id = fk_sku_id;
        }

        public Integer getFk_app_id() {
            return fk_app_id;
        }

        public void setFk_app_id(Integer fk_app_id) {
            this.fk_app_id = fk_app_id;
        }

        public String getDate() {
            return date;
        }

        /**
         * Setters store values as given, with no validation or formatting.
         */
        public void setDate(String date) {
            this.date = date;
        }

    }
}
