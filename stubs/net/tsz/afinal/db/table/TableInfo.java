package net.tsz.afinal.db.table;

import net.tsz.afinal.annotation.sqlite.Id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the afinal library (not on a public registry): an entity class as a table, named
 * after the class, one column per field, keyed by its @Id field.
 */
public class TableInfo {
    private static final ConcurrentHashMap<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<>();
    private final String tableName;
    private final List<Field> columns = new ArrayList<>();
    private Field id;
    private boolean checkDatabese;

    private TableInfo(Class<?> type) {
        tableName = type.getSimpleName();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            columns.add(field);
            if (field.isAnnotationPresent(Id.class)) {
                id = field;
            }
        }
    }

    public static TableInfo get(Class<?> type) {
        return TABLES.computeIfAbsent(type, TableInfo::new);
    }

    public String getTableName() {
        return tableName;
    }

    public List<Field> getColumns() {
        return columns;
    }

    public Field getId() {
        return id;
    }

    public boolean isCheckDatabese() {
        return checkDatabese;
    }

    public void setCheckDatabese(boolean checkDatabese) {
        this.checkDatabese = checkDatabese;
    }
}
