/*
 * Holds page addresses built by putting paths after ServerConfig.host, once, when the class is
 * first loaded.
 */
package com.galvonex.utils;

import com.melvenix.android.config.ServerConfig;

public final class NewGuideUrls {
  /**
   * Ends with "isAdmin=", so callers must append the value.
   */
  public static final String useGuideUrl = ServerConfig.host + "/operate/newguys/useGuide.html?_t=201610201054&isAdmin=";
  public static final String caseUrl = ServerConfig.host + "/operate/newguys/case.html?_t=201610201054";
  public static final String appsRoleUrl = ServerConfig.host + "/operate/newguys/apps-role.html?_t=201603231054";
  public static final String commonProblemsUrl = ServerConfig.host + "/operate/newguys/commonProblems.html?_t=201610201054";
  public static final String managerUrl = ServerConfig.host + "/operate/newguys/manager.html";
  public static final String pushPagesUrl = ServerConfig.host + "/operate/newguys/pushPages/index.html";
}
