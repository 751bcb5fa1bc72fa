/*
 * Shared helpers for the push-notification code: reading keys from the brasaria.cfg asset, hashing
 * text to MD5 hex, finding the device MAC address, checking whether a service runs, reading a
 * channel ID from asset file names, and recording push receive and click statistics. SendPushLog
 * reads four config values through parseLocalData and caches them in static fields. It adds user,
 * role and init data from Brasaria_Entry_Model and passes the map to Brasaria_Statistics_Mode.
 * Values that are empty or missing mostly become "0" through getHeaderValue.
 */
package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Mode;
import brasaria.tools.android.logs.Logs;

public class Brasaria_PushServer_Statics {
	/** log 日志 **/
	public static Boolean Push_isShowLog = Logs.isShowLog;
	/** 日志 log tag  **/
	public static final String Push_LogTag = "info";
	/** 推送服务类名  **/
	public static final String Brasaria_Push_Server_Name = "brasaria.android.PushServer.Brasaria_PushServer";
	/** 客户端获取push url **/
	public static final String PushNetUrl = "initPushUrl";
	/** push server ver **/
	public static final String PushServerVER = "1.0.0";
	
    /** 默认加密（保持和游戏通讯密钥一致） **/
    public static String SecretDK = Brasaria_Statics.SecretDK;
    
    /**
     * The key is copied at class load. Later reassignment of Brasaria_Statics.SecretKey is not seen
     * here.
     */
    public static String SecretKey = Brasaria_Statics.SecretKey;
    
	/** 手机 MAC 地址信息 **/
	public static final String mPhoneInfo_MAC = "p_info_mac";
	public static final String mPhoneInfoBaseSign = "p_info_";
	
	/**
	 * SendPushLog writes this under the tag "msg-push"; the status argument holds the 1 or 0.
	 */
	public static final int PushLogType_push = 70001;   //客户端推送统计（1  接收成功 	0  接收失败）
	/**
	 * SendPushLog gives any type other than PushLogType_push the tag "msg-click", so this value is
	 * not itself checked.
	 */
	public static final int PushLogType_click = 70002;  //客户端点击推送通知统计
	
	/** 本地xml 文件夹 **/
	public static final String Local_clientId_path = "o_pclient";
	/** push 内容 **/
	public static final String Local_content = "content";
	/** 1:代表间隔多少天；2:代表间隔多少小时 **/
	public static final String Local_intervalType = "intervalType";
	/** push 时间 **/
	public static final String Local_pushTime = "pushTime";
	
	/**
	 * These four fields are filled lazily by SendPushLog and kept for the life of the process.
	 * parseLocalData never returns null, so each is read from the asset at most once, and a failed
	 * read stays cached as "0".
	 */
	private static String deviceGroupId = null;
	private static String serviceId = null;
	private static String channelId = null;
	private static String localeId = null;
	
	/**
     * 判断是否存在
     * @param str
     * @return
     */
    public static boolean IsNull(String str) {
        return Brasaria_Statics.IsNull(str);
    }
    
    /**
     * Maps null to the empty string and returns any other value unchanged, including an empty
     * string.
     */
    public static String getNotNull(String str){
    	if(str==null)
    		return "";
    	else
    		return str;
    }
    
    /**
	 * 返回当前程序名称
	 */
	public static String getAppName(Context con) {
		// If the package lookup or label fails, the exception is only printed and the method
		// returns null.
		String pkName = con.getPackageName();
		String appName = null;
		
		try {
			ApplicationInfo applicationInfo = con.getPackageManager().getApplicationInfo(pkName, PackageManager.GET_META_DATA);
			appName = con.getPackageManager().getApplicationLabel(applicationInfo).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return appName;
	}
	
	/**
	 * MD5加密
	 * @param text 需要加密的字符串
	 * @return
	 */
	public static String Brasaria_Md5(String text){
		// Each digest byte becomes two lowercase hex characters. The 16-byte MD5 digest therefore
		// gives a 32-character string.
		char hexDigits[]={
				'0','1','2','3','4','5','6','7','8','9',
				'a','b','c','d','e','f'
		};
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		// getBytes() with no argument uses the platform default charset, so non-ASCII input hashes
		// the bytes of that charset.
		messageDigest.update(text.getBytes());
		byte[] encodedValue=messageDigest.digest();
		int j=encodedValue.length;
		char finalValue[]=new char[j*2];
		int index=0;
		for(int i=0;i<j;i++){
			final byte digestByte=encodedValue[i];
			// For byte 0xA3 (-93), -93>>4 is -6, and -6&0xf is 10, giving 'a'. The low nibble
			// -93&0xf is 3, giving '3', so the pair is "a3". The &0xf masks out the sign-extended
			// bits.
			finalValue[index++]=hexDigits[digestByte>>4&0xf];//取字节中高4位的数字转换
			finalValue[index++]=hexDigits[digestByte&0xf];//取字节中低4位的数字转换
		}
		return new String(finalValue);
	}
	
	private static String getPropertyString(Properties properties,String key) {
		// Properties.load reads the stream as ISO-8859-1. Re-encoding with that charset and
		// decoding as UTF-8 recovers UTF-8 text: "é" stored as bytes C3 A9 loads as "Ã©" and comes
		// back as "é".
		String ret =properties.getProperty(key);
		try {
			// A missing key makes ret null, so getBytes throws. The catch block swallows it and
			// null is returned.
			ret=new String(ret.getBytes("ISO-8859-1"),"UTF-8");
		}catch(Exception e){
			
		}
		return ret;
	}
	
	/** 获取有效的 项目信息 **/
	public static String getHeaderValue(String msg){
		// Null and "" both become "0", so every log field has a value.
		return TextUtils.isEmpty(msg)?"0":msg;
	}
	
	 /**
     * 从assets目录读取文件内容
	 * @param key 配置项名称
     *
     * @param con
     * @return
     */
    public static String parseLocalData(Context con, String key) {
        String val=null;
    	try {
            Properties props = new Properties();
			// The asset is opened and parsed again on every call; nothing here caches it.
			InputStream in = new BufferedInputStream(con.getAssets().open(
			        "brasaria.cfg"));
            props.load(in);
            in.close();
            val=getPropertyString(props, key);
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(Push_LogTag,"parseLocalData, e == "+e);
            // A missing file or missing key ends as null here and becomes "0" below, so callers
            // cannot tell a failure from a stored "0".
            val = null;
        }
    	
    	return getHeaderValue(val);
    }
	
    /**
     * get PhoneMAC 
     * @param con
     * @return 获取 手机 MAC 地址
     */
	public static String getPhoneMAC(Context con){
		String mac=null;
		
		try {
			// 第一种方式，在有网络的情况下
			WifiManager wifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo info = wifiManager.getConnectionInfo();
		    
		    mac = info.getMacAddress();
		    Logs.i("msg", "info.getMacAddress(), mac == "+mac);
		    // 17 is the length of "xx:xx:xx:xx:xx:xx". The two fixed addresses are treated as no
		    // real address, and the sysfs fallback is tried.
		    if(mac==null || mac.length()!=17 || "00:00:00:00:00:00".equals(mac) || "02:00:00:00:00:00".equals(mac)){
		    	// 防止没有网络的情况
		    	mac = getMacAddress();
		    	Logs.i("msg", "this.getMacAddress(), mac == "+mac);
		    	if(mac==null || mac.length()!=17 || "00:00:00:00:00:00".equals(mac) || "02:00:00:00:00:00".equals(mac)){
		    		mac = "";
		    	}
		    }
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a null WifiManager or WifiInfo, gives "", so this method
			// never returns null.
			mac = "";
		}
		
		return mac;
	}
	
	/**
	 * MAC地址的获取
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	private static String getMacAddress() {
		String result = null;
		String line = "";
			
		// 第一种方式，读取 wlan0 地址
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// Only the first line cat prints is used. A process with no output leaves result null,
			// and eth0 is tried next.
			while (line != null) {
    			line = input.readLine();
    			if (line != null) {
    				result = line.trim();// 去空格
    				break;
    			}
    		}
			input.close();
			pp.destroy();
		} catch (Exception e) {			
			e.printStackTrace();				
			Log.i("msg", "getMacAddress from wlan0, Exception ex == "+e);
		} 
			
		// 第二种方式，读取 eth0 地址
		if (result == null || "".equals(result)) {
			try {
				// Unlike the wlan0 value, the eth0 value is upper-cased and cut to its first 17
				// characters, dropping the trailing newline.
				result = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	private static String loadFileAsString(String filePath) throws IOException {
		// Reads the whole file in chunks of up to 1024 characters and joins them in order.
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}
	
	
	/**
	 * push 日志统计
	 * @param con
	 * @param type
	 * @param msgID
	 * @param status 推送消息状态 1  接收成功 	0  接收失败
	 * @param ordertype 客户端回调订单号
	 * @param orderInfo 订单号
	 * @param avoid_disturbing	消息免打扰
	 */
	public static void SendPushLog(Context con,int type,String msgID,String status,String ordertype,String orderInfo,String avoid_disturbing){
		
		HashMap<String, Object> map=new HashMap<String, Object>();
		String tag = "";
		
		try {
			
			// Each config value is loaded only while its cache field is null.
			if(deviceGroupId == null){
				deviceGroupId = parseLocalData(con, "deviceGroupId");
			}
			if(serviceId == null){
				serviceId = parseLocalData(con, "serviceId");
			}
			if(channelId == null){
				channelId = parseLocalData(con, "channelId");
			}
			if(localeId == null){
				localeId = parseLocalData(con, "localeId");
			}
			
			// deviceGroupId is sent twice, as platformId and as msgDeviceGrpId.
			map.put("platformId", deviceGroupId );
			
			// 当前登录的用户信息
			if(Brasaria_Entry_Model.getInstance().userInfo!=null){
				map.put("uid", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				map.put("accountName", Brasaria_Entry_Model.getInstance().userInfo.getUserName());
			}else{
				map.put("uid", "0");
				map.put("accountName", "0");
			}
			// 游戏客户端角色信息
			if(Brasaria_Entry_Model.getInstance().mGameInfo!=null){
				// Role values go through getHeaderValue, so empty values become "0". User ID and
				// name are put as returned, without that mapping.
				map.put("roleId", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				map.put("roleName", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			}else{
				map.put("roleId", "0");
				map.put("roleName", "0");
			}
			if(Brasaria_Entry_Model.getInstance().netInitData!=null){
				map.put("ucenterUrl", Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
			}else{
				map.put("ucenterUrl", "0");
			}
			
			// The message fields are put as given, so null arguments are stored as null values in
			// the map.
			map.put("time", Brasaria_Statics.getTimeDate());
			map.put("messageid", msgID );
			map.put("status", status );		// 消息接受状态
			map.put("orderType", ordertype );			// 客户端回调订单号
			map.put("orderInfo", orderInfo);			// 订单号
			map.put("avoid_disturbing", avoid_disturbing);	// 免打扰状态
			
			map.put("msgServiceId", serviceId );
			map.put("msgChannelId", channelId );
			map.put("msgDeviceGrpId", deviceGroupId );
			map.put("msgLocaleId", localeId );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(type==PushLogType_push){
			// 推送日志
			tag="msg-push";
		}else{
			// 点击推送统计
			tag="msg-click";
		}
		
		// type is sent as its decimal string, for example "70001" for a receive log.
		new Brasaria_Statistics_Mode().saveGameLog(String.valueOf(type), tag, map, con);
	}
	
	/**
	 * 功能：判断手机是否ROOT
	 * 
	 * @return 手机是否ROOT标识
	 */
	
	public static boolean isRoot() {
		return Brasaria_Statics.isRoot();
	}
	
	/**
	 * 判断服务是否正在运行
	 * 
	 * @return boolean
	 */
	public static boolean isServiceWork(Context mContext, String serviceName){
	    boolean isWork = false;
	    ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    // Only the first 40 running services are checked. The match needs the exact class name,
	    // such as Brasaria_Push_Server_Name.
	    List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
	    // An empty list returns false at once. The loop below would give the same result, so this
	    // check only returns early.
	    if (myList.size() <= 0) {
	      return false;
	    }
	    for (int i = 0; i < myList.size(); i++) {
	      String name = myList.get(i).service.getClassName();
	      if (name.equals(serviceName)) {
	        isWork = true;
	        break;
	      }
	    }
	    return isWork;
  }
	
	/**
     * 获取渠道信息
     * 
     * @param con
     * @return
     */
    public static String getChannel(Context con) {
        // Stays null when no matching asset is found, the asset list fails, or the list is null.
        String channelId = null;
        try {
            String[] filename = con.getAssets().list("");
            if (filename != null) {
                for (int i = 0; i < filename.length; i++) {
                    // Empty or null names are skipped, not treated as a stop, so charAt(0) below
                    // always has a character.
                    if (IsNull(filename[i])) {
                        Logs.i(Push_LogTag, "filename is null or string len is 0");
                        continue;
                    }
                    String name = filename[i].trim();
                    if (name.startsWith("0")) {
                        if (name.contains("0-brasaria-")) {
                            // What follows "0-brasaria-" is the channel: "0-brasaria-123" gives "123".
                            channelId = name.substring("0-brasaria-".length());
                            Logs.i(Push_LogTag, "getChannel, channelId == "+channelId+", i == "+i);
                            break;
                        }
                    } else {
                        // The scan stops at the first name whose first character sorts after '0',
                        // and skips names that sort before it. A "0-brasaria-" asset listed after
                        // such a name is never found.
                        if (name.charAt(0) > '0') {
                            Logs.i(Push_LogTag, "assets has not file startwith 0, i == "+i);
                            break;
                        } else {
                            continue;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logs.e(Push_LogTag, "getChannel is error!!!");
        }
        return channelId;
    }
    
}
