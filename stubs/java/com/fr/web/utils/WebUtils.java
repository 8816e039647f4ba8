package com.fr.web.utils;

import com.fr.base.ServerConfig;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/** Stand-in for the host's class: web helpers. */
public class WebUtils {

    /** The response's writer, in the server's charset. */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        res.setCharacterEncoding(ServerConfig.getInstance().getServerCharset());
        return res.getWriter();
    }
}
