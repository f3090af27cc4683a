/*
 * A content provider in front of the SQLCipher cache database. Each call resolves its URI to a
 * table DAO through DaoRouter and passes the selection and values on unchanged. Insert, update,
 * delete and batch calls are serialized by one ReentrantLock, and a batch runs inside a single
 * database transaction. onCreate must run first, since it creates the helper and router that every
 * other method uses.
 */
package com.arcsoft.privarex.database.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import net.sqlcipher.database.SQLiteDatabase;

public class CacheDataProvider extends ContentProvider {
    /**
     * Shared by all write paths. It must be reentrant because applyBatch holds it while the base
     * class calls back into insert, update and delete on the same thread.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private CacheDatabaseHelper dbHelper;
    private DaoRouter uriRouter;

    @Override
    public boolean onCreate() {
        dbHelper = new CacheDatabaseHelper(getContext());
        uriRouter = new DaoRouter();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        lock.lock();

        try {
            return deleteInternal(uri, selection, selectionArgs);
        } finally {
            lock.unlock();
        }
    }

    private int deleteInternal(Uri uri, String selection, String[] selectionArgs) {
        // A URI that matches no registered table resolves to null. That null is turned into
        // IllegalArgumentException, so the caller sees a failure instead of a silent zero.
        CacheDao dao = uriRouter.resolve(dbHelper, uri);
        if (dao == null) {
            throw new IllegalArgumentException("invalide delete data");
        }
        return dao.delete(selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        lock.lock();

        try {
            return insertInternal(uri, values);
        } finally {
            lock.unlock();
        }
    }

    private Uri insertInternal(Uri uri, ContentValues values) {
        CacheDao dao = uriRouter.resolve(dbHelper, uri);
        if (dao == null) {
            throw new IllegalArgumentException("invalide insert data");
        }
        return dao.insert(values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Unlike the write paths, query takes no lock, so a read can run while another thread
        // holds the lock for a write.
        CacheDao dao = uriRouter.resolve(dbHelper, uri);
        if (dao == null) {
            throw new IllegalArgumentException("invalide query data");
        }
        return dao.query(projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        lock.lock();
        try {
            return updateInternal(uri, values, selection, selectionArgs);
        } finally {
            lock.unlock();
        }
    }

    private int updateInternal(Uri uri, ContentValues values, String selection,
                               String[] selectionArgs) {
        CacheDao dao = uriRouter.resolve(dbHelper, uri);
        if (dao == null) {
            throw new IllegalArgumentException("invalide update data");
        }
        return dao.update(values, selection, selectionArgs);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        lock.lock();

        try {
            return applyBatchInTransaction(operations);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The base applyBatch performs each operation through this provider's own insert, update and
     * delete. Wrapping them in one transaction makes the batch all-or-nothing.
     */
    public ContentProviderResult[] applyBatchInTransaction(
            ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        final SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        try {
            final ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only when every operation succeeded. If one throws, endTransaction runs
            // without this mark and the whole batch is rolled back.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
