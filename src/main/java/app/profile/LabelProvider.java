/*
 * Supplies one string label through getLabel; implementations decide its text.
 */
package app.profile;

public interface LabelProvider {
    String getLabel();
}
