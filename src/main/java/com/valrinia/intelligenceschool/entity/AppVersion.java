/*
 * Published app version details; force and updateFlag are held as ints, not booleans.
 */
package com.valrinia.intelligenceschool.entity;

public class AppVersion {
    public int versionCode;
    public String versionName;
    public int force;
    public String url;
    public String publishTime;
    public String versionTip;
    public int updateFlag;
}
