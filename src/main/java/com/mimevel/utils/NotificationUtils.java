package com.mimevel.utils;

/**
 * Notification holder type. TestActivity_1 only declares a field of this type and never calls
 * it; notifications are posted by {@link NotificationHelper}.
 */
public class NotificationUtils {
}
