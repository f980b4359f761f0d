/*
 * Declares callbacks for stopping a job by id, receiving an Intent, and finishing a job with a
 * result flag.
 */
package app.measurement;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobCallbacks {

    boolean onStopJob(int jobId);

    void onMessage(Intent intent);

	void onJobFinished(JobParameters jobParameters, boolean result);
}
