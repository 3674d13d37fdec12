/*
 * Gson model for a response listing purchased videos: an envelope of error, message and success
 * plus a List of Datum records. The records use the same transaction keys as the other user-panel
 * responses, plus fk_video_id and a nested Video object under the key Video. Video holds an image
 * string, a slug and a name. Java fields here use camelCase names such as fkUserId, while
 * @SerializedName keeps the snake_case JSON keys, so renaming a field does not change parsing. The
 * taxes are Integer here.
 */
package com.hrm.android.market.Model.UserPanel;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPurchasedVideos {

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
     * Declared as List, and Gson supplies an ArrayList under default settings; it is null only
     * when the data key is absent.
     */
    @SerializedName("data")
    @Expose
    public List<Datum> data = null;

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

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    /**
     * Inner class filled from the object under Datum's Video key; missing keys leave its strings
     * null.
     */
    public class Video {

        @SerializedName("image")
        @Expose
        public String image;

        @SerializedName("slug")
        @Expose
        public String slug;

        @SerializedName("name")
        @Expose
        public String name;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the slug as sent; it is not built from name here.
         */
        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

    }

    /**
     * Inner (non-static) class, so creating one by hand needs an outer instance, as in
     * response.new Datum().
     */
    public class Datum {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("saleOrderId")
        @Expose
        public Object saleOrderId;
        /**
         * The field name differs from the JSON key fk_user_id; the annotation, not the field name,
         * decides the mapping.
         */
        @SerializedName("fk_user_id")
        @Expose
        public Integer fkUserId;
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
        @SerializedName("refId")
        @Expose
        public Object refId;
        /**
         * Integer, so a tax sent with a fraction such as 2.5 makes parsing fail, while
         * GetBankTransactions accepts it as a double.
         */
        @SerializedName("governmentTax")
        @Expose
        public Integer governmentTax;
        @SerializedName("municipalityTax")
        @Expose
        public Integer municipalityTax;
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
         * Object keeps whatever JSON type arrives, and numbers come back as Double under default
         * Gson settings.
         */
        @SerializedName("transactionSource")
        @Expose
        public Object transactionSource;
        @SerializedName("transactionType")
        @Expose
        public Object transactionType;
        @SerializedName("fk_book_id")
        @Expose
        public Object fkBookId;
        @SerializedName("fk_sku_id")
        @Expose
        public Object fkSkuId;
        @SerializedName("fk_app_id")
        @Expose
        public Integer fkAppId;
        /**
         * Object-typed video reference; check its runtime type before using it as a number or a
         * string.
         */
        @SerializedName("fk_video_id")
        @Expose
        public Object fkVideoId;
        @SerializedName("date")
        @Expose
        public String date;
        /**
         * The JSON key is the capitalised Video; a record without it leaves video null.
         */
        @SerializedName("Video")
        @Expose
        public Video video;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * Untyped; a numeric order id is a Double by default, so use ((Number) value).longValue()
         * rather than a cast to Long.
         */
        public Object getSaleOrderId() {
            return saleOrderId;
        }

        public void setSaleOrderId(Object saleOrderId) {
            this.saleOrderId = saleOrderId;
        }

        public Integer getFkUserId() {
            return fkUserId;
        }

        public void setFkUserId(Integer fkUserId) {
            this.fkUserId = fkUserId;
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
         * Returns a boxed Integer, so unboxing it for arithmetic throws NullPointerException when
         * the key was missing.
         */
        public Integer getGovernmentTax() {
            return governmentTax;
        }

        public void setGovernmentTax(Integer governmentTax) {
            this.governmentTax = governmentTax;
        }

        public Integer getMunicipalityTax() {
            return municipalityTax;
        }

        public void setMunicipalityTax(Integer municipalityTax) {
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
         * Untyped like the other Object getters, so the caller must check the runtime type.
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

        public Object getFkBookId() {
            return fkBookId;
        }

        public void setFkBookId(Object fkBookId) {
            this.fkBookId = fkBookId;
        }

        public Object getFkSkuId() {
            return fkSkuId;
        }

        public void setFkSkuId(Object fkSkuId) {
            this.fkSkuId = fkSkuId;
        }

        public Integer getFkAppId() {
            return fkAppId;
        }

        public void setFkAppId(Integer fkAppId) {
            this.fkAppId = fkAppId;
        }

        /**
         * May hold a Double, a String or null depending on the JSON, and nothing here converts it.
         */
        public Object getFkVideoId() {
            return fkVideoId;
        }

        public void setFkVideoId(Object fkVideoId) {
            this.fkVideoId = fkVideoId;
        }

        /**
         * Returns the date exactly as the JSON sent it, with no parsing or time zone handling
         * here.
         */
        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * Returns null when the response had no Video object, so check before reading its name or
         * image.
         */
        public Video getVideo() {
            return video;
        }

        /**
         * Setters store values unchanged, null included.
         */
        public void setVideo(Video video) {
            this.video = video;
        }

    }
}
