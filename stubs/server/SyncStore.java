// Part of the stand-in for the app's sync server (the real server is outside code that cannot be had):
// the server's data, held in memory, seeded from stubs/server/seed.json. It checks logins and tokens, answers
// the app's reads from the data and merges what the app uploads, so a later download shows it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SyncStore {

    /** Fields of a visit that an upload of a changed visit replaces. */
    private static final String[] VISIT_FIELDS = {"StartDate", "EndDate", "StartDateTimeSourceID", "EndDateTimeSourceID",
            "VisitStatusID", "ManagerName", "ManagerNotes", "NoOnetoSign", "Remarks", "AccidentOnSite", "AccidentComment",
            "NoAccessReasonID", "NoAccessLatitude", "NoAccessLongitude", "NoAccessDateTime", "NoAccessDateTimeSourceID",
            "NoAccessComments", "EndLatitude", "EndLongitude"};
    /** Fields of a job that an upload of a changed job replaces. */
    private static final String[] JOB_FIELDS = {"JobSubTypeID", "ActualStartDate", "ActualStartDateTimeSourceID",
            "ActualEndDate", "ActualEndDateTimeSourceID", "JobStatusID", "StartLatitude", "StartLongitude", "FinishLatitude",
            "FinishLongitude", "CancelledReasonID", "NoWorkRequired", "SuspendedReasonID", "SuspendedRemarks",
            "NoCompliantOperatives", "ExpectedStartDate", "ExpectedEndDate", "Reactive", "RequiresAccessPermit",
            "AccessPermitID", "RouteOrder", "ClientPONumber"};
    private static final String[] TIMING_FIELDS = {"TeamMemberID", "StartDateTime", "StartDateTimeSourceID",
            "EndDateTime", "EndDateTimeSourceID"};
    private static final String[] WASTE_FIELDS = {"WasteTypeID", "WasteDisposalCentreID", "WasteAmount",
            "WasteAmountUnitDescriptorID", "Remarks"};

    private final JsonObject data;
    /** When each record last changed, in epoch seconds; records not in the map date from the load. */
    private final Map<JsonObject, Long> changedAt = new IdentityHashMap<>();
    private final long loadedAt;
    private long nextId = 100000;

    private final List<JsonObject> visitUploads = new ArrayList<>();
    private final List<JsonObject> costUploads = new ArrayList<>();
    private final List<JsonObject> images = new ArrayList<>();

    public SyncStore(Path seedFile) throws IOException {
        this(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
    }

    public SyncStore(String seedJson) {
        loadedAt = now();
        data = JsonParser.parseString(seedJson).getAsJsonObject();
        resolveTimes(data);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Seed times may be written relative to the load, as "now", "now-3d", "now+2h" or "now+30m". */
    private void resolveTimes(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                JsonElement value = e.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith("now")) {
                    e.setValue(new JsonPrimitive(relativeTime(value.getAsString())));
                } else {
                    resolveTimes(value);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                resolveTimes(child);
            }
        }
    }

    private long relativeTime(String text) {
        if (text.equals("now")) {
            return loadedAt;
        }
        long amount = Long.parseLong(text.substring(3, text.length() - 1));
        switch (text.charAt(text.length() - 1)) {
            case 'd':
                return loadedAt + amount * 86400;
            case 'h':
                return loadedAt + amount * 3600;
            case 'm':
                return loadedAt + amount * 60;
            default:
                throw new IllegalArgumentException("Bad relative time in seed: " + text);
        }
    }

    // ---------------------------------------------------------------- logins and tokens

    /** The team with this user name and password, or null. */
    public synchronized JsonObject login(String username, String password) {
        for (JsonElement team : data.getAsJsonArray("Teams")) {
            JsonObject t = team.getAsJsonObject();
            if (t.get("Username").getAsString().equals(username) && t.get("Password").getAsString().equals(password)) {
                return t;
            }
        }
        return null;
    }

    /** The team holding this token, or null for an unknown token. */
    public synchronized JsonObject teamForToken(String token) {
        for (JsonElement team : data.getAsJsonArray("Teams")) {
            if (team.getAsJsonObject().get("Token").getAsString().equals(token)) {
                return team.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized int version() {
        return data.get("Version").getAsInt();
    }

    /** Login and LoginRefresh data: pick-list types, visit types and the team's operatives. */
    public synchronized JsonObject referenceData(JsonObject team, boolean withToken) {
        JsonObject d = new JsonObject();
        if (withToken) {
            d.addProperty("Token", team.get("Token").getAsString());
            d.addProperty("TeamID", team.get("TeamID").getAsInt());
        }
        d.addProperty("DatePublished", now());
        d.add("PicklistTypes", data.get("PicklistTypes").deepCopy());
        d.add("VisitTypes", data.get("VisitTypes").deepCopy());
        d.add("Operatives", team.get("Operatives").deepCopy());
        return d;
    }

    // ---------------------------------------------------------------- reads

    /**
     * Records of a single table. With ids, those records; otherwise those changed at or after
     * dateChanged (0 gives all).
     */
    public synchronized JsonArray records(String table, Set<Long> ids, long dateChanged) {
        JsonArray out = new JsonArray();
        String idKey = idKeyOf(table);
        for (JsonElement e : data.getAsJsonArray(table)) {
            JsonObject r = e.getAsJsonObject();
            boolean wanted = ids.isEmpty() ? changedAt(r) >= dateChanged : ids.contains(r.get(idKey).getAsLong());
            if (wanted) {
                out.add(r.deepCopy());
            }
        }
        return out;
    }

    private static String idKeyOf(String table) {
        switch (table) {
            case "Clients":
                return "ClientID";
            case "ClientContracts":
                return "ClientContractID";
            case "Sites":
                return "SiteID";
            case "SiteContracts":
                return "SiteContractID";
            case "Staff":
                return "StaffID";
            case "PickListItems":
            case "JobAttributePickListItems":
                return "ItemID";
            default:
                throw new IllegalArgumentException("No single-table read for " + table);
        }
    }

    public synchronized JsonObject jobTypes() {
        return data.getAsJsonObject("JobTypes").deepCopy();
    }

    /** The team's cost summaries that have not been finalised by an upload. */
    public synchronized JsonArray visitCosts(JsonObject team) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("VisitCosts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("TeamID").getAsInt() == team.get("TeamID").getAsInt() && !c.has("Finalised")) {
                out.add(c.deepCopy());
            }
        }
        return out;
    }

    /**
     * The Visits data of a team: its visits (by id, or changed at or after dateChanged) with their
     * jobs, attributes, labour, timings, non-compliant operatives, waste and the staff
     * responsibilities.
     */
    public synchronized JsonObject visits(JsonObject team, Set<Long> ids, long dateChanged) {
        int teamId = team.get("TeamID").getAsInt();
        JsonArray visits = new JsonArray();
        Set<Long> visitIds = new HashSet<>();
        for (JsonElement e : data.getAsJsonArray("visits")) {
            JsonObject v = e.getAsJsonObject();
            long id = v.get("VisitID").getAsLong();
            boolean wanted = ids.isEmpty() ? changedAt(v) >= dateChanged : ids.contains(id);
            if (v.get("TeamID").getAsInt() == teamId && wanted) {
                visits.add(v.deepCopy());
                visitIds.add(id);
            }
        }
        JsonArray jobs = childrenOf("jobs", "VisitID", visitIds);
        Set<Long> jobIds = idsOf(jobs, "JobID");
        JsonArray labour = childrenOf("jobLabour", "JobID", jobIds);
        JsonObject d = new JsonObject();
        d.add("visits", visits);
        d.add("jobs", jobs);
        d.add("jobAttributes", childrenOf("jobAttributes", "JobID", jobIds));
        d.add("jobLabour", labour);
        d.add("jobLabourTiming", childrenOf("jobLabourTiming", "LabourUsedID", idsOf(labour, "LabourUsedID")));
        d.add("operativesNonCompliant", childrenOf("operativesNonCompliant", "VisitID", visitIds));
        d.add("personResponsibilities", data.get("personResponsibilities").deepCopy());
        d.add("waste", childrenOf("waste", "LinkedToRecordID", visitIds));
        d.addProperty("DeletedVisitIDs", "");
        return d;
    }

    private JsonArray childrenOf(String table, String parentKey, Set<Long> parentIds) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (parentIds.contains(e.getAsJsonObject().get(parentKey).getAsLong())) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    private static Set<Long> idsOf(JsonArray records, String idKey) {
        Set<Long> ids = new HashSet<>();
        for (JsonElement e : records) {
            ids.add(e.getAsJsonObject().get(idKey).getAsLong());
        }
        return ids;
    }

    private long changedAt(JsonObject record) {
        Long t = changedAt.get(record);
        return t == null ? loadedAt : t;
    }

    private void touch(JsonObject record) {
        changedAt.put(record, now());
    }

    // ---------------------------------------------------------------- uploads

    /**
     * Merges an UploadVisits body sent with the team's token and returns the Records of the
     * answer: the ids as the phone sent them (negative ones for rows it created), with the status
     * the server now holds.
     */
    public synchronized JsonObject uploadVisits(JsonObject team, JsonObject body) {
        visitUploads.add(body.deepCopy());
        JsonArray visitIds = new JsonArray();
        JsonArray jobIds = new JsonArray();
        JsonArray attributeIds = new JsonArray();
        JsonArray labourIds = new JsonArray();
        JsonArray timingIds = new JsonArray();
        JsonArray wasteIds = new JsonArray();
        for (JsonElement ve : body.getAsJsonObject("Data").getAsJsonArray("Visits")) {
            JsonObject up = ve.getAsJsonObject();
            long visitId = up.get("VisitID").getAsLong();
            JsonObject visit = find("visits", "VisitID", visitId);
            if (visit == null || visit.get("TeamID").getAsInt() != team.get("TeamID").getAsInt()) {
                continue;
            }
            if (isChanged(up)) {
                copy(up, visit, VISIT_FIELDS);
            }
            touch(visit);
            JsonObject visitAnswer = new JsonObject();
            visitAnswer.addProperty("id", visitId);
            visitAnswer.addProperty("statusID", visit.get("VisitStatusID").getAsInt());
            visitAnswer.addProperty("NoAccessPhoneCreatedID", up.has("NoAccessPhoneCreatedID") ? up.get("NoAccessPhoneCreatedID").getAsLong() : 0);
            visitIds.add(visitAnswer);

            for (JsonElement we : array(up, "Waste")) {
                JsonObject w = we.getAsJsonObject();
                long wasteId = w.get("WasteID").getAsLong();
                JsonObject waste = wasteId > 0 ? find("waste", "WasteID", wasteId) : null;
                if (waste == null) {
                    waste = newRecord("waste", "WasteID", w);
                }
                waste.addProperty("LinkedToRecordID", visitId);
                copy(w, waste, WASTE_FIELDS);
                wasteIds.add(idAnswer(wasteId));
            }

            for (JsonElement je : array(up, "Jobs")) {
                JsonObject j = je.getAsJsonObject();
                long phoneJobId = j.get("JobID").getAsLong();
                JsonObject job = find("jobs", "JobID", phoneJobId);
                if (job == null && phoneJobId < 0 && isChanged(j)) {
                    job = newRecord("jobs", "JobID", j);
                    job.addProperty("VisitID", visitId);
                    job.addProperty("PhonePrimaryKey", 0);
                }
                if (job == null) {
                    continue;
                }
                long jobId = job.get("JobID").getAsLong();
                if (isChanged(j)) {
                    copy(j, job, JOB_FIELDS);
                    JsonObject jobAnswer = new JsonObject();
                    jobAnswer.addProperty("id", phoneJobId);
                    jobAnswer.addProperty("statusID", job.get("JobStatusID").getAsInt());
                    jobIds.add(jobAnswer);
                }
                for (JsonElement le : array(j, "JobLabour")) {
                    JsonObject l = le.getAsJsonObject();
                    long phoneLabourId = l.get("LabourUsedID").getAsLong();
                    JsonObject labour = phoneLabourId > 0 ? find("jobLabour", "LabourUsedID", phoneLabourId) : null;
                    if (labour == null && isChanged(l)) {
                        labour = newRecord("jobLabour", "LabourUsedID", l);
                        labour.addProperty("JobID", jobId);
                        labour.addProperty("TeamID", team.get("TeamID").getAsInt());
                    }
                    if (labour == null) {
                        continue;
                    }
                    if (isChanged(l)) {
                        labourIds.add(idAnswer(phoneLabourId));
                    }
                    for (JsonElement te : array(l, "JobLabourTimings")) {
                        JsonObject t = te.getAsJsonObject();
                        if (!isChanged(t)) {
                            continue;
                        }
                        long phoneTimingId = t.get("LabourUsedTimingID").getAsLong();
                        JsonObject timing = phoneTimingId > 0 ? find("jobLabourTiming", "LabourUsedTimingID", phoneTimingId) : null;
                        if (timing == null) {
                            timing = newRecord("jobLabourTiming", "LabourUsedTimingID", t);
                        }
                        timing.addProperty("LabourUsedID", labour.get("LabourUsedID").getAsLong());
                        copy(t, timing, TIMING_FIELDS);
                        timingIds.add(idAnswer(phoneTimingId));
                    }
                }
                for (JsonElement ae : array(j, "JobAttributes")) {
                    JsonObject a = ae.getAsJsonObject();
                    if (!isChanged(a)) {
                        continue;
                    }
                    long phoneAttributeId = a.get("JobAttributeID").getAsLong();
                    JsonObject attribute = find("jobAttributes", "JobAttributeID", phoneAttributeId);
                    if (attribute == null) {
                        attribute = newAttribute(a, jobId);
                    }
                    if (attribute != null) {
                        attribute.add("ValueRecorded", a.get("ValueRecorded"));
                        attributeIds.add(idAnswer(phoneAttributeId));
                    }
                }
                for (JsonElement oe : array(j, "OperativesNonCompliant")) {
                    JsonObject o = oe.getAsJsonObject().deepCopy();
                    o.addProperty("JobID", jobId);
                    o.addProperty("VisitID", visitId);
                    data.getAsJsonArray("operativesNonCompliant").add(o);
                }
            }
        }
        JsonObject records = new JsonObject();
        records.add("VisitIDs", visitIds);
        records.add("JobIDs", jobIds);
        records.add("JobAttributeIDs", attributeIds);
        records.add("JobLabourIDs", labourIds);
        records.add("JobLabourTimingIDs", timingIds);
        records.add("WasteIDs", wasteIds);
        return records;
    }

    /** Merges an UploadVisitCosts body: finalised cost summaries leave the team's VisitCosts. */
    public synchronized JsonObject uploadVisitCosts(JsonObject team, JsonObject body) {
        costUploads.add(body.deepCopy());
        JsonArray costIds = new JsonArray();
        for (JsonElement ce : body.getAsJsonObject("Data").getAsJsonArray("Records")) {
            JsonObject c = ce.getAsJsonObject();
            long visitId = c.get("VisitID").getAsLong();
            JsonObject summary = find("VisitCosts", "VisitID", visitId);
            if (summary == null || summary.get("TeamID").getAsInt() != team.get("TeamID").getAsInt()) {
                continue;
            }
            if (c.has("CostsFinalized") && c.get("CostsFinalized").getAsInt() == 1) {
                summary.addProperty("Finalised", now());
                summary.add("Costs", array(c, "Costs").deepCopy());
            }
            costIds.add(idAnswer(visitId));
        }
        JsonObject records = new JsonObject();
        records.add("VisitCostIDs", costIds);
        return records;
    }

    /** Keeps an uploaded photo or receipt with the query it came with. */
    public synchronized void storeImage(Map<String, String> query, byte[] bytes) {
        JsonObject image = new JsonObject();
        for (Map.Entry<String, String> e : query.entrySet()) {
            image.addProperty(e.getKey(), e.getValue());
        }
        image.addProperty("Size", bytes.length);
        images.add(image);
    }

    private JsonObject newAttribute(JsonObject upload, long jobId) {
        JsonObject master = null;
        for (JsonElement e : data.getAsJsonObject("JobTypes").getAsJsonArray("JobSubTypeAttributes")) {
            if (e.getAsJsonObject().get("MasterJobAttributeID").getAsLong() == upload.get("MasterJobAttributeID").getAsLong()) {
                master = e.getAsJsonObject();
            }
        }
        if (master == null) {
            return null;
        }
        JsonObject a = newRecord("jobAttributes", "JobAttributeID", upload);
        a.addProperty("MasterJobAttributeID", master.get("MasterJobAttributeID").getAsInt());
        a.addProperty("JobID", jobId);
        for (String key : new String[]{"DataEntryMinValue", "DataEntryMaxValue", "DataEntryRequired", "AttributeOrder",
                "DataTypeID", "PicklistHeaderID", "OnScreenLabel", "DefaultValue"}) {
            a.add(key, master.get(key));
        }
        a.addProperty("EditorTypeID", master.get("EditorTypeID").getAsString());
        a.addProperty("PhonePrimaryKey", 0);
        a.addProperty("Remarks", "");
        return a;
    }

    /** A new server record for a row the phone created; the phone finds it again by PhoneCreatedID. */
    private JsonObject newRecord(String table, String idKey, JsonObject upload) {
        JsonObject r = new JsonObject();
        r.addProperty(idKey, nextId++);
        r.addProperty("PhoneCreatedID", upload.has("PhoneCreatedID") ? upload.get("PhoneCreatedID").getAsLong() : 0);
        data.getAsJsonArray(table).add(r);
        return r;
    }

    private JsonObject find(String table, String idKey, long id) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(idKey).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isChanged(JsonObject upload) {
        return upload.has("Changed") && upload.get("Changed").getAsInt() == 1;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static void copy(JsonObject from, JsonObject to, String[] keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key).deepCopy());
            }
        }
    }

    private static JsonObject idAnswer(long id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    // ---------------------------------------------------------------- what the server holds

    /** The records of a table as the server now holds them (e.g. "visits", "jobs", "waste"). */
    public synchronized JsonArray table(String name) {
        return data.getAsJsonArray(name).deepCopy();
    }

    public synchronized List<JsonObject> visitUploads() {
        return new ArrayList<>(visitUploads);
    }

    public synchronized List<JsonObject> costUploads() {
        return new ArrayList<>(costUploads);
    }

    public synchronized List<JsonObject> images() {
        return new ArrayList<>(images);
    }

    static Set<Long> parseIds(String text) {
        Set<Long> ids = new HashSet<>();
        if (text != null) {
            for (String part : text.split(",")) {
                if (!part.trim().isEmpty()) {
                    ids.add(Long.parseLong(part.trim()));
                }
            }
        }
        return ids;
    }
}
