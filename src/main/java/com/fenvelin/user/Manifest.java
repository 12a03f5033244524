package com.fenvelin.user;

public final class Manifest {
  public static final class permission {
    /**
     * The permission name is prefixed with the application id, com.fenvelin.user.
     */
    public static final String JPUSH_MESSAGE="com.fenvelin.user.permission.JPUSH_MESSAGE";
  }
}
