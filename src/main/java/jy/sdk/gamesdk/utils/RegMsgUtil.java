/*
 * Validates phone numbers, verification codes, account names and passwords for registration and
 * login forms. Apart from checkPhone, which returns a boolean, each check method returns the
 * message for the first rule the input breaks, or null when the input passes, so callers can show
 * the string directly and treat null as success.
 */
package jy.sdk.gamesdk.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegMsgUtil {

    public static boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return false;

        // The pattern is anchored at both ends, so find() acts as a full match: exactly 11 digits,
        // a leading 1 and a second digit from 2 to 9. For example, "13800000000" passes, while
        // "10800000000" and "1380000000" fail.
        Pattern pattern = Pattern.compile("^1[23456789]\\d{9}$");
        Matcher matcher = pattern.matcher(phone);
        if (matcher.find()) {
            return true;
        }

        return false;
    }

    public static String checkPhoneVcode(String phone, String vcode) {
        if (TextUtils.isEmpty(phone)) {
            return "手机号码不能为空";
        }

        if(!checkPhone(phone)){
            return "手机号格式错误";
        }
        // A code only needs to be non-empty and at least 4 characters long; there is no upper
        // limit and no digit check.
        if (TextUtils.isEmpty(vcode) || vcode.length() < 4) {
            return "请输入验证码";
        }

        return null;
    }


    public static String checkUserNameReg(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return "账号不能为空";
        } else if (userName.length() > 10|| userName.length()<6) {
            return "账号应为6-10位";
        } else {
            // Only the first character is tested, so "a12_45" passes while "123456" fails.
            Pattern uName = Pattern.compile("^[a-zA-Z]");
            Matcher uMatcher = uName.matcher(userName);
            if (!uMatcher.find()) {
                return "账号应以字母开头";
            }
        }
        return null;
    }

    public static String checkUserNameLogin(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return "账号输入为空";
        } else if (userName.length() > 12 || userName.length()<4) {
            return "账号应为4-12位";
        }
        return null;
    }

    public static String checkPasswordReg(String password) {
        if (TextUtils.isEmpty(password)) {
            return "密码输入为空";
        } else if (password.length() > 16 ||password.length()<6) {
            return "密码应为6-16位";
        }
        return null;
    }

    public static String checkPasswordLogin(String password) {
        if (TextUtils.isEmpty(password)) {
            return "密码不能为空";
        } else if (password.length() > 16 ||password.length()<4) {
            return "密码应为4-16位";
        }

        return null;
    }

    public static String checkPassword(String pwd, String surePwd) {
        // The empty check runs before equals, so neither string can be null there; length is
        // tested only on pwd because the two are already equal.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(surePwd)) {
            return "密码或确认密码输入为空";
        } else if (!pwd.equals(surePwd)) {
            return "两次密码输入不一致";
        } else if (pwd.length() > 16 || pwd.length()<6) {
            return "密码应为6-16位";
        }
        return null;
    }
}
