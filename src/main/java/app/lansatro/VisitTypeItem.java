/*
 * Resolves a visit type id against the JobSummary entries in VisitsActivity.visitsFilters and
 * exposes the result as a Sortable that filters can match by id and shortened name.
 */
package app.lansatro;

import com.quadelix.apps.android.maint.activity.VisitsActivity;

import app.filter.Filter;
import app.filter.Sortable;

public final class VisitTypeItem implements Sortable {

    public final int visitTypeId;
    public final String visitTypeName;

    VisitTypeItem(int visitTypeId) {
        JobSummary visitType = null;
        // The first summary with a matching id wins; with no match the item keeps id 0 and an
        // empty name.
        for (JobSummary jobSummary : VisitsActivity.visitsFilters) {
            if (jobSummary.id == visitTypeId) {
                visitType = jobSummary;
                break;
            }
        }
        this.visitTypeId = visitType == null ? 0 : visitType.id;
        this.visitTypeName = visitType == null ? "" : visitType.name;
    }

    @Override
    public int getId() {
        return visitTypeId;
    }

    public String getShortName() {
        // A name longer than 32 characters is cut to 32 and given "...", as in ClientItem.
        if(visitTypeName.length() > 32) {
            return  visitTypeName.substring(0, 32) + "...";
        }
        return visitTypeName;
    }

    @Override
    public Filter toFilter() {
        return new Filter(VisitTypeItem.class, getId(), getShortName());
    }
}
