package com.elvolor.lyfebucket.circlemenu;

/**
 * Type of NotificationActivity.listAdapter, a field nothing assigns or reads; the notification
 * rows are drawn by NotificationLazy.
 */
public class LazyClass {
}
