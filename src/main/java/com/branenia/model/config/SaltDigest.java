package com.branenia.model.config;

/**
 * The digest of the salt part of the app config (config.Digest.salt); nothing reads its contents
 * today.
 */
public class SaltDigest {
}
