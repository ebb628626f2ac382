/*
 * Keeps app-wide static state: seven booleans marking which screen is active, plus a shared image
 * path list. Each setter except setNote makes exactly one flag true and the other six false, so
 * whichever was called last wins. setNote clears all seven.
 */
package com.elvolor.lyfebucket.pojo;

import java.util.ArrayList;

public class Constants {

 /**
  * These are static and mutable, so every class reads and writes the same values; all start false.
  */
 public static boolean isBookList = false,isNotification = false,isNewsFeed = false,isTab3 = false,isFriendsList = false,isAllImages = false, isAllVideos = false;
 /**
  * Null until some caller assigns a list.
  */
 public static ArrayList<String> imagePath;

 public static void setBook()
 {
  isBookList = true;
  isNotification = false;
  isNewsFeed = false;
  isTab3 = false;
  isFriendsList = false;
  isAllImages = false;
  isAllVideos = false;
 }

 public static void setNotif()
 {
  isBookList = false;
  isNotification = true;
  isNewsFeed = false;
  isTab3 = false;
  isFriendsList = false;
  isAllImages = false;
  isAllVideos = false;
 }

 public static void setNews()
 {
  isBookList = false;
  isNotification = false;
  isNewsFeed = true;
  isTab3 = false;
  isFriendsList = false;
  isAllImages = false;
  isAllVideos = false;
 }

 public static void setTab3()
 {
  isBookList = false;
  isNotification = false;
  isNewsFeed = false;
  isTab3 = true;
  isFriendsList = false;
  isAllImages = false;
  isAllVideos = false;
 }

 public static void setFriends()
 {
  isBookList = false;
  isNotification = false;
  isNewsFeed = false;
  isTab3 = false;
  isFriendsList = true;
  isAllImages = false;
  isAllVideos = false;
 }

 public static void setImages()
 {
  isBookList = false;
  isNotification = false;
  isNewsFeed = false;
  isTab3 = false;
  isFriendsList = false;
  isAllImages = true;
  isAllVideos = false;
 }

 public static void setVideos()
 {
  isBookList = false;
  isNotification = false;
  isNewsFeed = false;
  isTab3 = false;
  isFriendsList = false;
  isAllImages = false;
  isAllVideos = true;
 }

 /**
  * Unlike the other setters, this one turns every flag off, leaving no screen marked active.
  */
 public static void setNote()
 {
  isBookList = false;
  isNotification = false;
  isNewsFeed = false;
  isTab3 = false;
  isFriendsList = false;
  isAllImages = false;
  isAllVideos = false;
 }
}
