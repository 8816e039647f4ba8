/*
 * Tests that STAUtils.clearSqlComments ignores a comment marker nested inside the other comment
 * kind and joins lines with spaces.
 */
package com.fr.nx.opt.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class STAUtilsTest {

    @Test
    void aCommentMarkerInsideTheOtherKindOfCommentEndsNoSql() {
        assertEquals("select a from t", STAUtils.clearSqlComments("/* a -- b */ select a\nfrom t"));
        assertEquals("select a from t", STAUtils.clearSqlComments("-- a /* b\nselect a\nfrom t"));
    }
}
