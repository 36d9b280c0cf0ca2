package io.github.melmerex.bapl;

/**
 * One row of the all-apps list. A section header has an empty packageName and type.
 */
public class AppInfo {
    /**
     * Shown as the row text for both apps and section headers.
     */
    String label;
    /**
     * Never null: the adapter and the tests call methods on it, and an empty value marks a header.
     */
    String packageName;
    String type;
}
