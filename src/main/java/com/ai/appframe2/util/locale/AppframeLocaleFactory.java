package com.ai.appframe2.util.locale;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * The framework's messages, from the bundle i18n/appframe.
 */
public final class AppframeLocaleFactory {
  public static final String BUNDLE_NAME = "i18n.appframe";

  private AppframeLocaleFactory() {
  }

  public static String getResource(String key) {
    return getResource(key, null);
  }

  /**
   * the message of the key with {0}, {1}... filled from args; an unknown key gives the key and its args
   */
  public static String getResource(String key, Object[] args) {
    try {
      String pattern = ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
      return args == null ? pattern : MessageFormat.format(pattern, args);
    }
    catch (MissingResourceException ex) {
      return args == null ? key : key + " " + StringUtils.join(args, ",");
    }
  }
}
