/*
 * Callback that receives the running step total each time a step source updates it.
 */
package app.profile;

public interface StepCountListener {

    void onStepCountChanged(int stepCount);

}
