/*
 * Process-wide singleton shared by the SDK. The game's Activity is static, while netInitData,
 * userInfo and mGameInfo hang off the lazily created instance. netInitData and mGameInfo stay null
 * until a caller assigns them.
 */
package brasaria.android.pay;

import android.app.Activity;

import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.info.UserInfo;

public class Brasaria_Entry_Model {
	/** 游戏的 Activity **/
	public static Activity mActivity;

	private static Brasaria_Entry_Model mInstance;

	public NetInitData netInitData;
	public UserInfo userInfo = new UserInfo();
	public GameInfo mGameInfo;

	public static synchronized Brasaria_Entry_Model getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Entry_Model();
		}
		return mInstance;
	}
}
