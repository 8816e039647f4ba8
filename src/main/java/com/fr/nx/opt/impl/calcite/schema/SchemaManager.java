/*
 * Process-wide cache of root schemas keyed by a DataSource plus the naming list, rebuilding an
 * entry once it is more than ten minutes old. Each request takes a striped lock for its key, so
 * callers sharing a key wait while one of them builds. Entries are replaced after expiry but never
 * removed.
 */
package com.fr.nx.opt.impl.calcite.schema;

import com.fr.nx.opt.util.Naming;
import com.fr.third.guava.util.concurrent.Striped;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.sql.DataSource;

import org.apache.calcite.schema.SchemaPlus;
import org.jetbrains.annotations.NotNull;

public class SchemaManager {

  /**
   * 缓存的过期时间, 十分钟
   */
  private static final long TIMEOUT = TimeUnit.MINUTES.toMillis(10);

  /**
   * Ten stripes picked by key hash, so unrelated keys may share a lock and wait on each other's
   * builds.
   */
  private final Striped<Lock> locks = Striped.lock(10);

  /**
   * List keys compare element by element, so cache hits depend on how the DataSource and Naming
   * types define equality.
   */
  private final Map<List<Object>, TimedSchemaPlus> cache = new ConcurrentHashMap<>();

  public static SchemaManager getInstance() {
    return InstanceHolder.instance;
  }

  public interface DataSourceProvider {

    @NotNull
    DataSource get() throws Exception;
  }


  /**
   * Holder idiom: the instance is created on first getInstance, made thread-safe by class
   * initialization.
   */
  private static final class InstanceHolder {

    static final SchemaManager instance = new SchemaManager();
  }

  public SchemaPlus getSchemaPlus(@NotNull DataSourceProvider provider, @NotNull Naming... namings) throws Exception {
    // The provider is called on every request, even on a cache hit.
    DataSource ds = provider.get();
    // The key combines the data source with the namings, so equal namings in the same order give
    // the same key.
    List<Object> key = Arrays.asList(ds, Arrays.asList(namings));
    Lock lock = locks.get(key);
    try {
      lock.lock();
      TimedSchemaPlus timedSchemaPlus = cache.get(key);
      // If building throws, the exception propagates and any stale entry stays in the map.
      if (timedSchemaPlus == null || timedSchemaPlus.isTimeout()) {
        timedSchemaPlus = new TimedSchemaPlus(RootSchemaHelper.createRootSchema(ds, namings), System.currentTimeMillis());
        cache.put(key, timedSchemaPlus);
      }
      return timedSchemaPlus.getRootSchema();
    } finally {
      lock.unlock();
    }
  }

  private static class TimedSchemaPlus {

    SchemaPlus rootSchema;

    long lastUpdated;

    public TimedSchemaPlus(SchemaPlus rootSchema, long lastUpdated) {
      this.rootSchema = rootSchema;
      this.lastUpdated = lastUpdated;
    }

    public SchemaPlus getRootSchema() {
      return rootSchema;
    }

    public long getLastUpdated() {
      return lastUpdated;
    }

    /**
     * Strictly greater: an entry exactly 600000 ms old is still served.
     */
    public boolean isTimeout() {
      return System.currentTimeMillis() - lastUpdated > TIMEOUT;
    }
  }
}
