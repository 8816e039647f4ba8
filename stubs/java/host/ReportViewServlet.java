package host;

import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in host program part: the server's {@code /view/report} page, which runs a template's data sets.
 * {@code ?viewlet=<template under <fr.home>/reportlets>&<parameters>} shows the template's data sets as tables.
 */
public class ReportViewServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            ReportletDealWith.dealWithEmbeddedReportlet(req, res,
                    ReportletUtils.createEmbeddedReportlet(req.getParameter("viewlet"), null));
        } catch (IOException | ServletException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
