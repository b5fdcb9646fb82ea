/*
 * Callback through which StepManager delivers each new StepData snapshot.
 */
package app.profile;

public interface StepDataListener {

    void onStepDataUpdated(StepData stepData);

}
