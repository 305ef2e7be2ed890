package de.mirorix.fragments;

/**
 * States of launching the augmented reality view.
 */
enum ArStatus {
    START_AR,

    WAITING_FOR_RESULT,

    HAS_RESULT,

    NO_PERMISSION
}
