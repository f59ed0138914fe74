/*
 * Replaces the locally stored team members with operatives parsed from a downloaded JSON array.
 * saveOperatives turns each element into a VisitTask through parseOperative and skips elements
 * that fail to parse. It then clears the member table and inserts what remains in one batch.
 */
package app.jobsync;

import android.content.Context;

import app.data.TeamMemberDao;

import java.util.ArrayList;

import app.database.table.UserRole;
import app.lansatro.VisitTask;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OperativeSync {

    enum OperativeField {
        OperativeID, Name, ImageURL, Gender, TeamLeader
    }

    /**
     * Clearing happens after parsing, whatever the number of parsed items, so an empty array or
     * one where every element fails leaves no members stored.
     */
    public static void saveOperatives(JSONArray op, Context c) {

        ArrayList<VisitTask> ops = new ArrayList<>(); //change array list to array once finished appending

        for (int i = 0; i < op.length(); i++) {

            try {
                VisitTask o = parseOperative(op.getJSONObject(i));
                if (o != null) {
                    ops.add(o);
                }

            } catch (JSONException e) {
                Logger.errorWithStack(e);
            }
        }

        TeamMemberDao.clearMembers(c);
        TeamMemberDao.insertMembers(ops.toArray(new VisitTask[ops.size()]), c);
    }


    private static VisitTask parseOperative(JSONObject json) {
        try {
            // OperativeID, Gender and TeamLeader are required: a missing or mistyped one throws,
            // is logged and yields null. A missing Name falls back to a fixed default.
            int id = json.getInt(OperativeField.OperativeID.name());
            String name = json.optString(OperativeField.Name.name(), "John Doe");
            // Gender is true only for "F" in either case; any other string gives false.
            boolean gender = json.getString(OperativeField.Gender.name()).equalsIgnoreCase("F");
            boolean teamLeader = json.getInt(OperativeField.TeamLeader.name()) == 1;
            // role code 1 is team leader, 2 otherwise
            UserRole u = UserRole.fromCode(teamLeader ? 1 : 2);

            return new VisitTask(id, name, gender, u, false);

        } catch (JSONException e1) {
            Logger.errorWithStack(e1);
        }

        return null;
    }


}
