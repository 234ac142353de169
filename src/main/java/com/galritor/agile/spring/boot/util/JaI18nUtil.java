package com.galritor.agile.spring.boot.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The thread's locale and the library's messages in it. */
public final class JaI18nUtil {

  /**
   * Must be cleared when the request ends, or a pooled thread carries the locale into its next
   * request.
   */
  public static final ThreadLocal<Locale> LocaleThreadLocal = new ThreadLocal<>();

  private static final String BundleName = "i18n.ja-messages";

  /** No fallback to the JVM's locale: without a match the base file is read. */
  private static final ResourceBundle.Control BundleControl =
      ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

  private JaI18nUtil() {
  }

  /** The first locale of an Accept-Language header: "en-US,en;q=0.9" gives en_US. */
  public static Locale parseLocales(String acceptLanguage) {
    // Quality values are ignored and only the first entry counts. An empty header gives the root
    // locale. A null header throws.
    return Locale.forLanguageTag(acceptLanguage.split(",")[0].split(";")[0].trim());
  }

  /** The message of the code in the thread's locale, or the code itself when none has it. */
  public static String getMessage(String code, Object... args) {
    Locale locale = LocaleThreadLocal.get();
    try {
      ResourceBundle bundle =
          ResourceBundle.getBundle(BundleName, null == locale ? Locale.ROOT : locale, BundleControl);
      // MessageFormat needs '' to show a literal quote in a message.
      return MessageFormat.format(bundle.getString(code), args);
    } catch (MissingResourceException ex) {
      return code;
    }
  }
}
