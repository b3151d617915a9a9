// Stand-in for WCDB (com.tencent.wcdb.database): the cipher settings. WCDB's native SQLCipher does
// not load on the host JVM, so the stand-in databases are plain android.database.sqlite files and
// these settings are only kept.
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
    public int pageSize = 4096;
    public int version;

    public SQLiteCipherSpec setPageSize(int size) {
        pageSize = size;
        return this;
    }

    public SQLiteCipherSpec setSQLCipherVersion(int version) {
        this.version = version;
        return this;
    }
}
