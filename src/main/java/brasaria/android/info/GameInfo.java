/*
 * Plain holder for the role a game reports: role id, role name and game server id. The push log
 * tests read the role fields back from saved entries.
 */
package brasaria.android.info;

/** 游戏设置的角色信息 **/
public class GameInfo {
	/**
	 * Static, so it is shared by every GameInfo rather than stored per role.
	 */
	public static String GameType;

	private String roleId;
	private String roleName;
	private String gameServerId;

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

	public String getGameServerId() {
		return gameServerId;
	}

	public void setGameServerId(String gameServerId) {
		this.gameServerId = gameServerId;
	}
}
