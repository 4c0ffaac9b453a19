package kd.epm.eb.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Stand-in for the EPM library's multi-language text of an enum constant.
 */
public class MultiLangEnumBridge {
    private final String text;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String text, String resourceId, String project) {
        this.text = text;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, project);
    }
}
