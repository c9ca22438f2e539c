/*
 * Defines a nested permission class holding one permission name as a string constant.
 */
package com.seldalio;

/**
 * 权限申请
 */

public final class Manifest {

  public static final class permission {

    public static final String JPUSH_MESSAGE = "com.seldalio.permission.JPUSH_MESSAGE";
  }
}
