package host;

import com.fr.decision.webservice.Response;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.SQLTuningLifecycle;
import com.fr.plugin.context.PluginContexts;
import com.fr.third.springframework.web.bind.annotation.PathVariable;
import com.fr.third.springframework.web.bind.annotation.RequestMapping;
import com.fr.third.springframework.web.bind.annotation.RequestParam;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ajax.JSON;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in host program: the report server. It starts the plug-in as the host does and serves on 127.0.0.1
 * (port: system property {@code server.port}, default 8075) the plug-in's controllers under the host's servlet
 * path {@code /decision} and the report view at {@code /decision/view/report}. Named connections come from
 * {@code <fr.home>/connections.properties}.
 */
public class StandInServer {

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.getInteger("server.port", 8075));
        stopPluginOnExit();
        server.join();
    }

    /** Stops the plug-in when the program ends (Ctrl+C included), as the host does when it shuts down. */
    static void stopPluginOnExit() {
        Runtime.getRuntime().addShutdownHook(new Thread(new SQLTuningLifecycle()::stop));
    }

    /** Starts the plug-in, then the server (port 0: a free port). */
    public static Server start(int port) throws Exception {
        new SQLTuningLifecycle().start();
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ControllerServlet(PluginContexts.currentContext().getControllers())),
                "/decision/*");
        context.addServlet(ReportViewServlet.class, "/decision/view/report");
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(context);
        server.start();
        FineLoggerFactory.getLogger().info("Stand-in server on http://127.0.0.1:{}/decision", server.getURI().getPort());
        return server;
    }

    /**
     * Calls the controllers' {@code @RequestMapping} methods. The host's login check
     * ({@code @LoginStatusChecker}) is its sign-in and is not rebuilt here: every request is let in.
     */
    static class ControllerServlet extends HttpServlet {

        private final List<Handler> handlers = new ArrayList<>();

        ControllerServlet(Collection<Class<?>> controllers) throws ReflectiveOperationException {
            for (Class<?> type : controllers) {
                Object controller = type.getConstructor().newInstance();
                RequestMapping base = type.getAnnotation(RequestMapping.class);
                String prefix = base == null || base.value().length == 0 ? "" : base.value()[0];
                for (Method method : type.getMethods()) {
                    RequestMapping mapping = method.getAnnotation(RequestMapping.class);
                    for (String path : mapping == null ? new String[0] : mapping.value()) {
                        handlers.add(new Handler(controller, method, prefix + path));
                    }
                }
            }
            // paths without variables win
            handlers.sort(Comparator.comparingInt(h -> h.names.size()));
        }

        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            String path = req.getPathInfo() == null ? "" : req.getPathInfo();
            for (Handler handler : handlers) {
                Matcher match = handler.pattern.matcher(path);
                if (match.matches()) {
                    handler.handle(match, req, res);
                    return;
                }
            }
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private static final class Handler {

        private static final Pattern VARIABLE = Pattern.compile("\\{([^}]+)}");

        final Object controller;
        final Method method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();

        Handler(Object controller, Method method, String path) {
            this.controller = controller;
            this.method = method;
            StringBuilder regex = new StringBuilder();
            Matcher m = VARIABLE.matcher(path);
            int at = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(at, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                at = m.end();
            }
            this.pattern = Pattern.compile(regex.append(Pattern.quote(path.substring(at))).toString());
        }

        void handle(Matcher match, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            Class<?>[] types = method.getParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            Object[] args = new Object[types.length];
            for (int i = 0; i < args.length; i++) {
                if (types[i] == HttpServletRequest.class) {
                    args[i] = req;
                } else if (types[i] == HttpServletResponse.class) {
                    args[i] = res;
                } else {
                    String name = null;
                    String text = null;
                    for (Annotation a : annotations[i]) {
                        if (a instanceof PathVariable) {
                            name = ((PathVariable) a).value();
                            text = match.group(names.indexOf(name) + 1);
                        } else if (a instanceof RequestParam) {
                            // Only value() is read; required=false and defaultValue are ignored,
                            // so an absent request parameter gives 400 here. Spring passes null or
                            // the default in those cases.
                            name = ((RequestParam) a).value();
                            text = req.getParameter(name);
                        }
                    }
                    if (text == null) {
                        res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Required parameter '" + name + "' is not present");
                        return;
                    }
                    try {
                        args[i] = convert(text, types[i]);
                    } catch (IllegalArgumentException e) {
                        res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad value of '" + name + "': " + text);
                        return;
                    }
                }
            }
            Object result;
            try {
                result = method.invoke(controller, args);
            } catch (InvocationTargetException e) {
                FineLoggerFactory.getLogger().error(e.getCause(), "{} failed", req.getRequestURI());
                throw new ServletException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new ServletException(e);
            }
            // a handler that wrote a page, a download or a redirect has committed the response
            if (result instanceof Response && !res.isCommitted()) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("status", ((Response) result).getStatus());
                json.put("data", ((Response) result).getData());
                res.setContentType("application/json;charset=UTF-8");
                res.getWriter().write(new JSON().toJSON(json));
            }
        }

        /**
         * Only boolean, int and float are parsed; a parameter of any other type receives the raw
         * text. Spring converts to any declared type it has a converter for, such as long or
         * Integer.
         */
        private static Object convert(String text, Class<?> type) {
            if (type == boolean.class) {
                return Boolean.parseBoolean(text);
            } else if (type == int.class) {
                return Integer.parseInt(text);
            } else if (type == float.class) {
                return Float.parseFloat(text);
            }
            return text;
        }
    }
}
