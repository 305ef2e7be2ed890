/*
 * Supplies app settings read from Android string and bool resources. Most are cached in fields on
 * first access, so later calls skip the lookup. resolveLanguage combines the device locale with
 * the allowed and preferred content languages to choose the language content is requested in.
 */
package de.mirorix.application;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DebugLog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppConfig extends BaseConfig {

    /**
     * Each cached field stays null until its getter first runs. A resource that yields null is not
     * cached, so it is looked up again on the next call.
     */
    private String projectId;
    private String apiKey;
    private String uriScheme;
    private String secondUriScheme;
    private List<String> allowedContentLanguages;
    private String preferredContentLanguage;
    /**
     * Boxed so that null can mean not loaded yet, as distinct from a loaded false.
     */
    private Boolean useLanguageFallback = null;

    public String getProjectId() {
        if (this.projectId == null)
            this.projectId = getStringResource(R.string.project_id);
        return this.projectId;
    }

    public String getApiKey() {
        if (this.apiKey == null)
            this.apiKey = getStringResource(R.string.api_key);
        return this.apiKey;
    }

    public String getUriScheme() {
        if (this.uriScheme == null)
            this.uriScheme = getStringResource(R.string.uri_scheme);
        return this.uriScheme;
    }

    public String getSecondUriScheme() {
        if (this.secondUriScheme == null)
            this.secondUriScheme = getStringResource(R.string.second_uri_scheme);
        return this.secondUriScheme;
    }

    /**
     * Unlike the getters above, this reads the resource on every call.
     */
    public String getAccountType() {
        return getStringResource(R.string.account_type);
    }

    /**
     * Example: with allowed "de,en" and preferred "en", device "fr" gives "en" and device "de"
     * gives "de". At least one allowed entry is required for the last branch.
     */
    public String resolveLanguage() {
        String language = Locale.getDefault().getLanguage();
        DebugLog.debug(AppConfig.this.getClass(), "current language " + language);

        if (getAllowedContentLanguages().contains(language)) {
            DebugLog.debug(AppConfig.this.getClass(), "getLanguage: takes allowed content language");
        } else if (getAllowedContentLanguages().contains(getPreferredContentLanguage())) {
            DebugLog.debug(AppConfig.this.getClass(), "getLanguage: takes preferred content language");
            language = getPreferredContentLanguage();
        } else {
            DebugLog.debug(AppConfig.this.getClass(), "getLanguage: takes first allowed content language");
            language = getAllowedContentLanguages().get(0);
        }

        return language;
    }

    public List<String> getAllowedContentLanguages() {
        if (this.allowedContentLanguages == null) {
            String languages = getStringResource(R.string.allowed_content_language_codes);
            // The string is split on commas without trimming, so "de, en" holds " en", which never
            // equals a locale code. A null resource gives an empty list.
            this.allowedContentLanguages = Arrays.asList(languages != null ? languages.split(",") : new String[0]);
        }
        return this.allowedContentLanguages;
    }

    public String getPreferredContentLanguage() {
        if (this.preferredContentLanguage == null) {
            this.preferredContentLanguage = getStringResource(R.string.preferred_content_language_code);
            // A missing or blank resource falls back to "en", and that fallback is cached like any
            // other value.
            if (this.preferredContentLanguage == null || this.preferredContentLanguage.trim().equals("")) {
                this.preferredContentLanguage = "en";
            }
        }
        return this.preferredContentLanguage;
    }

    public boolean isUseLanguageFallback() {
        if (useLanguageFallback == null) {
            this.useLanguageFallback = getBooleanResource(R.bool.use_language_fallback);
        }
        return this.useLanguageFallback;
    }
}
