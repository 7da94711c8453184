/*
 * Carries a menu step's title, prompt, item list and timeout, and returns the index of the chosen
 * item. BaseBean supplies the step result and the wait object.
 */
package com.newland.pos.sdk.bean;

/**
 * 功能：菜单组件相关传递信息实体类
 */
public class MenuSelectBean extends BaseBean {
    private static final long serialVersionUID = 1982294718128522776L;

    private String title; // 界面Title信息
    private String content; // 界面提示信息
    private String[] items;
    private int itemIndex; // 选中的项（最上面一条为0）
    private int timeOut = 60; // 界面超时时间

    public MenuSelectBean() {
    }

    public String getContent() {
        return content;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public String[] getItems() {
        return items;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Not checked against items.length. With the default 0 and no call to this setter, the first
     * item counts as chosen.
     */
    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through getItems.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
