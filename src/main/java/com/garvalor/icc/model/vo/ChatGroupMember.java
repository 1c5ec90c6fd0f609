/*
 * Plain holder for one chat-group member's id and name, with package-private fields and no check
 * on the id format.
 */
package com.garvalor.icc.model.vo;

/**
 * 会话组成员：坐席的 id 为 32 位，访客的 id 以 "PAGE" 开头
 */
public class ChatGroupMember {
    String id;
    String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
