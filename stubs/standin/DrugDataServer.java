/*
 * STAND-IN for the drug data (FDB) service at https://drug-data.example, a part of the stand-in server
 * (StandInServer.java): GET /v1/apps/1/<path> answers {"<path>": [records]} with the FDB model records
 * it holds for that @Api path, as FdbUtils.downloadModel reads them. For runs it holds the records of
 * stubs/standin/drug-data.json; tests give their own.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DrugDataServer {

    public static final String DATA_FILE = "stubs/standin/drug-data.json";
    private static final String HOST = "drug-data.example";
    private static final String PREFIX = "/v1/apps/1/";

    private static final Map<String, JsonArray> sRecords = new ConcurrentHashMap<>();

    private DrugDataServer() {
    }

    /** Serves the records of the data file for runs. */
    public static void start() throws Exception {
        start(Files.readString(Path.of(DATA_FILE)));
    }

    /** Serves the records of {@code json}, {"<path>": [records], ...}, in place of those held before. */
    public static void start(String json) throws Exception {
        StandInServer.start().route(HOST, PREFIX, DrugDataServer::answer);
        sRecords.clear();
        JsonParser.parseString(json).getAsJsonObject().entrySet()
                .forEach(entry -> sRecords.put(entry.getKey(), entry.getValue().getAsJsonArray()));
    }

    private static StandInServer.Reply answer(StandInServer.Request request) {
        String path = request.path.substring(PREFIX.length());
        JsonArray records = sRecords.get(path);
        if (!"GET".equals(request.method) || records == null) {
            return StandInServer.Reply.json(404, "{\"error\":\"not found\"}");
        }
        JsonObject body = new JsonObject();
        body.add(path, records);
        return StandInServer.Reply.json(200, body.toString());
    }
}
