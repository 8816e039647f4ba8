/*
 * Extracts table references from SQL text with a whitespace tokenizer and files them into a Naming
 * tree of catalog, schema and table. parseTableQualifiers collects the words that follow FROM,
 * JOIN, UNION and INTO. parseNamespace strips SQLQuota quoting from each path, splits it on its
 * dot separator, and fills missing levels from the given catalog and schema. Its return value
 * reports which default levels still apply, and parseCatalogs reuses it to return only the
 * top-level nodes.
 */
package com.fr.nx.opt.bridge;

import com.fr.nx.opt.util.Naming;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 数据库的查询的SQL语句解析工具
 *
 */
class QueryTableUtils {
    private static final String BLANK = " ";

    /**
     * 解析SQL语句，生成数据库实例、schema范围，以及对应的表名
     *
     * @param catalog database
     * @param schema  schema
     */
    public static String[] parseNamespace(Naming naming, String catalog, String schema, String sql) {
        // 全路径 0 库名 1 shcema 2 表名
        int fullPath = -1;
        // fullPath ends as the largest value any path set: 2 for a bare table, 1 for schema.table,
        // 0 for catalog.schema.table, or -1 when no path was found.
        for (String path : parseTableQualifiers(sql)) {
            SQLQuota quota = SQLQuota.whichOne(path);
            String split = ".";
            // 获取分隔符：带引号时分隔符包含引号
            if (path.indexOf(".") > 0) {
                char left = path.charAt(0);
                char right = path.charAt(path.length() - 1);
                boolean leftQuota = quota.isQuota(left);
                boolean rightQuota = quota.isQuota(right);
                // 定制分隔符
                if (leftQuota && rightQuota) {
                    // With quotes on both ends, the separator includes both quotes. For example,
                    // "[dbo].[t]" matches SquareBrackets and gives the separator "].[".
                    split = quota.getRight() + split + quota.getLeft();
                } else if (leftQuota) {
                    split = quota.getRight() + split;
                } else if (rightQuota) {
                    split = split + quota.getLeft();
                }
            }
            if (path.contains(split)) {
                // split is then used as a regex. For SquareBrackets only '[' is escaped, so "].["
                // becomes "].\[". For other quote types the dot is escaped, so "." becomes "\.".
                if (quota == SQLQuota.SquareBrackets) {
                    split = split.replaceAll("\\[", "\\\\[");
                } else {
                    split = split.replaceAll("\\.", "\\\\.");
                }
                String[] fullPathArr = path.split(split);
                // schema + table
                if (fullPathArr.length == 2) {
                    naming.createChild(catalog)
                            .createChild(quota.noQuota(fullPathArr[0]))
                            .createChild(quota.noQuota(fullPathArr[1]));
                    fullPath = Math.max(fullPath, 1);
                } else if (fullPathArr.length == 3) {
                    naming.createChild(quota.noQuota(fullPathArr[0]))
                            .createChild(quota.noQuota(fullPathArr[1]))
                            .createChild(quota.noQuota(fullPathArr[2]));
                    fullPath = Math.max(fullPath, 0);
                }
            } else {
                // With no separator, the path is a bare table placed under the given catalog and
                // schema.
                naming.createChild(catalog)
                        .createChild(schema)
                        .createChild(quota.noQuota(path));
                fullPath = Math.max(fullPath, 2);
            }
        }
        // Both -1 and 2 reach default and return {catalog, schema}. A value of 1 returns only the
        // catalog, and 0 returns an empty array, because the query named those levels itself.
        switch (fullPath) {
            case 0:
                // 全路径，覆盖 catalog、schema
                return ArrayUtils.EMPTY_STRING_ARRAY;
            case 1:
                // 获取一级结果即可
                return new String[]{catalog};
            default:
                return new String[]{catalog, schema};
        }
    }

    /**
     * 解析SQL语句，从中抽取出需要的表路径，用于进一步分析
     *
     * @return 返回需要的表路径
     */
    public static Naming[] parseCatalogs(String catalog, String schema, String sql) {
        // Empty-named root whose children are returned as the result.
        Naming pseudoRoot = new Naming("");
        parseNamespace(pseudoRoot, catalog, schema, sql);
        return pseudoRoot.children().toArray(new Naming[0]);
    }

    /**
     * 对sql文本进行简单处理，提取其中的表路径
     *
     * @return 返回提取出的表路径
     */
    private static String[] parseTableQualifiers(String sql) {
        // 按出现顺序收集表路径
        Set<String> retSet = new LinkedHashSet<String>();
        if (!StringUtils.isEmpty(sql)) {
            // Line breaks and tabs become spaces, and ')' is padded with spaces. Splitting on
            // single spaces then yields keywords and paths as separate tokens, with empty tokens
            // where spaces repeat.
            sql = sql.replaceAll("\n", BLANK);
            sql = sql.replaceAll("\r", BLANK);
            sql = sql.replace("\t", BLANK);
            sql = sql.replaceAll("\\)", BLANK + ")" + BLANK);
            String[] array = sql.split(BLANK);
            for (int i = 0; i < array.length; i++) {
                // The token after a keyword is the candidate path. A trailing comma pulls in the
                // next token, e.g. "FROM a, b" gives "a," then "a,b". Empty tokens from repeated
                // spaces are skipped.
                if (ScanTaleKey.match(array[i])) {
                    i++;
                    String matched = array[i].trim();
                    while (matched.endsWith(",")) {
                        i++;
                        if (i >= array.length) {
                            break;
                        }
                        matched = matched.concat(array[i]);
                    }
                    while (StringUtils.isEmpty(matched)) {
                        i++;
                        if (i >= array.length) {
                            break;
                        }
                        matched = array[i];
                    }
                    for (String str : matched.split(",")) {
                        // 排除子查询、union等非实表查询
                        if (directQuery(str)) {
                            retSet.add(str);
                        } else if (subQueryStartWithName(str)) {
                            retSet.add(str.substring(str.lastIndexOf("(") + 1));
                        }
                    }
                }
            }
        }

        // 把从语句中完全匹配出的结果都加到最外面的数组集合中去
        return retSet.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
    }

    private static boolean directQuery(String str) {
        return !str.startsWith("(") && !str.equalsIgnoreCase("all");
    }

    private static boolean subQueryStartWithName(String str) {
        return str.startsWith("(") && !str.toLowerCase().contains("select");
    }


    enum ScanTaleKey {
        FROM, JOIN, UNION, INTO;

        static boolean match(String key) {
            ScanTaleKey[] scanTaleKeys = ScanTaleKey.values();
            for (ScanTaleKey scanTaleKey : scanTaleKeys) {
                // Case-insensitive match against the four enum names, so "from" and "From" both
                // count.
                if (scanTaleKey.toString().equalsIgnoreCase(key)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * SQL语句中的表名可能会出现引用，取何种表名依实际的数据库类型而定，但总归要去掉
     */
    enum SQLQuota {
        DoubleQuotes('"', '"'),
        Apostrophes('\'', '\''),
        SquareBrackets('[', ']'),
        BackQuotes('`', '`'),
        /**
         * None is the fallback. Its space characters never bound a token, because the SQL was
         * split on spaces, so noQuota leaves such names unchanged.
         */
        None(' ',' ');

        char left;
        char right;

        SQLQuota(char left, char right) {
            this.left = left;
            this.right = right;
        }

        @NotNull
        public static SQLQuota whichOne(String str) {
            if (StringUtils.isNotEmpty(str)){
                for (SQLQuota quota : values()) {
                    // The first quote type whose characters both open and close the string wins,
                    // in declaration order starting with DoubleQuotes.
                    if (quota.quota(str)) return quota;
                }
            }

            return None;
        }

        public boolean isQuota(char c){
            return left == c || right == c;
        }

        public String noQuota(String keyword) {
            if (StringUtils.isNotEmpty(keyword)) {
                // Each end is stripped on its own, so a one-sided quote such as "\"t" also loses
                // its quote.
                if (keyword.charAt(0) == left) keyword = keyword.substring(1);
                if (keyword.charAt(keyword.length() - 1) == right) {
                    keyword = keyword.substring(0, keyword.length() - 1);
                }
            }
            return keyword;
        }

        public char getLeft() {
            return left;
        }

        public char getRight() {
            return right;
        }


        public boolean quota(String str) {
            if (StringUtils.isNotEmpty(str)) {
                return str.charAt(0) == left && str.charAt(str.length() - 1) == right;
            }
            return false;
        }
    }
}
