/*
 * Wraps one xUtils DbUtils database file, digitalcity.db, that stores download records keyed by a
 * string key and grouped by a type column. Every method catches DbException and only prints it, so
 * a failed write is silent and a failed find returns null. The download managers replace a null
 * list with an empty one. Inserts accept any DbEntity, while finds and deletes always target the
 * DownLoadItem table.
 */
package com.welravio.app.digitalcity.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.welravio.app.digitalcity.bean.DownLoadItem;

import java.util.List;

/**
 * 下载数据库
 */
public class DownloadDatabase {
    private DbUtils dbManager;
    private final String dbName = "digitalcity.db";

    public DownloadDatabase(Context context) {
        dbManager = DbUtils.create(context, dbName);
        dbManager.configAllowTransaction(true);
        dbManager.configDebug(true);
    }

    public void insert(DbEntity item) {
        try {
            dbManager.save(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the status column of rows whose key matches, leaving the sizes untouched.
     * updateProgress below likewise writes only downloadSize and totalSize, so the two updates
     * never overwrite each other's fields.
     */
    public void updateStatus(DbEntity item) {
        try {
            dbManager.update(item, WhereBuilder.b("key", "=", item.getKey()), "status");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateProgress(DbEntity item) {
        try {
            dbManager.update(item, WhereBuilder.b("key", "=", item.getKey()), "downloadSize", "totalSize");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public DownLoadItem findByKey(String key) {
        DownLoadItem data = null;
        try {
            // findFirst returns null when no row matches, which DownloadManager.addItem uses to
            // detect a new key.
            data = dbManager.findFirst(DownLoadItem.class, WhereBuilder.b("key", "=", key));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    public List<DownLoadItem> findByType(String type) {
        List<DownLoadItem> data = null;
        try {
            data = dbManager.findAll(DownLoadItem.class, WhereBuilder.b("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void deleteByType(String type) {
        try {
            dbManager.delete(DownLoadItem.class, WhereBuilder.b("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteByKey(String key) {
        try {
            dbManager.delete(DownLoadItem.class, WhereBuilder.b("key", "=", key));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base for stored records; its key column is what every update, find and delete by key matches
     * on.
     */
    public static abstract class DbEntity {
        private int id;

        @Column(column = "key")
        private String key;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
