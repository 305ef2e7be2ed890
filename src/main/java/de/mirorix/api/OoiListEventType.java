/*
 * Kinds of list change an OoiListEvent announces; each has exactly one factory.
 */
package de.mirorix.api;

public enum OoiListEventType {
    CLEAR,
    FILTER,
    ADD_ALL,
    ADD_PUBLISHED_OR_OWN,
    ON_TASK_UPDATED,
    CATEGORIES_LOADED,
    LOAD_CATEGORY_ICON;
}
