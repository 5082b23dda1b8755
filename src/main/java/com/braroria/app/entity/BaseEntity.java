/*
 * Models one row of a translation list as either a section header or a translation entry;
 * subclasses set type, and section holds the header of the group the row belongs to.
 */
package com.braroria.app.entity;

/**
 * 翻译列表中的一行：分组标题（SectionItem）或一条翻译（ContentItem）。
 */
public abstract class BaseEntity {

    public enum Type {
        SectionItem(0), ContentItem(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    protected Type type;
    // 所属分组的标题
    protected String section;

    public Type getType() {
        return type;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
