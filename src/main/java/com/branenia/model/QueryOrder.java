/*
 * Only two values exist: ASC for ascending order and DESC for descending order.
 */
package com.branenia.model;

/**
 * Sort order of a cloud list query.
 */
public enum QueryOrder {
    ASC,
    DESC
}
