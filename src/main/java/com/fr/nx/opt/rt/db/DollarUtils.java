/*
 * Rewrites ${name} parameter placeholders in a dataset's SQL. quenching wraps unquoted
 * placeholders in single quotes and records, per declared parameter, whether it was quoted before;
 * annealing uses that record to strip the added quotes again. quenching handles two forms. When
 * every declared parameter appears literally as ${name}, each one with no quoted occurrence is
 * quoted. Otherwise it reads ${if(...)} formulas, records the parameter values their conditions
 * use, renders the template with those values and then quotes the placeholders that remain.
 */
package com.fr.nx.opt.rt.db;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.invoke.Reflect;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.rt.db.query.PreparedQuery;
import com.fr.parser.FunctionCall;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.Node;
import com.fr.third.antlr.ANTLRException;
import com.fr.third.javax.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

public class DollarUtils {
    /**
     * 退火: 将原sql中未加引号的参数去掉引号
     *
     * @param sql {@link com.fr.data.impl.DBTableData#getQuery()}
     * @param preparedQuery 淬火后的查询
     * @return str
     */
    public static String annealing(String sql, PreparedQuery preparedQuery) {
        for (String key : preparedQuery.getQuotaInfo().keySet()) {
            // Only entries mapped to false, meaning quenching found the parameter unquoted and
            // added quotes, are reverted; e.g. {A=false} turns x = '${A}' into x = ${A}.
            if (!preparedQuery.getQuotaInfo().get(key)) {
                sql = replaceByNumericParam(sql, key);
            }
        }
        return sql;
    }

    /**
     * 淬火: 将sql中未加引号的参数加上引号<br/>
     * 示例:<br/>
     * <pre>{@code
     * SELECT * FROM T1 WHERE SETTLE_DATE_ = ${SETTLE_DATE_}
     * ||
     * SELECT * FROM T1 WHERE SETTLE_DATE_ = '${SETTLE_DATE_}'
     * }</pre>
     *
     * @param data 数据集
     * @return {@link PreparedQuery}, 数据连接为空时返回null
     * @throws Exception 抛出异常
     */
    @Nullable
    public static PreparedQuery quenching(@NotNull DBTableData data) throws Exception {
        // A connection of any type other than NameDatabaseConnection fails this cast with
        // ClassCastException; only a null connection gives the null return.
        final NameDatabaseConnection nameDatabaseConnection = (NameDatabaseConnection) data.getDatabase();
        if (nameDatabaseConnection == null) {
            return null;
        }
        final String conn = nameDatabaseConnection.getName();
        final Calculator calculator = Calculator.createCalculator();
        ParameterProvider[] parameters = Calculator.processParameters(calculator, data.getParameters(calculator));
        // 无参数
        if (!ArrayUtils.isNotEmpty(parameters)) {
            // With no parameters the query is kept as is and no quote information is recorded.
            return new PreparedQuery(conn, data.getQuery());
        }
        String query = data.getQuery();
        // 是否是08的条件控制
        boolean[] validParameter = new boolean[parameters.length];
        boolean is08 = true;
        Map<String, Object> funcParams = new HashMap<>();
        for (int i = 0; i < parameters.length; i++) {
            validParameter[i] = false;
            ParameterProvider parameter = parameters[i];
            // A single parameter missing from the SQL as a literal ${name} sends the whole query
            // down the formula path.
            if (!query.contains("${" + parameter.getName() + "}")) {
                is08 = false;
            } else {
                // 参数在sql中是否未加引号
                validParameter[i] = !query.contains("'${" + parameter.getName() + "}'");
            }
        }
        if (is08) {
            for (int i = 0; i < validParameter.length; i++) {
                if (validParameter[i]) {
                    query = replaceByVarcharParam(query, parameters[i].getName());
                }
            }
        } else {
            boolean is09 = true;
            Matcher matcher = ParameterProvider.PARAMETERPATTERN.matcher(query);
            Map<String, Object> params = new HashMap<>();
            while (matcher.find()) {
                String parameter = matcher.group();
                // Strips the leading ${ and the trailing } to leave the formula text for parsing.
                parameter = parameter.substring(2, parameter.length() - 1);
                try {
                    Node exp = Reflect.on(calculator.parse(parameter)).field("conditionalExpression").get();
                    if (exp instanceof FunctionCall) {
                        String funcName = Reflect.on(exp).field("name").get();
                        if (funcName.equalsIgnoreCase("if")) {
                            Node[] args = ((FunctionCall) exp).getArguments();
                            if (args.length > 0) {
                                Node expression = args[0];
                                if (expression != null) {
                                    // 记录if条件中引用的参数值
                                    for (String key : expression.parserParameter()) {
                                        parameter = key;
                                        Object value = Calculator.getSavedSessionNameSpace().getVariable(parameter, calculator);
                                        params.put(parameter, value);
                                        funcParams.put(key, value);
                                    }
                                }
                            }
                        } else {
                            // Any function other than if disables rendering; plain expressions
                            // such as ${a} leave is09 unchanged, and formulas that fail to parse
                            // are logged and skipped.
                            is09 = false;
                        }
                    }
                } catch (ANTLRException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            if (is09) {
                for (ParameterProvider parameter : parameters) {
                    // Declared parameters not read by an if condition map to their own placeholder
                    // text, so rendering writes ${name} back instead of a value and the next loop
                    // can quote it.
                    params.computeIfAbsent(parameter.getName(), key -> "${" + key + "}");
                }
                ParameterMapNameSpace space = ParameterMapNameSpace.create(params);
                try {
                    calculator.pushNameSpace(space);
                    query = TemplateUtils.renderTpl(calculator, query);
                } finally {
                    // finally removes the namespace even if rendering throws, so the calculator
                    // does not keep it.
                    calculator.removeNameSpace(space);
                }
                matcher = ParameterProvider.PARAMETERPATTERN.matcher(query);
                while (matcher.find()) {
                    String param = matcher.group();
                    if (!query.contains("'" + param + "'")) {
                        query = replaceByVarcharParam(query, param.substring(2, param.length() - 1));
                    }
                }
            }
        }
        Map<String, Boolean> quotaMap = new HashMap<>();
        for (int i = 0; i < parameters.length; i++) {
            // true means the name was never found literally or already had quotes; false marks the
            // parameters quoted here, which annealing later unquotes.
            quotaMap.put(parameters[i].getName(), !validParameter[i]);
        }
        return new PreparedQuery(conn, data.getQuery(), new QuenchingInfo(quotaMap, funcParams), query);
    }

    private static String replaceByVarcharParam(String sql, String name) {
        final String quota = "\\$\\{" + name + "}";
        // The escaped pattern doubles as the replacement, where the backslashes make $ and {
        // literal; e.g. name D turns d = ${D} into d = '${D}'.
        return sql.replaceAll(quota, "'" + quota + "'");
    }

    private static String replaceByNumericParam(String sql, String name) {
        final String quota = "'\\$\\{" + name + "}'";
        // Dropping the first and last characters of the pattern removes the quotes, so '${D}'
        // becomes ${D}.
        return sql.replaceAll(quota, quota.substring(1, quota.length() - 1));
    }
}
