/*
 * Serves as the signed-in user, a comment author and an app owner alike, so object fields may be
 * null and id 0 when a view leaves them out. The setters cover what the client changes locally:
 * id, first name, phone, credit and SMS charging.
 */
package com.hrm.android.market.app;

import java.io.Serializable;

/**
 * A user of the market: the signed-in user, a comment's author or an app's developer.
 */
public class User implements Serializable {

    private long id;
    private String username;
    private String email;
    private String firstname;
    private String lastname;
    private String tel;
    private String gender;
    private String developerName;
    /**
     * The credit in toman; null when the server did not send it.
     */
    private Long credit;
    /**
     * Boxed, so besides true and false it can be null when the server leaves the value out.
     */
    private Boolean smsChargeActivated;
    /**
     * The access token has a getter only, so its value comes from the server data and is never
     * changed here.
     */
    private String xAccessToken;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getGender() {
        return gender;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public Long getCredit() {
        return credit;
    }

    public void setCredit(Long credit) {
        this.credit = credit;
    }

    public Boolean getSmsChargeActivated() {
        return smsChargeActivated;
    }

    public void setSmsChargeActivated(Boolean smsChargeActivated) {
        this.smsChargeActivated = smsChargeActivated;
    }

    public String getxAccessToken() {
        return xAccessToken;
    }
}
