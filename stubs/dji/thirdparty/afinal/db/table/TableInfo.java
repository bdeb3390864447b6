// Stand-in for afinal's TableInfo (the repackaged afinal library, which no registry serves): how an
// entity class maps to a table: its name, and one column for each field of a simple type (the
// class's own and inherited ones, not static or transient). A field named "id" is the key.
package dji.thirdparty.afinal.db.table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TableInfo {
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<>();
    private final String tableName;
    private final List<Field> columns = new ArrayList<>();
    private Field id;

    private TableInfo(Class<?> clazz) {
        tableName = clazz.getName().replace('.', '_');
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !isSimple(f.getType()) || find(f.getName()) != null) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getName().equals("id")) {
                    id = f;
                }
                columns.add(f);
            }
        }
    }

    public static TableInfo get(Class<?> clazz) {
        TableInfo info = TABLES.get(clazz);
        if (info == null) {
            info = new TableInfo(clazz);
            TABLES.put(clazz, info);
        }
        return info;
    }

    private static boolean isSimple(Class<?> t) {
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Character.class;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Field> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    public Field getId() {
        return id;
    }

    public Field find(String column) {
        for (Field f : columns) {
            if (f.getName().equals(column)) {
                return f;
            }
        }
        return null;
    }
}
