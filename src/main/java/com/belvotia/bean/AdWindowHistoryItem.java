package com.belvotia.bean;

/**
 * Declares an empty type with no fields or methods.
 */
public class AdWindowHistoryItem {
}
