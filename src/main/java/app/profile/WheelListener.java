/*
 * Receives a chosen item index and a signal when scrolling finishes.
 */
package app.profile;

public interface WheelListener {

    void onItemSelected(int index);

    void onScrollFinished();

}
