/*
 * Lists the states a playlist manager reports for loading, expanding and saving, each with its
 * in-progress, success, error and cancelled outcomes.
 */
package com.dratebex.myasmr;

/**
 * What a playlist manager is doing or last did. The names are stored and broadcast, so they stay
 * as they are.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
