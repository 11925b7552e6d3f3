/*
 * Holds one role report as a mutable bean with no validation. Setters store any value, unset ints
 * stay 0 and unset strings stay null. The task and honour fields, banlance and friendShip have
 * only setters and appear only in toString.
 */
package jy.sdk.shell.proxy;

/**
 * Role data the game reports through jySubmitData. dataType 2/3 is a new role, 4 a level-up.
 */
public class JyUserExtraData {

    /**
     * Any int is accepted; a report whose type was never set carries 0, which matches none of the
     * kinds listed above.
     */
    private int dataType;
    private String jyUid;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Level is an int while banlance below is a String, so a balance is passed as text, for
     * example "1200".
     */
    private int roleLevel;
    private String banlance;
    private String friendShip;
    /**
     * task_id, task_status and honor_id default to 0 when the game leaves them unset, which cannot
     * be told apart from a real 0.
     */
    private int task_id;
    private String task_name;
    private int task_status;
    private int honor_id;
    private String honor_name;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getJyUid() {
        return jyUid;
    }

    public void setJyUid(String jyUid) {
        this.jyUid = jyUid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setBanlance(String banlance) {
        this.banlance = banlance;
    }

    public void setFriendShip(String friendShip) {
        this.friendShip = friendShip;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    public void setHonor_id(int honor_id) {
        this.honor_id = honor_id;
    }

    public void setHonor_name(String honor_name) {
        this.honor_name = honor_name;
    }

    /**
     * Prints every field in declaration order on one line, with null strings shown as null, so a
     * whole report can be logged at once.
     */
    @Override
    public String toString() {
        return "JyUserExtraData{dataType=" + dataType + ", jyUid=" + jyUid + ", serverId=" + serverId
                + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", banlance=" + banlance + ", friendShip=" + friendShip
                + ", task_id=" + task_id + ", task_name=" + task_name + ", task_status=" + task_status
                + ", honor_id=" + honor_id + ", honor_name=" + honor_name + "}";
    }
}
