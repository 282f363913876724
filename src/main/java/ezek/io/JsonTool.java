package ezek.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Turns the server's JSON answers into objects and into lists of maps. */
public class JsonTool {
    public static JSONObject toJsonObject(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * Each object of the array as a map of its values, as the JSON gives them: of the names in
     * keys, or of all its names when keys is null.
     */
    public static List<Map<String, Object>> convertJSONArrayToList(JSONArray array, String[] keys) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> names = keys == null ? item.keys() : Arrays.asList(keys).iterator();
            while (names.hasNext()) {
                String name = names.next();
                map.put(name, item.opt(name));
            }
            list.add(map);
        }
        return list;
    }
}
