// Stand-in for afinal's DbModel (the repackaged afinal library, which no registry serves): one row of
// a query, by column name.
package dji.thirdparty.afinal.db.sqlite;

import java.util.HashMap;
import java.util.Map;

public class DbModel {
    private final Map<String, Object> values = new HashMap<>();

    public void set(String column, Object value) {
        values.put(column, value);
    }

    public int getInt(String column) {
        Object v = values.get(column);
        return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString());
    }
}
