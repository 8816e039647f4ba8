/*
 * Runs a callable with the thread's context class loader temporarily replaced by one that resolves
 * classes and resources through the current plugin context, then restores the previous loader;
 * when there is no plugin context the callable runs unchanged.
 */
package com.fr.nx.opt.util;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginContexts;

import java.io.InputStream;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassLoaderUtils {

	public static <V> V threadSetPluginClassLoaderAndCall(Callable<V> callable) throws Exception {
		PluginContext context = PluginContexts.currentContext();
		if (context != null) {
			ClassLoader cache = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(new PluginClassLoader(context));

				return callable.call();
			} catch (Exception e) {
				throw e;
			} catch (Throwable e) {
				// Errors and other non-Exception throwables are wrapped so that the method can
				// keep its throws Exception signature.
				throw new Exception(e);
			} finally {
				// Restored in finally, so the caller's loader comes back even when the callable
				// fails.
				Thread.currentThread().setContextClassLoader(cache);
			}
		} else {
			return callable.call();
		}
	}

	private static final class PluginClassLoader extends ClassLoader {

		private final PluginContext context;

		public PluginClassLoader(@NotNull PluginContext context) {
			this.context = context;
		}

		@Nullable
		@Override
		public InputStream getResourceAsStream(String name) {
			return this.context.getResourceAsStream(name);
		}

		@Override
		public Class<?> loadClass(String name) throws ClassNotFoundException {
			try {
				return this.context.classForName(name);
			} catch (Throwable th) {
				// Any failure from the plugin context is reported as a ClassNotFoundException that
				// carries only the original message.
				throw new ClassNotFoundException(th.getMessage());
			}
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			// Goes straight to the plugin context, so no parent loader is consulted.
			return this.loadClass(name);
		}
	}
}
