/*
 * Builds a FrameworkOpenHelper from the configuration's context, name and callback, so Room gets a
 * helper backed by the platform SQLite classes.
 */
package com.evrovan.teemo.translatepen.room.framework;

import android.arch.persistence.db.SupportSQLiteOpenHelper;

public final class FrameworkOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkOpenHelper(configuration.context, configuration.name, configuration.callback);
    }
}
