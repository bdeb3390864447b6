// Stand-in for afinal's FinalDb (the repackaged afinal library, which no registry serves): entity
// classes kept in the real tables of an android.database.sqlite database, one table per class (see
// TableInfo), made when first used. One instance per database file.
package dji.thirdparty.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import dji.thirdparty.afinal.db.sqlite.DbModel;
import dji.thirdparty.afinal.db.table.TableInfo;

public class FinalDb {
    private static final Map<String, FinalDb> DAOS = new HashMap<>();
    private final String path;
    private volatile SQLiteDatabase db;
    private final Set<String> checkedTables = ConcurrentHashMap.newKeySet();
    private TableInfo manyTable;
    private String manyPk;

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private FinalDb(String path, int dbVersion) {
        this.path = path;
        open();
        db.setVersion(dbVersion);
    }

    /**
     * The database dbName in dbDir, or in the app's database folder when dbDir is null. The code
     * passes no upgrade listener: the version is only recorded.
     */
    public static synchronized FinalDb create(Context context, String dbDir, String dbName, boolean isDebug, int dbVersion, DbUpdateListener listener) {
        String path = dbDir == null ? context.getDatabasePath(dbName).getPath() : new File(dbDir, dbName).getPath();
        FinalDb dao = DAOS.get(path);
        if (dao == null) {
            dao = new FinalDb(path, dbVersion);
            DAOS.put(path, dao);
        }
        return dao;
    }

    private void open() {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        SQLiteDatabase opened = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The file must hold every committed row, so that a copy over it can replace it.
        opened.disableWriteAheadLogging();
        checkedTables.clear();
        db = opened;
    }

    /**
     * Opens the file again, so that a file copied over it is read; the old connection closes once
     * the new one is in use.
     */
    public synchronized void reopen() {
        SQLiteDatabase old = db;
        open();
        old.close();
    }

    public TableInfo checkTableExist(Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        if (!checkedTables.contains(table.getTableName())) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.getTableName()).append("\" (");
            boolean first = true;
            for (Field f : table.getColumns()) {
                sql.append(first ? "" : ", ").append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
                if (f == table.getId()) {
                    sql.append(" PRIMARY KEY AUTOINCREMENT");
                }
                first = false;
            }
            db.execSQL(sql.append(')').toString());
            checkedTables.add(table.getTableName());
        }
        return table;
    }

    private static String sqlType(Class<?> t) {
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        return "INTEGER";
    }

    public void save(Object entity) {
        TableInfo table = checkTableExist(entity.getClass());
        db.insertOrThrow(quote(table), null, values(table, entity, true));
    }

    public void update(Object entity, String strWhere) {
        TableInfo table = checkTableExist(entity.getClass());
        db.update(quote(table), values(table, entity, false), strWhere, null);
    }

    /**
     * Deletes the row of the entity's id; with no id field, the rows equal to it in every column.
     */
    public void delete(Object entity) {
        TableInfo table = checkTableExist(entity.getClass());
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        for (Field f : table.getColumns()) {
            if (table.getId() != null && f != table.getId()) {
                continue;
            }
            Object v = read(f, entity);
            where.append(where.length() > 0 ? " AND \"" : "\"").append(f.getName()).append(v == null ? "\" IS NULL" : "\"=?");
            if (v != null) {
                args.add(v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v.toString());
            }
        }
        db.delete(quote(table), where.toString(), args.toArray(new String[0]));
    }

    public void deleteAll(Class<?> clazz) {
        db.delete(quote(checkTableExist(clazz)), null, null);
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        db.delete(quote(checkTableExist(clazz)), strWhere, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy, String limit) {
        return query(clazz, null, orderBy, limit);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, strWhere, null, null);
    }

    private <T> List<T> query(Class<T> clazz, String where, String orderBy, String limit) {
        TableInfo table = checkTableExist(clazz);
        List<T> list = new ArrayList<>();
        try (Cursor c = db.query(quote(table), null, where, null, null, null, orderBy, limit)) {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T entity = ctor.newInstance();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    Field f = table.find(c.getColumnName(i));
                    if (f != null && !c.isNull(i)) {
                        write(f, entity, c, i);
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public DbModel findDbModelBySQL(String strSQL) {
        try (Cursor c = db.rawQuery(strSQL, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            DbModel model = new DbModel();
            for (int i = 0; i < c.getColumnCount(); i++) {
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        model.set(c.getColumnName(i), c.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        model.set(c.getColumnName(i), c.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        break;
                    default:
                        model.set(c.getColumnName(i), c.getString(i));
                }
            }
            return model;
        }
    }

    /** Starts one transaction that saveManyStep adds rows to and saveManyEnd commits. */
    public void saveManyStart(Object first) {
        manyTable = checkTableExist(first.getClass());
        db.beginTransaction();
    }

    /** A step that fails rolls the whole batch back before the error goes on. */
    public void saveManyStep(Object entity) {
        try {
            db.insertOrThrow(quote(manyTable), null, values(manyTable, entity, true));
        } catch (RuntimeException e) {
            db.endTransaction();
            throw e;
        }
    }

    public void saveManyEnd() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /** Like saveManyStart; each step replaces the row whose column pk holds the given value. */
    public void saveManyByWhereStart(Object first, String pk) {
        manyPk = pk;
        saveManyStart(first);
    }

    public void saveManyStepByWhere(Object entity, String pkValue) {
        ContentValues values = values(manyTable, entity, false);
        try {
            if (db.update(quote(manyTable), values, "\"" + manyPk + "\"=?", new String[]{pkValue}) == 0) {
                db.insertOrThrow(quote(manyTable), null, values);
            }
        } catch (RuntimeException e) {
            db.endTransaction();
            throw e;
        }
    }

    public void saveManyEndByWhere() {
        saveManyEnd();
    }

    private static String quote(TableInfo table) {
        return "\"" + table.getTableName() + "\"";
    }

    private static ContentValues values(TableInfo table, Object entity, boolean withId) {
        ContentValues cv = new ContentValues();
        for (Field f : table.getColumns()) {
            Object v = read(f, entity);
            if (f == table.getId() && (!withId || v == null || (v instanceof Number && ((Number) v).longValue() == 0))) {
                continue;
            }
            if (v == null) {
                cv.putNull(f.getName());
            } else if (v instanceof Boolean) {
                cv.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                cv.put(f.getName(), ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                cv.put(f.getName(), ((Number) v).longValue());
            } else {
                cv.put(f.getName(), v.toString());
            }
        }
        return cv;
    }

    private static Object read(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object entity, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, c.getDouble(i));
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, c.getInt(i) != 0);
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (!s.isEmpty()) {
                f.set(entity, s.charAt(0));
            }
        }
    }
}
