/*
 * Part of the backend stand-in: the in-memory store, one table (a list of rows) per name, seeded
 * from the data files. Rows are plain maps so that Gson writes them in the app's field names.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

    /** Adds the rows of a seed file (an object of tables) to the store. */
    public void load(Reader json) {
        Map<String, List<Map<String, Object>>> seed = new Gson().fromJson(json,
                new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() {}.getType());
        seed.forEach((name, rows) -> table(name).addAll(rows));
    }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public List<Map<String, Object>> where(String name, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(name)) if (test.test(row)) out.add(row);
        return out;
    }

    public Map<String, Object> first(String name, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> rows = where(name, test);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A whole-number field of a row (Gson reads JSON numbers as Double). */
    public static int num(Map<String, Object> row, String field) {
        Object v = row.get(field);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    /** The next free whole-number id of a table's field. */
    public int nextId(String name, String field) {
        int max = 0;
        for (Map<String, Object> row : table(name)) max = Math.max(max, num(row, field));
        return max + 1;
    }
}
