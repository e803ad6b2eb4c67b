/* Stand-in for the Umeng feedback SDK's notification kinds (see UMFeedbackService). */
package com.umeng.fb;

public enum NotificationType {
	NotificationBar
}
