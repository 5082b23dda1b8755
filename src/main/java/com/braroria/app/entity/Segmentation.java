/*
 * Section-header entity: both constructors set type to SectionItem, and one also stores the title.
 */
package com.braroria.app.entity;

public class Segmentation extends BaseEntity {
    // 分组的标题
    public Segmentation(String section) {
        this.type = Type.SectionItem;
        this.section = section;
    }
    public Segmentation() {
        this.type = Type.SectionItem;
    }
}
