/*
 * Static helpers shared by the tuning code for ratios, exceptions, strings, SQL text, template
 * paths and Swing component trees. findCauseMessage combines lookupRootCause with clause trimming
 * to produce a short reason, and lookupTuningExceptionType searches the cause chain for a
 * TuningException; the statistics code uses both when reporting failed tuning. Template paths read
 * from the designer or from the current session pass through normalTplPath, so they are made
 * relative to reportlets.
 */
package com.fr.nx.opt.util;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.design.file.HistoryTemplateListCache;
import com.fr.design.mainframe.JTemplate;
import com.fr.invoke.Reflect;
import com.fr.nx.opt.exception.TuningException;
import com.fr.nx.opt.exception.TuningExceptionType;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionInfo;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;

import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class STAUtils {

	private static final int SCALE = 3;
	private static final String PERCENTAGE_SYMBOL = "%";

	private static final char SINGLE_LINE_COMMENT_START = '-';
	private static final char SINGLE_LINE_COMMENT_END = '\n';

	private static final char MULTI_LINE_COMMENT_RIM = '/';
	private static final char MULTI_LINE_COMMENT_INNER_RIM = '*';

	private static final char BLANK_CHAR = ' ';

	private static final String[] CLAUSE_SEPS = new String[]{"\r", "\n", ". ", ":", ";"};

	public static String getDBType(JDBCDatabaseConnection conn) {
		return getDBType(conn.getURL());
	}

	public static String getDBType(String jdbcUrl) {
		if (StringUtils.isNotEmpty(jdbcUrl)) {
			int idx = jdbcUrl.indexOf(":", 5);
			if (idx > 0) {
				return jdbcUrl.substring(5, idx).trim().toLowerCase();
			}
		}
		return null;
	}

	/**
	 * 计算矫正比例
	 *
	 * @param before 优化前
	 * @param after  优化后
	 * @return 矫正比例
	 */
	public static float promotion(long before, long after) {
		float promotion = 0;
		// Fraction of time saved, rounded half-up to three places: before 400 and after 100 give
		// 0.75; an after larger than before gives a negative value, and a non-positive input gives
		// 0.
		if (before > 0 && after > 0) {
			promotion = BigDecimal.valueOf((double) (before - after) / (double) before)
					.setScale(SCALE, RoundingMode.HALF_UP).floatValue();
		}
		return promotion;
	}

	public static String percentage(float ratio) {
		// Scales to percent, rounds to three places and prints the float form, so 0.25f becomes
		// "25.0%".
		return BigDecimal.valueOf(ratio * 100.0f).setScale(SCALE, RoundingMode.HALF_UP).floatValue() + PERCENTAGE_SYMBOL;
	}

	public static long median(long[] vals) {
		if (!ArrayUtils.isEmpty(vals)) {
			// Sorts the caller's array in place; an even length averages the two middle values
			// with integer division, so {1,2,3,4} gives 2. An empty array throws.
			Arrays.sort(vals);
			if (vals.length % 2 == 1) {
				return vals[(vals.length - 1) / 2];
			} else {
				return (vals[vals.length / 2 - 1] + vals[vals.length / 2]) / 2;
			}
		} else {
			throw new RuntimeException("empty array.");
		}
	}

	public static Throwable lookupRootCause(@NotNull Throwable throwable) {
		return lookupRootCause(throwable, 3);
	}

	public static Throwable lookupRootCause(@NotNull Throwable throwable, int lookupThreshold) {
		// Reads the cause field reflectively and follows it for at most lookupThreshold more
		// levels, so the default of 3 returns at most the fourth throwable in the chain.
		Throwable cause = Reflect.on(throwable).field("cause").get();
		if (cause != null & (lookupThreshold > 0)) {
			return lookupRootCause(cause, --lookupThreshold);
		}

		return throwable;
	}

	@Nullable
	public static Throwable lookupCause(@NotNull Throwable throwable, Predicate<Throwable> testCase) {
		// Tests the throwable first, then walks getCause until the predicate matches, returning
		// null at the end of the chain.
		if (testCase.test(throwable)) {
			return throwable;
		}

		Throwable cause = throwable.getCause();
		if (cause != null) {
			if (testCase.test(cause)) {
				return cause;
			} else {
				return lookupCause(cause, testCase);
			}
		}

		return null;
	}

	public static TuningExceptionType lookupTuningExceptionType(Throwable throwable) {
		Throwable tuningException = lookupCause(throwable, (ex) -> ex instanceof TuningException);
		if (tuningException instanceof TuningException) {
			return ((TuningException) tuningException).getType();
		}

		// Unknown when no TuningException appears anywhere in the cause chain.
		return TuningExceptionType.Unknown;
	}

	public static String findCauseMessage(@NotNull Throwable throwable) {
		// Prefers the root cause's message and falls back to the outer message when that one is
		// empty.
		String message = lookupRootCause(throwable).getMessage();
		if (StringUtils.isEmpty(message)) {
			message = throwable.getMessage();
		}

		// Any failure in the trimming leaves the message as it was, so a null message comes back
		// as null.
		try {
			int start = 0;
			// A leading bracketed tag is skipped, and the cut then ends at the earliest separator
			// beyond index 0: "[DB] Timeout: retry" gives start 4, end 12, and returns " Timeout".
			if (message.startsWith("[")) {
				int i = message.indexOf("]");
				if (i > 0) {
					start = i + 1;
				}
			}

			int end = 0;
			for (String sep : STAUtils.CLAUSE_SEPS) {
				int i = message.indexOf(sep);
				if (i > 0) {
					if (end > 0 && i < end) {
						end = i;
					} else if (end == 0) {
						end = i;
					}
				}
			}

			// When no separator falls after the tag, a message longer than 150 characters is cut
			// to 150 characters plus " ...".
			if (end > start) {
				message = message.substring(start, end);
			} else if (message.length() > 150) {
				message = message.substring(0, 150) + " ...";
			}


		} catch (Exception ignore) {}

		return message;
	}

	public static String exceptionMessage(@NotNull Throwable throwable) {
		return exceptionMessage(throwable, Integer.MAX_VALUE);
	}

	public static String exceptionMessage(@NotNull Throwable throwable, int line) {
		StringBuilder exceptionBuilder = new StringBuilder();
		exceptionBuilder.append(throwable.getClass().getName())
				.append(": ")
				.append(throwable.getMessage())
				.append("\n");

		int count = 1;
		String[] stackTrace = stackTraceLines(throwable.getStackTrace());
		for (String traceLine : stackTrace) {
			if (count == line) {
				break;
			}
			exceptionBuilder.append(traceLine).append("\n");
			count++;
		}

		if (count == line) {
			return exceptionBuilder.toString();
		}

		// Only the direct cause is shown; its blank line and header are added only when more than
		// two lines of budget remain, and its frames are added only while count stays below line.
		if (throwable.getCause() != null && count < line - 2) {
			exceptionBuilder.append("\n")
					.append("Cause By: ")
					.append(throwable.getCause().getClass().getName())
					.append(": ")
					.append(throwable.getCause().getMessage())
					.append("\n");

			count += 2;
			if (count < line) {
				String[] stackTraces = stackTraceLines(throwable.getCause().getStackTrace());
				for (String traceLine : stackTraces) {
					exceptionBuilder.append(traceLine).append("\n");
					if (++count == line) {
						break;
					}
				}
			}
		}

		return exceptionBuilder.toString();
	}

	private static String[] stackTraceLines(StackTraceElement[] stackTrace) {
		return Arrays.stream(stackTrace)
				.map(StackTraceElement::toString)
				.toArray(String[]::new);
	}

	public static boolean noEmpty(String... strings) {
		// Returns false for null or for no arguments, and for any element that is null or empty.
		if (strings != null && strings.length != 0) {
			for (String string : strings) {
				if (StringUtils.isEmpty(string)) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	public static <T> T firstNonNull(@Nullable T first, @Nullable T second) {
		if (first != null) {
			return first;
		} else if (second != null) {
			return second;
		} else {
			// Throws instead of returning null, so callers always receive a value.
			throw new NullPointerException("Both parameters are null");
		}
	}

	public static String firstNotEmpty(@Nullable String first, @Nullable String second) {
		if (StringUtils.isNotEmpty(first)) {
			return first;
		} else if (StringUtils.isNotEmpty(second)) {
			return second;
		} else {
			throw new NullPointerException("Both Strings are empty");
		}
	}

	public static <T> T[] firstNotEmpty(@Nullable T[] first, @Nullable T[] second) {
		if (ArrayUtils.isNotEmpty(first)) {
			return first;
		} else if (ArrayUtils.isNotEmpty(second)) {
			return second;
		} else {
			throw new NullPointerException("Both arrays are empty");
		}
	}

	/**
	 * 获取参照 reportlets 的路径
	 */
	public static String normalTplPath(String path) {
		return pathRelativeTo("reportlets", path);
	}

	public static String pathRelativeTo(@Nullable String relativeTo, @Nullable String path) {
		if (StringUtils.isNotEmpty(relativeTo) && StringUtils.isNotEmpty(path)) {
			// Strips relativeTo only when it is followed by a slash: "reportlets/a/b.cpt" becomes
			// "a/b.cpt", while "reportletsX/a.cpt" is returned unchanged.
			return path.startsWith(relativeTo + "/") ? path.substring(relativeTo.length() + 1) : path;
		} else {
			return path;
		}
	}

	/**
	 * 去除 SQL 注释
	 */
	public static String clearSqlComments(String sql) {
		// A single pass that drops "--" comments up to the newline and block comments, turns
		// newlines into spaces, collapses runs of spaces into one and trims the result.
		char[] chars = sql.toCharArray();
		boolean removingSingle = false;
		boolean removingMulti = false;

		//Sets to true when the previous character was a space or line feed
		boolean previousSpace = false;

		char currenChar;
		char nextChar;

		StringBuilder val = new StringBuilder();

		for (int i = 0; i < chars.length; i++) {

			currenChar = chars[i];

			// At the last character a blank is used as the lookahead, so the two-character checks
			// stay within the array.
			nextChar = i < chars.length - 1 ? chars[i + 1] : STAUtils.BLANK_CHAR;

			// A "--" opens a comment only outside a block comment, and a block opens only outside
			// a line comment, so a marker inside a comment is treated as comment text.
			if ((!removingMulti && currenChar == STAUtils.SINGLE_LINE_COMMENT_START
					&& nextChar == STAUtils.SINGLE_LINE_COMMENT_START)) {
				removingSingle = true;
			}

			if ((!removingSingle && currenChar == STAUtils.MULTI_LINE_COMMENT_RIM)
					&& (nextChar == STAUtils.MULTI_LINE_COMMENT_INNER_RIM)) {
				removingMulti = true;
			}

			// Outside comments, "a \n\n  b" becomes "a b": the first space or newline sets
			// previousSpace, and the blanks after it are skipped; tabs are kept.
			if (!(removingSingle || removingMulti)) {
				if (currenChar == '\n') {
					if (!previousSpace) {
						previousSpace = true;
						val.append(' ');
					}
				} else {
					if (!previousSpace) {
						val.append(currenChar);
						previousSpace = currenChar == ' ';
					} else if (currenChar != ' ') {
						val.append(currenChar);
						previousSpace = false;
					}
				}
			}

			// The newline that ends a "--" comment is consumed, but a single space is added so the
			// tokens on either side stay apart.
			if (removingSingle && currenChar == SINGLE_LINE_COMMENT_END) {
				removingSingle = false;
				if (!previousSpace) {
					previousSpace = true;
					val.append(' ');
				}
			}

			if ((removingMulti && currenChar == STAUtils.MULTI_LINE_COMMENT_INNER_RIM)
					&& (nextChar == STAUtils.MULTI_LINE_COMMENT_RIM)) {
				removingMulti = false;
				// Skips the closing slash so it is not read again as a new character.
				i++;
				// Like the end of a "--" comment, the end of a block comment keeps the tokens apart.
				if (!previousSpace) {
					previousSpace = true;
					val.append(' ');
				}
			}
		}

		return val.toString().trim();
	}

	public static String getEditingTplPath() {
		JTemplate<?, ?> jt = HistoryTemplateListCache.getInstance().getCurrentEditingTemplate();
		// Null when no valid template is being edited in the designer.
		if (JTemplate.isValid(jt)) {
			return STAUtils.normalTplPath(jt.getPath());
		}

		return null;
	}

	public static String getSessionTplPath() {
		NameSpace nameSpace = Calculator.getSavedSessionNameSpace();
		Object relativePath = null;
		if (nameSpace != null) {
			// Takes the relative path from the session namespace, or else looks it up through the
			// session ID; a path that is still null passes through normalTplPath unchanged.
			relativePath = nameSpace.getVariable(SessionInfo.RELATIVE_PATH, null);
			if (relativePath == null) {
				String sessionID = (String) nameSpace.getVariable(SessionInfo.SESSIONID.toString(), null);
				if (sessionID != null) {
					TemplateSessionIDInfo sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
					if (sessionIDInfor != null) {
						relativePath = sessionIDInfor.getRelativePath();
					}
				}
			}
		}
		return normalTplPath((String) relativePath);
	}

	public static boolean walkJComponent(JComponent comp, boolean stopWhenFirst, JComponentWalker walker) {
		// Pre-order walk in which the walker sees a node before its descendants, and only
		// JComponent children are visited. With stopWhenFirst the walk ends at the first true
		// result. Without it every node is visited, and the result is that of the last JComponent
		// child walked, or of comp itself when it has none.
		boolean stopped = walker.enter(comp);
		if (!stopped || !stopWhenFirst) {
			for (Component c : comp.getComponents()) {
				if (c instanceof JComponent) {
					stopped = walkJComponent((JComponent) c, stopWhenFirst, walker);
					if (stopped && stopWhenFirst) {
						return stopped;
					}
				}
			}
		}

		return stopped;
	}

	public static boolean walkJComponent(JComponent comp, JComponentWalker walker) {
		return walkJComponent(comp, true, walker);
	}

	public interface JComponentWalker {
		/**
		 * 进入一个JComponent节点
		 *
		 * @param comp 节点组件
		 * @return 是否停止遍历组件树，true：停止，false：继续
		 */
		boolean enter(JComponent comp);
	}
}
