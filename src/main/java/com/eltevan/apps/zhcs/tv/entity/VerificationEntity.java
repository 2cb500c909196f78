/*
 * Holds a flat record of eighteen string properties, each reached only through its own getter and
 * setter. No checks, defaults or logic sit between them, and nothing ties one field to another.
 * Callers may set and read fields in any order, and a field that was never set reads back as null.
 */
package com.eltevan.apps.zhcs.tv.entity;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so Java derives one from the class's
 * shape. Adding, removing or renaming a field changes that value, and copies serialized before the
 * change will no longer deserialize.
 */
public class VerificationEntity implements Serializable{
    private String ac0125;
    private String ac0133;
    private String ad0101;
    private String attestationn;
    /**
     * Counts are stored as text like every other field here, so a caller that wants a number must
     * parse it and handle null or non-numeric content itself.
     */
    private String carcount;
    private String customerid;
    private String driverslicensecount;
    private String fileName;
    private String graden;
    /**
     * The is-prefixed flags are strings, not booleans. Compare them by string value, and expect
     * null when the setter was never called.
     */
    private String isinoutmanager;
    private String ispolice;
    private String isreporter;
    private String isverifysfxx;
    private String msg;
    /**
     * success is also a string, so any test on it is a string comparison rather than a boolean
     * check.
     */
    private String success;
    private String userid;
    private String username;
    /**
     * signtime keeps whatever text the setter received; no date format is parsed or enforced.
     */
    private String signtime;

    public String getAc0125() {
        return ac0125;
    }

    public void setAc0125(String ac0125) {
        this.ac0125 = ac0125;
    }

    public String getAc0133() {
        return ac0133;
    }

    public void setAc0133(String ac0133) {
        this.ac0133 = ac0133;
    }

    public String getAd0101() {
        return ad0101;
    }

    public void setAd0101(String ad0101) {
        this.ad0101 = ad0101;
    }

    public String getAttestationn() {
        return attestationn;
    }

    public void setAttestationn(String attestationn) {
        this.attestationn = attestationn;
    }

    public String getCarcount() {
        return carcount;
    }

    public void setCarcount(String carcount) {
        this.carcount = carcount;
    }

    public String getCustomerid() {
        return customerid;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public String getDriverslicensecount() {
        return driverslicensecount;
    }

    public void setDriverslicensecount(String driverslicensecount) {
        this.driverslicensecount = driverslicensecount;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getGraden() {
        return graden;
    }

    public void setGraden(String graden) {
        this.graden = graden;
    }

    public String getIsinoutmanager() {
        return isinoutmanager;
    }

    public void setIsinoutmanager(String isinoutmanager) {
        this.isinoutmanager = isinoutmanager;
    }

    public String getIspolice() {
        return ispolice;
    }

    public void setIspolice(String ispolice) {
        this.ispolice = ispolice;
    }

    public String getIsreporter() {
        return isreporter;
    }

    public void setIsreporter(String isreporter) {
        this.isreporter = isreporter;
    }

    public String getIsverifysfxx() {
        return isverifysfxx;
    }

    public void setIsverifysfxx(String isverifysfxx) {
        this.isverifysfxx = isverifysfxx;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSigntime() {
        return signtime;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }
}
