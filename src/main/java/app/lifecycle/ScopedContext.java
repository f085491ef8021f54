/*
 * Wraps a Context so that files, caches, databases and shared preferences live in their own
 * namespace. Directory lookups append subDirectory to the base context's directory, and preference
 * names get prefix and a colon in front. Internal directories are created on access; the external
 * ones are not.
 */
package app.lifecycle;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class ScopedContext extends ContextWrapper {
    public final String prefix;
    public final String subDirectory;

    public ScopedContext(Context base, String prefix, String subDirectory) {
        super(base);
        this.prefix = prefix;
        this.subDirectory = subDirectory;
    }

    @Override
    public File getCacheDir() {
        File cache = new File(super.getCacheDir(), subDirectory);
        cache.mkdirs();
        return cache;
    }

    @Override
    public File getDatabasePath(String name) {
        // The database file sits in a subDirectory beside the base database folder. For example,
        // name "a.db" with subDirectory "s" gives <databases>/s/a.db, and mkdirs creates the s
        // folder first.
        File databases = new File(super.getDatabasePath(name).getParentFile(), subDirectory);
        databases.mkdirs();
        return new File(databases, name);
    }

    @TargetApi(8)
    @Override
    public File getExternalCacheDir() {
        // Unlike the internal directories above, this path is only built and not created here.
        return new File(super.getExternalCacheDir(), subDirectory);
    }

    @TargetApi(8)
    @Override
    public File getExternalFilesDir(String type) {
        return new File(super.getExternalFilesDir(type), subDirectory);
    }

    @Override
    public File getFilesDir() {
        File files = new File(super.getFilesDir(), subDirectory);
        files.mkdirs();
        return files;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // With prefix "p" and name "settings", the base preferences file "p:settings" is opened,
        // which keeps scopes with different prefixes apart.
        return super.getSharedPreferences(prefix + ":" + name, mode);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // Goes through getDatabasePath, so the file lands in the scoped folder, which that call
        // also creates.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @TargetApi(11)
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Does the same as the overload above, but adds the error handler and passes the scoped
        // path as a string.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
