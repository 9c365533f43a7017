/*
 * Carries account data both ways: setters fill it for Gson to serialize as a request, and getters
 * read the fields Gson filled from a reply. Field names are the JSON keys, so renaming a field
 * changes what goes over the wire.
 */
package com.welravio.app.digitalcity.bean;

// Account request (Gson toJson) and account reply; reference-typed fields so unset ones stay out of the JSON.
public class AccountParamBean {
    private String avatar;
    private String avatarImg;
    /**
     * Boxed so that an absent credit stays distinct from zero inside the object.
     */
    private Integer credit;
    private String email;
    private String gender;
    private String id;
    /**
     * RegisterActivity shows this text unchanged when signup fails.
     */
    private String message;
    private String mode;
    private String name;
    private String nickname;
    private String oldPassword;
    private String password;
    private String phone;
    private String recommendNo;
    private String signature;
    /**
     * RegisterActivity treats only "success" as a successful signup.
     */
    private String status;
    private String terminal;
    /**
     * Saved to preferences after signup, together with id, nickname, phone and avatarImg.
     */
    private String token;
    private String type;
    private String verifyCode;

    public int getCredit() {
        // A reply without credit gives 0; a reply with 15 gives 15.
        return credit == null ? 0 : credit;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRecommendNo(String recommendNo) {
        this.recommendNo = recommendNo;
    }

    public String getSignature() {
        return signature;
    }

    public String getStatus() {
        return status;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getToken() {
        return token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
