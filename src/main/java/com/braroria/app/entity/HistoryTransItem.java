/*
 * Serializable record of one translation history entry: a direction flag plus Chinese and Japanese
 * texts. Both texts start as the Trans_None placeholder and keep it until a setter replaces them;
 * the flag starts true.
 */
package com.braroria.app.entity;

import java.io.Serializable;

public class HistoryTransItem implements Serializable{

    /**
     * Shown in place of a text no translation has filled yet.
     */
    public static final String Trans_None = "暂无翻译结果";
    private boolean is2Jp = true;
    private String content_ch = Trans_None;
    private String contrnt_jp = Trans_None;

    public boolean is2Jp() {
        return is2Jp;
    }

    public void setIs2Jp(boolean is2Jp) {
        this.is2Jp = is2Jp;
    }

    public String getContent_ch() {
        return content_ch;
    }

    public void setContent_ch(String content_ch) {
        this.content_ch = content_ch;
    }

    public String getContrnt_jp() {
        return contrnt_jp;
    }

    public void setContrnt_jp(String contrnt_jp) {
        this.contrnt_jp = contrnt_jp;
    }

    @Override
    public String toString() {
        // Prints all three fields for logging.
        return "HistoryTransItem{" +
                "is2Jp=" + is2Jp +
                ", content_ch='" + content_ch + '\'' +
                ", contrnt_jp='" + contrnt_jp + '\'' +
                '}';
    }
}
