/*
 * Holds one phrase as a ContentItem row of the translation list. The constructor fixes the
 * inherited type, and plain getters and setters carry the Japanese and Chinese text, the paging
 * fields, the sound file name and whether the user collected the phrase.
 */
package com.braroria.app.entity;

/**
 * 一条常用语，对应TranslationItem表的一行；url是声音文件在assets中的名字（不带.m4a）。
 */
public class TranslationItem extends BaseEntity {

    private String id;
    private int pageNum;
    private String content_jp;
    private String content_cn;
    private int sectionNum;
    private String page;
    private String url;
    /**
     * Starts false; setIsCollected writes it and isCollected reads it.
     */
    private boolean isCollected;

    /**
     * Every instance is a ContentItem, so getType on any TranslationItem returns ContentItem.
     */
    public TranslationItem() {
        this.type = Type.ContentItem;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getContent_jp() {
        return content_jp;
    }

    public void setContent_jp(String content_jp) {
        this.content_jp = content_jp;
    }

    public String getContent_cn() {
        return content_cn;
    }

    public void setContent_cn(String content_cn) {
        this.content_cn = content_cn;
    }

    /**
     * sectionNum and page have setters only; nothing in this class reads them back.
     */
    public void setSectionNum(int sectionNum) {
        this.sectionNum = sectionNum;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }
}
