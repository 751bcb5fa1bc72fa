/*
 * Mutable bean for the server settings a game supplies at setup, reached through
 * Brasaria_Entry_Model. Brasaria_Statics.getHeader reads its sessionId, and the tests fill
 * user_url and sessionId before each run. Nothing is validated, so any field may be null.
 */
package brasaria.android.info;

/** 初始化时游戏设置的服务器信息 **/
public class NetInitData {
	private String user_url;
	private String sessionId;
	private String activateTokenId;
	/**
	 * Push poll address; the tests point it at a local server's /push path.
	 */
	private String pushServer_Url;

	public String getUser_url() {
		return user_url;
	}

	public void setUser_url(String user_url) {
		this.user_url = user_url;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getActivateTokenId() {
		return activateTokenId;
	}

	public void setActivateTokenId(String activateTokenId) {
		this.activateTokenId = activateTokenId;
	}

	public String getPushServer_Url() {
		return pushServer_Url;
	}

	public void setPushServer_Url(String pushServer_Url) {
		this.pushServer_Url = pushServer_Url;
	}
}
