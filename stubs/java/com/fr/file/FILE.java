package com.fr.file;

/** Stand-in for the host's class: a template file, either in the workspace (env) or on the local disk. */
public class FILE {

    private final String path;
    private final boolean envFile;

    /**
     * @param path    the path, for an env file relative to the workspace, e.g. {@code reportlets/a.cpt}
     * @param envFile whether the file lives in the workspace
     */
    public FILE(String path, boolean envFile) {
        this.path = path;
        this.envFile = envFile;
    }

    public String getPath() {
        return path;
    }

    public boolean isEnvFile() {
        return envFile;
    }
}
