/*
 * Checks a proposed folder name by testing that nothing with that name exists yet in the chooser's
 * current directory.
 */
package de.mirorix.saveoffline;

import de.mirorix.views.TitleValidator;

import java.io.File;

class NameAvailabilityValidator implements TitleValidator {

    final DirectoryChooserFragment dialog;

    NameAvailabilityValidator(DirectoryChooserFragment owner) {
        dialog = owner;
    }

    @Override
    public boolean validate(String title) {
        return !(new File(dialog.currentDirectory, title).exists());
    }

}
