/*
 * Builds the JSON bodies for account requests and looks up the account endpoints in ServiceConfig.
 * Each builder fills a new AccountParamBean with terminal set to "android" and a mode string
 * naming the operation. It then serializes the bean with a new Gson instance.
 */
package com.welravio.app.digitalcity.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welravio.app.digitalcity.bean.AccountParamBean;

public class AccountParamsJson {

	public static String getSignupUrl() {
        return ServiceConfig.getInstance().getUrl("feed.app.singup");
	}

    public static String getApiUrl() {
        return ServiceConfig.getInstance().getUrl("feed.pre.api.url");
    }

    /**
     * Copies every argument to the bean as given, including nulls; recommendCode is stored as the
     * recommend number. Gson's default configuration leaves null fields out of the output.
     */
    public static String buildSignupJson(String name, String password, String email, String phone, String avatar, String gender, String verifyCode, String recommendCode) {
		Gson gson = new Gson();
		AccountParamBean param = new AccountParamBean();
		param.setTerminal("android");
		param.setMode("signup");
		param.setName(name);
		param.setPassword(password);
		param.setEmail(email);
		param.setPhone(phone);
        param.setAvatar(avatar);
        param.setVerifyCode(verifyCode);
		param.setGender(gender);
		param.setRecommendNo(recommendCode);

		return gson.toJson(param);
	}

	/**
	 * Copies only non-empty arguments, so a partial update sends just the fields the caller filled
	 * in, besides id, mode and terminal. Here name is stored as the nickname, whereas
	 * buildSignupJson sets the name field.
	 */
	public static String buildUpdateAllJson(String uid, String name, String password, String email, String phone, String avatar, String gender, String verifyCode, String oldPassword) {
		Gson gson = new Gson();
		AccountParamBean param = new AccountParamBean();
		param.setTerminal("android");
        param.setMode("updateAll");
		param.setId(uid);
		if (!TextUtils.isEmpty(name)) param.setNickname(name);
        if (!TextUtils.isEmpty(password)) param.setPassword(password);
		if (!TextUtils.isEmpty(email)) param.setEmail(email);
		if (!TextUtils.isEmpty(phone)) param.setPhone(phone);
		if (!TextUtils.isEmpty(avatar)) param.setAvatar(avatar);
		if (!TextUtils.isEmpty(verifyCode)) param.setVerifyCode(verifyCode);
		if (!TextUtils.isEmpty(gender)) param.setGender(gender);
        if (!TextUtils.isEmpty(oldPassword)) param.setOldPassword(oldPassword);

		return gson.toJson(param);
	}

	public static String buildSigninJson(String name, String password) {
		Gson gson = new Gson();
		AccountParamBean param = new AccountParamBean();
		param.setTerminal("android");
        param.setMode("signin");
		param.setName(name);
		param.setPassword(password);

		return gson.toJson(param);
	}

	public static String buildForgotPasswordJson(String phone, String password) {
		Gson gson = new Gson();
		AccountParamBean param = new AccountParamBean();
		param.setTerminal("android");
		param.setMode("forgotpassword");
		param.setPhone(phone);
		param.setPassword(password);

		return gson.toJson(param);
	}
	
    public static String buildUpdateJson(String uid, String colName, String newVal) {
        Gson gson = new Gson();
        AccountParamBean param = new AccountParamBean();
        param.setTerminal("android");
        param.setMode("update");
        param.setType(colName);
        param.setId(uid);
        if (colName.equals("name")) {
            param.setName(newVal);
        } else if(colName.equals("password")) {
        	param.setPassword(newVal);
        } else if(colName.equals("email")) {
	    	param.setEmail(newVal);
	    } else if(colName.equals("phone")) {
	    	param.setPhone(newVal);
        } else if(colName.equals("avatar")) {
        	param.setAvatar(newVal);
	    }
		
		return gson.toJson(param);
	}

	public static String buildFetchSmsCodeJson(String phone) {
		Gson gson = new Gson();
		AccountParamBean param = new AccountParamBean();
		param.setTerminal("android");
		param.setMode("fetchsmscode");
		param.setPhone(phone);

		return gson.toJson(param);
	}

	/**
	 * The SMS code is sent in the same verifyCode field that signup and full update use.
	 */
	public static String buildCheckSmsCodeJson(String phone, String smsCode) {
		Gson gson = new Gson();
		AccountParamBean param = new AccountParamBean();
		param.setTerminal("android");
		param.setMode("checksmscode");
		param.setPhone(phone);
		param.setVerifyCode(smsCode);

		return gson.toJson(param);
	}

}
