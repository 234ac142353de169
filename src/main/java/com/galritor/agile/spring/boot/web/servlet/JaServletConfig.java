/*
 * Holds settings that Spring Boot binds from properties under the ja.servlet prefix. It has a
 * nested filter section whose passUrls set is exposed through plain getters and setters on the
 * registered component.
 */
package com.galritor.agile.spring.boot.web.servlet;

import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("ja.servlet")
public class JaServletConfig {

    /**
     * Stays null unless some ja.servlet.filter property is supplied.
     */
    private Filter filter;

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }

    public static class Filter {
        /**
         * Bound from ja.servlet.filter.pass-urls; being a Set, repeated entries collapse into one.
         */
        private Set<String> passUrls;

        public void setPassUrls(Set<String> passUrls) {
            this.passUrls = passUrls;
        }

        public Set<String> getPassUrls() {
            return passUrls;
        }
    }
}
