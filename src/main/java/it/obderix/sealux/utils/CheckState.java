/*
 * A three-valued check state: checked, unchecked, or a custom state.
 */
package it.obderix.sealux.utils;

public enum CheckState {
    CHECKED,
    UNCHECKED,
    CUSTOM
}
