package com.branenia.model.config;

/**
 * The salt part of the app config (AllConfig.salt); nothing reads its contents today.
 */
public class Salt {
}
