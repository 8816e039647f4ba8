package com.fr.nx.shadow.designer.ui.detect.filter.impl;

/**
 * Watermark filter of the default check.
 */
public class SCWatermarkFilter {
}
