/*
 * Holds one language as a code and a display name. Identity rests on the code alone, so two
 * instances with the same code but different names count as one set entry, and a null code matches
 * only another null code.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;
import java.util.Objects;

/**
 * A language the reseller offers. Equal when the language codes are equal, so it can go into a
 * HashSet.
 */
public class LanguageDTO implements Serializable {
    private String languageCode;
    private String name;

    public LanguageDTO() {
    }

    public LanguageDTO(String languageCode, String name) {
        this.languageCode = languageCode;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LanguageDTO)) return false;
        return Objects.equals(languageCode, ((LanguageDTO) o).languageCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(languageCode);
    }

    @Override
    public String toString() {
        // Falls back to the code when no name was set, so a language known only by its code still
        // shows readable text.
        return name != null ? name : languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
