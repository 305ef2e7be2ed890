/*
 * Names the community operations that ActionMessages maps to messages.
 */
package de.mirorix.community;

public enum CommunityAction {
    LOGIN, RESET_PASSWORD, REGISTER, ACTIVATION, CHANGE_PASSWORD, UPDATE_PROFILE,
    NEW_CONDITION, DELETE_CONDITION, NEW_COMMENT, DELETE_TOUR
}
