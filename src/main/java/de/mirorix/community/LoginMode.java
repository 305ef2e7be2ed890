/*
 * Three login modes: intro, login and register.
 */
package de.mirorix.community;

enum LoginMode {
    INTRO,
    LOGIN,
    REGISTER
}
