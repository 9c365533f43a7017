/*
 * Profile of one user: id, name, head image, signature, date, credit, attention and fan counts,
 * and an attention flag.
 */
package com.welravio.app.digitalcity.bean.follow;

public class User {
    /**
     * Primitive flags and counts read false or 0 when never set, which looks the same as a real
     * false or zero.
     */
    private boolean attention;
    private int attentionCount;
    private int credit;
    private String date;
    private int fansCount;
    private String signature;
    private String uHead;
    private String uName;
    private String uid;

    public boolean isAttention() {
        return attention;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public int getCredit() {
        return credit;
    }

    public String getDate() {
        return date;
    }

    public int getFansCount() {
        return fansCount;
    }

    public String getSignature() {
        return signature;
    }

    public String getuHead() {
        return uHead;
    }

    /**
     * Only uHead and uName are writable; uid has no setter.
     */
    public void setuHead(String uHead) {
        this.uHead = uHead;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuid() {
        return uid;
    }
}
