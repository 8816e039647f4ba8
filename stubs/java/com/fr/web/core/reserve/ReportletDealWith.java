/*
 * Writes each table data of the template out as a plain HTML table (column names, then rows)
 * rather than rendering the report's own layout as the host's class does, and the actor only sets
 * the body's class attribute here instead of deciding how the report is presented.
 */
package com.fr.web.core.reserve;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ServerConfig;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.general.data.DataModel;
import com.fr.io.TemplateWorkBookIO;
import com.fr.script.Calculator;
import com.fr.stable.web.SessionInfo;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the host's class: shows a reportlet. The template's table data get the request's
 * parameters through a calculator and run inside a session of the template (whose name space knows the
 * session ID and the parameters); the page holds one HTML table per table data (column names, then the
 * rows).
 */
public class ReportletDealWith {

    public static void dealWithEmbeddedReportlet(HttpServletRequest req, HttpServletResponse res,
                                                 EmbeddedTplReportlet reportlet) throws Exception {
        TableDataSource source = TemplateWorkBookIO.readTemplateWorkBook(reportlet.getPath());
        Map<String, Object> parameters = new HashMap<>();
        for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
            parameters.put(e.getKey(), e.getValue()[0]);
        }
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        String sessionID = SessionPoolManager.addSessionIDInfor(new TemplateSessionIDInfo(reportlet.getPath()));
        Map<String, Object> session = new HashMap<>(parameters);
        session.put(SessionInfo.SESSIONID, sessionID);
        Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(session));

        res.setContentType("text/html;charset=" + ServerConfig.getInstance().getServerCharset());
        try (PrintWriter pw = WebUtils.createPrintWriter(res)) {
            pw.println("<!DOCTYPE html><html><head><meta charset=\"" + ServerConfig.getInstance().getServerCharset()
                    + "\"><title>" + escape(reportlet.getPath()) + "</title></head>");
            pw.println("<body class=\"" + escape(reportlet.getActor() == null ? "" : reportlet.getActor().panelType()) + "\">");
            for (Iterator<String> names = source.getTableDataNameIterator(); names.hasNext(); ) {
                String name = names.next();
                printTable(pw, name, source.getTableData(name), calculator);
            }
            pw.println("</body></html>");
        } finally {
            Calculator.putThreadSavedNameSpace(null);
        }
    }

    private static void printTable(PrintWriter pw, String name, TableData tableData, Calculator calculator) throws Exception {
        DataModel model = tableData.createDataModel(calculator);
        if (model instanceof AbstractDBDataModel) {
            ((AbstractDBDataModel) model).getMetric().setDsName(name);
        }
        try {
            pw.println("<table border=\"1\" data-name=\"" + escape(name) + "\"><caption>" + escape(name) + "</caption>");
            pw.print("<tr>");
            for (int c = 0; c < model.getColumnCount(); c++) {
                pw.print("<th>" + escape(model.getColumnName(c)) + "</th>");
            }
            pw.println("</tr>");
            for (int r = 0; r < model.getRowCount(); r++) {
                pw.print("<tr>");
                for (int c = 0; c < model.getColumnCount(); c++) {
                    Object value = model.getValueAt(r, c);
                    pw.print("<td>" + escape(value == null ? "" : value.toString()) + "</td>");
                }
                pw.println("</tr>");
            }
            pw.println("</table>");
        } finally {
            model.release();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
