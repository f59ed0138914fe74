package validation;

import android.content.Context;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records which visit is about to be sent, with its status and the number of jobs in the upload
 * JSON, so a later upload problem can be traced back to the payload.
 */
public class VisitPostUploadNotifier
{
    private final JSONObject visit;

    public VisitPostUploadNotifier(JSONObject visit, Context context)
    {
        this.visit = visit;
    }

    public void notifyUpload() throws JSONException
    {
        JSONArray jobs = visit.getJSONArray("Jobs");
        Logger.recordMessage("Uploading visit " + visit.getInt("VisitID") + " (status "
                + visit.optInt("VisitStatusID", 0) + ", changed " + visit.optInt("Changed", 0)
                + ") with " + jobs.length() + " jobs");
    }
}
