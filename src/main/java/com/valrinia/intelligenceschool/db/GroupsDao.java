/*
 * Maps Groups objects to rows of the GROUPS table for greenDAO. createTable builds the table, the
 * two bindValues methods write an entity into an insert or update statement, and the two
 * readEntity methods turn cursor columns back into an entity. Column positions are fixed:
 * GROUPS_ID is at 0, then NAME, PORTRAIT_URI, ROLE, TYPE and BULLETIN at 1 to 5. That order must
 * agree across Properties, createTable, optionalValues and the cursor offsets. The key is the
 * group id string itself, not a SQLite row id.
 */
package com.valrinia.intelligenceschool.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 群组表 GROUPS 的 greenDAO DAO，主键为群组编号
 */
public class GroupsDao extends AbstractDao<Groups, String> {

    public static final String TABLENAME = "GROUPS";

    /**
     * 实体属性与表列的对应关系
     */
    public static class Properties {
        /**
         * These ordinals are the column indexes used by bindValues and readEntity. Adding a column
         * means updating createTable, optionalValues and both readEntity methods together.
         */
        public final static Property GroupsId = new Property(0, String.class, "groupsId", true, "GROUPS_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PortraitUri = new Property(2, String.class, "portraitUri", false, "PORTRAIT_URI");
        public final static Property Role = new Property(3, String.class, "role", false, "ROLE");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Bulletin = new Property(5, String.class, "bulletin", false, "BULLETIN");
    }

    public GroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 建表
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table. DBManager passes
        // false from the helper's onCreate, which runs only on a fresh database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUPS\" (" +
                "\"GROUPS_ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"PORTRAIT_URI\" TEXT," +
                "\"ROLE\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"BULLETIN\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Groups entity) {
        // Clearing comes first because the statement is reused. A value left bound by an earlier
        // entity would otherwise be written into a column that is now null.
        stmt.clearBindings();
        // SQL parameters count from 1, so the key binds to 1 and the optional values to 2 through
        // 6. For example, values[2], the role, binds to parameter 4.
        stmt.bindString(1, entity.getGroupsId());
        String[] values = optionalValues(entity);
        for (int i = 0; i < values.length; i++) {
            // Null values are skipped; after clearBindings, an unbound parameter is written as SQL
            // NULL.
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Groups entity) {
        // Same binding as the DatabaseStatement version, for greenDAO's SQLiteStatement path.
        stmt.clearBindings();
        stmt.bindString(1, entity.getGroupsId());
        String[] values = optionalValues(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    /**
     * 主键之后各列的值，顺序同 Properties
     */
    private static String[] optionalValues(Groups entity) {
        return new String[]{entity.getName(), entity.getPortraitUri(), entity.getRole(), entity.getType(), entity.getBulletin()};
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and the key is the first of
        // them.
        return cursor.getString(offset);
    }

    @Override
    protected Groups readEntity(Cursor cursor, int offset) {
        // Each optional column is checked with isNull, so a SQL NULL comes back as a Java null.
        // For example, offset + 3 is ROLE.
        return new Groups(cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected void readEntity(Cursor cursor, Groups entity, int offset) {
        // Fills an existing entity in place, using the same column offsets as the constructor path
        // above.
        entity.setGroupsId(cursor.getString(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPortraitUri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRole(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBulletin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected String updateKeyAfterInsert(Groups entity, long rowId) {
        // The caller sets the key, so the SQLite row id returned by the insert is ignored.
        return entity.getGroupsId();
    }

    @Override
    protected String getKey(Groups entity) {
        return entity == null ? null : entity.getGroupsId();
    }

    @Override
    protected boolean hasKey(Groups entity) {
        // A null group id means the entity has no key.
        return entity.getGroupsId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows update(), which AppDataManager uses for name and portrait changes.
        return true;
    }
}
