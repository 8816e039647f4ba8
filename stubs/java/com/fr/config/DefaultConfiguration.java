package com.fr.config;

/**
 * Stand-in for the host's class: base of a configuration. {@link ConfigContext} binds its
 * {@code Conf} fields to stored keys.
 */
public abstract class DefaultConfiguration {
}
