/*
 * Carries a request locale through a string map. Inherit parses the accept-language entry and
 * stores the locale in JaI18nUtil's thread-local and Spring's LocaleContextHolder, transmit writes
 * the thread-local locale out under three keys, and remove clears both holders.
 */
package com.galritor.agile.spring.boot.core.context;

import com.galritor.agile.framework.core.context.JaMapContextLink;
import com.galritor.agile.framework.core.context.biz.JaCoreContextEntity;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.spring.boot.util.JaI18nUtil;

import java.util.Locale;
import java.util.Map;

import org.springframework.context.i18n.LocaleContextHolder;

public class AcceptLanguageContextLink implements JaMapContextLink<JaCoreContextEntity> {

    @Override
    public void inherit(Map<String, String> source, JaCoreContextEntity context) {
        String language = source.get("accept-language");
        // fall back to the capitalized header name
        if (JaStringUtil.isEmpty(language)) {
            language = source.get("Accept-Language");
        }
        // When neither key has a value, any locale already held by this thread is left unchanged.
        if (JaStringUtil.isNotEmpty(language)) {
            Locale locale = JaI18nUtil.parseLocales(language);
            JaI18nUtil.LocaleThreadLocal.set(locale);
            LocaleContextHolder.setLocale(locale);
        }
    }

    @Override
    public void transmit(JaCoreContextEntity source, Map<String, String> target) {
        // The source entity is not read; only the thread-local locale is sent.
        Locale locale = JaI18nUtil.LocaleThreadLocal.get();
        if (null != locale) {
            // A language tag uses a hyphen, such as en-US, while toString below gives en_US.
            transmit(target, "accept-language", locale.toLanguageTag());
            transmit(target, "locale", locale.toString());
            transmit(target, "lang", locale.toString());
        }
    }


    /**
     * Clears both stores that inherit sets, so a reused thread does not keep an earlier locale.
     */
    public void remove() {
        JaI18nUtil.LocaleThreadLocal.remove();
        LocaleContextHolder.resetLocaleContext();
    }
}
