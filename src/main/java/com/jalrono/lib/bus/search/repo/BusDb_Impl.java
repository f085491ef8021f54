/*
 * Room database implementation with a single table, bus_searches, whose columns mirror
 * BusSearchRequest with its two embedded stations flattened under origin_ and destination_
 * prefixes. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and validates
 * that table and forwards open and create events to registered callbacks. clearAllTables and the
 * lazily built DAO both work through the helper it returns.
 */
package com.jalrono.lib.bus.search.repo;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ea.BusSearchDao;

import java.util.HashMap;
import java.util.HashSet;

public final class BusDb_Impl extends BusDb
{
    /**
     * Volatile so that a DAO published inside the synchronized block is seen fully by threads that
     * read it without locking.
     */
    public volatile BusSearchDao_Impl _busSearchDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper( DatabaseConfiguration configuration )
    {
        // Schema version 1 goes to the delegate. The first hash string after the delegate equals
        // the identity hash that createAllTables writes into room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper( configuration, new RoomOpenHelper.Delegate( 1 )
        {
            /**
             * Called when the database is first created.
             *
             * @param db The SQLite database.
             */
            @Override
            public final void onCreate( SupportSQLiteDatabase db )
            {
                if ( mCallbacks != null )
                {
                    int _size = mCallbacks.size();
                    for ( int _i = 0; _i < _size; _i++ )
                    {
                        mCallbacks.get( _i ).onCreate( db );
                    }
                }
            }

            /**
             * Called every time the database is opened.
             *
             * @param db The SQLite database.
             */
            @Override
            public final void onOpen( SupportSQLiteDatabase db )
            {
                // The database is stored and the invalidation tracker set up before the callbacks
                // run, so queries issued by a callback use a tracked database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if ( mCallbacks != null )
                {
                    int _size = mCallbacks.size();
                    for ( int _i = 0; _i < _size; _i++ )
                    {
                        mCallbacks.get( _i ).onOpen( db );
                    }
                }
            }

            /**
             * Drops all the tables in the database. This is called when the database is cleared and
             * recreated.
             *
             * @param db The database.
             */
            @Override
            public final void dropAllTables( SupportSQLiteDatabase db )
            {
                db.execSQL( "DROP TABLE IF EXISTS `bus_searches`" );
            }

            /**
             * Creates all the tables. This is called when the database is first created.
             *
             * @param db The database.
             */
            @Override
            public final void createAllTables( SupportSQLiteDatabase db )
            {
                // journey_date and search_timestamp are stored as INTEGER through the entity's
                // date converters, and only search_timestamp may be null. The composite key allows
                // just one row per journey date, origin id and destination id.
                db.execSQL( "CREATE TABLE IF NOT EXISTS `bus_searches` (`journey_date` INTEGER NOT NULL, `search_timestamp` INTEGER, `origin_id` TEXT NOT NULL, `origin_name` TEXT NOT NULL, `destination_id` TEXT NOT NULL, `destination_name` TEXT NOT NULL, PRIMARY KEY(`journey_date`, `origin_id`, `destination_id`))" );
                db.execSQL( "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)" );
                db.execSQL( "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1669cd5d618ef50459f68ec705a1de1c\")" );
            }

            /**
             * Called after a migration run to validate database integrity.
             *
             * @param db The database.
             */
            @Override
            public final void validateMigration( SupportSQLiteDatabase db )
            {
                // The third TableInfo.Column argument is the NOT NULL flag, and the last is the
                // column's position in the primary key, with 0 meaning not a key column. Here
                // journey_date is 1, origin_id 2 and destination_id 3, matching the key order in
                // createAllTables.
                final HashMap<String, TableInfo.Column> _columnsBusSearches = new HashMap<String, TableInfo.Column>( 6 );
                _columnsBusSearches.put( "journey_date", new TableInfo.Column( "journey_date", "INTEGER", true, 1 ) );
                _columnsBusSearches.put( "search_timestamp", new TableInfo.Column( "search_timestamp", "INTEGER", false, 0 ) );
                _columnsBusSearches.put( "origin_id", new TableInfo.Column( "origin_id", "TEXT", true, 2 ) );
                _columnsBusSearches.put( "origin_name", new TableInfo.Column( "origin_name", "TEXT", true, 0 ) );
                _columnsBusSearches.put( "destination_id", new TableInfo.Column( "destination_id", "TEXT", true, 3 ) );
                _columnsBusSearches.put( "destination_name", new TableInfo.Column( "destination_name", "TEXT", true, 0 ) );
                final HashSet<TableInfo.ForeignKey> _foreignKeysBusSearches = new HashSet<TableInfo.ForeignKey>( 0 );
                final HashSet<TableInfo.Index> _indicesBusSearches = new HashSet<TableInfo.Index>( 0 );
                final TableInfo _infoBusSearches = new TableInfo( "bus_searches", _columnsBusSearches, _foreignKeysBusSearches, _indicesBusSearches );
                // Any difference from the live schema in columns, types, nullability, key
                // positions, foreign keys or indices fails the comparison and throws with both
                // schemas in the message.
                final TableInfo _existingBusSearches = TableInfo.read(db, "bus_searches");
                if ( !_infoBusSearches.equals( _existingBusSearches ) )
                {
                    throw new IllegalStateException( "Migration didn't properly handle bus_searches(com.jalrono.lib.bus.search.data.BusSearchRequest).\n" + " Expected:\n" + _infoBusSearches + "\n" + " Found:\n" + _existingBusSearches );
                }
            }
        }, "1669cd5d618ef50459f68ec705a1de1c", "4bb2c0e33cebc870ba54aac3ded326c4" );
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder( configuration.context ).name( configuration.name ).callback( _openCallback ).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create( _sqliteConfig );
        return _helper;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker()
    {
        // Only bus_searches is tracked, the single table this database defines.
        return new InvalidationTracker( this, "bus_searches" );
    }


    @Override
    public final void clearAllTables()
    {
        // Throws on the main thread, because the delete, checkpoint and vacuum all block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try
        {
            super.beginTransaction();
            _db.execSQL( "DELETE FROM `bus_searches`" );
            super.setTransactionSuccessful();
        }
        finally
        {
            // Runs even if the delete throws. The transaction is ended, a full WAL checkpoint
            // writes the log back into the main file, and the query's cursor is closed at once.
            super.endTransaction();
            _db.query( "PRAGMA wal_checkpoint(FULL)" ).close();
            // SQLite cannot VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open on this connection.
            if ( !_db.inTransaction() )
            {
                _db.execSQL( "VACUUM" );
            }
        }
    }

    @Override
    public final BusSearchDao busSearchDao()
    {
        // Double-checked locking: the unlocked read serves the common case, and the second check
        // under the lock stops two racing threads from each creating a DAO.
        if ( _busSearchDao != null)
        {
            return _busSearchDao;
        }
        else
        {
            synchronized ( this )
            {
                if ( _busSearchDao == null)
                {
                    _busSearchDao = new BusSearchDao_Impl( this );
                }
                return _busSearchDao;
            }
        }
    }
}
