package com.galritor.agile.framework.core.config;

/** Property handler of the pre stage. */
public interface JaPrePropertyHandler extends JaPropertyHandler {
}
