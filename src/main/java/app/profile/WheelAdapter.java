/*
 * Gives a wheel indexed access to items and finds an item's position.
 */
package app.profile;

public interface WheelAdapter<T> {

    int getItemCount();

    T getItem(int i);

    int indexOf(T o);

}
