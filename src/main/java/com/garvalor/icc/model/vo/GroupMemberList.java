/*
 * Keeps chat members keyed by id in a HashMap, so adding an id already present replaces the
 * earlier member; operator and visitor are found by key shape alone.
 */
package com.garvalor.icc.model.vo;

import java.util.HashMap;

public class GroupMemberList extends HashMap<String, ChatGroupMember> {

    private static final long serialVersionUID = 5082710485467366863L;

    /**
     * 将"id,name"格式的组成员字符串加入成员列表
     */
    public void addMemberByStr(String line) {
        // Needs at least one comma: "7,abc" stores id "7" and name "abc", "7" alone throws
        // ArrayIndexOutOfBoundsException, and fields after the second are ignored.
        String[] data = line.split(",");

        ChatGroupMember member = new ChatGroupMember();
        member.setId(data[0]);
        member.setName(data[1]);

        put(data[0], member);
    }

    /**
     * 增加成员
     */
    public void addMember(ChatGroupMember member) {
        put(member.getId(), member);
    }

    /**
     * 移除成员
     */
    public void removeMemberByStr(String id) {
        remove(id);
    }

    /**
     * 获取操作员
     */
    public ChatGroupMember getOper() {
        ChatGroupMember member = null;
        for (String m : this.keySet()) {
            // Picks a key exactly as long as the literal, 32 characters, whatever its content;
            // HashMap order is unspecified, so among several such keys the pick is arbitrary, and
            // null means none matched.
            if (m.length() == "4028e4fe2967999f01296d0c92d90079".length()) {
                member = get(m);
                break;
            }
        }
        return member;
    }

    /**
     * 获取组成员
     */
    public ChatGroupMember getMember(String id) {
        return get(id);
    }

    /**
     * 获取访客（非操作员）
     */
    public ChatGroupMember getVisitor() {
        ChatGroupMember member = null;
        for (String m : this.keySet()) {
            // The first key found that starts with "PAGE" wins; null comes back when there is
            // none.
            if (m.startsWith("PAGE")) {
                member = get(m);
                break;
            }
        }
        return member;
    }

}
