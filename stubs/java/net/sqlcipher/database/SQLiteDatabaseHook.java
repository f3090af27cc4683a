package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's key hook (SQLCipher's Android build is not usable on the JVM): called
 * around the point where SQLCipher would set the key.
 */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
