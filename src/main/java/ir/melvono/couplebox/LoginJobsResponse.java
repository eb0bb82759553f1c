/*
 * Receives the raw reply of the SMS request and only logs it under the NOTIF tag.
 */
package ir.melvono.couplebox;

import android.util.Log;

import com.kosalgeek.asynctask.AsyncResponse;

class LoginJobsResponse implements AsyncResponse {
    final LoginJobs jobs;
    LoginJobsResponse(LoginJobs jobs) {
        this.jobs=jobs;
    }

    @Override
    public void processFinish(String s) {
        Log.d("NOTIF", "NOTIF: " + s);
    }
}
