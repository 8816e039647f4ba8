package com.fr.design.data.datapane;

import com.fr.data.TableDataSource;
import com.fr.design.data.tabledata.wrapper.TemplateTableDataWrapper;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/** Stand-in for the host's class: the designer's tree of the edited template's data sets. */
public class TableDataTree extends JTree {

    public TableDataTree() {
        super(new DefaultMutableTreeNode());
        setRootVisible(false);
        // the renderer is this class's first anonymous class
        setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                Object node = ((DefaultMutableTreeNode) value).getUserObject();
                if (node instanceof TemplateTableDataWrapper) {
                    setText(((TemplateTableDataWrapper) node).getTableDataName());
                    setIcon(((TemplateTableDataWrapper) node).getIcon());
                }
                return this;
            }
        });
    }

    /**
     * Shows the data sets of the template, in order.
     */
    public void populate(TableDataSource source) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (Iterator<String> names = source.getTableDataNameIterator(); names.hasNext(); ) {
            String name = names.next();
            root.add(new DefaultMutableTreeNode(new TemplateTableDataWrapper(source.getTableData(name), name)));
        }
        setModel(new DefaultTreeModel(root));
    }

    /**
     * The selected data set, or null.
     */
    public TemplateTableDataWrapper getSelectedTableData() {
        Object node = getLastSelectedPathComponent();
        return node == null ? null : (TemplateTableDataWrapper) ((DefaultMutableTreeNode) node).getUserObject();
    }
}
