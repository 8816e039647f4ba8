/*
 * Exposes the /sta diagnostic endpoints of the SQL tuner as HTTP GET handlers, all behind a
 * cookie-token login check. Some handlers read or change SQLTunerConfig, such as the tuner type
 * and the adoption threshold. Others flip runtime switches in STAService, and the rest hand the
 * raw request and response to STAService or AssistService, which write the page body themselves.
 * Each handler still returns its own Response value. The clear and start/stop handlers end with a
 * redirect to the matching listing page, so the browser shows the updated state.
 */
package com.fr.nx.opt.web.api;

import com.fr.base.ServerConfig;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.core.tuner.TunerType;
import com.fr.nx.opt.impl.AvatarSQLProvider;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.web.service.AssistService;
import com.fr.nx.opt.web.service.STAService;
import com.fr.third.springframework.stereotype.Controller;
import com.fr.third.springframework.web.bind.annotation.PathVariable;
import com.fr.third.springframework.web.bind.annotation.RequestMapping;
import com.fr.third.springframework.web.bind.annotation.RequestMethod;
import com.fr.third.springframework.web.bind.annotation.RequestParam;
import com.fr.third.springframework.web.bind.annotation.ResponseBody;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerFacade;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@LoginStatusChecker(tokenResource = TokenResource.COOKIE)
@Controller
@RequestMapping("/sta")
public class SqlOptResource{

    /**
     * Writes the stored advice SQL for one report as an HTML page. The record is looked up by
     * reportId in TuningTipsManager, and its result payload is cast to AvatarSQLProvider, so the
     * stored result must be of that type. A null advice string writes nothing rather than the text
     * "null".
     */
    @RequestMapping(value = "/advice/{reportId}", method = RequestMethod.GET)
    @ResponseBody
    public Response viewAdvices(HttpServletRequest req,
                                    HttpServletResponse res,
                                    @PathVariable("reportId") String reportId) throws Exception {
        ServerConfig config = ServerConfig.getInstance();
        // The content type is set before the writer is created, so the page uses the server's
        // configured charset.
        res.setContentType("text/html;charset=" + config.getServerCharset());
        // try-with-resources closes the writer, finishing the written body before
        // Response.success() is returned.
        try(PrintWriter pw = WebUtils.createPrintWriter(res)){
            TuningResult result = TuningTipsManager.getInstance().find(reportId).getResult();
            String advice = ((AvatarSQLProvider) result.get()).avatarSQL();
            if (advice != null) {
                pw.write(advice);
            }
        }
        return Response.success();
    }

    /**
     * Spring binds the path segment to a boolean, as in /sta/debug/true. Whatever
     * STAService.setDebugMode returns is sent back as the payload.
     */
    @RequestMapping(value = "/debug/{debugMode}", method = RequestMethod.GET)
    @ResponseBody
    public Response debugMode(HttpServletRequest req,
                                HttpServletResponse res,
                                @PathVariable("debugMode")boolean dbgMode) throws Exception {
        return Response.ok(STAService.setDebugMode(dbgMode));
    }

    /**
     * The tuner name from the path is passed unchanged to SQLTunerConfig.setTunerType.
     */
    @RequestMapping(value = "/tuner/{tunerType}", method = RequestMethod.GET)
    @ResponseBody
    public Response setTunerType(HttpServletRequest req,
                              HttpServletResponse res,
                              @PathVariable("tunerType")String tunerType) throws Exception {
        // The setter runs inside a WorkerFacade bound to SQLTunerConfig and handed to
        // Configurations.modify, so the change goes through that modification call rather than
        // through a direct call on the instance. The anonymous class can capture tunerType because
        // the parameter is effectively final.
        Configurations.modify(new WorkerFacade(SQLTunerConfig.class) {
            @Override
            public void run() {
                SQLTunerConfig.getInstance().setTunerType(tunerType);
            }
        });
        return Response.success();
    }

    @RequestMapping(value = "/tuner", method = RequestMethod.GET)
    @ResponseBody
    public Response getTunerType(HttpServletRequest req,
                              HttpServletResponse res) throws Exception {
        // Reports the configured tuner as its enum constant name, the same form that
        // TunerType.valueOf accepts in getTunerInfo.
        String tunerType = SQLTunerConfig.getInstance().getTunerType().name();
        return Response.ok(tunerType);
    }

    /**
     * Returns a plain-text header line followed by one capability name per line. For example,
     * tuner X with capabilities A and B gives "X capabilities: \nA\nB". valueOf needs the exact,
     * case-sensitive constant name.
     */
    @RequestMapping(value = "/tuner/info/{tuner}", method = RequestMethod.GET)
    @ResponseBody
    public Response getTunerInfo(HttpServletRequest req,
                                 HttpServletResponse res,
                                 @PathVariable("tuner")String tuner) throws Exception {
        try {
            TunerType tunerType = TunerType.valueOf(tuner);
            String result = tunerType.name() + " capabilities: \n" + Arrays.stream(tunerType.capabilities())
                    .map(Enum::name).collect(Collectors.joining("\n"));
            return Response.ok(result);
        } catch (IllegalArgumentException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return Response.ok(tuner + " is not a tuner or not supported anymore.");
        }
    }

    /**
     * The threshold arrives as a float path segment and is stored as the efficient threshold,
     * through the same Configurations.modify wrapping used by setTunerType.
     */
    @RequestMapping(value = "/adopt/threshold/{threshold}", method = RequestMethod.GET)
    @ResponseBody
    public Response setAdoptionThreshold(HttpServletRequest req,
                                 HttpServletResponse res,
                                 @PathVariable("threshold")float threshold) throws Exception {
        Configurations.modify(new WorkerFacade(SQLTunerConfig.class) {
            @Override
            public void run() {
                SQLTunerConfig.getInstance().setEfficientThreshold(threshold);
            }
        });
        return Response.success();
    }

    @RequestMapping(value = "/adopt/threshold", method = RequestMethod.GET)
    @ResponseBody
    public Response getAdoptionThreshold(HttpServletRequest req,
                                         HttpServletResponse res) throws Exception {
        float threshold = SQLTunerConfig.getInstance().getEfficientThreshold();
        return Response.ok(threshold);
    }

    @RequestMapping(value = "/tips", method = RequestMethod.GET)
    @ResponseBody
    public Response getAllRecord(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // STAService writes the tips page straight to the servlet response.
        STAService.showTipsDetail(req, res);
        return Response.success();
    }

    @RequestMapping(value = "/tips/clear", method = RequestMethod.GET)
    @ResponseBody
    public Response clearAllRecord(HttpServletRequest req, HttpServletResponse res) throws Exception {
        STAService.clearAllTips();

        // Rebuilds the tips page path from the context path and servlet path. For example,
        // "/webroot" and "/decision" give "/webroot/decision/sta/tips". Redirecting after the
        // clear means a browser refresh reloads the list instead of repeating the clear.
        res.sendRedirect(req.getServletContext().getContextPath() + req.getServletPath() + "/sta/tips");
        return Response.success();
    }

    @RequestMapping(value = "/avatars", method = RequestMethod.GET)
    @ResponseBody
    public Response getAllAvatars(HttpServletRequest req, HttpServletResponse res) throws Exception {
        STAService.showAvatarsDetail(req, res);
        return Response.success();
    }

    @RequestMapping(value = "/avatars/clear", method = RequestMethod.GET)
    @ResponseBody
    public Response clearAllAvatars(HttpServletRequest req, HttpServletResponse res) throws Exception {
        STAService.clearAllAvatars();

        // Same redirect pattern as the tips clear, pointing at the avatars listing.
        res.sendRedirect(req.getServletContext().getContextPath() + req.getServletPath() + "/sta/avatars");
        return Response.success();
    }

    @RequestMapping(value = "/avatar/auto/service", method = RequestMethod.GET)
    @ResponseBody
    public Response autoAvatarServiceInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {
        STAService.showAvatarServiceInfo(req, res);
        return Response.success();
    }

    /**
     * Enable and disable call the same STAService switch with opposite values.
     */
    @RequestMapping(value = "/avatar/auto/enable", method = RequestMethod.GET)
    @ResponseBody
    public Response enableAutoAvatar(HttpServletRequest req, HttpServletResponse res) throws Exception {
        STAService.setAutoAvatarAdopted(true);
        return Response.success();
    }

    @RequestMapping(value = "/avatar/auto/disable", method = RequestMethod.GET)
    @ResponseBody
    public Response disableAutoAvatar(HttpServletRequest req, HttpServletResponse res) throws Exception {
        STAService.setAutoAvatarAdopted(false);
        return Response.success();
    }

    @RequestMapping(value = "/avatar/auto/report", method = RequestMethod.GET)
    @ResponseBody
    public Response autoReport(HttpServletRequest req, HttpServletResponse res) throws Exception {
        STAService.showAutoReport(req, res);
        return Response.success();
    }

    @RequestMapping(value = "/avatar/auto/report/detail", method = RequestMethod.GET)
    @ResponseBody
    public Response autoReportDetail(HttpServletRequest req, HttpServletResponse res, @RequestParam("dsKey")String dsKey) throws Exception {
        STAService.showAutoReportDetail(req, res);
        return Response.success();
    }

    /**
     * Start and stop both set STAService.setAutoTuning and then return the browser to the avatars
     * page.
     */
    @RequestMapping(value = "/avatar/service/start", method = RequestMethod.GET)
    @ResponseBody
    public Response startSilentTuning(HttpServletRequest req, HttpServletResponse res) throws Exception {
        STAService.setAutoTuning(true);
        res.sendRedirect(req.getServletContext().getContextPath() + req.getServletPath() + "/sta/avatars");
        return Response.success();
    }

    @RequestMapping(value = "/avatar/service/stop", method = RequestMethod.GET)
    @ResponseBody
    public Response stopSilentAvatar(HttpServletRequest req, HttpServletResponse res) throws Exception {
        STAService.setAutoTuning(false);
        res.sendRedirect(req.getServletContext().getContextPath() + req.getServletPath() + "/sta/avatars");
        return Response.success();
    }

    @RequestMapping(value = "/log", method = RequestMethod.GET)
    @ResponseBody
    public Response fanruanLog(HttpServletRequest req, HttpServletResponse res) throws Exception {
        AssistService.getInstance().printFanRuanLog(req, res);
        return Response.success();
    }

    /**
     * The /log/{count} form passes the integer path value to the three-argument printFanRuanLog.
     * The plain /log form calls the two-argument overload.
     */
    @RequestMapping(value = "/log/{count}", method = RequestMethod.GET)
    @ResponseBody
    public Response fanruanLog(HttpServletRequest req, HttpServletResponse res, @PathVariable("count")int count) throws Exception {
        AssistService.getInstance().printFanRuanLog(req, res, count);
        return Response.success();
    }

}
