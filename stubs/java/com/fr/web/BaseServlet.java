package com.fr.web;

import com.fr.script.Calculator;

import javax.servlet.http.HttpServletRequest;

/** Stand-in for the host's class: the report servlet's request handling. */
public class BaseServlet {

    /** Saves the request's servlet URL (context path + servlet path) as the thread's {@code servletURL}. */
    public static void saveRequestContext(HttpServletRequest req) {
        Calculator.getSavedVariables().put("servletURL", req.getContextPath() + req.getServletPath());
    }
}
