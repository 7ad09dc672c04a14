/*
 * Holds one notification category's name, colour and id, plus whether it is checked, as a
 * serializable bean.
 */
package com.melralor.upn.benefits.model;

import java.io.Serializable;

public class NotificationCateoryVO implements Serializable {

    private String notificationCategory;
    private String notificationCategoryColor;
    private String notificationId;
    /**
     * Selection state, exposed through getIsChecked and setIsChecked rather than the usual
     * isChecked accessor pair.
     */
    private boolean isChecked;

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public String getNotificationCategoryColor() {
        return notificationCategoryColor;
    }

    public void setNotificationCategoryColor(String notificationCategoryColor) {
        this.notificationCategoryColor = notificationCategoryColor;
    }
}
