/*
 * Holds the signed-in user's session data: token, identity, profile fields, permitted modules,
 * schools with their grade classes, and function code lists. The nested Module, School and
 * ClassData types are Serializable too.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginUser implements Serializable{

    public int userType;
    public String token;
    public String headPhoto;
    public String userId;
    public String account;
    public String realName;
    public ArrayList<Module> modules;
    public ArrayList<School> schools;
    public String schoolName;
    public String nickName;
    public String pwdExpire;
    public String userName;
    public String mobile;
    public ArrayList<String> systemFnCodeList;
    public ArrayList<HomeModule> systemFnList;

    /**
     * Each constructor sets only the account, names and photo. Every other field stays null, and
     * userType stays 0.
     */
    public LoginUser(String account, String realName, String headPhoto) {
        this.account = account;
        this.realName = realName;
        this.headPhoto = headPhoto;
    }
    /**
     * Differs from the three-argument form only by also setting nickName. The order is account,
     * nickName, realName, headPhoto, so two adjacent Strings are easy to swap by mistake.
     */
    public LoginUser(String account, String nickName, String realName, String headPhoto) {
        this.account = account;
        this.nickName = nickName;
        this.realName = realName;
        this.headPhoto = headPhoto;
    }

    public LoginUser(String account, String realName) {
        this.account = account;
        this.realName = realName;
    }


    public static class Module implements Serializable{
        public String id;
        public String perm;
    }

    public static class School implements Serializable {
        public String id;
        public String name;
        public String type;
        public ArrayList<ClassData> gradeClass;
    }

    public static class ClassData implements Serializable {
        public String gradeName;
        public String className;
        public String gradeClassId;
    }
}
