package com.galritor.agile.framework.core.config;

/** Property handler of the post stage. */
public interface JaPostPropertyHandler extends JaPropertyHandler {
}
