/*
 * Kinds of menu entry, one of which each MenuItem constructor assigns.
 */
package com.talbevik.app.talbevik.entities;

public enum MenuItemType { HEADAER, ITEM, FOOTER }
