/*
 * Turns a table data's SQL into the text that would be run, with parameter values filled in.
 * createRenderedSql gathers the parameters and either asks the user in a dialog or keeps their
 * current values. It then pushes the values into a Calculator, lets plugin TableDataProviders
 * adjust the parameters, substitutes them into the query and lets each provider rewrite the
 * result. Cancelling the dialog cancels the given SwingWorker, and rendering then carries on with
 * an empty value map.
 */
package com.fr.nx.opt.design.action;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EscapeSqlHelper;
import com.fr.data.operator.DataOperator;
import com.fr.design.dialog.BasicDialog;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.design.parameter.ParameterInputPane;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.TableDataProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

/**
 * utility for processing raw sql with params context
 *
 */
public class RawSqlHelper {

    public static String createRenderedSql(SwingWorker<Void, Void> worker, DBTableData tplData) {
        Calculator calculator = Calculator.createCalculator();
        // Parameters known to DataOperator are used first. They are read from the table data
        // itself only when DataOperator returns none.
        ParameterProvider[] paramsInSQL = DataOperator.getInstance().getTableDataParameters(tplData);
        if (ArrayUtils.isEmpty(paramsInSQL)){
            paramsInSQL = tplData.getParameters(calculator);
        }
        final Map<String, Object> parameterMap = new HashMap<>();
        // Example: if any parameter's value is null or the empty string, the dialog asks for
        // values. Otherwise each current value is copied into the map under its name.
        if (needInputParams(paramsInSQL)) {
            showParaWindow(worker, parameterMap, paramsInSQL);
        } else {
            for (ParameterProvider pro : paramsInSQL) {
                parameterMap.put(pro.getName(), pro.getValue());
            }
        }
        // 参数填充
        for (ParameterProvider pro : DataOperator.getInstance().getTableDataParameters(tplData)) {
            if (parameterMap.containsKey(pro.getName())){
                pro.setValue(parameterMap.get(pro.getName()));
            }
        }
        // The map is exposed to the calculator as a namespace so parameter names can be resolved
        // while evaluating.
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        Parameter[] parameters = processParameters(tplData, calculator);

        Set<TableDataProvider> tableDataProviders = getTableDataProviders();
        tableDataProviders.forEach(v -> v.processParametersBeforeAnalyzeSQL(parameters, calculator));

        String analyzedSql = ParameterHelper.analyzeCurrentContextTableData4Templatee(tplData.getQuery(), parameters);

        return processExtraSQL(parameters, analyzedSql, calculator, tableDataProviders);
    }

    /**
     * 处理填充参数对象
     */
    private static Parameter[] processParameters(DBTableData tplData, Calculator cal) {
        ParameterProvider[] params = tplData.getParameters(cal);
        // With no parameters on the table data, they are parsed from the query text and stored on
        // it. An empty array is still returned, so this rendering substitutes nothing.
        if (params == null || params.length == 0) {
            params = ParameterHelper.analyze4Parameters(tplData.getQuery(), false);
            tplData.setParameters(params);
            return new Parameter[0];
        }
        // Otherwise each parameter is evaluated in the calculator's context and converted to a
        // Parameter.
        return Parameter.providers2Parameter(Calculator.processParameters(cal, params));
    }

    private static String processExtraSQL(Parameter[] parameters, String sql, Calculator calculator, Set<TableDataProvider> tableDataProviders) {
        for (TableDataProvider tableDataProvider : tableDataProviders) {
            String tempSql = tableDataProvider.processTableDataSQL(parameters, sql, calculator);
            // Providers run in the set's iteration order, and each sees the SQL left by the
            // earlier ones. An empty result keeps the previous SQL.
            if (StringUtils.isNotEmpty(tempSql)) {
                sql = tempSql;
            }
        }
        return sql;
    }

    private static boolean needInputParams(ParameterProvider[] providers) {
        // An empty array needs no input.
        if (ArrayUtils.isEmpty(providers)) {
            return false;
        }

        for (ParameterProvider provider : providers) {
            if (provider.getValue() == null || "".equals(provider.getValue())){
                return true;
            }
        }

        return false;
    }

    private static void showParaWindow(SwingWorker<Void, Void> worker, Map<String, Object> parameterMap, final ParameterProvider[] paramsInSQL) {
        final ParameterInputPane pPane = new ParameterInputPane(paramsInSQL);
        BasicDialog dialog = pPane.showSmallWindow(new JFrame(), new DialogActionAdapter() {
            @Override
            public void doOk() {
                // 获取对话框中的输入值
                parameterMap.putAll(pPane.update());
            }

            @Override
            public void doCancel() {
                // cancel(true) also interrupts the worker's thread.
                worker.cancel(true);
            }
        });
        dialog.setVisible(true);
    }

    private static Set<TableDataProvider> getTableDataProviders() {
        ExtraClassManagerProvider provider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        // Without the plugin agent no providers apply, so the SQL passes through unchanged.
        if (provider == null) {
            return new HashSet<>();
        }
        return provider.getArray("TableDataProvider", EscapeSqlHelper.getInstance());
    }

}
