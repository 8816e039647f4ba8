package com.fr.workspace.base;

/** Stand-in for the host's class: marks an interface resolved per workspace through WorkContext. */
public @interface WorkspaceAPI {
}
