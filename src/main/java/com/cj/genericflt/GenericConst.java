/*
 * String keys shared by the filter and the tag: init-parameter names, request attribute keys that
 * coordinate one detour, and banner text printed at start-up.
 */
package com.cj.genericflt;

public interface GenericConst {
  public static final String VERSION = "ver. 1.6";
  public static final String CPR = "(c) Example Vendor info@vendor.example ";

  public final static String PREPROCESSOR = "preprocessor";
  public final static String ONCE_PER_SESSION = "oncePerSession";
  public final static String SESSION = "session";

  public static final String ORIGINAL_URI = "cjgnrcfltr2004rgnlr";
  public static final String INJECT_CHAIN = "cjgnrcfltr2004jct";
  public static final String STOP_CHAIN = "cjgnrcfltr2004stp";
}
