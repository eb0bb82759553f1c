// Stand-in for kosalgeek's com.kosalgeek.asynctask.AsyncResponse (the library is not served by any
// registry). Receives the body of the reply to a PostResponseAsyncTask on the main thread.
package com.kosalgeek.asynctask;

public interface AsyncResponse {
    void processFinish(String output);
}
