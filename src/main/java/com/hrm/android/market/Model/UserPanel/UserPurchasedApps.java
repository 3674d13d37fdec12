/*
 * Gson model for a response listing purchased apps: an envelope of error, message and success plus
 * an ArrayList of Datum records. Each record uses the same JSON keys as GetBankTransactions.Datum
 * and adds a nested App object under the key App. App carries a title, a titleFa string and a
 * package id. Some types differ from the bank model: saleOrderId and transactionSource are Object
 * here, and the taxes are float. All accessors are plain pass-through getters and setters.
 */
package com.hrm.android.market.Model.UserPanel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPurchasedApps {

    @SerializedName("error")
    @Expose
    public Integer error;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("success")
    @Expose
    public Boolean success;
    /**
     * Null until Gson reads a data key; an empty JSON array becomes an empty ArrayList.
     */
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
     * Inner class filled from the JSON object under Datum's App key; any key missing there leaves
     * its field null.
     */
    public class App {

        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("titleFa")
        @Expose
        public String titleFa;
        @SerializedName("packageId")
        @Expose
        public String packageId;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleFa() {
            return titleFa;
        }

        public void setTitleFa(String titleFa) {
            this.titleFa = titleFa;
        }

        /**
         * Returns the package id string exactly as sent; nothing here checks its format.
         */
        public String getPackageId() {
            return packageId;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

    }

    /**
     * Inner (non-static) class, so building one by hand needs an enclosing instance, as in
     * response.new Datum().
     */
    public class Datum {

        @SerializedName("id")
        @Expose
        public Integer id;
        /**
         * Object-typed, so a numeric saleOrderId arrives as a Double under default Gson settings,
         * and a double holds integers exactly only up to 2^53.
         */
        @SerializedName("saleOrderId")
        @Expose
        public Object saleOrderId;
        @SerializedName("fk_user_id")
        @Expose
        public Integer fk_user_id;
        @SerializedName("payload")
        @Expose
        public String payload;
        /**
         * Integer, so a fractional JSON amount such as 10.5 makes parsing fail.
         */
        @SerializedName("amount")
        @Expose
        public Integer amount;
        @SerializedName("paymentMethod")
        @Expose
        public String paymentMethod;
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("refId")
        @Expose
        public Object refId;
        /**
         * A primitive float, so a missing key leaves 0.0f, and a value such as 0.1 is held only to
         * float precision.
         */
        @SerializedName("governmentTax")
        @Expose
        public float governmentTax;
        @SerializedName("municipalityTax")
        @Expose
        public float municipalityTax;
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
         * Object here, where GetBankTransactions uses Integer, so the raw JSON type is kept and
         * callers must check it before casting.
         */
        @SerializedName("transactionSource")
        @Expose
        public Object transactionSource;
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
         * Raw date string from the JSON, stored unparsed.
         */
        @SerializedName("date")
        @Expose
        public String date;
        /**
         * The JSON key is the capitalised App; a record without it leaves app null, so callers
         * must check before reading its title.
         */
        @SerializedName("App")
        @Expose
        public App app;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * Returns the untyped value; casting it straight to Long or Integer fails when Gson
         * produced a Double.
         */
        public Object getSaleOrderId() {
            return saleOrderId;
        }

        public void setSaleOrderId(Object saleOrderId) {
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

        public Object getRefId() {
            return refId;
        }

        public void setRefId(Object refId) {
            this.refId = refId;
        }

        /**
         * Returns the primitive, so a missing tax reads as 0 rather than null.
         */
        public float getGovernmentTax() {
            return governmentTax;
        }

        public void setGovernmentTax(float governmentTax) {
            this.governmentTax = governmentTax;
        }

        public float getMunicipalityTax() {
            return municipalityTax;
        }

        public void setMunicipalityTax(float municipalityTax) {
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

        /**
         * Untyped like the other Object getters below it; a numeric value needs ((Number)
         * value).intValue() rather than a direct Integer cast.
         */
        public Object getTransactionSource() {
            return transactionSource;
        }

        public void setTransactionSource(Object transactionSource) {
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

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * May return null when the response left out App.
         */
        public App getApp() {
            return app;
        }

        /**
         * Setters store the given value as is, null included, without checks.
         */
        public void setApp(App app) {
            this.app = app;
        }

    }
}
