/*
 * Fluent builder that collects dialog options in fields and, on build, copies every one into an
 * arguments Bundle under the keys AlertDialogFragment reads back in onCreateDialog. Each setter
 * returns the builder so calls chain. Int resource ids default to 0, which the dialog treats as
 * unset, and text fields default to null. The shorter overloads such as setTitle(int) or setItems
 * only forward to the longer setters. Each build creates a fresh fragment, so one builder can
 * produce several dialogs.
 */
package de.mirorix.fragments;

import android.os.Bundle;

import de.mirorix.activities.BaseActivity;
import de.mirorix.bundles.MenuTree;

import java.util.List;

public class AlertDialogBuilder {

    private int titleId = 0;
    private CharSequence title = null;
    private int messageId = 0;
    private CharSequence message = null;
    private int positiveButtonId = 0;
    private CharSequence positiveButtonText = null;
    private int negativeButtonId = 0;
    private boolean cancelable = false;
    /**
     * Either set directly or built by setMenuItems; whichever of the two runs later replaces the
     * earlier tree.
     */
    private MenuTree menuTree = null;
    private boolean showCheckbox = false;
    private boolean checkboxSelected = false;
    private int checkboxTextId = 0;
    private CharSequence checkboxText = null;
    private boolean fullscreen = false;
    private boolean supportHtmlMessage = false;

    /**
     * Fragment arguments survive recreation, so the dialog can be rebuilt from them; every key
     * written here must match the one read in AlertDialogFragment.onCreateDialog.
     */
    public AlertDialogFragment build() {

        Bundle args = new Bundle();
        args.putInt("title_id", titleId);
        args.putCharSequence("title", title);
        args.putInt("message_id", messageId);
        args.putCharSequence("message", message);
        args.putInt("positive_button", positiveButtonId);
        args.putCharSequence("positive_button_text", positiveButtonText);
        args.putInt("negative_button", negativeButtonId);
        args.putBoolean("cancelable", cancelable);
        args.putParcelable("menu_tree", menuTree);
        args.putBoolean("show_checkbox", showCheckbox);
        args.putBoolean("checkbox_selected", checkboxSelected);
        args.putInt("checkbox_text_id", checkboxTextId);
        args.putCharSequence("checkbox_text", checkboxText);
        args.putBoolean("fullscreen", fullscreen);
        args.putBoolean("support_html_message", supportHtmlMessage);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    public AlertDialogBuilder setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public AlertDialogBuilder setMenuTree(MenuTree menuTree) {
        this.menuTree = menuTree;
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * Builds a root with null text and -2 as its second argument, then one child per string with
     * its list index as the second argument; for ["Yes", "No"] the children are ("Yes", 0) and
     * ("No", 1). An empty list still yields a non-null root, so the dialog shows an empty item
     * container.
     */
    public AlertDialogBuilder setMenuItems(List<String> menuTexts) {
        menuTree = new MenuTree(null, -2);
        for (int i = 0; i < menuTexts.size(); i++) {
            MenuTree child = new MenuTree(menuTexts.get(i), i);
            menuTree.addChild(child);
        }
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Shortcut for build plus showForActivity; nothing appears when the activity is null or not
     * active, and the built fragment is not returned.
     */
    public void show(int requestCode, BaseActivity activity) {
        build().showForActivity(requestCode, activity);
    }

    public AlertDialogBuilder setMessageId(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
        return this;
    }

    /**
     * When both a positive id and a positive text are set, the dialog shows the id.
     */
    public AlertDialogBuilder setPositiveButtonId(int positiveButtonId) {
        this.positiveButtonId = positiveButtonId;
        return this;
    }

    public AlertDialogBuilder setPositiveButtonText(CharSequence text) {
        this.positiveButtonText = text;
        return this;
    }

    public AlertDialogBuilder setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        return this;
    }

    /**
     * The negative button only takes a resource id; there is no text variant, and 0 hides the
     * button.
     */
    public AlertDialogBuilder setNegativeButtonId(int negativeButtonId) {
        this.negativeButtonId = negativeButtonId;
        return this;
    }

    /**
     * Only affects a message given as text; a message id is set as a plain resource string.
     */
    public AlertDialogBuilder setSupportHtmlMessage(boolean supportHtmlMessage) {
        this.supportHtmlMessage = supportHtmlMessage;
        return this;
    }

    public AlertDialogBuilder setCheckboxTextId(int checkboxTextId) {
        this.checkboxTextId = checkboxTextId;
        return this;
    }

    /**
     * Stored as checkbox_selected; the dialog checks the box only when this is true.
     */
    public AlertDialogBuilder setCheckboxChecked(boolean checked) {
        this.checkboxSelected = checked;
        return this;
    }

    public AlertDialogBuilder setTitle(int titleId) {
        return setTitleId(titleId);
    }

    public AlertDialogBuilder setMessage(int messageId) {
        return setMessageId(messageId);
    }

    public AlertDialogBuilder setPositiveButton(int positiveButtonId) {
        return setPositiveButtonId(positiveButtonId);
    }

    public AlertDialogBuilder setNegativeButton(int negativeButtonId) {
        return setNegativeButtonId(negativeButtonId);
    }

    public AlertDialogBuilder setCheckboxText(int checkboxTextId) {
        return setCheckboxTextId(checkboxTextId);
    }

    public AlertDialogBuilder setItems(List<String> menuTexts) {
        return setMenuItems(menuTexts);
    }
}
