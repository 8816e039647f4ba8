package com.fr.base.extension;

/**
 * Stand-in for the host's enum: template file extensions.
 */
public enum FileExtension {
    CPT("cpt"),
    FRM("frm");

    private final String extension;

    FileExtension(String extension) {
        this.extension = extension;
    }

    /**
     * @return whether the path ends with this extension (ignoring case)
     */
    public boolean matchExtension(String path) {
        return path.toLowerCase().endsWith("." + extension);
    }
}
