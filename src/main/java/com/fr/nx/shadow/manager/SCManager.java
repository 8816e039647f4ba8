package com.fr.nx.shadow.manager;

import com.fr.log.FineLoggerFactory;
import com.fr.nx.shadow.utils.TemplatePathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Keeps history shadows of templates: a copy of the template each time the designer saves it,
 * under {@code <fr.home>/shadow/<template path>/<save time>}.
 */
public class SCManager {

    SCManager() {
    }

    /**
     * Keeps a shadow of the template just saved.
     *
     * @param path template path, with or without the "reportlets/" prefix
     */
    public void saveHistoryShadowTemplate(String path) {
        String relative = TemplatePathUtils.trimPrefix(path);
        Path template = home().resolve("reportlets").resolve(relative);
        if (Files.isRegularFile(template)) {
            try {
                Path dir = Files.createDirectories(shadowDir(relative));
                Files.copy(template, dir.resolve(String.valueOf(System.currentTimeMillis())),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error("[SQL-TUNING]Failed to keep the shadow of " + relative, e);
            }
        }
    }

    /**
     * Whether an earlier shadow of the template is kept.
     *
     * @param path template path without the "reportlets/" prefix
     */
    public boolean hasHistoryShadowTemplate(String path) {
        String[] shadows = shadowDir(path).toFile().list();
        return shadows != null && shadows.length > 0;
    }

    private static Path shadowDir(String relative) {
        return home().resolve("shadow").resolve(relative);
    }

    private static Path home() {
        return Paths.get(System.getProperty("fr.home", "fr-home"));
    }
}
