package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Holds an enum's display text with its resource key and project, and loads the localized text.
 */
public class MultiLangEnumBridge {

    private final String description;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String description, String resourceId, String project) {
        this.description = description;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, project);
    }
}
