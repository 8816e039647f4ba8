/*
 * Static entry points for the tuning web pages and settings. The show methods each render one
 * bundled .cpt template through printStatBy with the "page" actor. That template's table data then
 * reads tuning state. The clear methods empty the in-memory tip and query stores. The set methods
 * change SQLTunerConfig flags.
 */
package com.fr.nx.opt.web.service;

import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.db.TDAvatarQueryManager;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.bridge.StableFactory;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerFacade;
import com.fr.web.BaseServlet;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class STAService {

    public static void showAvatarsDetail(HttpServletRequest req, HttpServletResponse res) throws Exception {
        printStatBy(req, res, "/com/fr/nx/opt/data/avatars.cpt", ActorFactory.getActor("page"));
    }

    public static void showTipsDetail(HttpServletRequest req, HttpServletResponse res) throws Exception {
        printStatBy(req, res, "/com/fr/nx/opt/data/tuning_tips.cpt", ActorFactory.getActor("page"));
    }

    public static void showAutoReport(HttpServletRequest req, HttpServletResponse res) throws Exception {
        printStatBy(req, res, "/com/fr/nx/opt/data/auto_tuning_report.cpt", ActorFactory.getActor("page"));
    }

    public static void showAutoReportDetail(HttpServletRequest req, HttpServletResponse res) throws Exception {
        printStatBy(req, res, "/com/fr/nx/opt/data/auto_tuning_report_detail.cpt", ActorFactory.getActor("page"));
    }

    public static void showAvatarServiceInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {
        printStatBy(req, res, "/com/fr/nx/opt/data/avatars_auto_service.cpt", ActorFactory.getActor("page"));
    }

    /**
     * printStatBy points servletURL and remoteServletURL at the report view path before rendering,
     * so URLs generated by the embedded report resolve to it. It disables caching and then hands
     * the embedded reportlet to ReportletDealWith.
     */
    private static void printStatBy(HttpServletRequest req, HttpServletResponse res, String reportlet, Actor actor) throws Exception {
        // The request context must be saved first, since servletURL is read from the calculator's
        // saved variables.
        BaseServlet.saveRequestContext(req);
        String servletUrl = (String) Calculator.getSavedVariables().get("servletURL");
        String reportletUrl = servletUrl + "/view/report";
        // For example, a servletURL of "/webroot/decision" becomes
        // "/webroot/decision/view/report". It is set both for the current thread and as a
        // registered marked object.
        Calculator.setThreadSavedParameter("servletURL", reportletUrl);
        StableFactory.registerMarkedObject("servletURL", reportletUrl);

        Calculator.setThreadSavedParameter("remoteServletURL", reportletUrl);
        StableFactory.registerMarkedObject("remoteServletURL", reportletUrl);

        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", -10L);

        // 直接打印嵌入式分页报表
        EmbeddedTplReportlet embeddedReportlet = ReportletUtils.createEmbeddedReportlet(reportlet
                , actor);
        // The viewlet attribute names the template path for the embedded render.
        req.setAttribute("viewlet", reportlet);
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, embeddedReportlet);
    }

    public static void clearAllTips() {
        TuningTipsManager.getInstance().clear();
    }

    public static void clearAllAvatars() {
        TDAvatarQueryManager.getInstance().clear();
    }

    public static void setAutoAvatarAdopted(boolean val) {
        // The setter runs inside a WorkerFacade bound to SQLTunerConfig and is passed to
        // Configurations.modify, rather than setting the flag directly.
        Configurations.modify(new WorkerFacade(SQLTunerConfig.class) {
            @Override
            public void run() {
                SQLTunerConfig.getInstance().setAutoAdopt(val);
            }
        });
    }

    public static void setAutoTuning(boolean val) {
        Configurations.modify(new WorkerFacade(SQLTunerConfig.class) {
            @Override
            public void run() {
                SQLTunerConfig.getInstance().setAutoTuning(val);
            }
        });
    }

    /**
     * Returns the requested value as given.
     */
    public static boolean setDebugMode(boolean val) {
        Configurations.modify(new WorkerFacade(SQLTunerConfig.class) {
            @Override
            public void run() {
                SQLTunerConfig.getInstance().setDebugMode(val);
            }
        });
        return val;
    }

}
