/*
 * Accepts file names ending in prefix, a dash and suffix. DetailedOoiStore passes the language and
 * id, so "de" and "42" accept any name ending "de-42".
 */
package de.mirorix.api;

import java.io.File;
import java.io.FilenameFilter;

final class IdSuffixFilter implements FilenameFilter {

    final String prefix;
    final String suffix;

    IdSuffixFilter(final String prefix, final String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public boolean accept(final File dir, final String filename) {
        return filename.endsWith(prefix + "-" + suffix);
    }
}
