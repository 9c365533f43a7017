/*
 * One credit record, reduced to the string action type it names.
 */
package com.welravio.app.digitalcity.bean.credit;

public class CreditItem {
    private String actionType;

    public String getActionType() {
        return actionType;
    }
}
