/*
 * Keeps process-wide counters of executed SQL, slow SQL and auto-tuned slow SQL, and turns them
 * into ratios rounded to five decimals. markSlowSql also calls markSql, so slow statements are
 * counted in both the slow and the overall totals. Each ratio stays zero until both its numerator
 * and its denominator are positive. It also groups tuned and blocked queries from
 * TDAvatarQueryManager by template path and data source name into a shared map. datasets()
 * rebuilds that map at most once per five seconds, while getByKey reads it as it stands without a
 * rebuild.
 */
package com.fr.nx.opt.rt.statistics;

import com.fr.io.utils.MD5Calculator;
import com.fr.nx.opt.metric.SQLTuningMetrics;
import com.fr.nx.opt.rt.db.TDAvatarQueryManager;
import com.fr.nx.opt.rt.db.query.AvatarQuery;
import com.fr.nx.opt.rt.db.query.PreparedQuery;
import com.fr.nx.opt.rt.db.query.TunedQuery;
import com.fr.nx.opt.util.STAUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AutoTuningStatistics {

	/**
	 * The counters are static atomics so concurrent query threads can add to them without locks;
	 * the ratio methods read each counter separately, so one ratio may combine values taken at
	 * slightly different moments.
	 */
	private final static AtomicLong slowSQLCount = new AtomicLong(0);
	private final static AtomicLong slowSQLTimeAmount = new AtomicLong(0);

	private final static AtomicLong allSQLCount = new AtomicLong(0);
	private final static AtomicLong allSQLTimeAmount = new AtomicLong(0);

	private final static AtomicLong tunedSlowSQLCount = new AtomicLong(0);
	/**
	 * Sum of saved time, in the units passed to markAutoTuned, computed as time multiplied by the
	 * promotion fraction.
	 */
	private final static AtomicLong promotionSQLTimeAmount = new AtomicLong(0);

	/**
	 * Rebuilt wholesale by analyze(), which clears it before refilling, so a reader running during
	 * a rebuild can see it empty or partly filled.
	 */
	private final static Map<Key, List<TunedQuery>> DATASETS = new ConcurrentHashMap<>();
	/**
	 * Time in milliseconds of the last rebuild; -1 makes the very first datasets() call treat the
	 * map as out of date.
	 */
	private static volatile long lastUpdated = -1L;

	public static void markSlowSql(long time) {
		slowSQLCount.getAndIncrement();
		slowSQLTimeAmount.getAndAdd(time);

		// Slow statements also count toward the overall totals, so slowSqlCountPercentage compares
		// a subset with its whole.
		markSql(time);
	}

	public static void markSql(long time) {
		allSQLCount.getAndIncrement();
		allSQLTimeAmount.getAndAdd(time);
	}

	public static void markAutoTuned(long time, double promotion) {
		tunedSlowSQLCount.getAndIncrement();
		// The saved time is truncated to a long: time 200 with promotion 0.25 adds 50, while time
		// 500 with promotion 0.001 adds 0.
		promotionSQLTimeAmount.getAndAdd((long)(time * promotion));
	}

	public static float slowSqlCountPercentage() {
		float percentage = 0;
		if (slowSQLCount.get() > 0 && allSQLCount.get() > 0) {
			// The double quotient is rounded half-even to five places before narrowing to float; 3
			// slow statements out of 8 give 0.375.
			percentage = BigDecimal.valueOf((double) slowSQLCount.get() / (double) allSQLCount.get())
					.setScale(5, RoundingMode.HALF_EVEN).floatValue();
		}
		return percentage;
	}

	public static float slowSqlTimePercentage() {
		float percentage = 0;
		if (slowSQLTimeAmount.get() > 0 && allSQLTimeAmount.get() > 0) {
			percentage = BigDecimal.valueOf((double) slowSQLTimeAmount.get() / (double) allSQLTimeAmount.get())
					.setScale(5, RoundingMode.HALF_EVEN).floatValue();
		}

		return percentage;
	}

	public static float coverage() {
		float coverage = 0;
		if (tunedSlowSQLCount.get() > 0 && slowSQLCount.get() > 0) {
			// Share of slow statements that were auto-tuned; 2 tuned out of 5 slow gives 0.4.
			coverage = BigDecimal.valueOf((double) tunedSlowSQLCount.get() / (double) slowSQLCount.get())
					.setScale(5, RoundingMode.HALF_EVEN).floatValue();
		}
		return coverage;
	}

	public static float promotion() {
		float promotion = 0;
		if (promotionSQLTimeAmount.get() > 0 && slowSQLTimeAmount.get() > 0) {
			// Ratio of saved time to total slow-SQL time; 50 saved out of 400 gives 0.125.
			promotion = BigDecimal.valueOf((double) promotionSQLTimeAmount.get() / (double) slowSQLTimeAmount.get())
					.setScale(5, RoundingMode.HALF_EVEN).floatValue();
		}

		return promotion;
	}

	/**
	 * 日志输出
	 */
	public static void recordMetricPoint(String sql, String dsName, float promotion, Throwable exception) {
		// The point map is built inside the lambda: a success reports the promotion as result,
		// while a failure reports -1 together with the ordinal of the tuning exception type and a
		// shortened cause message.
		SQLTuningMetrics.F6022.submit(sql, () -> {
			Map<String, Object> point = new HashMap<>();
			point.put("dsName", dsName);
			point.put("result", exception == null ? promotion : -1.0F);

			if (exception != null) {
				point.put("reason", STAUtils.lookupTuningExceptionType(exception).ordinal());
				point.put("details", STAUtils.findCauseMessage(exception));
			}

			return point;
		});
	}

	public static Collection<TunedQuery> getByKey(String uuid) {
		// Matches on the MD5 of each key's toString rather than on key equality, scanning all
		// entries; an unknown uuid yields a fresh empty list, never null.
		return DATASETS.entrySet().stream()
				.filter(entry -> entry.getKey().uuid().equals(uuid))
				.findAny()
				.map(Map.Entry::getValue)
				.orElse(new ArrayList<>());
	}

	public static Map<Key, List<TunedQuery>> datasets() {

		// The unsynchronized staleness check keeps the common path lock-free, and analyze() checks
		// again under the lock so only one thread rebuilds per window.
		if (isOutDate()) {
			analyze();
		}
		return DATASETS;
	}

	private static boolean isOutDate() {
		// Stale once more than 5000 milliseconds have passed since the last rebuild.
		return System.currentTimeMillis() - lastUpdated > 5000L;
	}

	private static synchronized void analyze() {
		if (!isOutDate()) {
			return;
		}

		// Clearing first drops groups whose queries are no longer tuned or blocked.
		DATASETS.clear();

		Map<PreparedQuery, AvatarQuery> tuneds =
				TDAvatarQueryManager.getInstance().getAllTuned();

		Map<PreparedQuery, TunedQuery> blockeds =
			TDAvatarQueryManager.getInstance().getAllBlocked();

		// Avatar
		for (Map.Entry<PreparedQuery, AvatarQuery> entry : tuneds.entrySet()) {
			// Each tuned entry contributes only its sample query.
			TunedQuery query = entry.getValue().getSample();
			Key key = new Key(query.getTplPath(), query.getDsName());
			DATASETS.computeIfAbsent(key, k -> new ArrayList<>()).add(query);
		}

		// Blocked
		for (Map.Entry<PreparedQuery, TunedQuery> entry : blockeds.entrySet()) {
			TunedQuery query = entry.getValue();
			Key key = new Key(query.getTplPath(), query.getDsName());
			// Blocked queries join the same lists, so one key can hold both tuned samples and
			// blocked queries.
			DATASETS.computeIfAbsent(key, k -> new ArrayList<>()).add(query);
		}

		// Stamped only after both loops finish, so threads that were waiting on the lock see fresh
		// data on their second check and skip the rebuild.
		lastUpdated = System.currentTimeMillis();
	}

	/**
	 * Grouping key compared by path and data source name; equals calls equals on both fields, so
	 * they are expected to be non-null.
	 */
	public static class Key {
		String path;
		String dsName;
		List<TunedQuery> entityList = new ArrayList<>();

		public Key(String path, String dsName) {
			this.path = path;
			this.dsName = dsName;
		}

		public String getPath() {
			return path;
		}

		public String getDsName() {
			return dsName;
		}

		public List<TunedQuery> getEntityList() {
			return entityList;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Key{");
			sb.append("path='").append(path).append('\'');
			sb.append(", dsName='").append(dsName).append('\'');
			sb.append('}');
			return sb.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Key)) return false;
			Key key = (Key) o;
			return getPath().equals(key.getPath()) &&
					getDsName().equals(key.getDsName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getPath(), getDsName());
		}

		/**
		 * Identifier of the key: the MD5 of its toString text encoded as UTF-8, which getByKey
		 * matches against.
		 */
		public String uuid() {
			return MD5Calculator.calculateMD5(toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
