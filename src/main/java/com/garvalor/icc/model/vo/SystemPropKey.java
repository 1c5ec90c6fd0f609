/*
 * Lists the string keys for SystemProp entries; since SystemProp implements this interface, the
 * constants can be reached through it too. Keys are case-sensitive map lookups, so the exact
 * strings matter.
 */
package com.garvalor.icc.model.vo;

public interface SystemPropKey {

    public final static String SPK_SERVICE_TIME = "serviceTime";

    public final static String SPK_LEAVE_PAGE = "leavePage";

    public final static String SPK_LEAVE_TYPE = "leaveType";

    public final static String SPK_SATIS = "satis";

    public final static String SPK_DEPT = "dept";

    public final static String SPK_DEPT_ID = "deId";

    public final static String SPK_MAX_QUEUE_SIZE = "maxQueueSize";

    public final static String SPK_MAX_QUEUE_TIME = "maxQueueTime";

    public final static String SPK_SERVER_HOST = "SERVER_HOST";

    public final static String SPK_DEPLIST = "depList";
}
