/*
 * Maps SCStatEvent objects to rows of the Estadisticas table for greenDAO. Properties gives each
 * field a position and a column. createTable and dropTable issue the DDL. The two bindValues
 * methods write an entity into a statement, and the two readEntity methods rebuild one from a
 * cursor, all in the same column order, 0 to 7. The table declares no primary key, so every key
 * method returns null or false.
 */
package galvarix.jallelia.com.secondcanvas.stats;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "Estadisticas".
 */
public class SCStatEventDao extends AbstractDao<SCStatEvent, Void> {

    /**
     * Also used by SCStatsDaoRegister in raw SQL that reads the highest rowid and deletes rows.
     */
    public static final String TABLENAME = "Estadisticas";

    /**
     * Properties of entity SCStatEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: bindValues binds at position plus 1, and
         * readEntity reads at offset plus position.
         */
        public final static Property TipoEstadistica = new Property(0, int.class, "tipoEstadistica", false, "tipoEstadistica");
        public final static Property Idioma = new Property(1, String.class, "idioma", false, "idioma");
        public final static Property IdProyecto = new Property(2, String.class, "idProyecto", false, "idProyecto");
        /**
         * The idObra field is stored in a column named id, so raw SQL and query conditions must
         * use "id".
         */
        public final static Property IdObra = new Property(3, String.class, "idObra", false, "id");
        public final static Property Valor1 = new Property(4, String.class, "valor1", false, "valor1");
        public final static Property FechaInicio = new Property(5, int.class, "fechaInicio", false, "fechaInicio");
        public final static Property FechaFin = new Property(6, Integer.class, "fechaFin", false, "fechaFin");
        public final static Property Segundos = new Property(7, Integer.class, "segundos", false, "segundos");
    }


    public SCStatEventDao(DaoConfig config) {
        super(config);
    }
    
    public SCStatEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only tipoEstadistica and fechaInicio are NOT NULL, matching the two primitive int
        // fields; every other column accepts NULL, and no key column is declared.
        db.execSQL("CREATE TABLE " + constraint + "\"Estadisticas\" (" + //
                "\"tipoEstadistica\" INTEGER NOT NULL ," + // 0: tipoEstadistica
                "\"idioma\" TEXT," + // 1: idioma
                "\"idProyecto\" TEXT," + // 2: idProyecto
                "\"id\" TEXT," + // 3: idObra
                "\"valor1\" TEXT," + // 4: valor1
                "\"fechaInicio\" INTEGER NOT NULL ," + // 5: fechaInicio
                "\"fechaFin\" INTEGER," + // 6: fechaFin
                "\"segundos\" INTEGER);"); // 7: segundos
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Estadisticas\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SCStatEvent entity) {
        // Clearing first matters because null fields are skipped rather than bound: a cleared slot
        // inserts NULL, while a reused statement would otherwise keep the previous entity's value
        // in that slot.
        stmt.clearBindings();
        // Bind indexes start at 1, one above the Property position.
        stmt.bindLong(1, entity.getTipoEstadistica());
 
        String idioma = entity.getIdioma();
        if (idioma != null) {
            stmt.bindString(2, idioma);
        }
 
        String idProyecto = entity.getIdProyecto();
        if (idProyecto != null) {
            stmt.bindString(3, idProyecto);
        }
 
        String idObra = entity.getIdObra();
        if (idObra != null) {
            stmt.bindString(4, idObra);
        }
 
        String valor1 = entity.getValor1();
        if (valor1 != null) {
            stmt.bindString(5, valor1);
        }
        stmt.bindLong(6, entity.getFechaInicio());
 
        Integer fechaFin = entity.getFechaFin();
        if (fechaFin != null) {
            stmt.bindLong(7, fechaFin);
        }
 
        Integer segundos = entity.getSegundos();
        if (segundos != null) {
            stmt.bindLong(8, segundos);
        }
    }

    /**
     * Same binding as above, for the Android SQLiteStatement path; any column change must be made
     * in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SCStatEvent entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTipoEstadistica());
 
        String idioma = entity.getIdioma();
        if (idioma != null) {
            stmt.bindString(2, idioma);
        }
 
        String idProyecto = entity.getIdProyecto();
        if (idProyecto != null) {
            stmt.bindString(3, idProyecto);
        }
 
        String idObra = entity.getIdObra();
        if (idObra != null) {
            stmt.bindString(4, idObra);
        }
 
        String valor1 = entity.getValor1();
        if (valor1 != null) {
            stmt.bindString(5, valor1);
        }
        stmt.bindLong(6, entity.getFechaInicio());
 
        Integer fechaFin = entity.getFechaFin();
        if (fechaFin != null) {
            stmt.bindLong(7, fechaFin);
        }
 
        Integer segundos = entity.getSegundos();
        if (segundos != null) {
            stmt.bindLong(8, segundos);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is no key to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public SCStatEvent readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so a stored NULL comes back as null
        // instead of 0; the two NOT NULL columns are read directly.
        SCStatEvent entity = new SCStatEvent( //
            cursor.getInt(offset + 0), // tipoEstadistica
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idioma
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // idProyecto
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // idObra
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // valor1
            cursor.getInt(offset + 5), // fechaInicio
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // fechaFin
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // segundos
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SCStatEvent entity, int offset) {
        // Fills an existing object instead of creating one, using the same column order as above.
        entity.setTipoEstadistica(cursor.getInt(offset + 0));
        entity.setIdioma(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIdProyecto(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIdObra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValor1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFechaInicio(cursor.getInt(offset + 5));
        entity.setFechaFin(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSegundos(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(SCStatEvent entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(SCStatEvent entity) {
        // With no primary key, no entity ever reports a key.
        return null;
    }

    @Override
    public boolean hasKey(SCStatEvent entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
