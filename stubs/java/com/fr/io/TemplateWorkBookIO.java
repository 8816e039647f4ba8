package com.fr.io;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.main.impl.WorkBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host's class: reads {@code .cpt} templates.
 * <p>
 * Template XML: a root ({@code WorkBook} or {@code Form}) with sheet elements ({@code <Report name=""/>} or
 * {@code <ElementCase name=""/>}) and {@code <TableData name="" class="">} elements. A table data with a
 * {@code connection} attribute is built as {@code new Class(NameDatabaseConnection, query)} with the
 * element's text as query; others by their no-arg constructor. {@code <Parameter name="" value=""/>}
 * children declare a table data's parameters (with default values).
 */
public class TemplateWorkBookIO {

    /**
     * @param path relative to {@code <fr.home>/reportlets/}, or a class-path resource when it starts with /
     */
    public static WorkBook readTemplateWorkBook(String path) throws Exception {
        Map<String, TableData> tableDatas = new LinkedHashMap<>();
        List<String> names = readTemplate(path, "Report", tableDatas);
        return new WorkBook(names, tableDatas);
    }

    /**
     * Reads the template's table data into the map, in order.
     *
     * @return the names of the {@code sheetTag} elements, in order
     */
    public static List<String> readTemplate(String path, String sheetTag, Map<String, TableData> tableDatas) throws Exception {
        Element root;
        try (InputStream in = open(path)) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        List<String> sheets = new ArrayList<>();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            if (sheetTag.equals(element.getTagName())) {
                sheets.add(element.getAttribute("name"));
            } else if ("TableData".equals(element.getTagName())) {
                tableDatas.put(element.getAttribute("name"), readTableData(element));
            }
        }
        return sheets;
    }

    private static TableData readTableData(Element element) throws Exception {
        Class<?> type = Class.forName(element.getAttribute("class"));
        TableData tableData;
        if (element.hasAttribute("connection")) {
            tableData = (TableData) type.getConstructor(Connection.class, String.class)
                    .newInstance(new NameDatabaseConnection(element.getAttribute("connection")), element.getTextContent().trim());
        } else {
            tableData = (TableData) type.getConstructor().newInstance();
        }
        NodeList parameters = element.getElementsByTagName("Parameter");
        if (parameters.getLength() > 0) {
            Parameter[] declared = new Parameter[parameters.getLength()];
            for (int i = 0; i < declared.length; i++) {
                Element p = (Element) parameters.item(i);
                declared[i] = new Parameter(p.getAttribute("name"), p.getAttribute("value"));
            }
            ((AbstractParameterTableData) tableData).setParameters(declared);
        }
        return tableData;
    }

    private static InputStream open(String path) throws Exception {
        if (path.startsWith("/")) {
            InputStream in = TemplateWorkBookIO.class.getResourceAsStream(path);
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            return in;
        }
        File home = new File(System.getProperty("fr.home", "fr-home"));
        return new FileInputStream(new File(new File(home, "reportlets"), path));
    }
}
